/*
 * Drives the music service through the library screen's small player, its main menu and the
 * phone-call listener. Player state is read from GlobalVariablesClass.gaplessMediaPlayer, the
 * queue and position from the service that AppHarness.music returns, and the title, clock and
 * play/pause icon from the screen. The tests cover play, pause, seek and skip with wrap-around,
 * end-of-track advance and repeat, and shuffle and unshuffle. They also cover cross-fade between
 * two MediaPlayers, with volumes read from Robolectric shadows, pausing and resuming around calls,
 * and the recent-songs store keeping a long album id. The click and menu helpers settle after each
 * tap so posted work runs before the next assertion.
 */
package com.fenberen.musicplayerstyleoss.services;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.SQLProviders.RecentStore;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class MusicServiceTest {

    private static String title(LibraryActivity library) {
        return ((TextView) library.findViewById(R.id.tv_song_title_player_small)).getText().toString();
    }

    /** The titles of the service's queue, in order. */
    private static List<String> queue() {
        // Gives the song titles in the service's current list order, which shuffle rearranges.
        List<String> titles = new ArrayList<>();
        for (MediaFiles song : AppHarness.music().songs)
            titles.add(song.getTitle());
        return titles;
    }

    private static String time(LibraryActivity library) {
        // Joins the minutes and seconds views as mm:ss.
        return ((TextView) library.findViewById(R.id.tv_current_time_mm)).getText() + ":"
                + ((TextView) library.findViewById(R.id.tv_current_time_ss)).getText();
    }

    private static int playPauseIcon(LibraryActivity library) {
        return shadowOf(((ImageButton) library.findViewById(R.id.b_pauseplay)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the library's main menu (its overflow button) and taps one of its items. */
    private static void menuItem(LibraryActivity library, int id) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // The main menu button is found by its "Menu" content description.
        library.getWindow().getDecorView().findViewsWithText(found, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        AppHarness.settle();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(id).performClick();
        // The menu is closed with its own dismiss icon after the item is tapped.
        menu.findViewById(R.id.iv_dismiss_menu).performClick();
        AppHarness.settle();
    }

    private static void click(LibraryActivity library, int id) throws Exception {
        library.findViewById(id).performClick();
        AppHarness.settle();
    }

    @Test
    public void smallPlayerPlaysPausesSeeksAndSkips() throws Exception {
        LibraryActivity library = AppHarness.playRow(5);
        assertEquals("Distant Roads", title(library));
        assertEquals(R.drawable.pause_button_small, playPauseIcon(library));
        // 3.5 s of playback reads 00:03, so the clock drops the part second.
        AppHarness.advance(3500);
        assertEquals("00:03", time(library));

        click(library, R.id.b_pauseplay);
        assertEquals(R.drawable.play_button_small, playPauseIcon(library));
        assertFalse(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());

        SeekBar seekBar = library.findViewById(R.id.seekBar);
        // The seek bar's maximum is the track length in ms, 229 s for Distant Roads.
        assertEquals(229000, seekBar.getMax());
        // Touching the bar seeks while paused; 1.5 s of playback after resuming shows 01:55.
        AppHarness.touch((ViewGroup) seekBar.getParent(), seekBar);
        click(library, R.id.b_pauseplay);
        assertEquals(R.drawable.pause_button_small, playPauseIcon(library));
        AppHarness.advance(1500);
        assertEquals("01:55", time(library));

        // Next gives Echo Valley; two previous steps go back past Distant Roads to Amber Skies,
        // and playback continues.
        click(library, R.id.b_next);
        assertEquals("Echo Valley", title(library));
        click(library, R.id.b_previous);
        click(library, R.id.b_previous);
        assertEquals("Amber Skies", title(library));
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
    }

    @Test
    public void nextAndPreviousWrapAtTheEndsOfTheList() throws Exception {
        // Row 3 is the first song of the list, so previous wraps to the last song and next wraps
        // back.
        LibraryActivity library = AppHarness.playRow(3);
        assertEquals("99 Red Kites", title(library));
        click(library, R.id.b_previous);
        assertEquals("Waves Between Us", title(library));
        click(library, R.id.b_next);
        assertEquals("99 Red Kites", title(library));
    }

    @Test
    public void withoutCrossFadeTheEndOfATrackPlaysTheNextOrRepeatsIt() throws Exception {
        crossFade(false);
        // Row 15 is the last song; running 0.5 s past its 241 s end wraps to the first song.
        LibraryActivity library = AppHarness.playRow(15);
        assertEquals("Waves Between Us", title(library));
        AppHarness.advance(241000 + 500);
        assertEquals("99 Red Kites", title(library));

        // With repeat turned on in the main menu, the 176 s song starts again rather than
        // advancing, so its position is under 5 s afterwards.
        menuItem(library, R.id.ll_repeat_layout);
        AppHarness.advance(176000 + 500);
        assertEquals("99 Red Kites", title(library));
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.getCurrentPosition() < 5000);
    }

    @Test
    public void shuffleKeepsTheSongAndUnshuffleRestoresTheOrder() throws Exception {
        LibraryActivity library = AppHarness.playRow(5);
        List<String> ordered = queue();

        // Shuffle keeps the current song and the same set of songs but changes their order.
        menuItem(library, R.id.ll_shuffle_layout);
        List<String> shuffled = queue();
        assertEquals("Distant Roads", title(library));
        assertEquals(new HashSet<>(ordered), new HashSet<>(shuffled));
        assertNotEquals(ordered, shuffled);
        click(library, R.id.b_next);
        // Picks the song after the current one in the shuffled list; the modulo wraps to the start
        // when the current song is last.
        String current = shuffled.get((shuffled.indexOf("Distant Roads") + 1) % shuffled.size());
        assertEquals(current, title(library));

        // Unshuffling restores the original order and keeps the current song, and next then
        // follows the original order.
        menuItem(library, R.id.ll_shuffle_layout);
        assertEquals(ordered, queue());
        assertEquals(current, title(library));
        click(library, R.id.b_next);
        assertEquals(ordered.get((ordered.indexOf(current) + 1) % ordered.size()), title(library));
    }

    @Test
    public void crossFadeStartsTheNextTrackNearTheEndAndFadesItIn() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        // Volume 10 as a share of the stream's maximum is the full level the fading-in track
        // should reach.
        float device = 10f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        LibraryActivity library = AppHarness.playRow(5);
        MediaPlayer first = GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer();
        // Runs the main looper to 1.5 s before the 229 s end of Distant Roads.
        ShadowLooper.idleMainLooper(229000 - 1500, TimeUnit.MILLISECONDS);
        // the watcher thread looks once a second (of real time) at how much is left, and leaves
        // the queue to the main thread, which is busy here
        int position = AppHarness.music().songPosn;
        // Real time passes so the watcher thread can see the time left; the song position has not
        // changed yet because the switch waits for the main thread.
        Thread.sleep(1500);
        assertEquals(position, AppHarness.music().songPosn);
        // Settles up to 20 times until the main thread carries out the switch to Echo Valley.
        for (int i = 0; i < 20 && title(library).equals("Distant Roads"); i++)
            AppHarness.settle();
        assertEquals("Echo Valley", title(library));
        MediaPlayer second = GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer();
        // The next song plays on a second MediaPlayer while the first is still playing, so the two
        // overlap.
        assertNotSame(first, second);
        assertTrue(first.isPlaying());

        AppHarness.advance(1000);
        // One second in, the new track's volume lies between silence and the full level.
        assertTrue(shadowOf(second).getLeftVolume() > 0 && shadowOf(second).getLeftVolume() < device);
        AppHarness.advance(1500);
        // After 2.5 s in total the new track is at the full level and the old one is silent.
        assertEquals(device, shadowOf(second).getLeftVolume(), 0.001f);
        assertEquals(0f, shadowOf(first).getLeftVolume(), 0.001f);
    }

    /**
     * Writes the cross-fade setting, which the following tests switch around track changes.
     */
    private static void crossFade(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("pref_key_cross_fade", on).commit();
    }

    @Test
    public void crossFadeSwitchedOnAfterTracksWithoutItFadesThePreviousTrackOut() throws Exception {
        crossFade(false);
        LibraryActivity library = AppHarness.playRow(5);
        click(library, R.id.b_next);
        // Echo Valley was started without cross-fade; its player is kept before cross-fade is
        // switched on and the next skip reaches Glass Garden.
        MediaPlayer previous = GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer();
        crossFade(true);
        click(library, R.id.b_next);
        AppHarness.advance(2500);
        assertEquals("Glass Garden", title(library));
        // The track played without cross-fade is faded to silence 2.5 s after the skip.
        assertEquals(0f, shadowOf(previous).getLeftVolume(), 0.001f);
    }

    @Test
    public void crossFadeSwitchedOnDuringATrackStillPlaysTheNextOne() throws Exception {
        crossFade(false);
        LibraryActivity library = AppHarness.playRow(5);
        crossFade(true);
        // Running 0.5 s past the 229 s end of Distant Roads, with cross-fade switched on
        // mid-track, still moves on to Echo Valley and keeps playing.
        AppHarness.advance(229000 + 500);
        assertEquals("Echo Valley", title(library));
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
    }

    @Test
    public void aFadedOutTrackThatEndsMutedLeavesTheCurrentOnePlaying() throws Exception {
        LibraryActivity library = AppHarness.playRow(4);
        click(library, R.id.b_next);
        crossFade(false);
        // The first skip happens with the setting as the test starts and the second with
        // cross-fade off, leaving Echo Valley current.
        click(library, R.id.b_next);
        // After 214.5 s the current song is still Echo Valley, so an earlier track ending muted
        // does not move the queue.
        AppHarness.advance(214000 + 500);
        assertEquals("Echo Valley", title(library));
    }

    @Test
    public void theHistoryKeepsAnAlbumIdBeyondTheIntRange() throws Exception {
        RecentStore recent = new RecentStore(RuntimeEnvironment.getApplication());
        // 5000000000 is larger than Integer.MAX_VALUE (2147483647), so it would not fit an int;
        // both history queries must return it whole.
        recent.addMediaFile(new MediaFiles(1L, "Lighthouse", "Maya Rivers", "Harbor Lights", 200000, 5000000000L));
        assertEquals(5000000000L, recent.getMostRecentSongsPlayed().get(0).getAlbumID());
        assertEquals(5000000000L, recent.getMostRecentSongsPlayedForArtist("Maya Rivers").get(0).getAlbumID());
    }

    /** The phone's call state as the registered PhoneStateListener hears it. */
    private static void call(int state) throws Exception {
        TelephonyManager phone = (TelephonyManager) AppHarness.music().getSystemService(Context.TELEPHONY_SERVICE);
        // Takes the listener the service registered on the TelephonyManager shadow and calls it
        // with a state and a caller number.
        shadowOf(phone).getListener().onCallStateChanged(state, "5550100");
        AppHarness.settle();
    }

    @Test
    public void aCallPausesAndPlaybackResumesAfterIt() throws Exception {
        LibraryActivity library = AppHarness.playRow(5);
        AppHarness.advance(5000);
        // A ringing call pauses playback and shows the play icon.
        call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        assertEquals(R.drawable.play_button_small, playPauseIcon(library));
        // 30 s pass during the call, yet the position after it stays about 5000 ms.
        AppHarness.advance(30000);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        assertEquals(R.drawable.pause_button_small, playPauseIcon(library));
        assertEquals(5000, GlobalVariablesClass.gaplessMediaPlayer.getCurrentPosition(), 500);
    }

    @Test
    public void afterACallPlaybackStaysPausedIfTheUserPausedOrTheSettingIsOff() throws Exception {
        LibraryActivity library = AppHarness.playRow(5);
        // The user pauses before the call, so the end of the call does not resume playback.
        click(library, R.id.b_pauseplay);
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        assertEquals(R.drawable.play_button_small, playPauseIcon(library));

        // With the resume setting off, a call still pauses playback, but its end leaves playback
        // paused.
        PreferenceManager.getDefaultSharedPreferences(library).edit().putBoolean("pref_key_resume_playback", false).commit();
        click(library, R.id.b_pauseplay);
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        call(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
    }
}
