package com.fenberen.musicplayerstyleoss.activities;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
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

        library.libraryPager.setCurrentItem(0);
        AppHarness.advance(1000);
        RecyclerView songs = library.findViewById(R.id.lv_songslist);
        AppHarness.touch(songs, AppHarness.row(songs, 5).findViewById(R.id.item_back));
        assertEquals("Distant Roads", ((TextView) library.findViewById(R.id.tv_song_title_player_small)).getText().toString());

        library.finish();
        AndroidHost.destroyServices();
        AppHarness.settle();
        LibraryActivity again = AppHarness.startLibrary();
        assertEquals("Distant Roads", ((TextView) again.findViewById(R.id.tv_song_title_player_small)).getText().toString());
    }
}
