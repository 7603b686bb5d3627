/*
 * Opens the full-screen player from a playing library and checks its controls against the shared
 * player state, the favourites store, the media store's playlists and the system volume. Helpers
 * read the screen's views and the resources their drawables came from. They reach private fields
 * by reflection: the up-next list's ItemTouchHelper callback, so that drags and swipes are driven
 * by calling onMove and onSwiped directly; the VisualizerView's renderers and Visualizer; and the
 * main looper's message queue, to count the progress updater's pending messages. Most tests start
 * with open(5), which plays Distant Roads.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.SQLProviders.FavoritesStore;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.visualizer.VisualizerView;
import com.fenberen.musicplayerstyleoss.visualizer.renderer.BarGraphRenderer;
import com.fenberen.musicplayerstyleoss.visualizer.renderer.CircleBarRenderer;
import com.fenberen.musicplayerstyleoss.visualizer.renderer.CircleRenderer;
import com.fenberen.musicplayerstyleoss.visualizer.renderer.LineRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class, qualifiers = "h800dp")
public class LargePlayerTest {

    /** Plays the song at the given row of the Music tab, then opens the player from the small player's art. */
    private static LargePlayer open(int row) throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        AppHarness.advance(1000);
        RecyclerView songs = library.findViewById(R.id.lv_songslist);
        // Tapping a row plays it and also starts a player screen of its own. That one is taken off
        // the started list, so the next started activity is the screen opened from the art.
        AppHarness.touch(songs, AppHarness.row(songs, row).findViewById(R.id.item_back));
        shadowOf(library).getNextStartedActivity(); // the player the tap opened itself
        ArrayList<View> art = new ArrayList<>();
        library.getWindow().getDecorView().findViewsWithText(art, "Open player", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        art.get(0).performClick();
        LargePlayer player = AppHarness.nextActivity(library);
        // A second of clock time lets the screen connect to the service and show the song.
        AppHarness.advance(1000);
        return player;
    }

    private static String text(LargePlayer player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static int icon(LargePlayer player, int id) {
        // Icons are identified by the resource they were created from, which Robolectric's
        // drawable shadow records.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int background(LargePlayer player, int id) {
        return shadowOf(player.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) throws Exception {
        return list.getChildViewHolder(AppHarness.row(list, position));
    }

    /** Taps the view showing the given text, as the layout's text buttons are. */
    private static void tap(LargePlayer player, String label) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        player.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches text that merely contains the label, ignoring case, so
        // only views whose text equals the label are clicked.
        for (View view : found)
            if (((TextView) view).getText().toString().equals(label))
                view.performClick();
        AppHarness.settle();
    }

    /** The touch helper's callback that LargePlayer attached to the up-next list. */
    private static ItemTouchHelper.Callback callback(LargePlayer player) throws Exception {
        // The names must match LargePlayer's and the support library's private fields; if either
        // is renamed, this throws NoSuchFieldException.
        Field helper = LargePlayer.class.getDeclaredField("mItemTouchHelper");
        helper.setAccessible(true);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        return (ItemTouchHelper.Callback) callback.get(helper.get(player));
    }

    private static String rowTitle(RecyclerView list, int position) throws Exception {
        return ((TextView) AppHarness.row(list, position).findViewById(R.id.tv_title_list)).getText().toString();
    }

    /** Titles of the play queue from one position up to another. */
    private static List<String> titles(int from, int to) {
        List<String> titles = new ArrayList<>();
        for (MediaFiles song : AppHarness.music().songs.subList(from, to))
            titles.add(song.getTitle());
        return titles;
    }

    /** A text of the last toast shown. */
    private static String toast(int id) {
        // id picks the title or the message view in the app's toast layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
    }

    private static List<String> playlists() {
        List<String> names = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists.NAME}, null, null, null)) {
            while (c.moveToNext())
                names.add(c.getString(0));
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static List<Class<?>> renderers(LargePlayer player) throws Exception {
        Field field = VisualizerView.class.getDeclaredField("mRenderers");
        field.setAccessible(true);
        List<Class<?>> types = new ArrayList<>();
        // The renderers are reduced to their classes so tests can compare the kinds chosen and how
        // many there are.
        for (Object renderer : (List<Object>) field.get(player.findViewById(R.id.vv_lp)))
            types.add(renderer.getClass());
        return types;
    }

    private static void click(LargePlayer player, int id) throws Exception {
        player.findViewById(id).performClick();
        AppHarness.settle();
    }

    /** The messages waiting on the main looper for this handler, such as a self-reposting updater. */
    static int posted(Handler handler) throws Exception {
        // The queue is a linked list that starts at mMessages and is chained by next. Only
        // messages aimed at this handler are counted, including delayed ones that have not run
        // yet.
        Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int count = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m))
            if (m.getTarget() == handler)
                count++;
        return count;
    }

    @Test
    public void oneProgressUpdaterRunsWhileThePlayerIsShownAndNoneOnceItIsClosed() throws Exception {
        LargePlayer player = open(5);
        // Each Next could start another updater; after two of them and two seconds, a single
        // pending message shows there is still only one.
        click(player, R.id.b_next_large_player);
        click(player, R.id.b_next_large_player);
        AppHarness.advance(2000);
        assertEquals(1, posted(player.mHandler));

        AppHarness.close(player);
        // Closing the screen removes its pending updates.
        assertEquals(0, posted(player.mHandler));
    }

    @Test
    public void aSongChangeBeforeTheServiceIsConnectedIsShownOnceItIs() throws Exception {
        LibraryActivity library = AppHarness.playRow(5);
        // The screen is only created, not yet connected to the service, when the song changes;
        // finishing its lifecycle afterwards must still show the new song.
        ActivityController<LargePlayer> opening = Robolectric.buildActivity(LargePlayer.class).create();
        library.findViewById(R.id.b_next).performClick();
        AppHarness.advance(1000);
        LargePlayer player = opening.start().postCreate(null).resume().visible().get();
        AppHarness.advance(1000);
        assertEquals("Echo Valley", text(player, R.id.tv_nowplaying));
    }

    @Test
    public void nowPlayingControlsLikeAndVolume() throws Exception {
        LargePlayer player = open(5);
        assertEquals("Distant Roads", text(player, R.id.tv_nowplaying));
        assertEquals("Northbound", text(player, R.id.tv_song_artist_player_large));
        assertEquals("Quiet Engines", text(player, R.id.tv_album_large));
        // The total time is split over a minutes view and a seconds view.
        assertEquals("03:49", text(player, R.id.tv_total_time_mm_large) + ":" + text(player, R.id.tv_total_time_ss_large));
        assertEquals(R.drawable.pause_button_large, icon(player, R.id.b_play_large_player));

        // The play button toggles: a pause icon while playing, a play icon once paused, and the
        // shared player follows.
        click(player, R.id.b_play_large_player);
        assertEquals(R.drawable.play_button_large, icon(player, R.id.b_play_large_player));
        assertFalse(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        click(player, R.id.b_play_large_player);
        assertEquals(R.drawable.pause_button_large, icon(player, R.id.b_play_large_player));
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());

        click(player, R.id.b_next_large_player);
        assertEquals("Echo Valley", text(player, R.id.tv_nowplaying));
        click(player, R.id.b_previous_large_player);
        assertEquals("Distant Roads", text(player, R.id.tv_nowplaying));

        click(player, R.id.b_repeat);
        assertEquals(R.drawable.repeat_on, background(player, R.id.b_repeat));
        click(player, R.id.b_shuffle);
        assertEquals(R.drawable.shuffle_on, background(player, R.id.b_shuffle));
        // Turning shuffle on does not change the playing song.
        assertEquals("Distant Roads", text(player, R.id.tv_nowplaying));

        click(player, R.id.b_top_rated);
        // 500 ms of clock time let the favourites write finish before the heart and the store are
        // checked.
        AppHarness.advance(500);
        assertEquals(R.drawable.heart_selected, icon(player, R.id.b_top_rated));
        List<String> topRated = new ArrayList<>();
        for (MediaFiles song : new FavoritesStore(player).getTopRatedList())
            topRated.add(song.getTitle());
        assertEquals(List.of("Distant Roads"), topRated);

        SeekBar volume = player.findViewById(R.id.seekBarVolume_LargePlayer);
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        // A touch at the slider's centre gives a volume above zero, and the system music stream
        // takes exactly the slider's value.
        AppHarness.touch((ViewGroup) volume.getParent(), volume);
        assertTrue(volume.getProgress() > 0);
        assertEquals(volume.getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void upNextTapPlaysAndDragKeepsThePlayingSongCurrent() throws Exception {
        LargePlayer player = open(5);
        tap(player, "Up next");
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_upNextList).getVisibility());
        RecyclerView list = player.findViewById(R.id.rv_upNextList);
        // The up-next list holds the whole 13-song queue.
        assertEquals(13, list.getAdapter().getItemCount());

        // Row 4 of the queue is Glass Garden, and tapping it plays it.
        AppHarness.touch(list, AppHarness.row(list, 4).findViewById(R.id.item_back));
        assertEquals("Glass Garden", text(player, R.id.tv_nowplaying));

        // the playing song is dragged two places down, then the finger lifts
        ItemTouchHelper.Callback drag = callback(player);
        // onMove is called directly with the holders at each position, one step at a time, as
        // ItemTouchHelper would call it while the finger moves.
        drag.onMove(list, holder(list, 4), holder(list, 5));
        AppHarness.settle();
        drag.onMove(list, holder(list, 5), holder(list, 6));
        long now = SystemClock.uptimeMillis();
        // The lift ends the drag before the rows are read.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        AppHarness.settle();
        // Glass Garden now sits at position 6 and is still playing, so Next plays Neon Rain, the
        // song after it in the new order.
        assertEquals(List.of("Iron Bloom", "Lighthouse", "Glass Garden"), List.of(rowTitle(list, 4), rowTitle(list, 5), rowTitle(list, 6)));
        click(player, R.id.b_next_large_player);
        assertEquals("Neon Rain", text(player, R.id.tv_nowplaying));
    }

    @Test
    public void likeTogglesAndTheHeartFollowsTheSong() throws Exception {
        LargePlayer player = open(5);
        click(player, R.id.b_top_rated);
        click(player, R.id.b_next_large_player);
        AppHarness.advance(500);
        // The heart shows the liked state of whichever song is playing: empty for the next song
        // and full again on going back.
        assertEquals(R.drawable.heart, icon(player, R.id.b_top_rated));
        click(player, R.id.b_previous_large_player);
        assertEquals(R.drawable.heart_selected, icon(player, R.id.b_top_rated));

        click(player, R.id.b_top_rated);
        AppHarness.advance(500);
        assertEquals(R.drawable.heart, icon(player, R.id.b_top_rated));
        // A second tap unlikes the song and removes it from the store.
        assertTrue(new FavoritesStore(player).getTopRatedList().isEmpty());
    }

    @Test
    public void theFavouritesKeepAnAlbumIdBeyondTheIntRange() {
        FavoritesStore favourites = new FavoritesStore(RuntimeEnvironment.getApplication());
        // 5000000000 is above Integer.MAX_VALUE (2147483647), so keeping it in an int anywhere in
        // the round trip would change it.
        favourites.toggleSong(new MediaFiles(1L, "Lighthouse", "Maya Rivers", "Harbor Lights", 200000, 5000000000L));
        assertEquals(5000000000L, favourites.getTopRatedList().get(0).getAlbumID());
    }

    @Test
    public void swipeRemovesSongsClearKeepsTheCurrentOneWhichCannotBeRemoved() throws Exception {
        LargePlayer player = open(5);
        tap(player, "Up next");
        RecyclerView list = player.findViewById(R.id.rv_upNextList);
        ItemTouchHelper.Callback swipe = callback(player);

        // The playing song starts at position 2. One swipe after it and one before it leave 11
        // rows, with the playing song now at position 1.
        swipe.onSwiped(holder(list, 3), ItemTouchHelper.END); // after the playing one
        AppHarness.settle();
        swipe.onSwiped(holder(list, 0), ItemTouchHelper.START); // before it
        AppHarness.settle();
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Distant Roads", text(player, R.id.tv_nowplaying));
        assertEquals(List.of("Amber Skies", "Distant Roads", "Glass Garden"), titles(0, 3));

        // Removing the playing song plays the song after it.
        swipe.onSwiped(holder(list, 1), ItemTouchHelper.END); // the playing one
        AppHarness.settle();
        assertEquals("Glass Garden", text(player, R.id.tv_nowplaying));
        assertEquals(10, list.getAdapter().getItemCount());

        AppHarness.touch(list, AppHarness.row(list, 9).findViewById(R.id.item_back));
        assertEquals("Waves Between Us", text(player, R.id.tv_nowplaying));
        // When the playing song is last, removing it wraps round to the first song, Amber Skies.
        swipe.onSwiped(holder(list, 9), ItemTouchHelper.END); // the playing one, last in the list
        AppHarness.settle();
        assertEquals("Amber Skies", text(player, R.id.tv_nowplaying));

        // Clear asks for confirmation; once confirmed, only the playing song is left.
        tap(player, "Clear");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        AppHarness.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Amber Skies", rowTitle(list, 0));

        swipe.onSwiped(holder(list, 0), ItemTouchHelper.END);
        AppHarness.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Swiping away the only song, which is playing, is refused with a toast, and the song
        // stays.
        assertEquals("Cannot Remove", toast(R.id.tv_toast_title));
        assertEquals("Amber Skies", text(player, R.id.tv_nowplaying));
    }

    @Test
    public void saveMakesAPlaylistOfTheQueueButNotWithoutAName() throws Exception {
        LargePlayer player = open(5);
        tap(player, "Up next");
        tap(player, "Save");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK with an empty name leaves the dialog open with an error in its title and makes no
        // playlist.
        dialog.findViewById(R.id.btn_yes).performClick();
        AppHarness.settle();
        assertEquals("Please provide valid name!", ((TextView) dialog.findViewById(R.id.tv_playlistname)).getText().toString());
        assertEquals(0, playlists().size());

        ((EditText) dialog.findViewById(R.id.et_playlist_name)).setText("Road Trip");
        dialog.findViewById(R.id.btn_yes).performClick();
        // The songs are added to the playlist later; up to 30 settles wait for the toast that
        // reports the end.
        for (int i = 0; i < 30 && !toast(R.id.tv_toast_message).startsWith("Finished"); i++)
            AppHarness.settle();
        assertEquals("Finished adding 13 songs to playlist", toast(R.id.tv_toast_message));
        assertEquals(List.of("Road Trip"), playlists());
        ContentResolver resolver = player.getContentResolver();
        long id;
        // Only one playlist exists, so the first row's id is Road Trip's.
        try (Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            c.moveToFirst();
            id = c.getLong(0);
        }
        List<String> members = new ArrayList<>();
        try (Cursor c = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                new String[]{MediaStore.Audio.Playlists.Members.TITLE}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER)) {
            while (c.moveToNext())
                members.add(c.getString(0));
        }
        // Members read in play order must equal the queue's 13 titles in queue order.
        assertEquals(titles(0, 13), members);
    }

    private static Visualizer visualizer(LargePlayer player) throws Exception {
        // The Visualizer attached to the player's VisualizerView is read by reflection.
        Field field = VisualizerView.class.getDeclaredField("mVisualizer");
        field.setAccessible(true);
        return (Visualizer) field.get(player.findViewById(R.id.vv_lp));
    }

    @Test
    public void theVisualizerFollowsTheSongToTheOtherPlayer() throws Exception {
        LargePlayer player = open(5);
        click(player, R.id.b_visualizer);
        click(player, R.id.tv_line);
        Visualizer first = visualizer(player);
        assertTrue(first.getEnabled());

        click(player, R.id.b_next_large_player);
        AppHarness.advance(1000);
        // After a song change the view holds a different Visualizer, and it is enabled, so the
        // visualizer keeps running across songs.
        assertNotSame(first, visualizer(player));
        assertTrue(visualizer(player).getEnabled());
    }

    @Test
    public void visualizerChoicesSwapRenderersAndTheChooserSwipesAway() throws Exception {
        LargePlayer player = open(5);
        View chooser = player.findViewById(R.id.cv_visualizer_choice);
        click(player, R.id.b_visualizer);
        AppHarness.advance(1000);
        assertEquals(View.VISIBLE, chooser.getVisibility());

        click(player, R.id.tv_line);
        assertEquals(View.VISIBLE, player.findViewById(R.id.visualizerLayout).getVisibility());
        assertEquals(R.drawable.effect_on_icon, icon(player, R.id.iv_vis_onoff));
        assertEquals(List.of(LineRenderer.class), renderers(player));
        click(player, R.id.tv_bar);
        // The bar choice sets two BarGraphRenderers; each other choice sets a single renderer of
        // its own kind.
        assertEquals(List.of(BarGraphRenderer.class, BarGraphRenderer.class), renderers(player));
        click(player, R.id.tv_circle);
        assertEquals(List.of(CircleRenderer.class), renderers(player));
        click(player, R.id.tv_bar_cirlce);
        assertEquals(List.of(CircleBarRenderer.class), renderers(player));
        // The on/off icon hides the visualizer and switches to the off icon.
        click(player, R.id.iv_vis_onoff);
        assertEquals(View.GONE, player.findViewById(R.id.visualizerLayout).getVisibility());
        assertEquals(R.drawable.effect_off_icon, icon(player, R.id.iv_vis_onoff));

        // a finger drags the chooser card by its title sideways past half its width
        ViewGroup parent = (ViewGroup) chooser.getParent();
        // The press is at 20% of the card's width and 10 px below its top. Eight moves of 10% each
        // take the finger 80% of the width to the right before it lifts.
        float x = chooser.getLeft() + chooser.getWidth() * 0.2f, y = chooser.getTop() + 10;
        long down = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 8; step++)
            parent.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x + step * chooser.getWidth() * 0.1f, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x + chooser.getWidth() * 0.8f, y, 0));
        AppHarness.advance(1000);
        assertEquals(View.GONE, chooser.getVisibility());
    }
}
