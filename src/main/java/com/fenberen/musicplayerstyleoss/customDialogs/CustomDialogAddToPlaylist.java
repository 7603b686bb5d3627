/*
 * Lists every MediaStore audio playlist so that one song, given by id, can be added to one of
 * them. onCreate finds the views in initialize and then starts LoadRecyclerView, which queries the
 * playlists off the UI thread. When the query finishes, it builds a DialogAddToPlaylistAdapter
 * with the song id and this dialog and attaches it together with the layout manager. initialize
 * must run before the task, because onPostExecute uses the recycler view and layout manager that
 * initialize creates.
 */
package com.fenberen.musicplayerstyleoss.customDialogs;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.adapters.DialogAddToPlaylistAdapter;
import com.fenberen.musicplayerstyleoss.modelClasses.PlayList;

import java.util.ArrayList;

public class CustomDialogAddToPlaylist extends Dialog {

    DialogAddToPlaylistAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    ArrayList<PlayList> playLists = new ArrayList<>();
    private Uri playListUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    /**
     * Only the id and name columns are read, so each entry's count and duration stay at 0.
     */
    private String[] projection = {"_id", "name"};
    private Context context;
    TextView close, songNameTV;
    String songName;
    long songId;

    public CustomDialogAddToPlaylist(Context context, String songName, long songId) {
        super(context);
        this.context = context;
        this.songName = songName;
        this.songId = songId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_add_to_playlist_dialog);
        initialize();
        // Started after initialize, since onPostExecute touches the views found there.
        new LoadRecyclerView().execute();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initialize() {
        close = (TextView) findViewById(R.id.tv_close);
        songNameTV = (TextView) findViewById(R.id.tv_title_song_name);
        songNameTV.setText(songName);
        recyclerView = (RecyclerView) findViewById(R.id.rv_playlist);
        linearLayoutManager = new LinearLayoutManager(context);
    }

    private void updateRecyclerView() {
        if (playLists != null) {
            adapter = new DialogAddToPlaylistAdapter(context, playLists, songId, this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Queries the playlists sorted by name ascending and builds one PlayList per row. Returns an
     * empty list when the cursor is null or has no rows, so updateRecyclerView gets a list either
     * way.
     */
    private ArrayList<PlayList> getAllPlaylists() {
        ContentResolver mediaResolver = context.getContentResolver();
        Cursor musicCursor = mediaResolver.query(playListUri, projection, null, null, MediaStore.Audio.Playlists.NAME + " ASC");
        ArrayList<PlayList> resultList = new ArrayList<>();
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Playlists.NAME);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Playlists._ID);
            do {
                long playlistID = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                resultList.add(new PlayList(playlistID, thisTitle, 0, 0));
            }
            while (musicCursor.moveToNext());
        }
        if (musicCursor != null)
            musicCursor.close();
        return resultList;
    }

    class LoadRecyclerView extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Assigned on the background thread and read only in onPostExecute, which runs after
            // this method returns.
            playLists = getAllPlaylists();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            updateRecyclerView();
            // The layout manager is attached after the adapter, once the data has loaded.
            recyclerView.setLayoutManager(linearLayoutManager);
        }
    }
}
