/*
 * Robolectric tests of the tag editor reached from a song's overflow menu on the library's Music
 * tab. openTagEdit taps the row's overflow button, then the dialog's edit button, and returns the
 * editor that starts. The tests then change the title, artist and album fields and tap save. A
 * successful save must finish the editor and update the song in the media store, and once its
 * result is handed back, the library's row must show the new tags. A blank title, or a song gone
 * from the store, must show a "Tags not saved" toast and keep the editor open.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class TagEditActivtyTest {

    /**
     * Index in the Music tab's RecyclerView, used both to open the overflow and to read the row
     * back after saving.
     */
    private static final int ORBIT = 11; // its Music tab row

    @Test
    public void savedTagsReachTheMediaLibraryAndTheMusicTab() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView list = library.findViewById(R.id.lv_songslist);
        TagEditActivty tagEdit = openTagEdit(library, list, ORBIT);
        // The fields start filled with the song's stored tags.
        assertEquals("Orbit", field(tagEdit, R.id.et_te_title).getText().toString());
        assertEquals("Coral Static", field(tagEdit, R.id.et_te_artist).getText().toString());
        assertEquals("Neon Tide", field(tagEdit, R.id.et_te_album).getText().toString());

        field(tagEdit, R.id.et_te_title).setText("Orbit (Live)");
        field(tagEdit, R.id.et_te_artist).setText("Coral Static Trio");
        field(tagEdit, R.id.et_te_album).setText("Live at Harbor");
        tagEdit.findViewById(R.id.tv_te_save).performClick();
        AppHarness.settle();
        assertTrue(tagEdit.isFinishing());
        // The song is looked up by its file path, which does not change when the tags do, so the
        // query still finds the edited row.
        try (Cursor c = library.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "artist", "album"}, "_data=?", new String[]{"/sdcard/Music/Coral Static/Orbit.mp3"}, null)) {
            c.moveToFirst();
            assertEquals("Orbit (Live)", c.getString(0));
            assertEquals("Coral Static Trio", c.getString(1));
            assertEquals("Live at Harbor", c.getString(2));
        }

        ShadowActivity tagEditShadow = shadowOf(tagEdit);
        // Robolectric does not pass the editor's result back by itself; receiveResult hands the
        // result code and intent to the library as onActivityResult would, and the row is read
        // only after that.
        shadowOf(library).receiveResult(tagEdit.getIntent(), tagEditShadow.getResultCode(), tagEditShadow.getResultIntent());
        AppHarness.settle();
        View row = AppHarness.row(list, ORBIT);
        assertEquals("Orbit (Live)", ((TextView) row.findViewById(R.id.tv_title_list)).getText().toString());
        assertEquals("Coral Static Trio", ((TextView) row.findViewById(R.id.tv_artist_list)).getText().toString());
    }

    @Test
    public void tagsOfASongGoneFromTheLibraryAreNotSavedAndTheEditorStays() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView list = library.findViewById(R.id.lv_songslist);
        TagEditActivty tagEdit = openTagEdit(library, list, ORBIT);
        // Deleting the store row after the editor opened leaves the editor holding a song the
        // library no longer has.
        library.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title=?", new String[]{"Orbit"});

        field(tagEdit, R.id.et_te_title).setText("Orbit (Live)");
        tagEdit.findViewById(R.id.tv_te_save).performClick();
        AppHarness.settle();
        assertEquals("Tags not saved", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_title)).getText().toString());
        assertFalse(tagEdit.isFinishing());
        // The result code stays RESULT_CANCELED, so the library gets no sign of a change.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tagEdit).getResultCode());
    }

    @Test
    public void aBlankTitleIsNotSaved() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        TagEditActivty tagEdit = openTagEdit(library, library.findViewById(R.id.lv_songslist), ORBIT);
        field(tagEdit, R.id.et_te_title).setText("");
        tagEdit.findViewById(R.id.tv_te_save).performClick();
        AppHarness.settle();
        assertEquals("Tags not saved", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_title)).getText().toString());
        assertFalse(tagEdit.isFinishing());
        try (Cursor c = library.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title"}, "title=?", new String[]{"Orbit"}, null)) {
            // Exactly one row still has the old title, so the blank title was not written over it.
            assertEquals(1, c.getCount());
        }
    }

    /** Opens the song's overflow menu on the Music tab and taps its edit button. */
    static TagEditActivty openTagEdit(LibraryActivity library, RecyclerView list, int row) throws Exception {
        // The overflow button is clicked directly; after settling, the overflow menu is the latest
        // dialog shown.
        AppHarness.row(list, row).findViewById(R.id.overflow_music_item).performClick();
        AppHarness.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_button_edit).performClick();
        AppHarness.settle();
        return AppHarness.nextActivity(library);
    }

    /**
     * Fields are returned as EditText so the tests can both read and set their text.
     */
    private static EditText field(TagEditActivty tagEdit, int id) {
        return tagEdit.findViewById(id);
    }
}
