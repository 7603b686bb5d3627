/*
 * Checks what a tap on a song in a genre's list does, first under shuffle and then with the
 * add-to-queue setting on. The playing title is read from the library's small player and the queue
 * through queue().
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.fragments.GenreFragmentTest;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class GenreActivityTest {

    @Test
    public void aTapPlaysTheTappedSongWhenShuffledAndOnlyQueuesItWhenSetToAddToQueue() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        // Shuffle is set in preferences before the genre screen opens.
        new AppPrefs(library).setIsShuffle(true);
        GenreActivity genre = GenreFragmentTest.open(library, "Folk");
        RecyclerView songs = genre.findViewById(R.id.rv_viewAll);

        AppHarness.row(songs, 1).performClick();
        AppHarness.settle();
        TextView playing = library.findViewById(R.id.tv_song_title_player_small);
        assertEquals("Glass Garden", playing.getText().toString());
        // Under shuffle only the queue's members, the four Folk songs, are fixed, not their order,
        // so the queue is compared as a set.
        assertEquals(new TreeSet<>(List.of("99 Red Kites", "Glass Garden", "Paper Boats", "Silver Thread")), new TreeSet<>(queue()));

        // commit writes the setting at once, so the next tap sees it.
        PreferenceManager.getDefaultSharedPreferences(library).edit().putBoolean("pref_key_add_to_queue_def", true).commit();
        AppHarness.row(songs, 3).performClick();
        AppHarness.settle();
        assertEquals("Glass Garden", playing.getText().toString());
        // With add-to-queue on, the tap appends Silver Thread as a fifth entry and leaves Glass
        // Garden playing.
        assertEquals(5, queue().size());
        assertEquals("Silver Thread", queue().get(4));
    }

    static List<String> queue() {
        // Titles follow the order of the service's current queue.
        List<String> titles = new ArrayList<>();
        for (MediaFiles song : AppHarness.music().songs)
            titles.add(song.getTitle());
        return titles;
    }
}
