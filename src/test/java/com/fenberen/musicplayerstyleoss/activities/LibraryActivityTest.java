/*
 * Robolectric tests that start LibraryActivity through AppHarness and check four things: the
 * pager's tab count and its start page, that the song shown in the small player survives a full
 * restart, that repeated song changes leave a single progress callback posted on the activity's
 * handler, and that tabs created before a pause, accent-change and resume cycle still show loaded
 * lists. Each test builds its own activity; the private helpers perform the restart and the pause,
 * broadcast and resume sequence.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.app.Instrumentation;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.AndroidHost;
import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class LibraryActivityTest {

    @Test
    public void opensWithFiveTabsOnTheDefaultPageAndRestoresTheLastSong() throws Exception {
        // The page index is stored as the string "3" and committed before startLibrary, so the
        // activity finds it when created; the pager should then open on item 3 of its 5 pages.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_key_default_page", "3").commit();
        LibraryActivity library = AppHarness.startLibrary();
        assertEquals(5, library.libraryPager.getAdapter().getCount());
        assertEquals(3, library.libraryPager.getCurrentItem());

        AppHarness.play(library, 5);
        assertEquals("Distant Roads", smallPlayerTitle(library));
        // Going through restart means the title must come from state that outlives both the
        // finished activity and the destroyed services.
        assertEquals("Distant Roads", smallPlayerTitle(restart(library)));
    }

    @Test
    public void restoresTheSongWithMediaIdOneAfterARestart() throws Exception {
        // Covered apart from the first test because the test name ties row 4 to the song with
        // media id one, which must restore just like any other song.
        LibraryActivity library = AppHarness.playRow(4);
        assertEquals("Amber Skies", smallPlayerTitle(library));
        assertEquals("Amber Skies", smallPlayerTitle(restart(library)));
    }

    @Test
    public void oneProgressUpdaterRunsHoweverOftenTheSongChanges() throws Exception {
        LibraryActivity library = AppHarness.playRow(5);
        library.findViewById(R.id.b_next).performClick();
        AppHarness.settle();
        // This second click comes without a settle, so two song changes can overlap; after 2000 ms
        // of clock, exactly one progress runnable may remain posted on mHandler.
        library.findViewById(R.id.b_next).performClick();
        AppHarness.advance(2000);
        assertEquals(1, LargePlayerTest.posted(library.mHandler));
    }

    @Test
    public void tabsLeftWhileLoadingShowTheirListsOnReturnThoughTheAccentColourChangedMeanwhile() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        // swiping on to Album makes the Artist, Album and Genre tabs, whose loads then run
        for (int page = 1; page <= 3; page++)
            library.libraryPager.setCurrentItem(page);
        // Leaving right after the swipes means the pause can arrive while loads started by the new
        // tabs are still pending.
        leaveChangeAccentAndReturn(library);
        for (int list : new int[]{R.id.rv_artist_list, R.id.rv_album_list, R.id.rv_genre_list})
            assertShown(library.findViewById(list));
        // swiping back to Music makes the Playlist and Music tabs afresh
        for (int page = 2; page >= 0; page--)
            library.libraryPager.setCurrentItem(page);
        leaveChangeAccentAndReturn(library);
        assertShown(library.findViewById(R.id.lv_songslist));
        assertShown(library.findViewById(R.id.lv_playlist));
    }

    /** The user leaves the library, picks an accent colour before the tabs have loaded, and comes back. */
    private static void leaveChangeAccentAndReturn(LibraryActivity library) throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The broadcast is sent synchronously between pause and resume, so receivers run while the
        // activity is paused; the 1000 ms advance then lets pending loads finish.
        instrumentation.callActivityOnPause(library);
        LocalBroadcastManager.getInstance(library).sendBroadcastSync(new Intent(GlobalVariablesClass.ACTION_ACCENT_COLOR_CHANGED));
        instrumentation.callActivityOnResume(library);
        AppHarness.advance(1000);
    }

    private static void assertShown(RecyclerView list) {
        assertEquals(View.VISIBLE, list.getVisibility());
        // A visible but empty list would pass the first check alone; a positive item count proves
        // the load reached the adapter.
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    /** Closes the app, ends its services as the end of its process would, and starts it again. */
    private static LibraryActivity restart(LibraryActivity library) throws Exception {
        library.finish();
        // Services are destroyed as well, so the next start cannot reuse their in-memory state.
        AndroidHost.destroyServices();
        AppHarness.settle();
        return AppHarness.startLibrary();
    }

    private static String smallPlayerTitle(LibraryActivity library) {
        return ((TextView) library.findViewById(R.id.tv_song_title_player_small)).getText().toString();
    }
}
