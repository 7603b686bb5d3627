/*
 * Shows a dialog that either creates a MediaStore audio playlist from a typed name or renames an
 * existing one, chosen by the type string "new" or "rename". Creating runs createPlaylistViaName
 * on the calling thread. If songs were supplied, onClick then starts AddSongstoPlaylist to insert
 * each song through addToPlaylist, and LoadCoverforPlaylist to build a cover and place the
 * playlist into the caller's lists. With no songs, createPlaylistViaName places an empty entry
 * itself and opens PlayListActivity through the fragment. Renaming updates the row's name and
 * passes the new name to the OnDialogResult callback, and the caller's recent and alphabetical
 * lists are changed in place.
 */
package com.fenberen.musicplayerstyleoss.customDialogs;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.PlayListActivity;
import com.fenberen.musicplayerstyleoss.fragments.PlaylistFragment;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.modelClasses.PlayList;
import com.fenberen.musicplayerstyleoss.utilities.ImageUtilties;
import com.fenberen.musicplayerstyleoss.views.CustomToast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CustomDialogAddPlaylist extends Dialog implements
        View.OnClickListener {

    private Context c;
    private TextView yes, no, warning, title;
    private EditText editText;
    private RelativeLayout background;
    /**
     * Either "new" or "rename"; onCreate wires the buttons only for these two values, so any other
     * value leaves both buttons without listeners.
     */
    String type;
    /**
     * Caller-owned list; new playlists go in at index 0, so it reads newest first.
     */
    private ArrayList<PlayList> recentPlaylist;
    /**
     * Caller-owned list kept sorted by name ignoring case; new entries go in at their
     * binary-search position so that order holds.
     */
    private ArrayList<PlayList> allPlaylist;
    /**
     * Id of the playlist to rename; read only in "rename" mode.
     */
    long playlistID;
    OnDialogResult onDialogResult;

    /**
     * Request code passed to startActivityForResult when an empty new playlist is opened, so the
     * fragment can recognize the result.
     */
    private final int requestNewPlaylist = 101;
    /**
     * Songs to put into a new playlist; null means create an empty playlist and open it straight
     * away.
     */
    private ArrayList<MediaFiles> list = new ArrayList<>();
    /**
     * Used only on the no-songs path of createPlaylistViaName, which starts PlayListActivity
     * through it.
     */
    private PlaylistFragment playlistFragment = null;

    public void setOnDialogResult(OnDialogResult onDialogResult) {
        this.onDialogResult = onDialogResult;
    }

    public interface OnDialogResult {
        void dialogResult(String name);
    }

    /**
     * When no lists are passed, both stay null and every list update is skipped; otherwise the
     * first is the recent list and the second the alphabetical one, so callers pass both or none.
     */
    public CustomDialogAddPlaylist(Context context, PlaylistFragment ins, ArrayList<MediaFiles> data, String type, long playlistID, ArrayList<PlayList>... list) {
        super(context);
        this.c = context;
        this.list = data;
        playlistFragment = ins;
        this.type = type;
        if (list == null || list.length <= 0) {
            recentPlaylist = null;
            allPlaylist = null;
        } else {
            recentPlaylist = list[0];
            allPlaylist = list[1];
        }
        this.playlistID = playlistID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.layout_add_playlist_dialog);

        yes = (TextView) findViewById(R.id.btn_yes);
        no = (TextView) findViewById(R.id.btn_no);
        warning = (TextView) findViewById(R.id.tv_playlistname);
        editText = (EditText) findViewById(R.id.et_playlist_name);
        background = (RelativeLayout) findViewById(R.id.customDialogBG);
        title = (TextView) findViewById(R.id.tv_title);

        // "new" routes the yes button to onClick, while "rename" gives it its own listener.
        switch (type) {
            case "new":
                title.setText("New Playlist");
                yes.setOnClickListener(this);
                no.setOnClickListener(this);
                break;
            case "rename":
                title.setText("Rename Playlist");
                warning.setText("new name");
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rename is written before the dialog closes and the callback fires;
                        // the callback reads the field again, which still holds the typed name.
                        renamePlaylist(c, editText.getText().toString(), playlistID);
                        dismiss();
                        if (onDialogResult != null)
                            onDialogResult.dialogResult(editText.getText().toString());
                    }
                });
                no.setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                String name = editText.getText().toString();
                // An empty name keeps the dialog open with a warning so the user can retype.
                if (!name.contentEquals("") && name != null) {
                    // Creation is synchronous on the UI thread; only the song inserts and the
                    // cover, which puts the playlist into the caller's lists, are moved to
                    // background tasks.
                    long playListId = createPlaylistViaName(name);
                    // With no songs, createPlaylistViaName has already added the list entries and
                    // opened the playlist, so these tasks run only when songs were given.
                    if (list != null) {
                        new AddSongstoPlaylist(playListId, list, name).execute();
                        new LoadCoverforPlaylist(playListId, name).execute();
                    }
                    dismiss();
                } else
                    warning.setText("Please provide valid name!");
                break;
            case R.id.btn_no:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Sums each song's duration into an int, so songs of 180000 and 240000 give 420000 and an
     * empty list gives 0.
     */
    private int calculateDuration() {
        int duration = 0;
        for (int i = 0; i < list.size(); i++) {
            duration += list.get(i).getDuration();
        }
        return duration;
    }

    /**
     * Builds a cover from the album art of up to four songs, then, back on the UI thread, inserts
     * the playlist with that cover into the caller's lists.
     */
    private class LoadCoverforPlaylist extends AsyncTask<Void, Void, Void> {
        long mPlaylistId = -1;
        String name;
        Bitmap defaultBitmap = null;

        public LoadCoverforPlaylist(long mPlaylistId, String name) {
            this.mPlaylistId = mPlaylistId;
            this.name = name;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap bitmap[] = new Bitmap[4];
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            int i = 0, j = 0;
            // Reads list.get(0) before any size check, so at least one song is needed. It walks
            // the songs until four pieces of art are found or the songs run out; a song whose art
            // is missing throws FileNotFoundException and leaves j unchanged.
            do {
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, list.get(i).getAlbumID());
                if (j < 4) {
                    try {
                        bitmap[j] = MediaStore.Images.Media.getBitmap(c.getContentResolver(), albumArtUri);
                        bitmap[j] = Bitmap.createScaledBitmap(bitmap[j], 125, 125, false);
                        j++;
                    } catch (FileNotFoundException exception) {
                        // no file found
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                i++;
            } while (j < 4 && i < list.size());
            defaultBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.album_art_extra_small);
            defaultBitmap = Bitmap.createScaledBitmap(defaultBitmap, 125, 125, false);
            // Fills empty tiles of the 2x2 grid by repeating found art diagonally: one cover A
            // gives A, default, default, A; two give A, B, B, A; three give A, B, C, A.
            switch (j) {
                case 0:
                    bitmap[0] = bitmap[1] = bitmap[2] = bitmap[3] = defaultBitmap;
                    break;
                case 1:
                    bitmap[2] = bitmap[1] = bitmap[3] = defaultBitmap;
                    bitmap[3] = bitmap[0];
                    break;
                case 2:
                    bitmap[3] = bitmap[0];
                    bitmap[2] = bitmap[1];
                    break;
                case 3:
                    bitmap[3] = bitmap[0];
                    break;
            }
            // With no art found, the grid is dropped and a single 250x250 playlist image is used,
            // the size of two 125-pixel tiles side by side.
            if (j == 0) {
                defaultBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.playlist_cover_small);
                defaultBitmap = Bitmap.createScaledBitmap(defaultBitmap, 125 * 2, 125 * 2, false);
            } else {
                defaultBitmap = ImageUtilties.overlay(bitmap[0], bitmap[1], bitmap[2], bitmap[3]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Count and duration come from the song list, not from the member rows the other task
            // is inserting.
            PlayList item = new PlayList(mPlaylistId, name, list.size(), calculateDuration());

            if (recentPlaylist != null && allPlaylist != null) {
                int position = Collections.binarySearch(allPlaylist, item, new Comparator<PlayList>() {
                    @Override
                    public int compare(PlayList lhs, PlayList rhs) {
                        return lhs.getPlayListName().compareToIgnoreCase(rhs.getPlayListName());
                    }
                });
                // A negative result encodes -(insertion point) - 1, so -3 gives index 2; a
                // non-negative result means an equal name, and the new item goes in at that index.
                if (position < 0) position = position * (-1) - 1;
                allPlaylist.add(position, item);
                item.setDefaultBitmap(defaultBitmap);
                recentPlaylist.add(0, item);
            }
        }
    }

    private class AddSongstoPlaylist extends AsyncTask<Void, Void, Void> {
        long mPlaylistId;
        ArrayList<MediaFiles> list;
        String name;

        public AddSongstoPlaylist(long mPlaylistId, ArrayList<MediaFiles> list, String name) {
            this.mPlaylistId = mPlaylistId;
            this.list = list;
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new CustomToast(c, this.name, "Adding " + list.size() + " songs to playlist");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Songs are inserted one at a time in list order, so each addToPlaylist call counts
            // the earlier inserts and play order follows the list.
            for (int i = 0; i < list.size(); i++) {
                Log.e("Playlist Activity", "list : " + list.get(i).getTitle());
                addToPlaylist(c.getContentResolver(), list.get(i), mPlaylistId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            new CustomToast(c, this.name, "Finished adding " + list.size() + " songs to playlist");
        }
    }

    /**
     * Inserts a row with the name and the current time as both the added and modified dates, then
     * queries the returned uri for its _ID. Returns -1 when the insert gives no uri or the query
     * gives no row.
     */
    public long createPlaylistViaName(String name) {
        long mPlaylistId = -1;
        ContentResolver mCR = c.getContentResolver();
        final String[] PROJECTION_PLAYLIST = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.DATA
        };

        ContentValues mInserts = new ContentValues();
        mInserts.put(MediaStore.Audio.Playlists.NAME, name);
        mInserts.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis());
        mInserts.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
        Uri mUri = mCR.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, mInserts);
        if (mUri != null) {
            Cursor cursor = mCR.query(mUri, PROJECTION_PLAYLIST, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                mPlaylistId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                cursor.close();
            }
            Log.e("Adding Playlist", "PLAYLIST_ADD - mPlaylistId: " + mPlaylistId + "  mUri: " + mUri.toString());

            // Without songs, the empty playlist is placed into the lists here and opened at once.
            // With songs, only a toast is shown, since LoadCoverforPlaylist places the playlist
            // after its cover is built.
            if (mPlaylistId != -1 && list == null) {
                int position = -1;
                if (recentPlaylist != null && allPlaylist != null) {
                    PlayList item = new PlayList(mPlaylistId, name, 0, 0);
                    position = Collections.binarySearch(allPlaylist, item, new Comparator<PlayList>() {
                        @Override
                        public int compare(PlayList lhs, PlayList rhs) {
                            return lhs.getPlayListName().compareToIgnoreCase(rhs.getPlayListName());
                        }
                    });
                    if (position < 0) position = position * (-1) - 1;
                    allPlaylist.add(position, item);
                    recentPlaylist.add(0, item);
                }
                Intent intent = new Intent(c, PlayListActivity.class);
                intent.putExtra("playlist_type", "my_playlist");
                intent.putExtra("playListId", mPlaylistId);
                intent.putExtra("title", name);
                intent.putExtra("count", 0);
                intent.putExtra("duration", 0);
                intent.putExtra("isNew", true);
                // Index in allPlaylist, or -1 when the caller passed no lists.
                intent.putExtra("position", position);
                intent.putExtra("positionInList", 0);
                // Started through the fragment so its onActivityResult receives
                // requestNewPlaylist; playlistFragment must be non-null on this path.
                playlistFragment.startActivityForResult(intent, requestNewPlaylist);
                new CustomToast(c, name, "New playlist created").show();
            } else if (mPlaylistId != -1 && list != null) {
                new CustomToast(c, name, "New playlist created").show();
            }
        }
        return mPlaylistId;
    }

    /**
     * Counts the playlist's current members and uses that count plus one as the play order, so
     * with 3 members the new song gets 4. Expects the count query to return a cursor.
     */
    public void addToPlaylist(ContentResolver resolver, MediaFiles audioItem, long playlistID) {
        String[] cols = new String[]{
                "count(*)"
        };
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
        Cursor cur = resolver.query(uri, cols, null, null, null);
        cur.moveToFirst();
        final int base = cur.getInt(0);
        cur.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base + 1));
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioItem.getSong_id());
        resolver.insert(uri, values);
    }

    /**
     * Sets NAME on the row whose _ID matches, with the id bound as a selection argument.
     */
    public void renamePlaylist(Context context, String newPlaylistName,
                               long playlist_id) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        String where = MediaStore.Audio.Playlists._ID + " =? ";
        String[] whereVal = {Long.toString(playlist_id)};
        values.put(MediaStore.Audio.Playlists.NAME, newPlaylistName);
        resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                values, where, whereVal);
    }
}
