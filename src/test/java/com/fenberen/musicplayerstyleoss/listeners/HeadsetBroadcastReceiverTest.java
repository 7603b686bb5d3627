/*
 * Checks how playback reacts to the system's headset plug broadcast. Pulling the headset out
 * pauses playback, and plugging it back in resumes it from the same position. With both headset
 * settings turned off, playback is left as it was.
 */
package com.fenberen.musicplayerstyleoss.listeners;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class HeadsetBroadcastReceiverTest {

    /** The system's broadcast when a headset is plugged in (1) or pulled out (0). */
    private static void headset(int state) throws Exception {
        // The broadcast is sent through the application so the registered receiver gets it; settle
        // lets the work it posts run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        AppHarness.settle();
    }

    private static int playPauseIcon(LibraryActivity library) {
        // Reads which drawable resource the play/pause button was built from, so the icon can be
        // compared with R.drawable ids.
        return shadowOf(((ImageButton) library.findViewById(R.id.b_pauseplay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void unplugPausesAndPlugResumes() throws Exception {
        LibraryActivity library = AppHarness.playRow(5);
        AppHarness.advance(5000);
        headset(0);
        assertFalse(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        assertEquals(R.drawable.play_button_small, playPauseIcon(library));
        // Five more seconds pass while paused; the position check after plugging in shows they are
        // not counted.
        AppHarness.advance(5000);

        headset(1);
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        assertEquals(R.drawable.pause_button_small, playPauseIcon(library));
        // The position is still about 5000 ms, within 500 ms.
        assertEquals(5000, GlobalVariablesClass.gaplessMediaPlayer.getCurrentPosition(), 500);
    }

    @Test
    public void withTheSettingsOffTheHeadsetLeavesPlaybackAlone() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_key_pause_headset_playback", false)
                .putBoolean("pref_key_resume_headset_playback", false).commit();
        LibraryActivity library = AppHarness.playRow(5);
        headset(0);
        // With the pause setting off, unplugging keeps the song playing.
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());

        library.findViewById(R.id.b_pauseplay).performClick();
        AppHarness.settle();
        // With the resume setting off, plugging in does not restart a song the user paused.
        headset(1);
        assertFalse(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        assertEquals(R.drawable.play_button_small, playPauseIcon(library));
    }
}
