/*
 * Lists the songs of one genre in a grid and plays them through a bound MusicService. initialize
 * reads the genre id from the intent, queries that genre's members from MediaStore on the UI
 * thread, and builds the adapter and a grid layout chosen by orientation; onCreate needs
 * initialize to run first because it creates the views and layout manager it then uses. onStart
 * binds the service, and musicSrv is set only once onServiceConnected fires. The overflow menu,
 * item clicks and the song-list accessors all go through musicSrv, so they rely on that binding
 * having finished.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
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

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.adapters.GenreActivityAdapter;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogMainMenu;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.services.MusicService;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.utilities.ImageUtilties;

import java.util.ArrayList;

public class GenreActivity extends AppCompatActivity implements RecyclerItemClickListener {

    GenreActivityAdapter adapter;
    GridLayoutManager gridLayoutManager;

    RecyclerView recyclerView;
    TextView title;
    long genre_id;
    AppPrefs appPrefs;
    private Uri genreUri;
    /**
     * MediaStore volume name used to build the genre members URI.
     */
    private String volumeName= "external";
    /**
     * Columns read for each song in getAllGenreSongs; every index looked up there is one of these.
     */
    private String[] projection = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
    };
    /**
     * Replaced by the query result in initialize, so this empty list is only the value before
     * onCreate.
     */
    ArrayList<MediaFiles> songsList=new ArrayList<>();
    private MusicService musicSrv;
    private Intent playIntent;
    private boolean musicBound = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_all);
        // The launching intent must carry an extras bundle, since getExtras() is dereferenced
        // directly.
        String sTitle = getIntent().getExtras().getString("title");
        initialize();
        title.setText(sTitle);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initialize() {
        // A missing "genreID" extra falls back to 0.
        genre_id=getIntent().getLongExtra("genreID",0);
        // URI of the rows belonging to this genre on the external volume.
        genreUri=MediaStore.Audio.Genres.Members.getContentUri(volumeName,genre_id);
        songsList=getAllGenreSongs();
        appPrefs =new AppPrefs(this);
        title = (TextView) findViewById(R.id.tv_va_title);
        recyclerView = (RecyclerView) findViewById(R.id.rv_viewAll);
        // The "type" extra defaults to 0 and is passed to the adapter unchanged.
        adapter = new GenreActivityAdapter(this,songsList,getIntent().getIntExtra("type",0));
        // Portrait gives 3 columns scrolling vertically; every other orientation, including
        // undefined and landscape, gives 2 rows scrolling horizontally, because with HORIZONTAL
        // the span count counts rows.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED){
            gridLayoutManager = new GridLayoutManager(this,2);
            gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        }
        else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            gridLayoutManager = new GridLayoutManager(this,3);       //Grid View initialization
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        }

        else {
            gridLayoutManager = new GridLayoutManager(this,2);
            gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);

        }
        GlobalVariablesClass globalVariablesClass =(GlobalVariablesClass)getApplication();
    }

    public void overflowButtonClicked(View view) {
        // The dialog gets the service's song at the saved last position, or null when the service
        // list is null or empty, plus the saved repeat and shuffle flags.
        CustomDialogMainMenu dialogMainMenu = new CustomDialogMainMenu(this,musicSrv.songs!=null &&musicSrv.songs.size()>0?musicSrv.songs.get(appPrefs.getLastSongPosition()):null, appPrefs.getIsRepeat(),appPrefs.getIsShuffle());
        // KITKAT_WATCH is API 20, so the blurred background applies from API 21 up.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH){
            Bitmap bmpbg = ImageUtilties.takeScreenShot(GenreActivity.this);
            // The screenshot is shrunk to 360x480 before blurring, so the blur works on fewer
            // pixels and spreads over more of the screen once stretched back up.
            bmpbg= Bitmap.createScaledBitmap(bmpbg,360,480,true);
            bmpbg = ImageUtilties.blurBitmap(bmpbg,GenreActivity.this,25);
            bmpbg= Bitmap.createScaledBitmap(bmpbg,GlobalVariablesClass.screenWidth,GlobalVariablesClass.screenHeight,true);
            Drawable dbg=new BitmapDrawable(getResources(),bmpbg);
            dialogMainMenu.getWindow().setBackgroundDrawable(dbg);
        }
        else {
            // Older versions get a plain transparent dialog background.
            dialogMainMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialogMainMenu.show();
    }

    private ArrayList<MediaFiles> getAllGenreSongs() {

        ContentResolver mediaResolver = getContentResolver();
        // Rows come back sorted by title A to Z; the cursor can be null.
        Cursor genreCursor= mediaResolver.query(genreUri, projection, null, null, MediaStore.Audio.Media.TITLE+" ASC");
        ArrayList<MediaFiles> resultList = new ArrayList<>();
        // An empty genre makes moveToFirst false, so the method returns an empty list.
        if (genreCursor!= null && genreCursor.moveToFirst()) {
            //get columns
            int titleColumn = genreCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int idColumn = genreCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int artistColumn = genreCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            int albumColumn = genreCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM);
            int durationColumn = genreCursor.getColumnIndex
                    (MediaStore.Audio.Media.DURATION);
            int albumIDColumn = genreCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM_ID);

            //add songs to list
            do {
                long thisId = genreCursor.getLong(idColumn);
                String thisTitle = genreCursor.getString(titleColumn);
                String thisArtist = genreCursor.getString(artistColumn);
                String thisAlbum = genreCursor.getString(albumColumn);
                long albumID= genreCursor.getLong(albumIDColumn);
                int duration=genreCursor.getInt(durationColumn);
                resultList.add(new MediaFiles(thisId, thisTitle, thisArtist, thisAlbum,duration,albumID));
            }
            while (genreCursor.moveToNext());
        }
        // Closed whether or not any rows were read.
        if (genreCursor != null) {
            genreCursor.close();
        }
        return resultList;
    }

    //connect to the service
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, but the null check binds only once per
        // activity instance; the matching unbind is in onDestroy.
        if(playIntent==null){
            playIntent = new Intent(getApplicationContext(), MusicService.class);
            // BIND_AUTO_CREATE starts the service if it isn't running yet.
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    //connect to the music service
    private ServiceConnection musicConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to return its MusicBinder from onBind.
            MusicService.MusicBinder binder = (MusicService.MusicBinder)service;
            //get service
            musicSrv = binder.getService();
            musicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single bindService in onStart.
        unbindService(musicConnection);
    }

    public ArrayList<MediaFiles> getCurrentSongList() {
        // Returns the service's own list, not a copy, so changes made to it reach the service.
        return musicSrv.songs;
    }

    public void setCurrentSongList(ArrayList<MediaFiles> songsList) {
        // Copies the argument, so later edits to the caller's list don't change the service's
        // queue.
        musicSrv.songs=new ArrayList<>(songsList);
    }

    @Override
    public void recylerItemClicked(View v, int position,long id, ArrayList<MediaFiles> songList) {
        // The click's position, id and list aren't passed on; setSong and playSong act on state
        // already held by the service.
        musicSrv.setSong();
        musicSrv.playSong();
    }
}
