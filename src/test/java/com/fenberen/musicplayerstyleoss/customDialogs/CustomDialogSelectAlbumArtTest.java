/*
 * Robolectric tests of the album art picker opened from the tag editor's cover button. openTagEdit
 * reaches the editor through a song's overflow menu, and openPicker opens the picker and waits for
 * its web search through waitForResults, which settles until the progress bar hides. Picking a
 * cover must download it to a file named from the artist and the song's album id, report "Album
 * Art Updated", close the picker and set the editor's result. A failed download must leave no file
 * and keep the picker open. The last test changes the search by its checkboxes and typed query,
 * and only the latest search's results may show.
 */
package com.fenberen.musicplayerstyleoss.customDialogs;

import android.app.Dialog;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.activities.TagEditActivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.MediaLibrary;
import stubs.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class CustomDialogSelectAlbumArtTest {

    // Music tab rows of the songs.
    private static final int ORBIT = 11, PAPER_BOATS = 12;

    @Test
    public void theCoverPickedFromTheWebSearchIsSavedForTheSongsArtistAndAlbum() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        TagEditActivty tagEdit = openTagEdit(library, ORBIT);
        Dialog picker = openPicker(tagEdit);
        RecyclerView arts = picker.findViewById(R.id.rv_artslist);
        // The search started on opening finds one cover for Orbit.
        assertEquals(1, arts.getAdapter().getItemCount());

        AppHarness.row(arts, 0).findViewById(R.id.iv_art).performClick();
        // Downloading and saving take several settle rounds; the loop stops once the picker
        // closes, and its limit of 20 rounds lets a stuck download fail at the assert below
        // instead of hanging.
        for (int i = 0; i < 20 && picker.isShowing(); i++)
            AppHarness.settle();
        assertFalse(picker.isShowing());
        assertEquals("Album Art Updated", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_title)).getText().toString());
        // The cover file is under coverArtPath and joins the artist, an underscore and the song's
        // album id from the store, with ".jpg".
        File cover = new File(GlobalVariablesClass.coverArtPath + "Coral Static_" + albumIdOf(library, "Orbit") + ".jpg");
        assertTrue(cover.length() > 0);
        // The test expects the editor's result code to be 1011 after a saved cover.
        assertEquals(1011, shadowOf(tagEdit).getResultCode());
    }

    @Test
    public void aCoverThatCannotBeDownloadedIsNotReportedAsUpdatedAndThePickerStaysOpen() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        TagEditActivty tagEdit = openTagEdit(library, ORBIT);
        Dialog picker = openPicker(tagEdit);
        // The web server is stopped after the results are listed, so the listing succeeds but the
        // download fails.
        StartApp.web.stop();

        int toasts = ShadowToast.shownToastCount();
        AppHarness.row(picker.findViewById(R.id.rv_artslist), 0).findViewById(R.id.iv_art).performClick();
        // The wait ends on a new toast rather than on the picker closing, because the picker is
        // expected to stay open.
        for (int i = 0; i < 20 && ShadowToast.shownToastCount() == toasts; i++)
            AppHarness.settle();
        assertEquals("Album Art Not Updated", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_title)).getText().toString());
        assertTrue(picker.isShowing());
        assertFalse(new File(GlobalVariablesClass.coverArtPath + "Coral Static_" + albumIdOf(library, "Orbit") + ".jpg").exists());
        // 0 is RESULT_CANCELED, so no result was set.
        assertEquals(0, shadowOf(tagEdit).getResultCode());
    }

    @Test
    public void aSearchThatFindsNothingShowsNoCoversOneTypedInFindsEachCoverOnceAndOnlyTheLatestSearchShows() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        TagEditActivty tagEdit = openTagEdit(library, PAPER_BOATS);
        Dialog picker = openPicker(tagEdit);
        RecyclerView arts = picker.findViewById(R.id.rv_artslist);
        // Paper Boats' first search finds nothing, yet the empty list stays visible in an open
        // picker.
        assertEquals(0, arts.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, arts.getVisibility());
        assertTrue(picker.isShowing());

        ((CheckBox) picker.findViewById(R.id.cb_title)).setChecked(false);
        // Each checkbox change starts a new search, which is waited out before the next step.
        waitForResults(picker);
        ((CheckBox) picker.findViewById(R.id.cb_artist)).setChecked(false);
        waitForResults(picker);
        ((EditText) picker.findViewById(R.id.et_search_query)).setText("Neon Tide");
        // The typed query is searched with the search button and finds one cover.
        picker.findViewById(R.id.iv_search_art).performClick();
        waitForResults(picker);
        assertEquals(1, arts.getAdapter().getItemCount());

        // A box ticked on, off and on again while the earlier searches still run: only the
        // latest search's covers (none) show.
        CheckBox album = picker.findViewById(R.id.cb_album);
        album.setChecked(true);
        album.setChecked(false);
        album.setChecked(true);
        waitForResults(picker);
        // The extra settle lets late results of the earlier searches arrive, and they must not be
        // added to the list.
        AppHarness.settle();
        assertEquals(0, arts.getAdapter().getItemCount());
    }

    private static TagEditActivty openTagEdit(LibraryActivity library, int row) throws Exception {
        RecyclerView list = library.findViewById(R.id.lv_songslist);
        // The overflow button is clicked directly, then the dialog's edit button starts the
        // editor.
        AppHarness.row(list, row).findViewById(R.id.overflow_music_item).performClick();
        AppHarness.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_button_edit).performClick();
        AppHarness.settle();
        return AppHarness.nextActivity(library);
    }

    private static Dialog openPicker(TagEditActivty tagEdit) throws Exception {
        // The picker is taken without settling; waitForResults then runs its search.
        tagEdit.findViewById(R.id.tv_te_cover).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        waitForResults(picker);
        return picker;
    }

    /** Lets the search run until the picker hides its progress bar. */
    private static void waitForResults(Dialog picker) throws Exception {
        // The first settle comes before any check, so a search whose bar is not shown yet is not
        // taken as finished.
        AppHarness.settle();
        // At most 20 more rounds run, so a search that never ends fails at the test's asserts
        // instead of hanging.
        for (int i = 0; i < 20 && picker.findViewById(R.id.pb_loadingArtss).getVisibility() == View.VISIBLE; i++)
            AppHarness.settle();
    }

    private static long albumIdOf(LibraryActivity library, String title) {
        try (Cursor c = library.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"album_id"}, "title=?", new String[]{title}, null)) {
            c.moveToFirst();
            // The first matching row's album id is returned; a title with no row makes getLong
            // throw.
            return c.getLong(0);
        }
    }
}
