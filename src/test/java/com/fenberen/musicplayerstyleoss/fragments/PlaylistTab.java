package com.fenberen.musicplayerstyleoss.fragments;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.activities.PlayListActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlists in the media library, and the Playlists tab that shows them. The library starts on
 * another page, so that the tab loads the playlists put in after the start when it is shown.
 */
public final class PlaylistTab {

    private PlaylistTab() {
    }

    public static LibraryActivity startElsewhere() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_key_default_page", "3").commit();
        return AppHarness.startLibrary();
    }

    /** Puts a playlist with these songs (by _id, in play order) into the media library. */
    public static long playlist(String name, long dateAdded, long... songIds) {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        values.put(MediaStore.Audio.Playlists.DATE_ADDED, dateAdded);
        long id = ContentUris.parseId(context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        for (long songId : songIds) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
            context.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), member);
        }
        return id;
    }

    public static RecyclerView show(LibraryActivity library) throws Exception {
        return AppHarness.page(library, 1, R.id.lv_playlist);
    }

    /** Opens the playlist at this index of the tab's list (below the two header rows). */
    public static PlayListActivity open(LibraryActivity library, int index) throws Exception {
        RecyclerView list = library.findViewById(R.id.lv_playlist);
        AppHarness.row(list, index + 2).findViewById(R.id.item_back).performClick();
        AppHarness.settle();
        return AppHarness.nextActivity(library);
    }

    public static List<String> names() {
        List<String> names = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists.NAME}, null, null, MediaStore.Audio.Playlists.NAME)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    /** The titles of a playlist's songs and their play orders, as "title@order". */
    public static List<String> members(long playlistId) {
        List<String> members = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER)) {
            while (c.moveToNext()) members.add(c.getString(0) + "@" + c.getInt(1));
        }
        return members;
    }

    /** The text view showing exactly this text, among the view and its descendants. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
