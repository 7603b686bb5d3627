/*
 * Shows the songs of one album, taken from the album id and names in the launching intent. An
 * AsyncTask queries MediaStore for that album's music, sorted by track number, and loads the rows
 * into a RecyclerView through AlbumActivityAdapter. Picasso loads the cover from a cached file
 * under coverArtPath if that file exists, otherwise from the media store album-art URI. The loaded
 * bitmap is shown in color, then scaled down, blurred on a second AsyncTask and shown as the
 * backdrop. The activity binds to MusicService in onStart and unbinds in onDestroy, and item
 * clicks, the overflow menu and the song-list accessors all act through the bound service.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.adapters.AlbumActivityAdapter;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogMainMenu;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.services.MusicService;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.utilities.ImageUtilties;
import com.fenberen.musicplayerstyleoss.views.CustomToast;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;

import static com.fenberen.musicplayerstyleoss.GlobalVariablesClass.coverArtPath;
import static com.fenberen.musicplayerstyleoss.GlobalVariablesClass.isMediaPlayerPrepared;
import static com.fenberen.musicplayerstyleoss.GlobalVariablesClass.screenDensity;
import static com.fenberen.musicplayerstyleoss.GlobalVariablesClass.screenHeight;
import static com.fenberen.musicplayerstyleoss.GlobalVariablesClass.screenWidth;

/**
 * Implements RecyclerItemClickListener and passes itself to the adapter as the Context, which lets
 * row clicks come back to recylerItemClicked.
 */
public class AlbumActivity extends AppCompatActivity implements RecyclerItemClickListener {

    private String TAG = "Album Activity";

    private ImageView BWArt;
    private ImageView colorArt;
    private TextView albumName;
    private TextView albumArtist;
    private TextView albumTracksCount;
    private RecyclerView albumSongListRecyclerView;
    private LinearLayoutManager layoutManager;

    private PopupWindow popup;
    private RelativeLayout popup_repeat, popup_shuffle;
    private RelativeLayout popup_equalizer, popup_muzok, popup_settings;
    private TextView repeatValue, shuffleValue;

    private AppPrefs appPrefs;
    private AlbumActivityAdapter adapter;

    String pathOfImage = null;
    /**
     * Read from the "albumId" extra, defaulting to 0, and used in three places: the query
     * selection, the cached cover file name and the album-art URI.
     */
    private long albumId;
    // Fetching from Media store
    private String artist;
    private Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * Ends with "album_id= " because getAllSongs appends the id when it runs the query, so albumId
     * 42 gives "is_music != 0 AND album_id= 42".
     */
    private String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0" + " AND album_id= ";
    // Query String , pass this projection to query data from media store
    private String[] projection = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DURATION,
            AudioColumns.TRACK,
            AudioColumns.ARTIST_ID,
            MediaStore.Audio.Media.DATA
    };
    // arraylist to store the songs of this album
    private ArrayList<MediaFiles> albumSongsList = new ArrayList<>();
    /**
     * Replaced by the service's list in onServiceConnected, and the adapter receives whichever
     * list object this field holds when updateRecyclerView runs.
     */
    private ArrayList<MediaFiles> topRatedList = new ArrayList<>();
    /**
     * Overwritten for every cursor row, so after a query it holds the artist id of the last row,
     * or stays 0 if the album has no rows.
     */
    private long artistId = 0;
    private MusicService musicSrv;
    private Intent playIntent;
    private boolean musicBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initialize must run before setValues because setValues writes into the views it looks
        // up, and setValues must run before the song task and the cover lookup because both read
        // artist.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_album);
        Log.e("AlbumActivity", "onCreate");
        initialize();
        setValues();
        new LoadRecyclerView().execute();
        // The cache name joins the artist and the album id, so artist "Foo" with albumId 7 looks
        // for coverArtPath + "Foo_7.jpg".
        File f = new File(coverArtPath + artist + "_" + albumId + ".jpg");
        if (f.exists()) {
            // The size casts screenDensity to int before multiplying, so a density of 2.75
            // requests 2 * 170 = 340 pixels a side.
            Picasso.with(this)
                    .load(f)
                    .resize((int) screenDensity * 170, (int) screenDensity * 170)
                    .noFade()
                    .placeholder(R.drawable.album_art_small)
                    .error(R.drawable.album_art_small)
                    .into(target);

        } else {
            // Load the album art from the media store.
            Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");

            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);
            Picasso.with(this)
                    .load(albumArtUri)
                    .resize((int) screenDensity * 170, (int) screenDensity * 170)
                    .noFade()
                    .centerCrop()
                    .placeholder(R.drawable.album_art_small)
                    .error(R.drawable.album_art_small)
                    .into(target);
        }


    }

    private void setValues() {
        // Reads the artist from the intent rather than the query, so every MediaFiles built in
        // getAllSongs carries this same artist string.
        artist = getIntent().getStringExtra("artist");
        albumName.setText(getIntent().getStringExtra("album"));
        albumArtist.setText(artist);
    }

    private void initialize() {
        colorArt = (ImageView) findViewById(R.id.iv_album_art_color);
        BWArt = (ImageView) findViewById(R.id.iv_album_bw_blur);
        appPrefs = new AppPrefs(this);
        albumName = (TextView) findViewById(R.id.tv_album_album_title);
        albumArtist = (TextView) findViewById(R.id.tv_album_artist_title);
        albumTracksCount = (TextView) findViewById(R.id.tv_album_album_total_tracks);
        albumSongListRecyclerView = (RecyclerView) findViewById(R.id.rv_album_songs);
        layoutManager = new LinearLayoutManager(this);
        // Album id arrives as a long extra, and a missing extra yields 0.
        albumId = getIntent().getLongExtra("albumId", 0);
        GlobalVariablesClass application = (GlobalVariablesClass) getApplication();

        // Accent-color broadcasts from elsewhere in the app reach actionAccentColorChanged, which
        // is unregistered again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionAccentColorChanged,
                new IntentFilter("com.music.musicplayer.AccentColorChanged"));

    }


    // To get all the songs of this album
    private ArrayList<MediaFiles> getAllSongs() {
        // One-based running position, so the rows sorted by TRACK ascending are numbered 1, 2, 3
        // in that order regardless of their actual TRACK values.
        int i = 1;
        //get content resolver
        ContentResolver mediaResolver = getContentResolver();
        //we get query from media store by passing last argument as sort order(for ascending) //

        Cursor musicCursor = mediaResolver.query(mediaUri, projection, selection + albumId, null, AudioColumns.TRACK + " ASC");


        // Stays empty when the cursor is null or has no rows, so the caller always gets a list and
        // never null.
        ArrayList<MediaFiles> resultList = new ArrayList<>();
        //check if cursor move to first
        if (musicCursor != null && musicCursor.moveToFirst()) {
            // the indexes in which the query results are fetched
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int durationColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int trackColumn = musicCursor.getColumnIndex(AudioColumns.TRACK);
            int artistIdColumn = musicCursor.getColumnIndex(AudioColumns.ARTIST_ID);
            int dataColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);

            // Uses do/while because moveToFirst has already placed the cursor on the first row.
            do {
                // The id for a song to load the image from media store
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn); // song title
                String data = musicCursor.getString(dataColumn); // path of the song
                int thisDuration = musicCursor.getInt(durationColumn); // song length
                musicCursor.getInt(trackColumn);
                artistId = musicCursor.getLong(artistIdColumn); // Id of the artist who created that song
                // The album title comes from the "album" intent extra and the artist from the
                // field, while id, title, duration and file path come from the row.
                resultList.add(new MediaFiles(thisId, thisTitle, artist, (getIntent().getStringExtra("album")), thisDuration, i, albumId, data));
                i++;
            }
            while (musicCursor.moveToNext());

        }
        // Closes the cursor whether or not it had rows, but only when the query returned one.
        if (musicCursor != null)
            musicCursor.close();
        return resultList; // list of songs

    }

    @Override
    public void recylerItemClicked(View v, int position, long id, ArrayList<MediaFiles> songList) {
        Log.e("AlbumActivity", "recylerItemClicked()");
        musicSrv.setSong();
        musicSrv.playSong();

    }

    /**
     * Runs getAllSongs off the main thread, then updates the count label and the list on the main
     * thread in onPostExecute.
     */
    class LoadRecyclerView extends AsyncTask<Void, Void, Void> {
        // to get all the songs of the album from the media store

        @Override
        protected Void doInBackground(Void... params) {
            albumSongsList = getAllSongs();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A size above 1 gets the plural label, for example "3 tracks", and every other size
            // gets "track", for example "1 track".
            if (albumSongsList.size() > 1)
                albumTracksCount.setText(albumSongsList.size() + " tracks");
            else
                albumTracksCount.setText(albumSongsList.size() + " track");
            // Sets the adapter first and the layout manager second, and the list draws nothing
            // until both are present.
            updateRecyclerView();

            albumSongListRecyclerView.setLayoutManager(layoutManager);

        }
    }


    private void updateRecyclerView() {
        // Builds a new adapter on every call, over the current albumSongsList and topRatedList
        // references.
        adapter = new AlbumActivityAdapter(this, albumSongsList, topRatedList);
        albumSongListRecyclerView.setAdapter(adapter);
    }


    /**
     * Kept in a field because Picasso holds targets weakly, and a target that is only referenced
     * locally could be collected before the image arrives.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            colorArt.setImageBitmap(bitmap);

            // Width casts density before multiplying but height casts after, so density 2.75 gives
            // a 100 by 137 bitmap, and density 3 gives 150 by 150.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) screenDensity * 50, (int) (screenDensity * 50), false);
            new LoadBlurredArtImageView().execute(scaledBitmap);

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // On failure only the backdrop receives the error drawable, and colorArt keeps
            // whatever it already showed.
            BWArt.setImageDrawable(errorDrawable);

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    class LoadBlurredArtImageView extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Bitmap... bitmap) {
            // Blurs with radius 10 on the small scaled copy, which keeps the work cheap before the
            // ImageView stretches the result.
            return ImageUtilties.fastblur(bitmap[0], 10);
        }

        @Override
        protected void onPostExecute(Bitmap art) {
            super.onPostExecute(art);

            BWArt.setImageBitmap(art);

        }
    }

    public void overflowButtonClicked(View view) {
        // The menu receives the service's song at the saved last position, or null when the
        // service list is null or empty.
        final CustomDialogMainMenu mainMenu = new CustomDialogMainMenu(this, musicSrv.songs != null && musicSrv.songs.size() > 0 ? musicSrv.songs.get(appPrefs.getLastSongPosition()) : null, appPrefs.getIsRepeat(), appPrefs.getIsShuffle());

        // Only above KITKAT_WATCH is the backdrop made by screenshot, downscale to 360 by 480,
        // blur at 25 and upscale to the screen size.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            Bitmap bmpbg = null;
            try {
                bmpbg = ImageUtilties.takeScreenShot(this);
                bmpbg = Bitmap.createScaledBitmap(bmpbg, 360, 480, true);
                bmpbg = ImageUtilties.blurBitmap(bmpbg, this, 25.0f);
                bmpbg = Bitmap.createScaledBitmap(bmpbg, screenWidth, screenHeight, true);

            } catch (Exception e) {
                // If a step throws, bmpbg keeps the result of the last step that succeeded, so the
                // background may be an unblurred or unscaled screenshot.
                e.printStackTrace();
            }


            // With no bitmap at all the dialog gets a transparent background, the same as on older
            // API levels.
            if (bmpbg != null) {
                Drawable dbg = new BitmapDrawable(getResources(), bmpbg);
                mainMenu.getWindow().setBackgroundDrawable(dbg);

            } else
                mainMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        } else
            mainMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mainMenu.show();
    }

    /**
     * Each branch updates preferences or opens a screen, and then dismisses the popup.
     */
    View.OnClickListener popupListListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {                                 // View v is the view that was clicked.
            Intent iRepeat = new Intent("com.music.musicplayer.RepeatMedia");
            Intent iShuffle = new Intent("com.music.musicplayer.ShuffleMedia");
            switch (v.getId()) {
                case R.id.popup_repeat_item:
                    if (appPrefs.getIsRepeat()) {
                        appPrefs.setIsRepeat(false);
                        new CustomToast(AlbumActivity.this, "Repeat", "Off");
                    } else {
                        appPrefs.setIsRepeat(true);
                        new CustomToast(AlbumActivity.this, "Repeat", "On");
                    }
                    // The repeat broadcast is sent after every toggle, whereas the shuffle
                    // broadcast below depends on the service list.
                    LocalBroadcastManager.getInstance(AlbumActivity.this).sendBroadcast(iRepeat);

                    popup.dismiss();
                    break;
                case R.id.popup_shuffle_item:
                    if (appPrefs.getIsShuffle()) {
                        appPrefs.setIsShuffle(false);
                        new CustomToast(AlbumActivity.this, "Shuffle", "Off");
                    } else {
                        appPrefs.setIsShuffle(true);
                        new CustomToast(AlbumActivity.this, "Shuffle", "On");
                    }

                    // Shuffle is broadcast only when the service has a non-empty song list, though
                    // the preference changes either way.
                    if (musicSrv.songs != null && musicSrv.songs.size() > 0)
                        LocalBroadcastManager.getInstance(AlbumActivity.this).sendBroadcast(iShuffle);
                    popup.dismiss();
                    break;
                case R.id.popup_equallizer_item:
                    // The equalizer opens only when media is loaded and the player is prepared;
                    // otherwise the popup just closes.
                    if (appPrefs.getIsMediaLoaded() && isMediaPlayerPrepared) {
                        Intent intent = new Intent(AlbumActivity.this, EqualizerActivity.class);
                        startActivity(intent);
                    }
                    popup.dismiss();
                    break;
                case R.id.popup_settings_item:
                    Intent intent = new Intent(AlbumActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    popup.dismiss();
                    break;
                case R.id.popup_muzok_item:
                    // The large player needs loaded media but not a prepared player.
                    if (appPrefs.getIsMediaLoaded()) {
                        Intent intent2 = new Intent(AlbumActivity.this, LargePlayer.class);
                        startActivity(intent2);
                    }
                    popup.dismiss();
                    break;
            }
        }
    };

    /**
     * Supplies musicSrv, which the click handler, the overflow menu and the list accessors all
     * dereference.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //get service
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            //get service
            musicSrv = binder.getService();
            //pass list
            topRatedList = musicSrv.topRatedList;
            musicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Binds only once per activity instance, because playIntent is set here and never cleared,
        // so later onStart calls skip binding.
        if (playIntent == null) {
            playIntent = new Intent(getApplicationContext(), MusicService.class);
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);

        }
    }


    BroadcastReceiver actionAccentColorChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Asks the adapter to reread the accent color rather than rebuilding the list.
            adapter.setAccentColor();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the bindService call in onStart.
        unbindService(musicConnection);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionAccentColorChanged);
    }

    public ArrayList<MediaFiles> getCurrentSongList() {
        // Returns the service's list itself, not a copy, so callers that change it change the
        // service's queue.
        return musicSrv.songs;
    }

    public void setCurrentSongList(ArrayList<MediaFiles> songsList) {
        // Stores a new ArrayList copy, so later adds or removes on the caller's list do not reach
        // the service, though both lists share the same MediaFiles objects.
        musicSrv.songs = new ArrayList<>(songsList);
    }
}
