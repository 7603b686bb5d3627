/*
 * Checks the media button broadcast. Counts of headset-button clicks map to the actions picked in
 * the custom click settings, and next and previous keys move one song per press, wrapping at both
 * ends of the list. press sends a key down and a key up for each press, and clicks groups presses
 * close together and then waits. The assertions read the small player's title and whether the
 * player is playing.
 */
package com.fenberen.musicplayerstyleoss.listeners;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class MediaButtonReceiverTest {

    /**
     * Writes the custom-function switch and the choice strings for one, two and three clicks.
     */
    private static void settings(boolean custom, String single, String twice, String thrice) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_key_custom_media_function", custom)
                .putString("pref_key_single_click_function", single)
                .putString("pref_key_double_click_function", twice)
                .putString("pref_key_triple_click_function", thrice).commit();
    }

    /** A press and release of a media key, as the system broadcasts them. */
    private static void press(int keyCode) throws Exception {
        // Each press is two broadcasts, key down then key up, each settled before the next.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
            AppHarness.settle();
        }
        // Presses are 100 ms apart, which keeps a group's clicks close together.
        AppHarness.advance(100);
    }

    /** Clicks the headset button the given number of times in quick succession, then waits. */
    private static void clicks(int times) throws Exception {
        for (int i = 0; i < times; i++)
            press(KeyEvent.KEYCODE_HEADSETHOOK);
        // The 2 s wait after a group keeps it apart from the next group.
        AppHarness.advance(2000);
    }

    private static String title(LibraryActivity library) {
        return ((TextView) library.findViewById(R.id.tv_song_title_player_small)).getText().toString();
    }

    @Test
    public void singleDoubleAndTripleClicksDoWhatTheSettingsSay() throws Exception {
        // As the assertions below trace it, "2" toggles play and pause, "3" skips to the next song
        // and "4" goes back to the previous one.
        settings(true, "2", "3", "4");
        LibraryActivity library = AppHarness.playRow(5);
        clicks(1);
        assertFalse(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        clicks(1);
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        // Two clicks, set to "3", move from Distant Roads to the next song.
        clicks(2);
        assertEquals("Echo Valley", title(library));
        clicks(3);
        assertEquals("Distant Roads", title(library));
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        // four clicks match no setting; the next single click still pauses
        clicks(4);
        clicks(1);
        assertFalse(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
    }

    @Test
    public void clicksDoNothingUnlessTheCustomFunctionIsOnAndAChoiceIsMade() throws Exception {
        settings(false, "3", "3", "3");
        LibraryActivity library = AppHarness.playRow(5);
        clicks(1);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        // With the custom function off, neither the click nor the next key moves the title away
        // from Distant Roads.
        assertEquals("Distant Roads", title(library));

        // With every count set to "1", no count of clicks changes the song or stops playback.
        settings(true, "1", "1", "1");
        clicks(1);
        clicks(2);
        clicks(3);
        assertEquals("Distant Roads", title(library));
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
    }

    @Test
    public void nextAndPreviousKeysActOncePerPressAndWrapAtTheEnds() throws Exception {
        settings(true, "1", "1", "1");
        // Row 3 holds the first song of the list, so previous wraps to the last song.
        LibraryActivity library = AppHarness.playRow(3);
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Waves Between Us", title(library));
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        // One press moves one song: from the last song next wraps back to the first, and a second
        // press reaches Amber Skies.
        assertEquals("99 Red Kites", title(library));
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Amber Skies", title(library));
    }
}
