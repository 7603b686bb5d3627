/*
 * Robolectric tests of the Songs tab, page 0. Its list, lv_songslist, holds a recently added row
 * at position 0, a top ten row at 1, a shuffle header at 2, and the songs from 3 on in title
 * order. The tests tap rows and check the small player, the player, the play queue from
 * AppHarness.music() and any started activities, with and without the add-to-queue preference.
 * They also drive the index strip with synthetic touches. The private helpers at the end read
 * texts, queue titles and list titles for these checks.
 */
package com.fenberen.musicplayerstyleoss.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class MusicFragmentTest {

    @Test
    public void listsTheSongsWithRecentlyAddedAndTopTenRowsAndATapPlaysTheSong() throws Exception {
        // Two liked songs, stored as the app stores them, in a library like the one started next.
        MediaLibrary.install(AppHarness.SONGS);
        // saveTopRatedList runs before startLibrary, so the top ten row is already filled when the
        // tab is first built.
        new AppPrefs(RuntimeEnvironment.getApplication()).saveTopRatedList(AppHarness.songs("Orbit", "Lighthouse"));
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView list = library.findViewById(R.id.lv_songslist);

        View recent = AppHarness.row(list, 0);
        assertEquals("RECENTLY ADDED", text(recent, R.id.head_horizontal_list));
        // Recently added shows three songs, not in title order.
        assertEquals(Arrays.asList("Silver Thread", "Paper Boats", "Velvet Circuit"), titles(recent.findViewById(R.id.rv_horizontal_list), R.id.song_name));
        View top = AppHarness.row(list, 1);
        assertEquals("LATEST TOP 10", text(top, R.id.head_horizontal_list));
        // Saved as Orbit then Lighthouse, the two songs show as Lighthouse then Orbit.
        assertEquals(Arrays.asList("Lighthouse", "Orbit"), titles(top.findViewById(R.id.rv_horizontal_list), R.id.song_name));
        // The 13 songs fill positions 3 to 15, after the three fixed rows.
        assertEquals("Shuffle 13 songs", text(AppHarness.row(list, 2), R.id.header_text));
        assertEquals("99 Red Kites", text(AppHarness.row(list, 3), R.id.tv_title_list));
        assertEquals("Amber Skies", text(AppHarness.row(list, 4), R.id.tv_title_list));
        assertEquals("Waves Between Us", text(AppHarness.row(list, 15), R.id.tv_title_list));

        // Position 6 is the fourth song, Echo Valley. A plain tap queues all 13 songs and opens
        // the large player by its intent action.
        AppHarness.touch(list, AppHarness.row(list, 6).findViewById(R.id.item_back));
        assertEquals("Echo Valley", smallPlayerTitle(library));
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        assertEquals(13, AppHarness.music().songs.size());
        assertEquals("android.intent.action.LARGEPLAYER", shadowOf(library).getNextStartedActivity().getAction());
    }

    @Test
    public void withAddToQueueOnATapQueuesTheSongAndPlaysOnlyAnEmptyQueue() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("pref_key_add_to_queue_def", true).commit();
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView list = library.findViewById(R.id.lv_songslist);

        AppHarness.touch(list, AppHarness.row(list, 4).findViewById(R.id.item_back));
        // With add-to-queue on, the first tap puts only Amber Skies, at position 4, into the empty
        // queue and plays it.
        assertEquals(Arrays.asList("Amber Skies"), queue());
        assertEquals("Amber Skies", smallPlayerTitle(library));
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());

        AppHarness.touch(list, AppHarness.row(list, 11).findViewById(R.id.item_back));
        // Orbit, at position 11, is appended while Amber Skies keeps playing.
        assertEquals(Arrays.asList("Amber Skies", "Orbit"), queue());
        assertEquals("Amber Skies", smallPlayerTitle(library));
        // Neither tap started an activity, unlike a plain tap, which opens the large player.
        assertNull(shadowOf(library).getNextStartedActivity());
    }

    @Test
    public void shufflePlaysAllSongsShuffledAndATapWithShuffleOnStillPlaysTheTappedSong() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView list = library.findViewById(R.id.lv_songslist);
        List<String> inTitleOrder = new ArrayList<>();
        // Positions 3 to 15 hold all 13 songs in title order.
        for (int row = 3; row < 16; row++)
            inTitleOrder.add(text(AppHarness.row(list, row), R.id.tv_title_list));

        AppHarness.touch(list, AppHarness.row(list, 2).findViewById(R.id.item_back));
        List<String> queue = queue();
        // The shuffled queue holds the same songs in a different order, and its first song is the
        // one playing.
        assertNotEquals(inTitleOrder, queue);
        assertEquals(new HashSet<>(inTitleOrder), new HashSet<>(queue));
        assertEquals(queue.get(0), smallPlayerTitle(library));
        // The shuffle header also turns on the saved shuffle setting.
        assertTrue(new AppPrefs(library).getIsShuffle());

        AppHarness.touch(list, AppHarness.row(list, 9).findViewById(R.id.item_back));
        // With shuffle on, a tap on position 9 still plays that song, Lighthouse.
        assertEquals("Lighthouse", smallPlayerTitle(library));
        assertEquals("Lighthouse", AppHarness.music().getSongTitle());
    }

    @Test
    public void shuffleOfAListFilteredToNothingPlaysNothing() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView list = library.findViewById(R.id.lv_songslist);
        // The field is typed into without being opened first, and the list is still filtered.
        GlobalVariablesClass.searchQueryET.setText("no such song");
        AppHarness.settle();
        View shuffle = AppHarness.row(list, 2);
        // The header counts the filtered songs, here 0.
        assertEquals("Shuffle 0 songs", text(shuffle, R.id.header_text));

        AppHarness.touch(list, shuffle.findViewById(R.id.item_back));
        // A shuffle tap on the empty list shows a toast, leaves the queue empty and starts no
        // playback.
        assertEquals("Cannot Shuffle", text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_title));
        assertTrue(AppHarness.music().songs.isEmpty());
        assertFalse(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
    }

    @Test
    public void aTapInTheRecentlyAddedOrTopTenRowPlaysThatRowOrWithAddToQueueQueuesTheSong() throws Exception {
        MediaLibrary.install(AppHarness.SONGS);
        new AppPrefs(RuntimeEnvironment.getApplication()).saveTopRatedList(AppHarness.songs("Orbit", "Lighthouse"));
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView list = library.findViewById(R.id.lv_songslist);

        RecyclerView recent = AppHarness.row(list, 0).findViewById(R.id.rv_horizontal_list);
        // Tapping position 1 of the recently added row queues that whole row and plays the tapped
        // song.
        AppHarness.row(recent, 1).findViewById(R.id.item_back).performClick();
        AppHarness.settle();
        assertEquals(Arrays.asList("Silver Thread", "Paper Boats", "Velvet Circuit"), queue());
        assertEquals("Paper Boats", smallPlayerTitle(library));

        // The preference is changed after the library has started and still takes effect, so it is
        // read at tap time.
        PreferenceManager.getDefaultSharedPreferences(library).edit().putBoolean("pref_key_add_to_queue_def", true).commit();
        RecyclerView top = AppHarness.row(list, 1).findViewById(R.id.rv_horizontal_list);
        AppHarness.row(top, 0).findViewById(R.id.item_back).performClick();
        AppHarness.settle();
        // With add-to-queue on, Lighthouse from the top ten row is appended and Paper Boats keeps
        // playing.
        assertEquals(Arrays.asList("Silver Thread", "Paper Boats", "Velvet Circuit", "Lighthouse"), queue());
        assertEquals("Paper Boats", smallPlayerTitle(library));
    }

    @Test
    public void theIndexStripJumpsToALetterAndStopsAtItsEndsAndAtTheEndOfAFilteredList() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView list = library.findViewById(R.id.lv_songslist);
        // Robolectric lays windows out but never draws them; the list is drawn once as the screen
        // would, which is when the strip takes over its touches.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));

        // The strip's letters: # A D E G I L N O P S V W
        dragOnStrip(list, 6.5f / 13, 6.5f / 13);
        // 6.5/13 is the middle of the seventh of the 13 letters, L, so Lighthouse comes to the
        // top.
        assertEquals("Lighthouse", text(list.getChildAt(0), R.id.tv_title_list));
        // Dragged from A to below the strip's end: the last letter.
        dragOnStrip(list, 1.5f / 13, 2f);
        // The list is scrolled to its end, leaving Waves Between Us as its last visible row.
        assertEquals("Waves Between Us", text(list.getChildAt(list.getChildCount() - 1), R.id.tv_title_list));

        // Five songs are left; O's row lies past the end of the list.
        GlobalVariablesClass.searchQueryET.setText("maya");
        AppHarness.settle();
        // 8.5/13 centres on the ninth letter, O. The list scrolls only as far as its end, so Waves
        // Between Us stays the last visible row.
        dragOnStrip(list, 8.5f / 13, 8.5f / 13);
        assertEquals("Waves Between Us", text(list.getChildAt(list.getChildCount() - 1), R.id.tv_title_list));
    }

    /** A finger put on the index strip at one height (a fraction of the strip), moved to another and lifted. */
    private static void dragOnStrip(RecyclerView list, float from, float to) throws Exception {
        // Positions are in dp scaled by the screen density: the strip is taken 14 dp in from the
        // right edge, with 4 dp cut from its top and bottom.
        float density = list.getResources().getDisplayMetrics().density;
        float x = list.getWidth() - 14 * density;
        float top = 4 * density, height = list.getHeight() - 8 * density;
        long down = SystemClock.uptimeMillis();
        // All three events share the down time, and the move and up come 50 ms and 100 ms later at
        // the target height, so the strip sees a drag. For example, a from value of 6.5f/13 puts
        // the finger halfway down the strip.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, top + height * from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, top + height * to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, top + height * to, 0));
        // Letting 100 ms pass allows the scroll to settle before rows are read.
        AppHarness.advance(100);
    }

    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        // Collects the titles in queue order as held by AppHarness.music().songs.
        for (MediaFiles song : AppHarness.music().songs)
            titles.add(song.getTitle());
        return titles;
    }

    private static String smallPlayerTitle(LibraryActivity library) {
        // Reads the small player's title from LibraryActivity.
        return ((TextView) library.findViewById(R.id.tv_song_title_player_small)).getText().toString();
    }

    private static String text(View parent, int id) {
        // Throws NullPointerException when the parent has no view with this id, which fails the
        // test.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> titles(RecyclerView list, int id) throws Exception {
        List<String> titles = new ArrayList<>();
        // Reads one title per adapter item, in adapter order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(text(AppHarness.row(list, i), id));
        return titles;
    }
}
