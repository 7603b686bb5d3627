/*
 * Drives the Playlists tab of the library screen under Robolectric. It checks that creating,
 * filling, renaming and deleting playlists through dialogs, the overflow popup and the playlist
 * screen shows up both in the media library's playlist table and in the tab's rows. The tab's list
 * puts a header row, holding the recent-playlist slots and the auto playlists, at index 0 and the
 * create-new row at index 1, so user playlists start at index 2, and the helpers add that offset.
 * Tests that seed playlists through PlaylistTab.playlist start the library on another page so the
 * tab loads them when it is shown.
 */
package com.fenberen.musicplayerstyleoss.fragments;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.activities.PlayListActivity;
import com.fenberen.musicplayerstyleoss.activities.PlaylistSongAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.MediaLibrary;

import static com.fenberen.musicplayerstyleoss.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class PlaylistFragmentTest {

    @Test
    public void createsAPlaylistAndOpensIt() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView list = PlaylistTab.show(library);
        // Row 1 is the create-new row; newPlaylistDialog taps it and returns the name dialog it
        // shows.
        Dialog dialog = newPlaylistDialog(list);
        ((EditText) dialog.findViewById(R.id.et_playlist_name)).setText("Road Trip");
        dialog.findViewById(R.id.btn_yes).performClick();
        AppHarness.settle();

        // names() reads the media library's playlist table sorted by name, so this checks that the
        // dialog inserted exactly one playlist.
        assertEquals(List.of("Road Trip"), PlaylistTab.names());
        // Confirming a valid name both stores the playlist and starts its screen; nextActivity
        // takes that started screen so its title can be read.
        PlayListActivity opened = AppHarness.nextActivity(library);
        assertEquals("Road Trip", text(opened.findViewById(R.id.tv_playlist_act_title)));
        // Row 2 is the first playlist row, after the header and create-new rows.
        assertEquals("Road Trip", text(AppHarness.row(list, 2).findViewById(R.id.tv_playlist_title)));
    }

    @Test
    public void aNewPlaylistFilledOnItsScreenShowsItsTracksInTheListOnReturn() throws Exception {
        // Starting on another page lets the tab pick up Bb and Dd, which are inserted after the
        // library starts.
        LibraryActivity library = PlaylistTab.startElsewhere();
        // Bb gets date added 1 and song 1, and Dd gets date added 2 and song 2; Cc, made next
        // through the dialog, is the newest.
        PlaylistTab.playlist("Bb", 1, 1);
        PlaylistTab.playlist("Dd", 2, 2);
        RecyclerView list = PlaylistTab.show(library);
        PlayListActivity playlist = createPlaylist(library, list, "Cc");

        // Switches the playlist screen to edit mode and then asks to add songs, which starts the
        // song picker taken below.
        playlist.findViewById(R.id.b_tv_playlist_edit).performClick();
        playlist.findViewById(R.id.b_tv_playlist_add).performClick();
        AppHarness.settle();
        PlaylistSongAddActivity picker = AppHarness.nextActivity(playlist);
        RecyclerView all = picker.findViewById(R.id.rv_playlist_songs);
        // Ticks the first two songs of the picker's full song list.
        AppHarness.row(all, 0).findViewById(R.id.cb_selection).performClick();
        AppHarness.row(all, 1).findViewById(R.id.cb_selection).performClick();
        // withText searches the picker's whole view tree for the view whose text is exactly
        // "Done".
        PlaylistTab.withText(picker.getWindow().getDecorView(), "Done").performClick();
        AppHarness.settle();
        // Robolectric does not pass a finished activity's result back to its caller by itself, so
        // the picker's result code and intent are handed to the playlist screen here.
        shadowOf(playlist).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHarness.settle();
        // back does the same hand-off from the playlist screen to the library, so the tab can show
        // the added tracks.
        back(library, playlist);

        List<String> rows = new ArrayList<>();
        // Starting at index 2 skips the two header rows; each entry reads "name: count".
        for (int i = 2; i < list.getAdapter().getItemCount(); i++) {
            View row = AppHarness.row(list, i);
            rows.add(text(row.findViewById(R.id.tv_playlist_title)) + ": " + text(row.findViewById(R.id.tv_playlist_track_count)));
        }
        // Rows follow name order, so Cc sits between the seeded Bb and Dd, and its count is the
        // two ticked songs.
        assertEquals(List.of("Bb: 1 tracks", "Cc: 2 tracks", "Dd: 1 tracks"), rows);
        // The header's first recent slot shows the newest playlist, which is Cc.
        assertEquals("Cc", text(AppHarness.row(list, 0).findViewById(R.id.tv_music_title_recentlyadded1)));
    }

    @Test
    public void aNewPlaylistLeftEmptyShowsInItsPlaceOnReturnAndTheSearchFollowsCreationAndDeletion() throws Exception {
        LibraryActivity library = PlaylistTab.startElsewhere();
        PlaylistTab.playlist("Dd", 1, 1);
        RecyclerView list = PlaylistTab.show(library);
        // Cc is created and left at once, without adding any songs.
        back(library, createPlaylist(library, list, "Cc"));

        assertEquals("Cc", text(AppHarness.row(list, 2).findViewById(R.id.tv_playlist_title)));
        assertEquals("Dd", text(AppHarness.row(list, 3).findViewById(R.id.tv_playlist_title)));
        assertEquals("Cc", text(AppHarness.row(list, 0).findViewById(R.id.tv_music_title_recentlyadded1)));

        // Index 1 among the playlists is Dd; the confirmation dialog's yes button deletes it.
        menuItem(list, 1, R.id.popup_delete_item);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        AppHarness.settle();
        ((ViewGroup) library.findViewById(R.id.rl_search_box)).getChildAt(0).performClick();
        List<String> shown = new ArrayList<>();
        // For each query the playlist rows shown are gathered: "dd" finds nothing because Dd was
        // deleted, "cc" finds the created Cc, and the empty query lists every playlist, which is
        // now only Cc.
        for (String query : new String[]{"dd", "cc", ""}) {
            GlobalVariablesClass.searchQueryET.setText(query);
            AppHarness.settle();
            for (int i = 2; i < list.getAdapter().getItemCount(); i++)
                shown.add(query + ": " + text(AppHarness.row(list, i).findViewById(R.id.tv_playlist_title)));
        }
        assertEquals(List.of("cc: Cc", ": Cc"), shown);
    }

    @Test
    public void refusesAnEmptyName() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        Dialog dialog = newPlaylistDialog(PlaylistTab.show(library));
        // Confirms without typing any name.
        dialog.findViewById(R.id.btn_yes).performClick();
        AppHarness.settle();

        // An empty name keeps the dialog open, swaps its heading for the warning, stores nothing
        // and starts no screen.
        assertTrue(dialog.isShowing());
        assertEquals("Please provide valid name!", text(dialog.findViewById(R.id.tv_playlistname)));
        assertEquals(List.of(), PlaylistTab.names());
        assertNull(shadowOf(library).getNextStartedActivity());
    }

    @Test
    public void renamesAndDeletesFromTheOverflowMenu() throws Exception {
        LibraryActivity library = PlaylistTab.startElsewhere();
        PlaylistTab.playlist("Chill", 1, 1);
        // Workout holds songs 6 and 7 and is newer than Chill (date added 2 against 1).
        PlaylistTab.playlist("Workout", 2, 6, 7);
        RecyclerView list = PlaylistTab.show(library);

        // Index 0 in name order is Chill.
        menuItem(list, 0, R.id.popup_rename_item);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_playlist_name)).setText("Calm");
        rename.findViewById(R.id.btn_yes).performClick();
        AppHarness.settle();
        assertEquals(List.of("Calm", "Workout"), PlaylistTab.names());
        assertEquals("Calm", text(AppHarness.row(list, 2).findViewById(R.id.tv_playlist_title)));
        // Chill is the older of the two playlists, so after the rename it shows in the header's
        // second recent slot.
        assertEquals("Calm", text(AppHarness.row(list, 0).findViewById(R.id.tv_music_title_recentlyadded2)));

        menuItem(list, 1, R.id.popup_delete_item);
        Dialog delete = ShadowDialog.getLatestDialog();
        // The confirmation text puts the name in quotes with a space on each side.
        assertEquals("Are you sure you want to delete \" Workout \" ?", text(delete.findViewById(R.id.tv_playlistname)));
        delete.findViewById(R.id.btn_yes).performClick();
        AppHarness.settle();
        assertEquals(List.of("Calm"), PlaylistTab.names());
        // Three rows remain: the header, the create-new row and Calm.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Calm", text(AppHarness.row(list, 0).findViewById(R.id.tv_music_title_recentlyadded1)));
        // With one playlist left, the header's second recent slot (rl2) is hidden.
        assertEquals(View.GONE, AppHarness.row(list, 0).findViewById(R.id.rl2).getVisibility());
    }

    @Test
    public void aPlaylistOutsideTheThreeRecentOnesComesBackEditedAndCanBeRenamed() throws Exception {
        LibraryActivity library = PlaylistTab.startElsewhere();
        // Aa Oldest has the earliest date added, so it falls outside the three recent slots in the
        // header while still sorting first by name.
        PlaylistTab.playlist("Aa Oldest", 1, 1, 2);
        PlaylistTab.playlist("Bb", 2, 3);
        PlaylistTab.playlist("Cc", 3, 4);
        PlaylistTab.playlist("Dd", 4, 5);
        RecyclerView list = PlaylistTab.show(library);

        // Index 0 opens Aa Oldest, which is row 2 of the list.
        PlayListActivity playlist = PlaylistTab.open(library, 0);
        playlist.findViewById(R.id.b_tv_playlist_edit).performClick();
        playlist.findViewById(R.id.b_tv_playlist_remove).performClick();
        AppHarness.settle();
        RecyclerView songs = playlist.findViewById(R.id.rv_playlist_songs);
        // In remove mode the first song's delete icon is touched, leaving one of the playlist's
        // two tracks.
        AppHarness.touch(songs, AppHarness.row(songs, 0).findViewById(R.id.iv_delete));
        playlist.findViewById(R.id.b_tv_playlist_done).performClick();
        AppHarness.settle();
        playlist.finish();
        // After Done and finish the screen's result code is 201, and that code and intent are then
        // handed to the library.
        assertEquals(201, shadowOf(playlist).getResultCode());
        shadowOf(library).receiveResult(playlist.getIntent(), 201, shadowOf(playlist).getResultIntent());
        AppHarness.settle();
        // The library shows the new track count for a playlist that is not among its recent ones.
        assertEquals("1 tracks", text(AppHarness.row(list, 2).findViewById(R.id.tv_playlist_track_count)));

        // The same playlist can still be renamed from its overflow menu after the edit.
        menuItem(list, 0, R.id.popup_rename_item);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_playlist_name)).setText("Aa Renamed");
        rename.findViewById(R.id.btn_yes).performClick();
        AppHarness.settle();
        assertEquals(List.of("Aa Renamed", "Bb", "Cc", "Dd"), PlaylistTab.names());
        assertEquals("Aa Renamed", text(AppHarness.row(list, 2).findViewById(R.id.tv_playlist_title)));
    }

    @Test
    public void theAutoPlaylistsOpenWithTheirSongs() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        // The library's song list; row 4 is liked and row 5 is played so that the auto playlists
        // have content.
        RecyclerView music = library.findViewById(R.id.lv_songslist);
        // The row's overflow opens a dialog whose like button is pressed; the clock then moves 1 s
        // before the dialog is dismissed.
        AppHarness.row(music, 4).findViewById(R.id.overflow_music_item).performClick();
        AppHarness.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_button_like).performClick();
        AppHarness.advance(1000);
        ShadowDialog.getLatestDialog().dismiss();
        // Touching row 5 plays it, and 6 s of playback follow so that it appears under Recently
        // Played.
        AppHarness.touch(music, AppHarness.row(music, 5).findViewById(R.id.item_back));
        AppHarness.advance(6000);

        RecyclerView list = PlaylistTab.show(library);
        View header = AppHarness.row(list, 0);
        // My Top Rated holds the liked song, Recently Played the played one, and Recently Added
        // three songs of the library.
        assertEquals(List.of("My Top Rated", "Amber Skies"), autoPlaylist(library, header, R.id.ll_pf_mtr));
        assertEquals(List.of("Recently Played", "Distant Roads"), autoPlaylist(library, header, R.id.ll_pf_rp));
        assertEquals(List.of("Recently Added", "Silver Thread", "Paper Boats", "Velvet Circuit"), autoPlaylist(library, header, R.id.ll_pf_ra));
    }

    /** Taps an auto playlist in the header and gives the opened screen's title and song titles. */
    static List<String> autoPlaylist(LibraryActivity library, View header, int id) throws Exception {
        // Touches the auto playlist's entry in the header and takes the playlist screen it starts.
        AppHarness.touch((ViewGroup) header, header.findViewById(id));
        PlayListActivity playlist = AppHarness.nextActivity(library);
        List<String> shown = new ArrayList<>();
        // The first entry is the screen's title, followed by the title of each song row.
        shown.add(text(playlist.findViewById(R.id.tv_playlist_act_title)));
        RecyclerView songs = playlist.findViewById(R.id.rv_playlist_songs);
        for (int i = 0; i < songs.getAdapter().getItemCount(); i++)
            shown.add(text(AppHarness.row(songs, i).findViewById(R.id.tv_playlist_song_title)));
        // Closes the screen before the next auto playlist is tapped.
        playlist.finish();
        return shown;
    }

    /** Creates a playlist of this name from the tab's "Create new playlist" row; gives the screen it opens. */
    static PlayListActivity createPlaylist(LibraryActivity library, RecyclerView list, String name) throws Exception {
        Dialog dialog = newPlaylistDialog(list);
        ((EditText) dialog.findViewById(R.id.et_playlist_name)).setText(name);
        dialog.findViewById(R.id.btn_yes).performClick();
        AppHarness.settle();
        // Confirming the name starts the new playlist's screen, which is returned.
        return AppHarness.nextActivity(library);
    }

    /** Goes back from a playlist's screen to the library, which receives its result. */
    static void back(LibraryActivity library, PlayListActivity playlist) throws Exception {
        playlist.finish();
        // The finished screen's result code and intent are handed to the library, since
        // Robolectric does not deliver them between activities on its own.
        shadowOf(library).receiveResult(playlist.getIntent(), shadowOf(playlist).getResultCode(), shadowOf(playlist).getResultIntent());
        AppHarness.settle();
    }

    static Dialog newPlaylistDialog(RecyclerView list) throws Exception {
        // Row 1 of the tab's list is the create-new row; clicking it shows the name dialog.
        AppHarness.row(list, 1).findViewById(R.id.item_back).performClick();
        AppHarness.settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks an entry of the overflow menu of the playlist at this index of the list. */
    static void menuItem(RecyclerView list, int index, int item) throws Exception {
        // Adds 2 so that index 0 is the first playlist after the header and create-new rows; the
        // overflow button opens a popup window.
        AppHarness.row(list, index + 2).findViewById(R.id.overflow_playlist_item).performClick();
        AppHarness.settle();
        // The popup's content view holds the menu entries, looked up by id.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        AppHarness.settle();
    }
}
