/*
 * Shows one artist's albums and songs from the device media store, along with an artist picture
 * and biography that are fetched from a web API and cached on storage. initialize reads the artist
 * id and name from the launching intent. It starts a background query that builds a flat list of
 * album header rows, each followed by that album's songs. It then either decodes a cached cover
 * file or fetches artist details, which in turn save the biography and download the image.
 * Playback goes through a bound MusicService: onStart binds it and onDestroy unbinds it, and the
 * shuffle, item-click and menu handlers read or replace its songs list. AppPrefs holds the repeat
 * and shuffle flags, the last position and song id, and the saved song lists.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.fenberen.musicplayerstyleoss.adapters.ArtistActivityAdapter;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogBiography;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogMainMenu;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.LastFMArtistDetails;
import com.fenberen.musicplayerstyleoss.modelClasses.LastFMArtistSimilar;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.services.MusicService;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.utilities.DimensionUtilities;
import com.fenberen.musicplayerstyleoss.utilities.ImageUtilties;
import com.fenberen.musicplayerstyleoss.utilities.ServiceHandler;
import com.fenberen.musicplayerstyleoss.views.CustomToast;
import com.sabasu.A;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistActivity extends AppCompatActivity implements RecyclerItemClickListener {

    /**
     * Volume name passed to MediaStore to build the per-artist albums URI in initialize.
     */
    private String volumeName = "external";
    private Uri albumUri;
    private long artist_id;
    private String artist;
    /**
     * Null until LoadRecyclerView finishes; shuffleClicked reads its songs-only list.
     */
    private ArtistActivityAdapter adapter;
    private TextView repeatValue,shuffleValue,biography;
    private LinearLayoutManager layoutManager;
    /**
     * Columns for the per-artist album query; NUMBER_OF_SONGS_FOR_ARTIST becomes the track number
     * stored on each album header row.
     */
    private String[] projectionAlbum =
            {
                    MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.Albums.ALBUM,
                    MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS_FOR_ARTIST
            };

    /**
     * Null until onServiceConnected runs; every playback handler below dereferences it.
     */
    private MusicService musicSrv;
    private PopupWindow popup;
    private RelativeLayout popup_muzok, popup_equalizer, popup_repeat, popup_shuffle, popup_settings;
    private AppPrefs appPrefs;
    private TextView artistName,artisttotalTracks,artisttotalAlbums;
    private RecyclerView artistSongListRecyclerView;
    private RecyclerItemClickListener recyclerItemClickListener;
    /**
     * Incremented on the background thread in getAllAlbumsSongs and read in
     * LoadRecyclerView.onPostExecute; they start at zero only on a new activity instance.
     */
    int albumCount = 0;
    int songsCount = 0;
    ImageView artistImage,artistImageBG,overflowButton;

    private Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * The selection ends with "= " so an album id can be appended directly; for album 12 and
     * artist 5 the query becomes "is_music != 0 AND album_id= 12 AND artist_id = 5".
     */
    private String selectionMusic = MediaStore.Audio.Media.IS_MUSIC + " != 0" + " AND " +
            MediaStore.Audio.Media.ALBUM_ID + "= ";
    private String[] projectionMusic =
            {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DURATION
            };

    /**
     * Replaced as a whole by LoadRecyclerView with the header-and-song list from
     * getAllAlbumsSongs.
     */
    private ArrayList<MediaFiles> artistAlbumsSongsList = new ArrayList<>();

    private Intent playIntent;
    private boolean musicBound = false;
    /**
     * Rounded-corner artist picture, shown in the foreground and handed to the biography dialog;
     * it stays null until LoadArtistImage succeeds.
     */
    Bitmap bmp = null;

    /**
     * Each popup row acts and then dismisses the popup. The repeat and shuffle rows flip the
     * stored preference first, then show a toast with the new state and broadcast the change.
     */
    View.OnClickListener popupListListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent iRepeat = new Intent("com.music.musicplayer.RepeatMedia");
            Intent iShuffle = new Intent("com.music.musicplayer.ShuffleMedia");
            switch (v.getId()){
                case R.id.popup_muzok_item:
                    if (appPrefs.getIsMediaLoaded()){
                        Intent intent = new Intent(ArtistActivity.this, LargePlayer.class);
                        startActivity(intent);
                    }
                    popup.dismiss();
                    break;
                case R.id.popup_equallizer_item:
                    // The equalizer opens only when media is loaded and the global prepared flag
                    // is set; otherwise the popup just closes.
                    if (appPrefs.getIsMediaLoaded() && GlobalVariablesClass.isMediaPlayerPrepared){
                        Intent intent = new Intent(ArtistActivity.this, EqualizerActivity.class);
                        startActivity(intent);
                    }
                    popup.dismiss();
                    break;
                case R.id.popup_repeat_item:
                    if (appPrefs.getIsRepeat()){
                        appPrefs.setIsRepeat(false);
                        new CustomToast(ArtistActivity.this, "Repeat", "Off");
                    }else {
                        appPrefs.setIsRepeat(true);
                        new CustomToast(ArtistActivity.this, "Repeat", "On");
                    }
                    LocalBroadcastManager.getInstance(ArtistActivity.this).sendBroadcast(iRepeat);
                    popup.dismiss();
                    break;
                case R.id.popup_shuffle_item:
                    if (appPrefs.getIsShuffle()){
                        appPrefs.setIsShuffle(false);
                        new CustomToast(ArtistActivity.this, "Shuffle", "Off");
                    }else {
                        appPrefs.setIsShuffle(true);
                        new CustomToast(ArtistActivity.this, "Shuffle", "On");
                    }
                    // The shuffle broadcast is skipped when the service queue is null or empty,
                    // but the preference has still been flipped.
                    if (musicSrv.songs != null && musicSrv.songs.size()>0){
                        LocalBroadcastManager.getInstance(ArtistActivity.this).sendBroadcast(iShuffle);
                    }
                    popup.dismiss();
                    break;
                case R.id.popup_settings_item:
                    Intent intent = new Intent(ArtistActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    popup.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested before setContentView, and initialize runs only after the layout
        // exists so its findViewById calls succeed.
        A.f(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_artist);

        initialize();
    }

    private void initialize() {

        // A missing "artistId" extra falls back to 0, which is then used both in the albums URI
        // and in the per-album song selection.
        artist_id = getIntent().getLongExtra("artistId", 0);
        albumUri = MediaStore.Audio.Artists.Albums.getContentUri(volumeName, artist_id);
        // The views are looked up before the background tasks start, because their onPostExecute
        // callbacks write into these fields.
        artistSongListRecyclerView = (RecyclerView) findViewById(R.id.rv_artist_albums);
        layoutManager = new LinearLayoutManager(this);
        appPrefs = new AppPrefs(this);
        artistName = (TextView)findViewById(R.id.tv_artist_act_title);
        biography = (TextView)findViewById(R.id.b_biography);
        artisttotalTracks = (TextView)findViewById(R.id.tv_artist_act_total_count);
        artisttotalAlbums = (TextView)findViewById(R.id.tv_artist_act_albums);
        artistImage = (ImageView)findViewById(R.id.iv_artist_image);
        artistImageBG = (ImageView)findViewById(R.id.iv_bg_artist_image);
        overflowButton = (ImageView)findViewById(R.id.b_overflow);
        shuffleValue = (TextView)findViewById(R.id.b_shuffle);
        artist = getIntent().getStringExtra("name");
        artistName.setText(artist);
        GlobalVariablesClass application = (GlobalVariablesClass)getApplication();
        new LoadRecyclerView().execute();
        // Creates the cover directory so saveImageFromArtistLocally can later write the downloaded
        // picture into it.
        File dir= new File(GlobalVariablesClass.artistCoverPath);
        if(!dir.exists()){
            dir.mkdirs();
        }
        // The cache file is named after the raw artist name plus ".jpg". If it exists,
        // LoadArtistImage reads it and never touches its null details argument. Otherwise the web
        // lookup runs, and it starts LoadArtistImage with real details only if an image URL comes
        // back.
        File file = new File(GlobalVariablesClass.artistCoverPath  + artist +".jpg");
        if (file.exists()){
            new LoadArtistImage(null).execute();
        }else {
            getArtistImage();
        }
    }

    /**
     * Runs on the LoadRecyclerView background thread. For each album, sorted by name, it adds a
     * header row (flag true) followed by that album's songs by this artist, sorted by title. For
     * example, album "A" with two songs and album "B" with one give [A, A1, A2, B, B1], with
     * albumCount 2 and songsCount 3. A null or empty album cursor returns an empty list.
     */
    private ArrayList<MediaFiles> getAllAlbumsSongs() {

        ContentResolver mediaResolver = getContentResolver();
        Cursor musicCursor, albumCursor = mediaResolver.query(albumUri, projectionAlbum, null, null, MediaStore.Audio.Media.ALBUM + " ASC");
        ArrayList<MediaFiles> resultList = new ArrayList<MediaFiles>();

        if (albumCursor != null && albumCursor.moveToFirst()) {

            //get columns
            int albumColumn = albumCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.ALBUM);
            int idColumn = albumCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media._ID);
            int tracksColumn = albumCursor.getColumnIndex
                    (MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS_FOR_ARTIST);


            do {
                long thisAlbumId = albumCursor.getLong(idColumn);
                String thisAlbum = albumCursor.getString(albumColumn);
                int thisTrackNumber = albumCursor.getInt(tracksColumn);
                albumCount++;

                resultList.add(new MediaFiles(thisAlbumId, thisAlbum, thisTrackNumber,true));


                // One extra query runs per album, and each song cursor is closed before moving to
                // the next album.
                musicCursor = mediaResolver.query(mediaUri, projectionMusic, selectionMusic + thisAlbumId + " AND " +
                        MediaStore.Audio.Media.ARTIST_ID + " = " + artist_id, null, MediaStore.Audio.Media.TITLE + " ASC");
                if (musicCursor != null && musicCursor.moveToFirst()) {
                    int mTitleColumn = musicCursor.getColumnIndex
                            (MediaStore.Audio.Media.TITLE);
                    int mIdColumn = musicCursor.getColumnIndex
                            (MediaStore.Audio.Media._ID);
                    int mDurationColumn = musicCursor.getColumnIndex
                            (MediaStore.Audio.Media.DURATION);
                    // Songs are numbered from 1 within each album, so the count restarts at every
                    // header.
                    int i = 1;
                    do {
                        long thisId = musicCursor.getLong(mIdColumn);
                        String thisTitle = musicCursor.getString(mTitleColumn);
                        int thisDuration = musicCursor.getInt(mDurationColumn);
                        songsCount++;

                        // Song rows carry the album name and album id of the header above them,
                        // plus the activity's artist name.
                        resultList.add(new MediaFiles(thisId, i, thisTitle, artist, thisAlbum, thisDuration, false,
                                thisAlbumId));
                        i++;
                    }
                    while (musicCursor.moveToNext());
                }
                if (musicCursor != null) {
                    musicCursor.close();
                }
            }
            while (albumCursor.moveToNext());
        }
        if (albumCursor != null) {
            albumCursor.close();
        }
        return resultList;
    }

    /**
     * Saves the original order, then queues a shuffled copy, stores position 0 as the current
     * song, and starts playback through the service.
     */
    public void shuffleClicked(View view) {

        // Only the songs are queued: the adapter's songs-only list leaves the album headers out.
        ArrayList<MediaFiles> songsList = adapter.artistSongsArrayList;
        // Both saves run as AsyncTasks started with execute, which run one after another, so the
        // original list is written before the shuffled one.
        new saveOrignalList(songsList).execute();
        appPrefs.setIsShuffle(true);
        // Needs the service to be bound; musicSrv is null until onServiceConnected. Copying the
        // list keeps the shuffle from reordering the adapter's list, saved as the original order.
        musicSrv.songs = new ArrayList<MediaFiles>(songsList);
        Collections.shuffle(musicSrv.songs);
        new saveSongsList(musicSrv.songs).execute();
        // The saved position and the saved song id both refer to index 0 of the shuffled list and
        // must stay in step.
        appPrefs.setLastSongPosition(0);
        appPrefs.setLastSongPlayedId(musicSrv.songs.get(0).getSong_id());
        appPrefs.setIsPlaying(true);
        // This action announces that a whole list was shuffled, unlike the popup's plain toggle
        // action.
        Intent iShuffle = new Intent("com.music.musicplayer.ShuffleMedia.AllSongs");
        LocalBroadcastManager.getInstance(this).sendBroadcast(iShuffle);
        // setSong is called before playSong, the same order recylerItemClicked uses.
        musicSrv.setSong();
        musicSrv.playSong();

    }
    /**
     * Writes the given list through AppPrefs off the main thread; the constructor replaces the
     * default empty list with the caller's list reference.
     */
    private class saveOrignalList extends AsyncTask<Void,Void,Void>{
        ArrayList<MediaFiles> arrayList = new ArrayList<>();

        saveOrignalList(ArrayList<MediaFiles> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            appPrefs.saveOrignalList(arrayList);
            return null;
        }
    }   private class saveSongsList extends AsyncTask<Void,Void,Void>{
        ArrayList<MediaFiles> arrayList = new ArrayList<>();

        saveSongsList(ArrayList<MediaFiles> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            appPrefs.saveSongsList(arrayList);
            return null;
        }
    }

    /**
     * None of the arguments are used. The service sets and plays a song from its own state, so any
     * change to its queue or to the stored position must happen before this call.
     */
    @Override
    public void recylerItemClicked(View v, int position, long id, ArrayList<MediaFiles> songList) {

        musicSrv.setSong();
        musicSrv.playSong();

    }

    /**
     * Starts only the details lookup; the image download follows from
     * LoadArtistDetails.onPostExecute when a usable URL comes back.
     */
    public void getArtistImage(){
        new LoadArtistDetails().execute();

    }

    public void biographyButtonClicked(View view) {
        // Passes bmp as it is now, so the dialog gets null if the picture has not loaded yet.
        CustomDialogBiography cdd=new CustomDialogBiography(this,null,artist,bmp);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cdd.show();
    }
    /**
     * The cached file path and the download path both produce a rounded foreground bitmap (bmp)
     * and a tiny blurred background bitmap. The cast applies to the density before multiplying, so
     * a density of 2.75 becomes 2 and the target size is 400 by 400 pixels.
     */
    class LoadArtistImage extends AsyncTask<Void,Void,Void>{
        Bitmap bitmap = null;
        LastFMArtistDetails item;

        public LoadArtistImage(LastFMArtistDetails item) {
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String path = GlobalVariablesClass.artistCoverPath  + artist +".jpg";
            File file = new File(path);
            if (file.exists()){
                bitmap = ImageUtilties
                        .decodeSampledBitmapFromFile(path,(int)GlobalVariablesClass.screenDensity*200,
                                (int)GlobalVariablesClass.screenDensity*200);
                // A corrupt or partly written file decodes to null and leaves both bitmaps null.
                if (bitmap != null) {
                    bmp = ImageUtilties.getRoundedCornerBitmap(bitmap, DimensionUtilities.dpToPixels(ArtistActivity.this,30));
                    // The background copy is shrunk to 50 by 50 before blurring with radius 10, so
                    // the blur works on very few pixels; the image view then stretches the result.
                    bitmap = Bitmap.createScaledBitmap(bitmap,50,50,true);
                    bitmap = ImageUtilties.blurBitmap(bitmap,ArtistActivity.this,10f);
                }
            }else {
                try {

                    // The full decoded download is saved as the cache file before any scaling. Any
                    // exception leaves bitmap and bmp as they were, so the views may be set to
                    // null.
                    URL url = new URL(item.getArtistImageURL());

                    bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                    saveImageFromArtistLocally(bitmap);
                    bitmap = Bitmap.createScaledBitmap(bitmap,(int)GlobalVariablesClass.screenDensity*200,
                            (int)GlobalVariablesClass.screenDensity*200,true);
                    bmp = ImageUtilties.getRoundedCornerBitmap(bitmap, DimensionUtilities.dpToPixels(ArtistActivity.this,30));
                    bitmap = Bitmap.createScaledBitmap(bitmap,50,50,true);
                    bitmap = ImageUtilties.blurBitmap(bitmap,ArtistActivity.this,10f);
                } catch(MalformedURLException e){
                    e.printStackTrace();
                } catch(IOException e){
                    e.printStackTrace();
                }  catch (Exception e){
                    e.printStackTrace();
                }
            }

            return null;    
        }

        /**
         * Runs on the UI thread; a null bitmap clears the corresponding image view.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            artistImage.setImageBitmap(bmp);
            artistImageBG.setImageBitmap(bitmap);
        }
    }
    /**
     * The request template holds the placeholder artist_name, which onPreExecute replaces with a
     * sanitized artist name before doInBackground uses the url.
     */
    class LoadArtistDetails extends AsyncTask<Void,Void,Void>{
        LastFMArtistDetails item;
        String url = GlobalVariablesClass.webAddress("http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&artist=artist_name&api_key=YOUR_LASTFM_API_KEY&format=json");
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // For example, "Simon & Garfunkel" loses the ampersand and becomes "Simon  Garfunkel",
            // then "Simon++Garfunkel", then "Simon+Garfunkel". Only letters, digits, spaces and
            // '=' survive. The "++" replacement is a single pass, so three spaces in a row still
            // leave "++".
            String artistName = artist.replace("<unknown>","Unknown");
            artistName = artistName.replaceAll("[^A-Za-z0-9 =]","");
            artistName = artistName.replace(" ", "+");
            artistName = artistName.replace("+&+","+");
            artistName = artistName.replace("++", "+");
            url = url.replace("artist_name", artistName); // for web lookup
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null result makes item.getArtistSummary throw, which is caught; then no biography
            // file is written and onPostExecute skips the image.
            item = fetchArtistDetailsFromLastFM(url);
            try{
                // The biography is written only once per artist name; an existing file is never
                // refreshed.
                if (!new File(GlobalVariablesClass.artistBiographyPath + artist).exists()){
                    saveArtistBiographyonSD(ArtistActivity.this,artist,item.getArtistSummary());
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (item != null){
                // The image URL must be non-null and neither empty nor a single space before a
                // download starts.
                if (item.getArtistImageURL() != null && !item.getArtistImageURL().contentEquals("") && !item.getArtistImageURL().contentEquals(" ")){
                    new LoadArtistImage(item).execute();
                }
            }
        }
    }

    /**
     * Writes JPEG at quality 60 to the same path that initialize and LoadArtistImage check, so
     * later visits load this file instead of fetching again.
     */
    private void saveImageFromArtistLocally(Bitmap bitmap){
        String mPath = GlobalVariablesClass.artistCoverPath + artist+".jpg";
        try {
            File imageFile = new File(mPath);
            FileOutputStream fout = new FileOutputStream(imageFile);
            int quality = 60;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fout);
            fout.flush();
            fout.close();
            Log.e("ArtAct","Saving image");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the "#text" of the first image entry; an empty array throws JSONException, which the
     * calling method handles.
     */
    private String getArtistImageFromJSONArray(JSONArray resultsArray) throws JSONException {
        String imageURL;
        JSONObject imageObject = resultsArray.getJSONObject(0);
        imageURL = imageObject.getString("#text");
        return imageURL;
    }

    /**
     * Issues a GET and parses the "artist" object. The name, url and image fields are required: if
     * any is missing, the JSONException is caught and null is returned. Similar artists, tags and
     * summary are optional, because their helpers catch errors and return empty or null values. A
     * null response or any other exception also yields null.
     */
    public LastFMArtistDetails fetchArtistDetailsFromLastFM(String url) {

        ServiceHandler sh = new ServiceHandler();

        try {
            Log.e("ArtistAct","Url --> " + url);
            String jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
            if (jsonStr != null) {

                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONObject artistResult = jsonObj.getJSONObject("artist");
                    String artistName = artistResult.getString("name");
                    String artistURL = artistResult.getString("url");

                    JSONArray artistImageResultArray = artistResult.getJSONArray("image");
                    String imageURL = getArtistImageFromJSONArray(artistImageResultArray);
                    // Rewrites a "/34s/" path segment to "/800x800/"; URLs without that segment
                    // are left unchanged.
                    imageURL = imageURL.replaceAll("/34s/","/800x800/");
                    ArrayList<LastFMArtistSimilar> lastFMArtistSimilars = getSimilarArtist(artistResult);
                    ArrayList<String> artistTagsList = getArtistTags(artistResult);
                    String summary = getSummary(artistResult);

                    return new LastFMArtistDetails(artistName,artistURL,imageURL,artistTagsList,summary,null,lastFMArtistSimilars);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Log.e("Artist Activity ","JSON Exception :> " + e1.getLocalizedMessage());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("Exception ","> " + e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Returns null when "bio" or its "summary" is missing.
     */
    private String getSummary(JSONObject artistResult) {
        String summary = null;
        try {
            summary = artistResult.getJSONObject("bio").getString("summary");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return summary;
    }

    /**
     * A missing "tags" object gives an empty list; a malformed entry is skipped on its own without
     * dropping the others.
     */
    private ArrayList<String> getArtistTags(JSONObject artistResult) {
        ArrayList<String> artistTags = new ArrayList<>();
        try {
            JSONArray tagsArray = artistResult.getJSONObject("tags").getJSONArray("tag");
            for (int i = 0;i<tagsArray.length();i++){
                JSONObject tagObj;
                try {
                    tagObj = tagsArray.getJSONObject(i);
                    String tagName = tagObj.getString("name");
                    artistTags.add(tagName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return artistTags;
    }

    /**
     * Each similar artist needs a name, a url and a non-empty image array; entries lacking any of
     * them are skipped, and a missing "similar" object gives an empty list.
     */
    private ArrayList<LastFMArtistSimilar> getSimilarArtist(JSONObject artistResult) {
        ArrayList<LastFMArtistSimilar> lastFMArtistSimilars = new ArrayList<>();
        try {
            JSONArray similarArtistArray = artistResult.getJSONObject("similar").getJSONArray("artist");
            for (int i = 0;i<similarArtistArray.length();i++){
                JSONObject similiarArtist;
                try {
                    similiarArtist = similarArtistArray.getJSONObject(i);
                    String similarArtistName = similiarArtist.getString("name");
                    String similarArtistURL = similiarArtist.getString("url");
                    JSONArray resultsArray = similiarArtist.getJSONArray("image");
                    String similarArtistImageURL = getArtistImageFromJSONArray(resultsArray);

                    lastFMArtistSimilars.add(new LastFMArtistSimilar(similarArtistName,similarArtistURL,similarArtistImageURL));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lastFMArtistSimilars;
    }

    /**
     * Creates the biography directory if needed and overwrites a file named sFileName.
     * Writer.append writes a null sBody as the text "null".
     */
    public void saveArtistBiographyonSD(Context context, String sFileName, String sBody) {
        String path = GlobalVariablesClass.artistBiographyPath;

        try {
            File root = new File(path);
            if (!root.exists()) {
                root.mkdirs();
            }
            File biographyFile = new File(root, sFileName);
            FileWriter writer = new FileWriter(biographyFile);
            writer.append(sBody);
            writer.flush();
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateRecyclerView(){
        // The three controls are handed to the adapter in this fixed order together with the
        // header-and-song list.
        View v[] = {shuffleValue,overflowButton,biography};
        adapter = new ArtistActivityAdapter(this,artistAlbumsSongsList,artist,v);
        artistSongListRecyclerView.setAdapter(adapter);
    }
    /**
     * The query runs off the main thread; the adapter, the labels and the layout manager are all
     * set afterwards on the UI thread.
     */
    class LoadRecyclerView extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            artistAlbumsSongsList = getAllAlbumsSongs();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            updateRecyclerView();
            // Only counts above 1 get the plural, so 0 shows "0 track" and 2 shows "2 tracks".
            if(songsCount>1) {
                artisttotalTracks.setText(songsCount + " tracks");
            }else{
                artisttotalTracks.setText(songsCount+ " track");
            }
            if (albumCount>1){
                artisttotalAlbums.setText(albumCount + " albums");
            }else {
                artisttotalAlbums.setText(albumCount +" album");
            }
            artistSongListRecyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Passes the current song, taken from the service queue at the saved position (or null when
     * the queue is empty), together with the repeat and shuffle flags.
     */
    public void overflowButtonClicked(View view) {

        CustomDialogMainMenu menu = new CustomDialogMainMenu(this,
                (
                        musicSrv.songs != null && musicSrv.songs.size()>0
                                ? musicSrv.songs.get(appPrefs.getLastSongPosition())
                                : null
                ),
                appPrefs.getIsRepeat(),
                appPrefs.getIsShuffle()
        );
        // Above KITKAT_WATCH, a screenshot is shrunk to 360 by 480, blurred with radius 25 at that
        // small size, and stretched back to screen size as the dialog background. Any exception
        // leaves it null, and the background falls back to transparent.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

            Bitmap bmpbg = null;
            try {
                bmpbg = ImageUtilties.takeScreenShot(this);
                bmpbg  = Bitmap.createScaledBitmap(bmpbg, 360, 480, true);
                bmpbg = ImageUtilties.blurBitmap(bmpbg, this, 25f);
                bmpbg  = Bitmap.createScaledBitmap(bmpbg, GlobalVariablesClass.screenWidth,
                        GlobalVariablesClass.screenHeight, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bmpbg != null) {

                Drawable dbg = new BitmapDrawable(getResources(), bmpbg);
                menu.getWindow().setBackgroundDrawable(dbg);

            } else {
                menu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

        }else {
            menu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        menu.show();
    }

    /* ************************** service binding *******************************/
    @Override
    protected void onStart() {
        super.onStart();
        // The null check makes the bind happen once per instance, even though onStart runs every
        // time the activity returns to the foreground.
        if (playIntent == null) {
            playIntent = new Intent(getApplicationContext(), MusicService.class);
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the single bindService made in onStart.
        this.unbindService(musicConnection);
    }


    /**
     * Supplies musicSrv to the handlers above; onServiceDisconnected clears only the flag and
     * leaves the musicSrv reference in place.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            //get service
            musicSrv = binder.getService();
            musicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    public ArrayList<MediaFiles> getCurrentSongList() {
        // Returns the service's own list, so changes the caller makes affect the playback queue
        // directly.
        return musicSrv.songs;
    }

    public void setCurrentSongList(ArrayList<MediaFiles> songsList) {
        // Stores a new ArrayList, so later changes to the caller's list do not reorder the queue;
        // the MediaFiles elements themselves are shared.
        musicSrv.songs = new ArrayList<MediaFiles>(songsList);
    }
}
