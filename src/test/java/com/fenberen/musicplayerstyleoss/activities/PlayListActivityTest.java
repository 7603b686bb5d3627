/*
 * Robolectric tests for PlayListActivity opened from the library's playlist tab. They cover a tap
 * that plays the playlist from the tapped song and opens LargePlayer, a drag in edit mode, removal
 * of marked rows, adding songs through PlaylistSongAddActivity, and Clear plus Done pressed before
 * the picker has loaded. Each test creates a playlist through PlaylistTab, opens it, and checks
 * both the screen and the stored members, which are read back as "title@playOrder" strings. The
 * static helpers at the end build row taps, title lists and a synthetic drag gesture.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.fragments.PlaylistTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class PlayListActivityTest {

    @Test
    public void aTapOnASongPlaysThePlaylistFromItAndOpensThePlayer() throws Exception {
        LibraryActivity library = PlaylistTab.startElsewhere();
        PlaylistTab.playlist("Road Trip", 1, 9, 6, 12);
        PlaylistTab.show(library);
        PlayListActivity playlist = PlaylistTab.open(library, 0);
        RecyclerView songs = playlist.findViewById(R.id.rv_playlist_songs);
        // Row 1 is tapped rather than row 0, so the expected queue holds a song before the tapped
        // one and the small player must show the tapped title, not the first.
        AppHarness.row(songs, 1).findViewById(R.id.item_back).performClick();
        AppHarness.settle();

        assertEquals("Iron Bloom", ((TextView) library.findViewById(R.id.tv_song_title_player_small)).getText().toString());
        assertEquals(List.of("Neon Rain", "Iron Bloom", "Paper Boats"), GenreActivityTest.queue());
        // The player is expected as the activity started from the playlist screen, not from the
        // library.
        assertEquals(LargePlayer.class, AppHarness.nextActivity(playlist).getClass());
    }

    @Test
    public void dragInEditModeMovesTheSongInThePlaylist() throws Exception {
        LibraryActivity library = PlaylistTab.startElsewhere();
        // The returned id is kept so the stored members can be read after the UI change.
        long id = PlaylistTab.playlist("Road Trip", 1, 1, 2, 3);
        PlaylistTab.show(library);
        PlayListActivity playlist = PlaylistTab.open(library, 0);

        playlist.findViewById(R.id.b_tv_playlist_edit).performClick();
        AppHarness.settle();
        RecyclerView songs = playlist.findViewById(R.id.rv_playlist_songs);
        dragOneRowDown(songs, AppHarness.row(songs, 0).findViewById(R.id.handle));

        // Dragging row 0 one place down swaps the first two songs, and play orders stay a gap-free
        // run from 1 to 3.
        assertEquals(List.of("Lighthouse@1", "Amber Skies@2", "Waves Between Us@3"), PlaylistTab.members(id));
        assertEquals("Lighthouse", title(songs, 0));
    }

    @Test
    public void removesTheSongsMarkedInRemoveModeAndNotOnesTappedTwice() throws Exception {
        LibraryActivity library = PlaylistTab.startElsewhere();
        long id = PlaylistTab.playlist("Road Trip", 1, 1, 2, 3);
        PlaylistTab.show(library);
        PlayListActivity playlist = PlaylistTab.open(library, 0);

        playlist.findViewById(R.id.b_tv_playlist_edit).performClick();
        playlist.findViewById(R.id.b_tv_playlist_remove).performClick();
        AppHarness.settle();
        RecyclerView songs = playlist.findViewById(R.id.rv_playlist_songs);
        // Rows 1 and 2 are marked, then row 2 is tapped again and unmarked, so only row 1 is
        // removed; Waves Between Us moves from order 3 to 2.
        tapDelete(songs, 1);
        tapDelete(songs, 2);
        tapDelete(songs, 2);
        playlist.findViewById(R.id.b_tv_playlist_done).performClick();
        AppHarness.settle();

        assertEquals(List.of("Amber Skies@1", "Waves Between Us@2"), PlaylistTab.members(id));
        assertEquals("2 tracks", ((TextView) playlist.findViewById(R.id.tv_playlist_act_total_count)).getText().toString());
        assertEquals(2, songs.getAdapter().getItemCount());
        // A hidden delete icon after Done shows that remove mode ended on the remaining rows.
        assertEquals(View.GONE, AppHarness.row(songs, 0).findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void addsPickedSongsWithTheNextPlayOrdersAndSkipsOnesAlreadyIn() throws Exception {
        LibraryActivity library = PlaylistTab.startElsewhere();
        long id = PlaylistTab.playlist("Road Trip", 1, 1, 2);
        PlaylistTab.show(library);
        PlayListActivity playlist = PlaylistTab.open(library, 0);

        playlist.findViewById(R.id.b_tv_playlist_edit).performClick();
        playlist.findViewById(R.id.b_tv_playlist_add).performClick();
        AppHarness.settle();
        PlaylistSongAddActivity picker = AppHarness.nextActivity(playlist);
        RecyclerView all = picker.findViewById(R.id.rv_playlist_songs);
        for (String title : new String[]{"Orbit", "Amber Skies", "Echo Valley"})
            AppHarness.row(all, titles(all).indexOf(title)).findViewById(R.id.cb_selection).performClick();
        // Amber Skies is already in the playlist yet still counts toward the three selected songs.
        assertEquals("3 songs selected", ((TextView) picker.findViewById(R.id.tv_playlist_act_total_count)).getText().toString());
        PlaylistTab.withText(picker.getWindow().getDecorView(), "Done").performClick();
        AppHarness.settle();
        // The picker's result is handed to the playlist screen by hand through receiveResult,
        // using the picker's result code and intent.
        shadowOf(playlist).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHarness.settle();

        // Amber Skies is skipped as already present, and Orbit and Echo Valley are appended with
        // orders 3 and 4 after the existing 2.
        assertEquals(List.of("Amber Skies@1", "Lighthouse@2", "Orbit@3", "Echo Valley@4"), PlaylistTab.members(id));
        assertEquals("4 tracks", ((TextView) playlist.findViewById(R.id.tv_playlist_act_total_count)).getText().toString());
        RecyclerView songs = playlist.findViewById(R.id.rv_playlist_songs);
        assertEquals("Echo Valley", title(songs, 3));
    }

    @Test
    public void clearAndDoneBeforeTheSongsHaveLoadedAddNothing() throws Exception {
        LibraryActivity library = PlaylistTab.startElsewhere();
        long id = PlaylistTab.playlist("Road Trip", 1, 1, 2);
        PlaylistTab.show(library);
        PlayListActivity playlist = PlaylistTab.open(library, 0);
        playlist.findViewById(R.id.b_tv_playlist_edit).performClick();
        // a background task ahead of the picker's song query keeps it waiting
        CountDownLatch busy = new CountDownLatch(1);
        // The serial executor runs one task at a time, so this blocked task holds back every
        // AsyncTask queued after it until the latch is counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
            }
        });
        try {
            playlist.findViewById(R.id.b_tv_playlist_add).performClick();
            AppHarness.settle();
            PlaylistSongAddActivity picker = AppHarness.nextActivity(playlist);
            PlaylistTab.withText(picker.getWindow().getDecorView(), "Clear").performClick();
            PlaylistTab.withText(picker.getWindow().getDecorView(), "Done").performClick();
            AppHarness.settle();
            // Done must finish the picker even though its song list has not loaded yet.
            assertTrue(picker.isFinishing());
            shadowOf(playlist).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        } finally {
            // Releasing in finally unblocks the executor even when an assertion fails, so later
            // work on it is not left waiting.
            busy.countDown();
        }
        AppHarness.settle();
        // After the release the queued query runs, and the playlist must still hold only its two
        // original songs.
        assertEquals(List.of("Amber Skies@1", "Lighthouse@2"), PlaylistTab.members(id));
    }

    static void tapDelete(RecyclerView songs, int position) throws Exception {
        // The delete icon is reached through AppHarness.touch on the list, not through
        // performClick.
        AppHarness.touch(songs, AppHarness.row(songs, position).findViewById(R.id.iv_delete));
    }

    static List<String> titles(RecyclerView list) throws Exception {
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) AppHarness.row(list, i).findViewById(R.id.tv_title_list)).getText().toString());
        return titles;
    }

    static String title(RecyclerView songs, int position) throws Exception {
        return ((TextView) AppHarness.row(songs, position).findViewById(R.id.tv_playlist_song_title)).getText().toString();
    }

    /**
     * A finger put on a row's drag handle, moved down until the row is just past the next one, and
     * lifted (not further, so that the list does not start scrolling).
     */
    static void dragOneRowDown(RecyclerView list, View handle) throws Exception {
        float x = handle.getWidth() / 2f, y = handle.getHeight() / 2f;
        View row = handle;
        // Offsets are summed up to the list, so x and y are the handle's centre in list
        // coordinates, and row ends as the list's direct child holding the handle.
        for (View v = handle; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
            row = v;
        }
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // For a row 100 px high the finger travels 110 px, in ten moves of 11 px taken 20 ms
        // apart.
        float distance = row.getHeight() * 1.1f;
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + distance * step / 10, 0));
            AppHarness.advance(20);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + distance, 0));
        // The 500 ms advance gives callbacks timed after the release a chance to run before the
        // test checks the result.
        AppHarness.advance(500);
    }
}
