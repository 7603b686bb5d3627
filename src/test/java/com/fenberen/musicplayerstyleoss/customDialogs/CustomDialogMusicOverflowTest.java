/*
 * Robolectric tests of the overflow menu opened from a song's row on the library's Music tab. The
 * tests open it with openOverflow and use its actions: play next, add to queue, like, add to
 * playlist, share and delete. They check the results in the player's queue, the small player's
 * title, the liked list in AppPrefs, the media store and the started intents. The player's queue
 * is read through queue, which maps the service's songs to titles. Row constants index the Music
 * tab's RecyclerView, so a deletion shifts the songs below it up by one row. The delete tests
 * cover the playing song and songs before it in the queue.
 */
package com.fenberen.musicplayerstyleoss.customDialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class CustomDialogMusicOverflowTest {

    // Music tab rows (three header rows, then the songs in title order).
    private static final int AMBER_SKIES = 4, ECHO_VALLEY = 6, GLASS_GARDEN = 7, IRON_BLOOM = 8, ORBIT = 11;

    @Test
    public void theOverflowShowsTheSongAndPlaysItNextOrAddsItToTheQueue() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView list = library.findViewById(R.id.lv_songslist);

        // The overflow's header shows the song and its artist.
        Dialog overflow = openOverflow(list, ORBIT);
        assertEquals("Orbit", text(overflow, R.id.overflow_tv_songName));
        assertEquals("Coral Static", text(overflow, R.id.overflow_tv_artistName));
        // With an empty queue, play next starts Orbit at once: the queue becomes [Orbit] and the
        // small player shows it.
        overflow.findViewById(R.id.overflow_tv_playNext).performClick();
        AppHarness.settle();
        assertFalse(overflow.isShowing());
        assertEquals(Arrays.asList("Orbit"), queue());
        assertEquals("Orbit", smallPlayerTitle(library));

        openOverflow(list, IRON_BLOOM).findViewById(R.id.overflow_tv_addToQueue).performClick();
        AppHarness.settle();
        // Iron Bloom is appended after Orbit, then Amber Skies is put right after the playing
        // Orbit, giving Orbit, Amber Skies, Iron Bloom while Orbit keeps playing.
        openOverflow(list, AMBER_SKIES).findViewById(R.id.overflow_tv_playNext).performClick();
        AppHarness.settle();
        assertEquals(Arrays.asList("Orbit", "Amber Skies", "Iron Bloom"), queue());
        assertEquals("Orbit", smallPlayerTitle(library));
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
    }

    @Test
    public void likeAddsTheSongToTheLikedSongsAndLikingItAgainTakesItOut() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView list = library.findViewById(R.id.lv_songslist);

        // A tap at once, before the menu has reached the player, likes nothing.
        AppHarness.row(list, ORBIT).findViewById(R.id.overflow_music_item).performClick();
        // The dialog is taken without settling, so the first like tap comes before the menu's
        // queued setup has run; after 400 ms the heart is still empty and nothing was liked.
        Dialog overflow = ShadowDialog.getLatestDialog();
        overflow.findViewById(R.id.iv_button_like).performClick();
        AppHarness.advance(400);
        assertEquals(R.drawable.heart, icon(overflow, R.id.iv_button_like));
        // The second tap comes after the menu has settled, so it likes the song and fills the
        // heart.
        overflow.findViewById(R.id.iv_button_like).performClick();
        AppHarness.advance(400);
        assertEquals(R.drawable.heart_selected, icon(overflow, R.id.iv_button_like));
        overflow.dismiss();
        AppHarness.settle();
        // The liked list is read only after the dialog is dismissed and the work settles.
        assertEquals(Arrays.asList("Orbit"), titles(new AppPrefs(library).loadTopRatedList()));

        overflow = openOverflow(list, ORBIT);
        // A reopened overflow starts with the filled heart for a liked song.
        assertEquals(R.drawable.heart_selected, icon(overflow, R.id.iv_button_like));
        overflow.findViewById(R.id.iv_button_like).performClick();
        AppHarness.advance(400);
        assertEquals(R.drawable.heart, icon(overflow, R.id.iv_button_like));
        overflow.dismiss();
        AppHarness.settle();
        // titles turns a null list into an empty one, so this passes whether the liked list is
        // stored empty or is absent.
        assertEquals(new ArrayList<String>(), titles(new AppPrefs(library).loadTopRatedList()));
    }

    @Test
    public void addToPlaylistAddsTheSongToThePlaylistPicked() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Road Trip");
        // The playlist is created straight in the media store, so the picker must list it from
        // there.
        Uri playlist = library.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        RecyclerView list = library.findViewById(R.id.lv_songslist);

        Dialog overflow = openOverflow(list, ORBIT);
        overflow.findViewById(R.id.iv_button_add_to_playlist).performClick();
        AppHarness.settle();
        // The overflow closes first, and the playlist picker is then the latest dialog.
        assertFalse(overflow.isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("Orbit", text(picker, R.id.tv_title_song_name));
        View row = AppHarness.row(picker.findViewById(R.id.rv_playlist), 0);
        assertEquals("Road Trip", ((TextView) row.findViewById(R.id.tv_playlist_name)).getText().toString());
        // Tapping the playlist row's item_back adds the song to that playlist.
        row.findViewById(R.id.item_back).performClick();
        AppHarness.settle();

        // The new playlist's id is the last path segment of the Uri from insert, and its members
        // Uri is built from that id.
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlist.getLastPathSegment()));
        try (Cursor c = library.getContentResolver().query(members, new String[]{"title"}, null, null, null)) {
            // A single member means the song was added exactly once.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Orbit", c.getString(0));
        }
    }

    @Test
    public void shareSendsTheSongsFile() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView list = library.findViewById(R.id.lv_songslist);

        openOverflow(list, ORBIT).findViewById(R.id.iv_button_share).performClick();
        AppHarness.settle();
        Intent sent = shadowOf(library).getNextStartedActivity();
        // The share may go out wrapped in a chooser; its EXTRA_INTENT is unwrapped so the same
        // checks hold in both cases.
        if (Intent.ACTION_CHOOSER.equals(sent.getAction()))
            sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("audio/*", sent.getType());
        // The stream is the file Uri of the song's path in the media store.
        assertEquals(Uri.fromFile(new File("/sdcard/Music/Coral Static/Orbit.mp3")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksFirstThenTakesTheSongOutOfTheListItsSearchAndTheLibraryAndPlaysTheNextIfItWasPlaying() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView list = library.findViewById(R.id.lv_songslist);
        // Touching the row's item_back starts Echo Valley, so the deletion below removes the
        // playing song.
        AppHarness.touch(list, AppHarness.row(list, ECHO_VALLEY).findViewById(R.id.item_back));
        assertEquals("Echo Valley", smallPlayerTitle(library));

        openOverflow(list, ECHO_VALLEY).findViewById(R.id.overflow_tv_delete).performClick();
        AppHarness.settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete Media !", text(confirm, R.id.tv_title));
        // Answering No leaves the song in the store and in its row.
        confirm.findViewById(R.id.btn_no).performClick();
        AppHarness.settle();
        assertEquals(1, songsTitled(library, "Echo Valley"));
        assertEquals("Echo Valley", text(AppHarness.row(list, ECHO_VALLEY), R.id.tv_title_list));

        openOverflow(list, ECHO_VALLEY).findViewById(R.id.overflow_tv_delete).performClick();
        AppHarness.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        AppHarness.settle();
        assertEquals("Song deleted", text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_title));
        assertEquals(0, songsTitled(library, "Echo Valley"));
        // The list had 16 rows, 3 headers and 13 songs; deleting one leaves 15, and Glass Garden
        // moves up into Echo Valley's row 6.
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("Glass Garden", text(AppHarness.row(list, ECHO_VALLEY), R.id.tv_title_list));
        assertFalse(queue().contains("Echo Valley"));
        // Deleting the playing song moves playback on to the next, Glass Garden, which keeps
        // playing.
        assertEquals("Glass Garden", smallPlayerTitle(library));
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());

        // The search runs after the deletion, so its results come from the song list with Echo
        // Valley gone; 3 rows show for "echo".
        GlobalVariablesClass.searchQueryET.setText("echo");
        AppHarness.settle();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void deletingThePlayingSongOfAQueueNotTheMusicTabsPlaysTheNextAndDeletingAnEarlierOneKeepsThePlayingOne() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView list = library.findViewById(R.id.lv_songslist);
        // The three taps are made without settling between them; the one settle afterwards must
        // still leave the queue as Orbit, Iron Bloom, Glass Garden.
        openOverflow(list, ORBIT).findViewById(R.id.overflow_tv_playNext).performClick();
        openOverflow(list, IRON_BLOOM).findViewById(R.id.overflow_tv_addToQueue).performClick();
        openOverflow(list, GLASS_GARDEN).findViewById(R.id.overflow_tv_addToQueue).performClick();
        AppHarness.settle();

        // Deleting the playing Orbit removes it from the queue and plays the next one, Iron Bloom.
        delete(list, ORBIT);
        assertEquals(Arrays.asList("Iron Bloom", "Glass Garden"), queue());
        assertEquals("Iron Bloom", smallPlayerTitle(library));
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());

        // Next moves playback to Glass Garden, leaving Iron Bloom before it in the queue.
        library.findViewById(R.id.b_next).performClick();
        delete(list, IRON_BLOOM);
        // Removing Iron Bloom at index 0 moves Glass Garden from index 1 to 0, and the saved last
        // position must follow it so it still names Glass Garden.
        assertEquals("Glass Garden", queue().get(new AppPrefs(library).getLastSongPosition()));
        assertEquals("Glass Garden", smallPlayerTitle(library));
    }

    /** Deletes the song at this row through its menu, answering Yes. */
    private static void delete(RecyclerView list, int row) throws Exception {
        // Each step settles, so the confirmation dialog is the latest one when Yes is tapped.
        openOverflow(list, row).findViewById(R.id.overflow_tv_delete).performClick();
        AppHarness.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        AppHarness.settle();
    }

    private static Dialog openOverflow(RecyclerView list, int row) throws Exception {
        // A tap at the button's middle would land on the index strip once the list is drawn, so
        // the button is clicked.
        AppHarness.row(list, row).findViewById(R.id.overflow_music_item).performClick();
        // After settling, the overflow menu is the latest dialog shown.
        AppHarness.settle();
        return ShadowDialog.getLatestDialog();
    }

    private static int songsTitled(LibraryActivity library, String title) {
        // Counts store rows with exactly this title; 0 means the song is gone from the library.
        try (Cursor c = library.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "title=?", new String[]{title}, null)) {
            return c.getCount();
        }
    }

    private static int icon(Dialog dialog, int id) {
        // The shadow records the resource id the drawable was created from, so tests compare
        // R.drawable ids rather than drawables.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> titles(List<?> songs) {
        List<String> titles = new ArrayList<>();
        // A null list gives an empty result instead of failing.
        if (songs != null)
            for (Object song : songs)
                titles.add(((MediaFiles) song).getTitle());
        return titles;
    }

    private static List<String> queue() {
        // The queue is the song list of the player service that AppHarness.music returns.
        return titles(AppHarness.music().songs);
    }

    private static String smallPlayerTitle(LibraryActivity library) {
        // The small player's title shows which song is current.
        return ((TextView) library.findViewById(R.id.tv_song_title_player_small)).getText().toString();
    }
}
