/*
 * Robolectric tests of the "view all" screens opened from the header rows of the library's Music
 * tab. Each test taps the view-all label of a header row and takes the ViewAllActivity that
 * starts. It then reads the screen's title and the first grid items' names through titles. The
 * first test also taps a song and checks what the player has queued.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class ViewAllActivityTest {

    @Test
    public void viewAllOfRecentlyAddedListsEverySongNewestFirstAndATapPlaysIt() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView songs = library.findViewById(R.id.lv_songslist);
        // Row 0 of the Music tab is the recently added header; its view-all label opens the full
        // list.
        AppHarness.row(songs, 0).findViewById(R.id.tv_horizontal_list_va).performClick();
        AppHarness.settle();
        ViewAllActivity viewAll = AppHarness.nextActivity(library);

        assertEquals("Recently Added Songs", ((TextView) viewAll.findViewById(R.id.tv_va_title)).getText().toString());
        RecyclerView grid = viewAll.findViewById(R.id.rv_viewAll);
        // All 13 songs of the library are listed.
        assertEquals(13, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Silver Thread", "Paper Boats", "Velvet Circuit", "Orbit"), titles(grid, 4));

        AppHarness.row(grid, 3).performClick();
        AppHarness.settle();
        // Tapping the fourth item, Orbit, plays it, and the whole 13-song grid becomes the
        // player's queue.
        assertEquals("Orbit", AppHarness.music().getSongTitle());
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        assertEquals(13, AppHarness.music().songs.size());
    }

    @Test
    public void viewAllOfTheTopTenListsTheLikedSongsLatestFirst() throws Exception {
        // Three liked songs, stored as the app stores them, in a library like the one started next.
        MediaLibrary.install(AppHarness.SONGS);
        // The list is saved before the library starts, so it is already stored when the Music tab
        // builds its rows; it is saved in the order Orbit, Lighthouse, Iron Bloom.
        new AppPrefs(RuntimeEnvironment.getApplication()).saveTopRatedList(AppHarness.songs("Orbit", "Lighthouse", "Iron Bloom"));
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView songs = library.findViewById(R.id.lv_songslist);
        AppHarness.row(songs, 1).findViewById(R.id.tv_horizontal_list_va).performClick();
        AppHarness.settle();
        ViewAllActivity viewAll = AppHarness.nextActivity(library);

        assertEquals("Latest Top Songs", ((TextView) viewAll.findViewById(R.id.tv_va_title)).getText().toString());
        RecyclerView grid = viewAll.findViewById(R.id.rv_viewAll);
        // The grid shows the saved list reversed, with the last one saved first.
        assertEquals(Arrays.asList("Iron Bloom", "Lighthouse", "Orbit"), titles(grid, 3));
    }

    private static List<String> titles(RecyclerView grid, int count) throws Exception {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++)
            titles.add(((TextView) AppHarness.row(grid, i).findViewById(R.id.al_album_name)).getText().toString());
        return titles;
    }
}
