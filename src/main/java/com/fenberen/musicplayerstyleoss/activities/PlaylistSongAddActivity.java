/*
 * Lets the user pick songs from the device library for a playlist. initialize shows the playlist
 * name and cover passed in the intent. An AsyncTask then queries every music track and builds a
 * ListAdapter, and initialize must run before it because the task's UI steps use the views it
 * finds. updateCount receives the number of selected songs through CountListener and updates the
 * counter label. Done returns the adapter's selection to the caller as a serialized "list" extra
 * with RESULT_OK.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.adapters.ListAdapter;
import com.fenberen.musicplayerstyleoss.listeners.CountListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;

import java.util.ArrayList;

public class PlaylistSongAddActivity extends AppCompatActivity implements CountListener {

    ListAdapter adapter;
    LinearLayoutManager musicLayoutManager;
    RecyclerView musicListRecyclerView;
    private ArrayList<MediaFiles> songList = new ArrayList<MediaFiles>();
    /**
     * Keeps only rows whose IS_MUSIC flag is non-zero.
     */
    String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
    /**
     * TITLE_KEY is included for the sort order used in getAllSongs.
     */
    String[] projection = new String[]{
            BaseColumns._ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TITLE_KEY,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_ADDED,
    };
    ProgressBar indeterminateProgressBar;
    TextView name,totalTracksSelected;
    ImageView playerCover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so the activity isn't recreated by rotation while the background
        // load is running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_playlist_songadd);
        initialize();
        // Loads songs off the UI thread. The adapter exists only after loading finishes; until
        // then Clear does nothing and Done returns no list.
        new LoadRecyclerView().execute();
    }

    private ArrayList<MediaFiles> getAllSongs() {

        ContentResolver mediaResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Sorted by TITLE_KEY, MediaStore's normalized key for ordering titles.
        Cursor musicCursor = mediaResolver.query(musicUri, projection, selection, null, MediaStore.Audio.Media.TITLE_KEY + " ASC");
        ArrayList<MediaFiles> resultList = new ArrayList<>();
        // No rows, or a null cursor, leaves the result list empty.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            int albumColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM);
            int durationColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DURATION);
            int dataColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);

            //add songs to list
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String thisAlbum = musicCursor.getString(albumColumn);
                // getColumnIndexOrThrow is called on every row and throws if ALBUM_ID is missing;
                // ALBUM_ID is in the projection, so it is found.
                Long albumId = musicCursor.getLong(musicCursor.getColumnIndexOrThrow(AlbumColumns.ALBUM_ID));
                int duration = musicCursor.getInt(durationColumn);
                String data = musicCursor.getString(dataColumn);
                // This MediaFiles constructor takes album id second and data path last.
                resultList.add(new MediaFiles(thisId, albumId, thisTitle, thisArtist, thisAlbum, duration, data));
            }
            while (musicCursor.moveToNext());
        }
        if (musicCursor != null) {
            musicCursor.close();
        }
        return resultList;
    }

    private void initialize() {
        Log.e("PlaylistSongAddActivity", "Initialize");

        musicListRecyclerView = (RecyclerView) findViewById(R.id.rv_playlist_songs);
        musicLayoutManager = new LinearLayoutManager(this);
        indeterminateProgressBar = (ProgressBar) findViewById(R.id.musicFragmentProgressBar);
        musicListRecyclerView.setHasFixedSize(true);
        name = (TextView) findViewById(R.id.tv_playlist_act_title);
        totalTracksSelected = (TextView) findViewById(R.id.tv_playlist_act_total_count);
        playerCover = (ImageView) findViewById(R.id.iv_playlist_cover);
        name.setText(getIntent().getStringExtra("name"));
        Log.e("PlaylistSongAddActivity", "getting bitmap");
        // A missing "BitmapImage" extra yields null, which leaves the cover ImageView empty.
        Bitmap bitmap = getIntent().getParcelableExtra("BitmapImage");
        playerCover.setImageBitmap(bitmap);
        Log.e("PlaylistSongAddActivity", "bitmap set");

    }


    @Override
    public void updateCount(int count) {
        if (count == 0)
            totalTracksSelected.setText("No song selected");
        else if (count == 1)
            totalTracksSelected.setText(count + " song selected");
        else
            totalTracksSelected.setText(count + " songs selected");
    }

    public void clearSelectionButtonClicked(View view) {
        if (adapter != null)
            adapter.clearSelection();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
     * AsyncTask makes the songList assigned in the background visible in onPostExecute.
     */
    class LoadRecyclerView extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            indeterminateProgressBar.setIndeterminate(true);
            indeterminateProgressBar.setVisibility(View.VISIBLE);
            // The list stays hidden behind the spinner until the adapter is in place.
            musicListRecyclerView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            songList = getAllSongs();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The adapter is created only here, which is why the button handlers check it for
            // null.
            updateRecyclerView(songList);
            musicListRecyclerView.setLayoutManager(musicLayoutManager);
            indeterminateProgressBar.setVisibility(View.GONE);
            musicListRecyclerView.setVisibility(View.VISIBLE);
        }
    }


    public void doneButtonClicked(View view) {
        // The result is always RESULT_OK; if loading hasn't finished, the bundle has no "list"
        // key.
        Bundle b = new Bundle();
        if (adapter != null)
            b.putSerializable("list", adapter.getSelectedItem());
        Intent intent = new Intent();
        intent.putExtras(b);
        setResult( RESULT_OK, intent);
        finish();
    }

    private void updateRecyclerView(ArrayList<MediaFiles> songList) {
        // A new adapter is built around the loaded list each time this runs.
        adapter = new ListAdapter(this, songList);
        musicListRecyclerView.setAdapter(adapter);
    }
}
