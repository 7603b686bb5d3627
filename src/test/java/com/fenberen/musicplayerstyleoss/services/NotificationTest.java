/*
 * Checks, under Robolectric, the notification posted under id 1 once a song plays. It checks the
 * title, artist and button icons of the expanded layout. It also checks what tapping previous,
 * next, play/pause, repeat and shuffle does to playback, to the song list and to LibraryActivity's
 * small player. Each helper call reads the notification afresh, and each tap is followed by
 * AppHarness.settle before anything is checked.
 */
package com.fenberen.musicplayerstyleoss.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playback notification that MusicService posts: what it shows and what its buttons do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class NotificationTest {

    /**
     * Robolectric's shadow manager keeps the latest notification posted under each id, so every
     * call sees the most recent repost, and null if nothing was posted under id 1.
     */
    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    /** The notification's expanded layout as the status bar shows it. */
    private static View expanded() {
        Context app = RuntimeEnvironment.getApplication();
        // Applying the RemoteViews inflates a new view tree on each call, so a read after a tap
        // shows the reposted notification rather than a stale one; the FrameLayout only serves as
        // parent for inflation.
        return notification().bigContentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View view, int id) {
        // Compares by the resource id the shadow drawable records as its source, e.g.
        // R.drawable.pause_button_small while playing.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a button of the notification. */
    private static void press(int id) throws Exception {
        // The click goes to a freshly inflated copy and fires the click action set on that button;
        // settle then lets the work it starts finish, so the next expanded() shows the result.
        expanded().findViewById(id).performClick();
        AppHarness.settle();
    }

    private static String smallTitle(LibraryActivity library) {
        return ((TextView) library.findViewById(R.id.tv_song_title_player_small)).getText().toString();
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsControlPlayback() throws Exception {
        LibraryActivity library = AppHarness.playRow(5);
        assertEquals("Distant Roads", text(expanded(), R.id.tv_not_title));
        assertEquals("Northbound", text(expanded(), R.id.tv_not_artist));
        assertEquals(R.drawable.pause_button_small, icon(expanded(), R.id.b_not_pauseplay));

        // Next moves from Distant Roads to Echo Valley, and the activity's small player must show
        // the same title, so a notification tap also updates the open app.
        press(R.id.b_not_next);
        assertEquals("Echo Valley", text(expanded(), R.id.tv_not_title));
        assertEquals("Echo Valley", smallTitle(library));
        press(R.id.b_not_previous);
        assertEquals("Distant Roads", text(expanded(), R.id.tv_not_title));

        press(R.id.b_not_pauseplay);
        assertFalse(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        assertEquals(R.drawable.play_button_small, icon(expanded(), R.id.b_not_pauseplay));
        press(R.id.b_not_pauseplay);
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        assertEquals(R.drawable.pause_button_small, icon(expanded(), R.id.b_not_pauseplay));

        press(R.id.b_not_repeat);
        assertEquals(R.drawable.repeat_on, icon(expanded(), R.id.b_not_repeat));
        // A copy, so the old order is still there to compare with even if songs is reordered in
        // place.
        List<MediaFiles> before = new ArrayList<>(AppHarness.music().songs);
        press(R.id.b_not_shuffle);
        assertEquals(R.drawable.shuffle_on, icon(expanded(), R.id.b_not_shuffle));
        assertNotEquals(before, AppHarness.music().songs);
        // Shuffle reorders the list but must keep the song that was playing.
        assertEquals("Distant Roads", text(expanded(), R.id.tv_not_title));
    }

    @Test
    public void previousAndNextWrapAtTheEndsOfTheList() throws Exception {
        // From row 3 the expected titles show previous going to Waves Between Us and next
        // returning to 99 Red Kites, the wrap the test name describes.
        LibraryActivity library = AppHarness.playRow(3);
        press(R.id.b_not_previous);
        assertEquals("Waves Between Us", text(expanded(), R.id.tv_not_title));
        assertEquals("Waves Between Us", smallTitle(library));
        press(R.id.b_not_next);
        assertEquals("99 Red Kites", text(expanded(), R.id.tv_not_title));
    }

    @Test
    public void pausedTheNotificationCanBeDismissedPlayingItStaysInTheForeground() throws Exception {
        AppHarness.playRow(5);
        press(R.id.b_not_pauseplay);
        // Paused, the notification has neither FLAG_ONGOING_EVENT nor FLAG_NO_CLEAR but has
        // FLAG_AUTO_CANCEL, and the service has left the foreground, so it can be swiped away.
        assertEquals(0, notification().flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification().flags & Notification.FLAG_AUTO_CANCEL);
        assertTrue(shadowOf(AppHarness.music()).isForegroundStopped());

        press(R.id.b_not_pauseplay);
        // Playing again, it is ongoing and the service is back in the foreground with the same
        // Notification object the manager holds, as Notification does not override equals.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification().flags & Notification.FLAG_ONGOING_EVENT);
        assertFalse(shadowOf(AppHarness.music()).isForegroundStopped());
        assertEquals(notification(), shadowOf(AppHarness.music()).getLastForegroundNotification());
    }
}
