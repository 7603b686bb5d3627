/*
 * Presents a full-screen overflow menu for the current song: its title, artist and album art,
 * repeat and shuffle toggles, and entries that open the equalizer, the large player, settings and
 * the first-use setup screen. Repeat and shuffle are flipped in AppPrefs, mirrored in the labels
 * and announced through a local broadcast. While the menu shows, it binds to
 * AlbumArtDownloadService and registers itself as that service's DownloadProgressListener, so
 * download progress fills the art panel. The calls run in order: the constructor stores the song
 * and flags, onCreate builds and fills the views, onStart binds, onServiceConnected hooks the
 * callback, the progress callbacks update the views, and onStop unbinds.
 */
package com.fenberen.musicplayerstyleoss.customDialogs;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.EqualizerActivity;
import com.fenberen.musicplayerstyleoss.activities.FirstUseSetupActivity;
import com.fenberen.musicplayerstyleoss.activities.LargePlayer;
import com.fenberen.musicplayerstyleoss.activities.SettingsActivity;
import com.fenberen.musicplayerstyleoss.listeners.DownloadProgressListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.services.AlbumArtDownloadService;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.views.CircularProgressBar;
import com.fenberen.musicplayerstyleoss.views.CustomToast;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class CustomDialogMainMenu extends Dialog implements View.OnClickListener,DownloadProgressListener {

    private Context context;
    private AlbumArtDownloadService artDownloadService;
    /**
     * These are the initial states passed by the caller and only set the labels in onCreate. A
     * click on a toggle overwrites them from AppPrefs.
     */
    private boolean isShuffle, isRepeat;
    private TextView repeat, shuffle, now_playing, artist;
    private TextView downloadheader, downloadstatus, currentSong, totalSongs, overallProgress;
    LinearLayout ll_repeat, ll_shuffle, ll_equalizer;
    RelativeLayout rl_now_plaing, rl_settings, rl_download,rl_downloadInfo;
    ImageView close,albumArt,downlaodIcon;
    CircularProgressBar circularProgressBar;
    AppPrefs appPrefs;
    private String sTitle;
    private String sArtist;
    private long albumID;
    /**
     * Becomes true once the connection delivers the binder and false again on disconnect.
     */
    private boolean downloadbound=false;

    /**
     * May be null; onCreate then leaves the song name, artist and art views as the layout defines
     * them.
     */
    MediaFiles songItem;

    public CustomDialogMainMenu(Context context, MediaFiles songItem, boolean isRepeat, boolean isShuffle) {
        super(context);
        this.context = context;
        this.songItem = songItem;
        this.isRepeat = isRepeat;
        this.isShuffle = isShuffle;
        appPrefs=new AppPrefs(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_mainmenu_overflow);

        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;
        // Applied after setContentView so the dialog window fills the screen in both directions
        // instead of wrapping its content.
        this.getWindow().setLayout(width, height);

        repeat = (TextView) findViewById(R.id.tv_repeat_menu);
        shuffle = (TextView) findViewById(R.id.tv_shuffle_menu);
        ll_repeat = (LinearLayout) findViewById(R.id.ll_repeat_layout);
        ll_shuffle = (LinearLayout) findViewById(R.id.ll_shuffle_layout);
        ll_equalizer = (LinearLayout) findViewById(R.id.ll_equalizer_layout);
        now_playing = (TextView) findViewById(R.id.tv_songName_menu);
        artist = (TextView) findViewById(R.id.tv_artistName_menu);
        albumArt=(ImageView)findViewById(R.id.iv_menu_art);
        close=(ImageView)findViewById(R.id.iv_dismiss_menu);

        downloadheader = (TextView) findViewById(R.id.tv_art_menu_head);
        downloadstatus = (TextView) findViewById(R.id.tv_art_menu_status);
        currentSong = (TextView) findViewById(R.id.tv_art_menu_cs);
        totalSongs = (TextView) findViewById(R.id.tv_art_menu_total);
        overallProgress = (TextView) findViewById(R.id.tv_art_menu_downloadProgress);
        downlaodIcon =(ImageView) findViewById(R.id.iv_art_icon);

        rl_downloadInfo =(RelativeLayout)findViewById(R.id.rl_art_menu_downlaod_info);
        circularProgressBar = (CircularProgressBar) findViewById(R.id.albumArtProgressBarOverall);
        // Sets the scale that the setProgress values in the download callbacks are measured
        // against.
        circularProgressBar.setMaxProgress(300);

        rl_now_plaing = (RelativeLayout) findViewById(R.id.rl_nowPlaying_mainMenu);
        rl_settings = (RelativeLayout) findViewById(R.id.rl_settings_mainMenu);
        rl_download = (RelativeLayout) findViewById(R.id.rl_downloadArt_mainMenu);

        if (songItem != null) {
            now_playing.setText(songItem.getTitle());
            artist.setText(songItem.getArtist());
        }

        if (isShuffle) {
            shuffle.setText("shuffle on");
        } else {
            shuffle.setText("shuffle off");
        }

        if (isRepeat) {
            repeat.setText("repeat on");
        } else {
            repeat.setText("repeat off");
        }

        // The art lookup first tries a cover file under coverArtPath named artist + "_" + albumID
        // + ".jpg", so artist "Adele" with album ID 12 gives "Adele_12.jpg". If that file is
        // missing, it falls back to the album art the system media store holds for that album ID.
        if (songItem != null) {

            File f = new File(GlobalVariablesClass.coverArtPath + songItem.getArtist() + "_" + songItem.getAlbumID() + ".jpg");
            if (f.exists()) {

                // Caching is off in both directions, so each opening decodes the image from its
                // source rather than from Picasso's memory cache. The int cast binds to
                // screenDensity alone, so a density of 2.75 becomes 2 and the target size is 132
                // by 132 pixels.
                Picasso.with(context)
                        .load(f)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize((int) GlobalVariablesClass.screenDensity * 66, (int) GlobalVariablesClass.screenDensity * 66)
                        .centerCrop()
                        .error(R.drawable.album_art_extra_small_dark)
                        .placeholder(R.drawable.album_art_extra_small_dark)
                        .into(albumArt);
                Log.e("MAINMENU", "File Exist");

            } else {

                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, songItem.getAlbumID());
                Picasso.with(context)
                        .load(albumArtUri)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize((int) GlobalVariablesClass.screenDensity * 66, (int) GlobalVariablesClass.screenDensity * 66)
                        .centerCrop()
                        .error(R.drawable.album_art_extra_small_dark)
                        .placeholder(R.drawable.album_art_extra_small_dark)
                        .into(albumArt);
            }
        }

        ll_repeat.setOnClickListener(this);
        ll_shuffle.setOnClickListener(this);
        ll_equalizer.setOnClickListener(this);
        rl_now_plaing.setOnClickListener(this);
        rl_settings.setOnClickListener(this);
        rl_download.setOnClickListener(this);
        close.setOnClickListener(this);

    }

    /**
     * Rows that open another screen dismiss the menu. The repeat and shuffle rows keep it open and
     * only refresh their labels, and the close icon just dismisses.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_repeat_layout:
                // The toggle reads the stored preference rather than the isRepeat field, so the
                // new state is always the opposite of what AppPrefs held. The field is then synced
                // for the label.
                Intent iRepeat = new Intent("com.music.musicplayer.RepeatMedia");
                if (appPrefs.getIsRepeat()) {
                    appPrefs.setIsRepeat(false);
                    isRepeat = false;
                    new CustomToast(context, "Repeat", "Off");
                } else {
                    appPrefs.setIsRepeat(true);
                    new CustomToast(context, "Repeat", "On");
                    isRepeat = true;
                }
                if (isRepeat) {
                    repeat.setText("repeat on");
                } else {
                    repeat.setText("repeat off");
                }
                // The broadcast is sent after the preference is written, so any receiver that
                // reads AppPrefs sees the new value.
                LocalBroadcastManager.getInstance(context).sendBroadcast(iRepeat);
                break;
            case R.id.ll_shuffle_layout:
                // Follows the same pattern as repeat: flip the stored value, sync the field,
                // broadcast, then refresh the label.
                Intent iShuffle = new Intent("com.music.musicplayer.ShuffleMedia");
                if (appPrefs.getIsShuffle()) {
                    appPrefs.setIsShuffle(false);
                    new CustomToast(context, "Shuffle", "Off");
                    isShuffle = false;
                } else {
                    appPrefs.setIsShuffle(true);
                    new CustomToast(context, "Shuffle", "On");
                    isShuffle = true;
                }

                LocalBroadcastManager.getInstance(context).sendBroadcast(iShuffle);
                if (isShuffle) {
                    shuffle.setText("shuffle on");
                } else {
                    shuffle.setText("shuffle off");
                }
                break;
            case R.id.ll_equalizer_layout:
                // The equalizer needs both a loaded-media flag in preferences and the global
                // prepared-player flag. If either is missing, a toast explains why and the menu
                // stays open.
                if (appPrefs.getIsMediaLoaded()&&GlobalVariablesClass.isMediaPlayerPrepared){
                    Intent intent=new Intent(context, EqualizerActivity.class);
                    context.startActivity(intent);
                    dismiss();
                }else {
                    new CustomToast(context,"No Equalizer","No media has been played yet. Play any song to edit equalizer");
                }
                break;
            case R.id.rl_nowPlaying_mainMenu:
                // Opening the large player needs only a loaded media item. The settings and
                // art-setup rows below open without any condition.
                if (appPrefs.getIsMediaLoaded()){
                Intent intent=new Intent(context, LargePlayer.class);
                context.startActivity(intent);
                dismiss();}
                else {
                    new CustomToast(context,"Empty Player","Please select a song before opening the player");
                }

                break;
            case R.id.rl_settings_mainMenu:
                Intent intent1=new Intent(context, SettingsActivity.class);
                context.startActivity(intent1);
                dismiss();
                break;
            case R.id.rl_downloadArt_mainMenu:
                Intent iArt=new Intent(context, FirstUseSetupActivity.class);
                context.startActivity(iArt);
                dismiss();
                break;
            case R.id.iv_dismiss_menu:
                dismiss();
                break;
        }
    }

    @Override
    public void onDownloadStart() {


    }

    @Override
    public void onProgressUpdate(float circularBarProgress, int currentDownloadBar, String stringProgressDownloading, String stringProgress, String sTitle, String infoText, int i, Integer size) {
        circularProgressBar.setProgress(circularBarProgress);

        currentSong.setText(sTitle);
        totalSongs.setText("(" + i + "/" + size + ")");
        overallProgress.setText(stringProgressDownloading);
        downloadstatus.setText(infoText);
        downloadheader.setText("Downloading...");

    }

    @Override
    public void onDownloadFinish(float circularBarProgress,String finishedTotal,String loadingCoverArt) {
        circularProgressBar.setProgress(299);
        overallProgress.setText("100%");
        downloadstatus.setText("Album Arts Updated");
        downloadheader.setText("Downloading Finished");
        currentSong.setVisibility(View.GONE);
        totalSongs.setVisibility(View.GONE);
    }
    @Override
    protected void onStart() {
        super.onStart();

        if (artServiceIntent == null) {
            artServiceIntent = new Intent(context, AlbumArtDownloadService.class);
            context.bindService(artServiceIntent,albumArtServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        context.unbindService(albumArtServiceConnection);
    }

    private Intent artServiceIntent;
    /**
     * Receives the service binder asynchronously after bindService. The binder is cast without a
     * check, so it must be an AlbumArtDownloadService binder.
     */
    private ServiceConnection albumArtServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AlbumArtDownloadService.ArtDownloaderBinder binder = (AlbumArtDownloadService.ArtDownloaderBinder) service;
            //get service
            artDownloadService = binder.getService();
            downloadbound = true;
            // Registering this dialog as the callback routes the progress and finish events into
            // the views above.
            artDownloadService.initiateCallback(CustomDialogMainMenu.this);
            // If a download is already running, the info panel appears with placeholder text until
            // the first progress update replaces it. Otherwise the panel is hidden and the
            // download icon is shown.
            if (artDownloadService.isDownloadOngoing){
                rl_downloadInfo.setVisibility(View.VISIBLE);
                downlaodIcon.setVisibility(View.GONE);
                downloadstatus.setText("Loading Information");
                downloadheader.setText("Please wait...");
            }else {
                rl_downloadInfo.setVisibility(View.GONE);
                downlaodIcon.setVisibility(View.VISIBLE);
            }
            Log.e("ArtService", "connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared here; the panel views keep their last values.
            Log.e("ArtService", "disconnected");
            downloadbound = false;
        }
    };
}
