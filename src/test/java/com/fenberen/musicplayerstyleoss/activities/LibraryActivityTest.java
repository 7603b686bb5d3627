package com.fenberen.musicplayerstyleoss.activities;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.AndroidHost;
import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class LibraryActivityTest {

    @Test
    public void opensWithFiveTabsOnTheDefaultPageAndRestoresTheLastSong() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_key_default_page", "3").commit();
        LibraryActivity library = AppHarness.startLibrary();
        assertEquals(5, library.libraryPager.getAdapter().getCount());
        assertEquals(3, library.libraryPager.getCurrentItem());

        AppHarness.play(library, 5);
        assertEquals("Distant Roads", smallPlayerTitle(library));
        assertEquals("Distant Roads", smallPlayerTitle(restart(library)));
    }

    @Test
    public void restoresTheSongWithMediaIdOneAfterARestart() throws Exception {
        LibraryActivity library = AppHarness.playRow(4);
        assertEquals("Amber Skies", smallPlayerTitle(library));
        assertEquals("Amber Skies", smallPlayerTitle(restart(library)));
    }

    @Test
    public void oneProgressUpdaterRunsHoweverOftenTheSongChanges() throws Exception {
        LibraryActivity library = AppHarness.playRow(5);
        library.findViewById(R.id.b_next).performClick();
        AppHarness.settle();
        library.findViewById(R.id.b_next).performClick();
        AppHarness.advance(2000);
        assertEquals(1, LargePlayerTest.posted(library.mHandler));
    }

    /** Closes the app, ends its services as the end of its process would, and starts it again. */
    private static LibraryActivity restart(LibraryActivity library) throws Exception {
        library.finish();
        AndroidHost.destroyServices();
        AppHarness.settle();
        return AppHarness.startLibrary();
    }

    private static String smallPlayerTitle(LibraryActivity library) {
        return ((TextView) library.findViewById(R.id.tv_song_title_player_small)).getText().toString();
    }
}
