/*
 * Shows a grid of songs whose source depends on the "type" extra. For type 0 it queries MediaStore
 * in onCreate and fills the grid straight away. For type 1 it waits until onStart has bound
 * MusicService, then shows the service's topRatedList from the connection callback. The bound
 * musicSrv is shared by the click handler and the song-list accessors, so those calls need the
 * connection to have been made first.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.adapters.ViewAllAdapter;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.services.MusicService;

import java.util.ArrayList;

/**
 * The Music tab's "View all" screen. Type 0 shows every song newest first by DATE_ADDED (the
 * recently added row's query without its limit of three); type 1 shows the service's top rated
 * list, as the top rated row does (ViewAllAdapter reverses it itself).
 */
public class ViewAllActivity extends AppCompatActivity implements RecyclerItemClickListener {

    RecyclerView recyclerView;
    TextView title;
    GridLayoutManager gridLayoutManager;
    ViewAllAdapter adapter;
    /**
     * Read from the "type" extra, which defaults to 0. Any value other than 0 or 1 leaves the grid
     * without an adapter, because neither branch that calls showList runs.
     */
    int type;
    /**
     * Starts empty and is replaced, not filled, by whichever source the type picks.
     */
    ArrayList<MediaFiles> songsList = new ArrayList<>();

    /**
     * Keeps only rows that MediaStore flags as music; a flag of 0 excludes the row.
     */
    private String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
    /**
     * The order here does not matter, because getRecentlyAddedSongs looks each column up by name.
     */
    private String[] projection = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_ADDED
    };

    private MusicService musicSrv;
    private Intent playIntent;
    /**
     * Set true on connect and false on disconnect by musicConnection.
     */
    private boolean musicBound = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_all);

        title = (TextView) findViewById(R.id.tv_va_title);
        recyclerView = (RecyclerView) findViewById(R.id.rv_viewAll);
        title.setText(getIntent().getStringExtra("title"));
        type = getIntent().getIntExtra("type", 0);

        // Portrait: 3 vertical columns; otherwise 2 horizontal rows, as GenreActivity does.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait uses 3 columns scrolling vertically; any other orientation uses 2 rows
            // scrolling horizontally.
            gridLayoutManager = new GridLayoutManager(this, 3);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        } else {
            gridLayoutManager = new GridLayoutManager(this, 2);
            gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        }
        recyclerView.setLayoutManager(gridLayoutManager);

        // The top rated list comes from the service, so type 1 is shown once it connects.
        if (type == 0) {
            songsList = getRecentlyAddedSongs();
            showList();
        }
    }

    /**
     * Builds a new adapter on each call over the current songsList reference, and passes type so
     * the adapter knows which list it is showing.
     */
    private void showList() {
        adapter = new ViewAllAdapter(this, songsList, type);
        recyclerView.setAdapter(adapter);
    }

    /**
     * MusicFragment's recently added query (music only, DATE_ADDED descending), every row.
     */
    private ArrayList<MediaFiles> getRecentlyAddedSongs() {
        ContentResolver mediaResolver = getContentResolver();
        // DATE_ADDED DESC puts the newest files first; a song added later appears above one added
        // earlier.
        Cursor musicCursor = mediaResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        ArrayList<MediaFiles> resultList = new ArrayList<>();

        // A null cursor or an empty result returns an empty list, so the grid shows nothing
        // instead of failing.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int albumColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int albumIdColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int durationColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int dataColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int dateAddedColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
            do {
                // The MediaFiles arguments go in the order id, album id, title, artist, album,
                // duration, path, date added, which is not the projection's order.
                resultList.add(new MediaFiles(musicCursor.getLong(idColumn),
                        musicCursor.getLong(albumIdColumn),
                        musicCursor.getString(titleColumn),
                        musicCursor.getString(artistColumn),
                        musicCursor.getString(albumColumn),
                        musicCursor.getInt(durationColumn),
                        musicCursor.getString(dataColumn),
                        musicCursor.getLong(dateAddedColumn)));
            }
            while (musicCursor.moveToNext());
        }
        // Closed on both the empty and the filled path.
        if (musicCursor != null) {
            musicCursor.close();
        }
        return resultList;
    }

    //connect to the service
    @Override
    protected void onStart() {
        super.onStart();
        // The null check means the bind happens once per activity instance, even though onStart
        // runs again each time the screen returns.
        if (playIntent == null) {
            playIntent = new Intent(getApplicationContext(), MusicService.class);
            // BIND_AUTO_CREATE starts the service if it is not already running.
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is MusicService's own MusicBinder, so getService hands back the running
            // service instance itself.
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            musicSrv = binder.getService();
            musicBound = true;
            if (type == 1) {
                // The adapter gets the service's list object itself, so it shares that list with
                // the service.
                songsList = musicSrv.topRatedList;
                showList();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // musicSrv is kept after a disconnect; only the flag changes.
            musicBound = false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bind made in onStart.
        unbindService(musicConnection);
    }

    /**
     * Returns the service's own list, not a copy, and needs a bound service.
     */
    public ArrayList<MediaFiles> getCurrentSongList() {
        return musicSrv.songs;
    }

    public void setCurrentSongList(ArrayList<MediaFiles> songsList) {
        // Copies the caller's list into a new ArrayList, so later changes to the caller's list do
        // not alter the service's queue.
        musicSrv.songs = new ArrayList<>(songsList);
    }

    @Override
    public void recylerItemClicked(View v, int position, long id, ArrayList<MediaFiles> songList) {
        // ViewAllAdapter has already set the queue and the saved position.
        musicSrv.setSong();
        musicSrv.playSong();
    }
}
