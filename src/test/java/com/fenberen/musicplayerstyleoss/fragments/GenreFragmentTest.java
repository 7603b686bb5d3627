/*
 * Robolectric test of the Genres tab, page 4 of the library pager, plus two static helpers for
 * reaching a genre's screen. open scans the genre rows for a name, touches the match and returns
 * the GenreActivity it starts; songs reads the titles that screen lists. The test opens Folk,
 * checks its four songs, taps one, and checks the small player and that playback runs.
 */
package com.fenberen.musicplayerstyleoss.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.GenreActivity;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.MediaLibrary;

import static com.fenberen.musicplayerstyleoss.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class GenreFragmentTest {

    @Test
    public void tappingAGenreShowsItsSongsAndTappingASongPlaysIt() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        GenreActivity genre = open(library, "Folk");

        assertEquals("Folk", text(genre.findViewById(R.id.tv_va_title)));
        // The four Folk songs are listed in title order.
        assertEquals(List.of("99 Red Kites", "Glass Garden", "Paper Boats", "Silver Thread"), songs(genre));
        RecyclerView songs = genre.findViewById(R.id.rv_viewAll);
        // Here the whole row is clicked, not an inner item_back view as in the album and song
        // tests.
        AppHarness.row(songs, 2).performClick();
        AppHarness.settle();
        assertEquals("Paper Boats", text(library.findViewById(R.id.tv_song_title_player_small)));
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
    }

    /** Opens the genre of this name from the Genres tab. */
    public static GenreActivity open(LibraryActivity library, String name) throws Exception {
        // Rows are matched by the exact, case-sensitive text of tv_genre_name, and the first match
        // wins.
        RecyclerView genres = AppHarness.page(library, 4, R.id.rv_genre_list);
        for (int i = 0; i < genres.getAdapter().getItemCount(); i++) {
            View row = AppHarness.row(genres, i);
            if (text(row.findViewById(R.id.tv_genre_name)).equals(name)) {
                AppHarness.touch(genres, row);
                return AppHarness.nextActivity(library);
            }
        }
        // This line is reached only when no row carries the name, so a missing genre fails the
        // calling test with that name.
        throw new AssertionError("no genre " + name);
    }

    /**
     * Song rows on this screen carry their titles in al_album_name views, so that id is read here.
     */
    public static List<String> songs(GenreActivity genre) throws Exception {
        RecyclerView songs = genre.findViewById(R.id.rv_viewAll);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < songs.getAdapter().getItemCount(); i++)
            titles.add(text(AppHarness.row(songs, i).findViewById(R.id.al_album_name)));
        return titles;
    }
}
