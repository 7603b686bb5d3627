/*
 * Full-screen player screen that shows the current song from a bound MusicService and controls
 * playback through the shared gapless media player and the AppPrefs store, with an editable
 * up-next queue beside it. Playback state lives in three places: the static fields of
 * GlobalVariablesClass, AppPrefs values such as last song position, progress, repeat and shuffle,
 * and the service's songs list. onStart binds the service. Once it connects, the queue adapter is
 * built and changePlayerContent fills titles, times, heart and art, then starts a one-second loop
 * on mHandler that moves the seek bar. Local broadcasts, some sent by this screen's own buttons,
 * redraw icons, times and the queue, and AsyncTasks load blurred art and save the queue off the
 * main thread.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.SQLProviders.FavoritesStore;
import com.fenberen.musicplayerstyleoss.adapters.UpNextListAdapter;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogAddPlaylist;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogDelete;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.listeners.SwipeDismissTouchListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.modelClasses.PlayList;
import com.fenberen.musicplayerstyleoss.services.MusicService;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.utilities.ImageUtilties;
import com.fenberen.musicplayerstyleoss.views.CustomToast;
import com.fenberen.musicplayerstyleoss.views.ReorderableRecyclerViewHelper.OnStartDragListener;
import com.fenberen.musicplayerstyleoss.views.ReorderableRecyclerViewHelper.SimpleItemTouchHelperCallback;
import com.fenberen.musicplayerstyleoss.visualizer.VisualizerView;
import com.fenberen.musicplayerstyleoss.visualizer.renderer.BarGraphRenderer;
import com.fenberen.musicplayerstyleoss.visualizer.renderer.CircleBarRenderer;
import com.fenberen.musicplayerstyleoss.visualizer.renderer.CircleRenderer;
import com.fenberen.musicplayerstyleoss.visualizer.renderer.LineRenderer;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as its queue adapter's item-click and drag-start listener. Most handlers read musicSrv,
 * which stays null until onServiceConnected runs. They index musicSrv.songs with the stored last
 * song position, so that position has to stay inside the list.
 */
public class LargePlayer extends AppCompatActivity implements RecyclerItemClickListener, OnStartDragListener {

    /**
     * Action name the volume receiver listens for on the local broadcast manager; it is registered
     * in onCreate and removed in onDestroy.
     */
    public final String ACTION_VOLUME_RECIEVER = "VOLUME_CHANGED_ACTION";
    private TextView currentime_mm, currentime_ss, totaltime_mm, totaltime_ss, artist_text, album_text, now_playing, album_text_2, divider_text;
    private SeekBar seekBar_large;
    /**
     * Last seek bar position the user picked, in milliseconds, because the bar's max is set to the
     * player duration in milliseconds. The play button handler also stores the pause position
     * here.
     */
    private int seeked_progress;
    /**
     * True while a finger is on the seek bar. The one-second refresh loop in changePlayerContent
     * skips its update then, so it does not pull the thumb back under the finger.
     */
    private boolean isSeekBarBeingSeeked = false;
    private String title, artist, album;
    /**
     * Album id of the song on screen, used both to look up the album name and to build the
     * MediaStore album art URI.
     */
    private long albumID;
    private ImageView play, next, previous, playerArt, repeat, shuffle, b_topRated, blurredColors, b_equalizer, b_visualizer;
    private MusicService musicSrv;
    private AppPrefs appPrefs;
    private Intent playIntent;
    /**
     * upNextShowing decides whether new art is shown sharp or blurred, visualizerShowing whether
     * renderers must be released before relinking, and isTopRated mirrors the heart icon for the
     * current song.
     */
    private boolean musicBound = false, upNextShowing = false, visualizerShowing = false, isTopRated = false;
    private RecyclerView lp_upnext_list;
    private Typeface digital_font, dotted_font;
    private RelativeLayout rl_nowPlaying;
    private LinearLayout upNextLayout;
    private SeekBar volumeSeekbar = null;
    private Context context;
    /**
     * Runs the repeating seek bar refresh; its queue is cleared before each new loop starts and
     * again in onDestroy.
     */
    Handler mHandler = new Handler();
    /**
     * Display width in pixels, read in intialize; it is the square size of the art in portrait and
     * the target size for Picasso's resize.
     */
    private int screenWidth;
    private AudioManager audioManager = null;
    private UpNextListAdapter upNextListAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Favorite songs, first loaded from FavoritesStore in intialize and replaced by the service's
     * list once it connects; likedButtonClicked edits it in place.
     */
    private ArrayList<MediaFiles> topRatedList = new ArrayList<>();
    FavoritesStore favoritesStore;


    /**
     * Sets the repeat and shuffle icons from the stored flags. It needs appPrefs and both views,
     * so it can only run after intialize.
     */
    private void checkingVars() {
        if (appPrefs.getIsRepeat()) {
            repeat.setBackgroundResource(R.drawable.repeat_on);
        } else {
            repeat.setBackgroundResource(R.drawable.repeat_off);
        }
        if (appPrefs.getIsShuffle()) {
            shuffle.setBackgroundResource(R.drawable.shuffle_on);
        } else {
            shuffle.setBackgroundResource(R.drawable.shuffle_off);
        }
    }

    /**
     * Sets up the screen in a fixed order: context is set before intialize, which needs it for
     * fonts and AppPrefs, and checkingVars runs after intialize has found the views. The queue
     * list gets its layout manager here, but its adapter only when the service connects. Button
     * handlers and local receivers come last, and every receiver registered here is unregistered
     * in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_large_player);
        context = this;
        intialize();
        checkingVars();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        lp_upnext_list.setLayoutManager(layoutManager);
        // Drag and swipe edits in the adapter set static flags. This listener waits for the finger
        // to lift (ACTION_UP or ACTION_CANCEL) before saving, so the queue is saved once per
        // gesture. Returning false leaves the touch to the list's own handling.
        lp_upnext_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (UpNextListAdapter.hasChangesOccuredDrag && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    // A drag can move the current song, so its new index is looked up from the
                    // adapter's songPlayingAtDragStart and stored as the last position. If the item
                    // is no longer in the list, indexOf returns -1 and -1 is stored.
                    int pos = musicSrv.songs.indexOf(UpNextListAdapter.songPlayingAtDragStart);
                    appPrefs.setLastSongPosition(pos);
                    new saveSongsList(musicSrv.songs).execute();
                    upNextListAdapter.notifyDataSetChanged();
                    UpNextListAdapter.hasChangesOccuredDrag = false;
                }
                // After a swipe edit only the list is saved in the background; the stored position
                // is left as it is and the flag is reset.
                if (UpNextListAdapter.hasChangesOccuredSwipe && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    new saveSongsList(musicSrv.songs).execute();
                    UpNextListAdapter.hasChangesOccuredSwipe = false;
                }
                return false;
            }
        });

        // Chooses pause or play from the stored playing flag, not from the player's own state.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stores the exact position in milliseconds so a later resume can seek
                // back to it, then broadcasts state 0. This screen's own play/pause receiver gets
                // the same broadcast.
                if (appPrefs.getIsPlaying()) {
                    appPrefs.setIsPlaying(false);
                    GlobalVariablesClass.gaplessMediaPlayer.pause();
                    seeked_progress = GlobalVariablesClass.gaplessMediaPlayer.getCurrentPosition();
                    appPrefs.setLastSongProgress(seeked_progress);
                    play.setImageResource(R.drawable.play_button_large);
                    GlobalVariablesClass.isAlreadyPaused = true;
                    Intent pauseIntent = new Intent("com.music.musicplayer.PlayPauseMedia");
                    pauseIntent.putExtra("state", 0);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(pauseIntent);

                } else {
                    // With no prepared source on the shared player, the service is asked to play
                    // the current song rather than resume.
                    if (!GlobalVariablesClass.isMediaPlayerPrepared) {
                        appPrefs.setIsPlaying(true);
                        musicSrv.playSong();
                        play.setImageResource(R.drawable.pause_button_large);
                        GlobalVariablesClass.isAlreadyPaused = false;
                    } else {
                        // Resume path: seek to the saved progress before start, then broadcast
                        // state 1 so every play/pause receiver shows the pause icon.
                        GlobalVariablesClass.gaplessMediaPlayer.seekTo(appPrefs.getLastSongProgress());
                        GlobalVariablesClass.gaplessMediaPlayer.start();
                        appPrefs.setIsPlaying(true);
                        play.setImageResource(R.drawable.pause_button_large);
                        GlobalVariablesClass.isAlreadyPaused = false;
                        Intent resumeIntent = new Intent("com.music.musicplayer.PlayPauseMedia");
                        resumeIntent.putExtra("state", 1);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(resumeIntent);

                    }
                }
            }
        });

        // The handler only flips the stored flag and broadcasts. The icon changes when
        // actionRepeatReceiver, registered for the same action, reads the flag back.
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appPrefs.getIsRepeat()) {
                    appPrefs.setIsRepeat(false);
                } else {
                    appPrefs.setIsRepeat(true);
                }
                Intent iRepeat = new Intent("com.music.musicplayer.RepeatMedia");
                LocalBroadcastManager.getInstance(LargePlayer.this).sendBroadcast(iRepeat);
            }
        });

        // Same pattern as repeat: the flag is flipped here and actionShuffleReceiver redraws the
        // icon from it.
        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appPrefs.getIsShuffle()) {
                    appPrefs.setIsShuffle(false);
                } else {
                    appPrefs.setIsShuffle(true);
                }
                Intent iShuffle = new Intent("com.music.musicplayer.ShuffleMedia");
                LocalBroadcastManager.getInstance(LargePlayer.this).sendBroadcast(iShuffle);
            }
        });

        // The equalizer screen opens only when media is loaded and the shared player is prepared;
        // otherwise a toast explains why.
        b_equalizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appPrefs.getIsMediaLoaded() && GlobalVariablesClass.isMediaPlayerPrepared) {
                    Intent intent = new Intent(LargePlayer.this, EqualizerActivity.class);
                    startActivity(intent);

                } else {
                    new CustomToast(context, "No Equalizer", "No media has been played yet. Play any song to edit equalizer");

                }

            }
        });

        // Progress is in milliseconds of the song. While the user drags, only the stored target
        // and the current-time text change; the player seeks once, when the finger lifts.
        seekBar_large.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seeked_progress = progress;
                    // Formats the bar's progress as two-digit minutes and seconds: progress 125400
                    // ms gives 125 s, so min 2 and sec 5, shown as 02 and 05. The runnable reposts
                    // itself on mHandler every second.
                    Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {

                            if (GlobalVariablesClass.gaplessMediaPlayer != null) {

                                int mCurrentPosition = seekBar.getProgress() / 1000;
                                int min = mCurrentPosition / 60;
                                int sec = mCurrentPosition % 60;
                                if (min < 10) {
                                    currentime_mm.setText("0" + min);
                                } else {
                                    currentime_mm.setText("" + min);
                                }
                                if (sec < 10) {
                                    currentime_ss.setText("0" + sec);
                                } else {
                                    currentime_ss.setText("" + sec);
                                }


                            }

                            mHandler.postDelayed(this, 1000);

                        }
                    };
                    mRunnable.run();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekBarBeingSeeked = true;
            }

            // On release the player seeks to the last dragged value, and that value is stored as
            // the last progress. If nothing is prepared, playSong is called before the seek and
            // the playing flag is set.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeekBarBeingSeeked = false;
                if (!GlobalVariablesClass.isMediaPlayerPrepared) {
                    musicSrv.playSong();
                    appPrefs.setIsPlaying(true);
                }
                GlobalVariablesClass.gaplessMediaPlayer.seekTo(seeked_progress);
                appPrefs.setLastSongProgress(seeked_progress);
            }
        });

        // Moves forward with wrap-around: with 5 songs and stored position 4, 4+1 >= 5, so the
        // position becomes 0. The position is stored before setSong and playSong, which take no
        // index.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appPrefs.getLastSongPosition() + 1 >= musicSrv.songs.size()) {
                    appPrefs.setLastSongPosition(0);
                } else {
                    appPrefs.setLastSongPosition(appPrefs.getLastSongPosition() + 1);
                }
                appPrefs.setIsPlaying(true);
                musicSrv.setSong();
                musicSrv.playSong();

            }
        });

        // Moves back with wrap-around: from position 0, 0-1 < 0 picks size-1, which is 4 in a
        // 5-song queue. An empty queue stores -1 here.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((appPrefs.getLastSongPosition() - 1) < 0) {
                    appPrefs.setLastSongPosition(musicSrv.songs.size() - 1);
                } else {
                    appPrefs.setLastSongPosition(appPrefs.getLastSongPosition() - 1);
                }
                appPrefs.setIsPlaying(true);
                musicSrv.setSong();
                musicSrv.playSong();

            }
        });
        // These receivers sit on the local broadcast manager, so only broadcasts sent through
        // LocalBroadcastManager reach them. The seven registrations match the seven
        // unregistrations in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter("com.music.musicplayer.ChangeContent"));
        LocalBroadcastManager.getInstance(this).registerReceiver(actionPlayPauseReceiver, new IntentFilter("com.music.musicplayer.PlayPauseMedia"));
        LocalBroadcastManager.getInstance(this).registerReceiver(actionVolumeReceiver, new IntentFilter(ACTION_VOLUME_RECIEVER));
        LocalBroadcastManager.getInstance(this).registerReceiver(actionRepeatReceiver, new IntentFilter("com.music.musicplayer.RepeatMedia"));
        LocalBroadcastManager.getInstance(this).registerReceiver(actionShuffleReceiver, new IntentFilter("com.music.musicplayer.ShuffleMedia"));
        LocalBroadcastManager.getInstance(this).registerReceiver(actionSeekBarReceiver, new IntentFilter("com.music.musicplayer.PutSeekBar"));
        LocalBroadcastManager.getInstance(this).registerReceiver(actionUpdateUpNextList, new IntentFilter("com.music.musicplayer.updateUpNextList"));


    }

    /**
     * Runs a MediaStore audio query with the given selection and projection and returns the DATA
     * column. The loop walks every row and overwrites data each time, so the last matching row
     * wins; with no rows the result is null. The projection has to include DATA, or getColumnIndex
     * gives -1.
     */
    private String getSongPath(String selection, String projection[]) {

        ContentResolver mediaResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = mediaResolver.query(musicUri, projection, selection, null, null);
        String data = null;

        if (musicCursor != null && musicCursor.moveToFirst()) {
            int dataColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            do {
                data = musicCursor.getString(dataColumn);

            }
            while (musicCursor.moveToNext());
        }
        musicCursor.close();
        return data;

    }
    /**
     * Picasso target that crossfades the player art from the bitmap on screen to the one just
     * loaded.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                BitmapDrawable oldBitmapDrawable = null;
                Drawable oldDrawable = playerArt.getDrawable();
                // When the view already holds a TransitionDrawable, its layer 1, the newer image,
                // becomes the start of the next fade, so fades do not nest. A plain BitmapDrawable
                // is used as is, and any other drawable leaves the start layer null.
                if(oldDrawable instanceof TransitionDrawable){
                    TransitionDrawable oldTransitionDrawable = (TransitionDrawable) oldDrawable;
                    oldBitmapDrawable = (BitmapDrawable) oldTransitionDrawable
                            .getDrawable(1);
                } else if(oldDrawable instanceof BitmapDrawable){
                    oldBitmapDrawable = (BitmapDrawable) oldDrawable;
                }
                TransitionDrawable td;
                if(upNextShowing){
                    // With the queue open the art is shrunk to 10 x 10 pixels, so stretched back
                    // over the view it shows only blurred color.
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 10, 10, true);
                    td = new TransitionDrawable(new Drawable[]{oldBitmapDrawable,new BitmapDrawable(context.getResources(), scaled)});
                } else {
                    td = new TransitionDrawable(new Drawable[]{oldBitmapDrawable, new BitmapDrawable(context.getResources(), bitmap)});
                }
                // Cross-fade mode fades the first layer out while the second fades in over 1000
                // ms, instead of drawing the new image over the old one.
                td.setCrossFadeEnabled(true);
                playerArt.setImageDrawable(td);
                td.startTransition(1000);

                // The blurred background is refreshed after each art change.
                new GetBlurredAlbumArt().execute();
            } catch (Exception e){
                e.printStackTrace();
                Log.e("LargePlayer", "Error :" +e.getLocalizedMessage());
                Log.e("LargePlayer", "Error :" +e.getCause());

            }

        }

        // Same fade as onBitmapLoaded, using Picasso's error drawable. The queue branch casts that
        // drawable to BitmapDrawable to shrink it, so the error image has to be a bitmap.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.e("LargePlayer", "Picasso Load Failed");
            BitmapDrawable oldBitmapDrawable = null;
            Drawable oldDrawable = playerArt.getDrawable();
            if(oldDrawable instanceof TransitionDrawable){
                TransitionDrawable oldTransitionDrawable = (TransitionDrawable) oldDrawable;
                oldBitmapDrawable = (BitmapDrawable) oldTransitionDrawable
                        .getDrawable(1);
            } else if(oldDrawable instanceof BitmapDrawable){
                oldBitmapDrawable = (BitmapDrawable) oldDrawable;
            }
            TransitionDrawable td;
            if(upNextShowing){
                Bitmap scaled = Bitmap.createScaledBitmap(((BitmapDrawable) errorDrawable).getBitmap(), 10, 10, true);
                td = new TransitionDrawable(new Drawable[]{oldBitmapDrawable,new BitmapDrawable(context.getResources(), scaled)});
            } else {
                td = new TransitionDrawable(new Drawable[]{oldBitmapDrawable, errorDrawable});
            }
            td.setCrossFadeEnabled(true);

            playerArt.setImageDrawable(td);
            td.startTransition(1000);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    //Receivers
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a content change, the current song is read from the stored position. Its id is
            // saved before the screen and the list are refreshed. Before the service connects
            // (which creates the adapter) the change is ignored: onServiceConnected shows the
            // stored position then.
            if (upNextListAdapter != null) {
                MediaFiles currSong = musicSrv.songs.get(appPrefs.getLastSongPosition());
                appPrefs.setLastSongPlayedId(currSong.getSong_id());
                changePlayerContent(appPrefs.getLastSongPosition());
                upNextListAdapter.notifyDataSetChanged();
                lp_upnext_list.scrollToPosition(appPrefs.getLastSongPosition());
            }
        }
    };

    /**
     * State 0, or a missing extra, shows the play icon; any other value shows pause.
     */
    BroadcastReceiver actionPlayPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("state", 0);
            if (state == 0) {
                play.setImageResource(R.drawable.play_button_large);
            } else {
                play.setImageResource(R.drawable.pause_button_large);
            }
        }
    };

    /**
     * Syncs the volume bar with the music stream when this action arrives. setProgress also runs
     * the bar's listener, which writes the same value back to the stream.
     */
    BroadcastReceiver actionVolumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    };

    /**
     * Redraws the repeat icon from the stored flag; the repeat button only changes the flag and
     * broadcasts this action.
     */
    BroadcastReceiver actionRepeatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (appPrefs.getIsRepeat()) {
                repeat.setBackgroundResource(R.drawable.repeat_on);
            } else {
                repeat.setBackgroundResource(R.drawable.repeat_off);
            }
        }
    };

    /**
     * Redraws the shuffle icon from the stored flag after the shuffle button or another sender
     * broadcasts this action.
     */
    BroadcastReceiver actionShuffleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (appPrefs.getIsShuffle()) {
                shuffle.setBackgroundResource(R.drawable.shuffle_on);
            } else {
                shuffle.setBackgroundResource(R.drawable.shuffle_off);
            }
        }
    };

    /**
     * Redraws the queue and scrolls to the current song. The action is ignored until the service
     * connection has created the adapter.
     */
    BroadcastReceiver actionUpdateUpNextList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (upNextListAdapter != null) {
                upNextListAdapter.notifyDataSetChanged();
                lp_upnext_list.scrollToPosition(appPrefs.getLastSongPosition());
            }
        }
    };

    /**
     * Reloads the seek bar max and total time from the shared player when the PutSeekBar action
     * arrives.
     */
    BroadcastReceiver actionSeekBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setSeekBar();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Refreshes the seek bar range and the play icon on return, because the player and the stored
     * playing flag can change while the screen is hidden. The range is updated only when the
     * player exists and is prepared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (GlobalVariablesClass.gaplessMediaPlayer != null) {
            if (GlobalVariablesClass.isMediaPlayerPrepared) {
                seekBar_large.setMax(GlobalVariablesClass.gaplessMediaPlayer.getDuration());
            }
        }
        if (appPrefs.getIsPlaying()) {
            play.setImageResource(R.drawable.pause_button_large);
        } else {
            play.setImageResource(R.drawable.play_button_large);
        }


    }

    /**
     * Reads the duration in milliseconds, stores it as the last song duration and shows it as
     * two-digit minutes and seconds: 245000 ms is 245 s, shown as 04:05. Songs of 100 minutes or
     * more show three minute digits. With no prepared player only the log line runs.
     */
    private void setSeekBar() {
        if (GlobalVariablesClass.gaplessMediaPlayer != null && GlobalVariablesClass.isMediaPlayerPrepared) {
            seekBar_large.setMax(GlobalVariablesClass.gaplessMediaPlayer.getDuration());
            appPrefs.setLastSongDuration(GlobalVariablesClass.gaplessMediaPlayer.getDuration());
            int duration = GlobalVariablesClass.gaplessMediaPlayer.getDuration() / 1000;
            int min = duration / 60;
            int sec = duration % 60;
            if (min < 10) {
                totaltime_mm.setText("0" + min);
            } else {
                totaltime_mm.setText("" + min);
            }
            if (sec < 10) {
                totaltime_ss.setText("0" + sec);
            } else {
                totaltime_ss.setText("" + sec);
            }
        } else {
            Log.e("LibraryActivity", "Music Player is null");
        }
    }

    /**
     * Builds a fresh adapter over the service's songs list, starting at position, and attaches an
     * ItemTouchHelper driven by that adapter so rows can be dragged and swiped. This activity is
     * passed to the adapter as its listener, and onStartDrag forwards to the helper made here.
     * Each call creates a new helper.
     */
    private void setUpNextList(int position) {
        upNextListAdapter = new UpNextListAdapter(context, position, musicSrv.songs, this);
        lp_upnext_list.setAdapter(upNextListAdapter);
        lp_upnext_list.scrollToPosition(position);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(upNextListAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(lp_upnext_list);

    }


    private String getSongAlbum(int position) {
        MediaFiles mediaFiles = musicSrv.songs.get(position);
        return "abc";
    }

    /**
     * Returns the artist of the queue item at position; the index has to be inside musicSrv.songs.
     */
    private String getSongArtist(int position) {
        MediaFiles currSong = musicSrv.songs.get(position);
        return currSong.getArtist();
    }

    //Intializing Service
    private ServiceConnection musicConnection = new ServiceConnection() {
        // Takes the service from the binder and sets musicBound. The adapter is built before
        // changePlayerContent runs, and both use the stored last position. topRatedList is swapped
        // for the service's list, so from here on the heart follows the service's favorites.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            musicSrv = binder.getService();
            musicBound = true;
            topRatedList =  musicSrv.topRatedList;
            setUpNextList(appPrefs.getLastSongPosition());
            changePlayerContent(appPrefs.getLastSongPosition());
        }

        // Only the bound flag is cleared; musicSrv keeps its last reference.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    /**
     * Binds to MusicService with BIND_AUTO_CREATE, which creates the service if it is not running.
     * playIntent doubles as a bound-once marker, so coming back from the background does not bind
     * again within the same activity instance.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (playIntent == null) {
            playIntent = new Intent(getApplicationContext(), MusicService.class);
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Undoes what onCreate and onStart set up: the visualizer link is released if active, every
     * pending mHandler task including the one-second refresh is dropped, the service is unbound
     * and all seven receivers are unregistered. The service's favorites list is saved last, so
     * musicSrv has to be set by then.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (visualizerShowing) {
            visualizerView.release();
            visualizerView.clearRenderers();
        }
        mHandler.removeCallbacksAndMessages(null);
        unbindService(musicConnection);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionPlayPauseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionVolumeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionRepeatReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionShuffleReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionSeekBarReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionUpdateUpNextList);
        appPrefs.saveTopRatedList(musicSrv.topRatedList);
        System.gc();
    }

    /**
     * Finds all views and sizes them for the screen. initializeVisualizer has to run before the
     * orientation block below, because that block resizes visualizerLayout, which is found there.
     * appPrefs is created here, so nothing that runs earlier may read it.
     */
    private void intialize() {
        currentime_mm = (TextView) findViewById(R.id.tv_current_time_mm_large);
        currentime_ss = (TextView) findViewById(R.id.tv_current_time_ss_large);
        totaltime_mm = (TextView) findViewById(R.id.tv_total_time_mm_large);
        totaltime_ss = (TextView) findViewById(R.id.tv_total_time_ss_large);
        seekBar_large = (SeekBar) findViewById(R.id.seekBar_LargePlayer);
        artist_text = ((TextView) findViewById(R.id.tv_song_artist_player_large));
        playerArt = (ImageView) findViewById(R.id.iv_player_art_large);
        blurredColors = (ImageView) findViewById(R.id.iv_lp_blurredColors);
        rl_nowPlaying = (RelativeLayout) findViewById(R.id.rl_now_playing);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        initializeVisualizer();
        play = (ImageView) findViewById(R.id.b_play_large_player);
        next = (ImageView) findViewById(R.id.b_next_large_player);
        previous = (ImageView) findViewById(R.id.b_previous_large_player);
        repeat = (ImageView) findViewById(R.id.b_repeat);
        b_equalizer = (ImageView) findViewById(R.id.b_equalizer);
        now_playing = (TextView) findViewById(R.id.tv_nowplaying);
        shuffle = (ImageView) findViewById(R.id.b_shuffle);
        album_text = ((TextView) findViewById(R.id.tv_album_large));
        album_text_2 = ((TextView) findViewById(R.id.tv_album_large2));
        divider_text = (TextView) findViewById(R.id.tv_divider_large);
        digital_font = Typeface.createFromAsset(context.getAssets(), "digital_font.ttf");
        dotted_font = Typeface.createFromAsset(context.getAssets(), "dotted_font.TTF");
        lp_upnext_list = (RecyclerView) findViewById(R.id.rv_upNextList);
        lp_upnext_list.setHasFixedSize(true);
        LinearLayout ll_coloumnTitle = (LinearLayout) findViewById(R.id.ll_lp_coloumnTitle);

        upNextLayout = (LinearLayout) findViewById(R.id.ll_upNextList);
        b_topRated = (ImageView) findViewById(R.id.b_top_rated);
        // TextView marquee scrolling runs only while the view is selected.
        now_playing.setSelected(true);
        appPrefs = new AppPrefs(context);


        volumeSeekbar = (SeekBar) findViewById(R.id.seekBarVolume_LargePlayer);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The bar's range is the stream's own volume steps, so bar progress maps one to one to
        // AudioManager volume indices.
        volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        setVolumeSeekbarListener();

        // Low and medium density screens get smaller text sizes, in sp; other densities keep the
        // layout's sizes. screenDensityType has to be non-null, because a switch on a null String
        // throws.
        switch (GlobalVariablesClass.screenDensityType) {
            case "DENSITY_LOW":
                currentime_mm.setTextSize(8);
                currentime_ss.setTextSize(8);
                totaltime_mm.setTextSize(8);
                totaltime_ss.setTextSize(8);
                now_playing.setTextSize(12);
                artist_text.setTextSize(11);
                album_text.setTextSize(11);


                break;
            case "DENSITY_MEDIUM":
                currentime_mm.setTextSize(8);
                currentime_ss.setTextSize(8);
                totaltime_mm.setTextSize(8);
                totaltime_ss.setTextSize(8);
                now_playing.setTextSize(12);
                artist_text.setTextSize(11);
                album_text.setTextSize(11);
                break;

            default:
                break;
        }
        // Undefined and landscape orientation size the art, queue and visualizer squares by screen
        // height, and portrait by width. The queue fills the side minus the now-playing bar and
        // the column title, so side 1080 with heights 200 and 80 gives 800. The visualizer uses
        // the full side, except in the undefined case, where it is reduced the same way as the
        // queue.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
            playerArt.getLayoutParams().height = displaymetrics.heightPixels;
            playerArt.getLayoutParams().width = displaymetrics.heightPixels;
            lp_upnext_list.getLayoutParams().height = displaymetrics.heightPixels - rl_nowPlaying.getLayoutParams().height - ll_coloumnTitle.getLayoutParams().height;
            lp_upnext_list.getLayoutParams().width = displaymetrics.heightPixels;
            visualizerLayout.getLayoutParams().height = displaymetrics.heightPixels - rl_nowPlaying.getLayoutParams().height - ll_coloumnTitle.getLayoutParams().height;
            visualizerLayout.getLayoutParams().width = displaymetrics.heightPixels;


        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            playerArt.getLayoutParams().height = screenWidth;
            playerArt.getLayoutParams().width = screenWidth;
            lp_upnext_list.getLayoutParams().height = screenWidth - rl_nowPlaying.getLayoutParams().height - ll_coloumnTitle.getLayoutParams().height;
            lp_upnext_list.getLayoutParams().width = screenWidth;
            visualizerLayout.getLayoutParams().height = screenWidth;
            visualizerLayout.getLayoutParams().width = screenWidth;

        } else {
            playerArt.getLayoutParams().height = displaymetrics.heightPixels;
            playerArt.getLayoutParams().width = displaymetrics.heightPixels;
            lp_upnext_list.getLayoutParams().height = displaymetrics.heightPixels - rl_nowPlaying.getLayoutParams().height - ll_coloumnTitle.getLayoutParams().height;
            lp_upnext_list.getLayoutParams().width = displaymetrics.heightPixels;
            visualizerLayout.getLayoutParams().height = displaymetrics.heightPixels;
            visualizerLayout.getLayoutParams().width = displaymetrics.heightPixels;

        }

        // Favorites are read from the store here so the heart has a list before the service
        // connects.
        favoritesStore= new FavoritesStore(context);
        topRatedList = favoritesStore.getTopRatedList();

    }

    /**
     * Visualizer views. cvVisualizerShowing tracks whether the style chooser card is open, so the
     * back key can close it first.
     */
    RelativeLayout visualizerBackground;
    LinearLayout vis_Bar, vis_Circle, vis_Circle_Bar, vis_Line;
    LinearLayout visualizerLayout;
    ImageView visualizerStatus;
    RelativeLayout visualizerChoice;
    VisualizerView visualizerView;
    CardView cardViewVisualizerChoice;
    boolean cvVisualizerShowing;

    /**
     * Finds the visualizer views and wires the chooser card: a swipe hides it, the four style rows
     * share visualizerOnCLickListener, and the visualizer button slides the card in from the
     * right.
     */
    private void initializeVisualizer() {
        b_visualizer = (ImageView) findViewById(R.id.b_visualizer);
        visualizerLayout = (LinearLayout) findViewById(R.id.visualizerLayout);
        visualizerView = (VisualizerView) findViewById(R.id.vv_lp);
        visualizerChoice = (RelativeLayout) findViewById(R.id.ll_visualizer_choice);
        visualizerBackground = (RelativeLayout) findViewById(R.id.rl_v_background);
        cardViewVisualizerChoice = (CardView) findViewById(R.id.cv_visualizer_choice);
        vis_Line = (LinearLayout) findViewById(R.id.tv_line);
        vis_Circle = (LinearLayout) findViewById(R.id.tv_circle);
        vis_Circle_Bar = (LinearLayout) findViewById(R.id.tv_bar_cirlce);
        vis_Bar = (LinearLayout) findViewById(R.id.tv_bar);
        visualizerStatus = (ImageView) findViewById(R.id.iv_vis_onoff);

        // canDismiss returns true for any token, so the card can be swiped away at any time;
        // onDismiss hides it and clears the open flag.
        cardViewVisualizerChoice.setOnTouchListener(new SwipeDismissTouchListener(
                cardViewVisualizerChoice,
                null,
                new SwipeDismissTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(Object token) {
                        return true;
                    }

                    @Override
                    public void onDismiss(View view, Object token) {
                        cardViewVisualizerChoice.setVisibility(View.GONE);
                        cvVisualizerShowing = false;

                    }
                }));

        vis_Circle.setOnClickListener(visualizerOnCLickListener);
        vis_Line.setOnClickListener(visualizerOnCLickListener);
        vis_Circle_Bar.setOnClickListener(visualizerOnCLickListener);
        vis_Bar.setOnClickListener(visualizerOnCLickListener);


        b_visualizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardViewVisualizerChoice.setVisibility(View.VISIBLE);
                cvVisualizerShowing = true;
                cardViewVisualizerChoice.startAnimation(AnimationUtils.loadAnimation(LargePlayer.this, R.anim.anim_slide_in_right));
            }
        });


    }

    /**
     * Picks a visualizer style by view id. Current renderers are released first, because each
     * style links the view to the shared player again and adds its own renderer set. The style
     * cases need gaplessMediaPlayer to be non-null.
     */
    View.OnClickListener visualizerOnCLickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (visualizerShowing) {

                visualizerView.release();
                visualizerView.clearRenderers();
            }

            switch (v.getId()) {
                case R.id.tv_line:
                    visualizerShowing = true;
                    visualizerLayout.setVisibility(View.VISIBLE);
                    visualizerView.link(GlobalVariablesClass.gaplessMediaPlayer.getPlayer());
                    addLineRenderer();
                    break;
                case R.id.tv_circle:
                    visualizerShowing = true;
                    visualizerLayout.setVisibility(View.VISIBLE);
                    visualizerView.link(GlobalVariablesClass.gaplessMediaPlayer.getPlayer());
                    addCircleRenderer();
                    break;
                case R.id.tv_bar:
                    visualizerShowing = true;
                    visualizerLayout.setVisibility(View.VISIBLE);
                    visualizerView.link(GlobalVariablesClass.gaplessMediaPlayer.getPlayer());
                    addBarGraphRenderers();
                    break;
                case R.id.tv_bar_cirlce:
                    visualizerShowing = true;
                    visualizerLayout.setVisibility(View.VISIBLE);
                    visualizerView.link(GlobalVariablesClass.gaplessMediaPlayer.getPlayer());
                    addCircleBarRenderer();
                    break;
            }

            // The status icon reads on while visualizerShowing is true. The getDrawable overload
            // with a theme argument is used from Lollipop on, the older one before.
            if (visualizerShowing) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    visualizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_on_icon, null));
                else
                    visualizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_on_icon));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    visualizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_off_icon, null));
                else
                    visualizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_off_icon));
            }

            // The on/off toggle is installed only here, so it does nothing until a style has been
            // picked once, and each pick replaces the previous listener. Turning it back on uses
            // the circle style; with no shared player the toggle does nothing.
            visualizerStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (GlobalVariablesClass.gaplessMediaPlayer != null) {
                        if (!visualizerShowing) {
                            visualizerShowing = true;
                            visualizerLayout.setVisibility(View.VISIBLE);
                            visualizerView.link(GlobalVariablesClass.gaplessMediaPlayer.getPlayer());

                            addCircleRenderer();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                visualizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_on_icon, null));
                            else
                                visualizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_on_icon));
                        } else {
                            visualizerShowing = false;
                            visualizerLayout.setVisibility(View.GONE);
                            visualizerView.release();
                            visualizerView.clearRenderers();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                visualizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_off_icon, null));
                            else
                                visualizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_off_icon));
                        }
                    }
                }
            });
        }
    };

    /**
     * Draws two bar graph layers with the same first argument 4: a faint white one (alpha 30 of
     * 255, stroke 14) and a brighter one (alpha 150, stroke 15). They differ only in the last
     * flag.
     */
    private void addBarGraphRenderers() {
        Paint paint = new Paint();
        paint.setStrokeWidth(14f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(30, 255, 255, 255));
        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(4, paint, false);
        visualizerView.addRenderer(barGraphRendererBottom);

        Paint paint2 = new Paint();
        paint2.setStrokeWidth(15f);
        paint2.setAntiAlias(true);
        paint2.setColor(Color.argb(150, 255, 255, 255));
        BarGraphRenderer barGraphRendererTop = new BarGraphRenderer(4, paint2, true);
        visualizerView.addRenderer(barGraphRendererTop);
    }

    /**
     * A pink stroke with LIGHTEN transfer mode, so where bars overlap the lighter color is kept
     * instead of piling up.
     */
    private void addCircleBarRenderer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(8f);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        paint.setColor(Color.argb(255, 222, 92, 143));
        CircleBarRenderer circleBarRenderer = new CircleBarRenderer(paint, 32, true);
        visualizerView.addRenderer(circleBarRenderer);
    }

    /**
     * One circle renderer with a thin pink stroke of 3 px; this is also the style the status
     * toggle turns on.
     */
    private void addCircleRenderer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255, 222, 92, 143));
        CircleRenderer circleRenderer = new CircleRenderer(paint, true);
        visualizerView.addRenderer(circleRenderer);
    }

    /**
     * The line renderer gets two paints: a thin, translucent blue line paint and a wider, mostly
     * opaque white flash paint.
     */
    private void addLineRenderer() {
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(1f);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.argb(88, 0, 128, 255));

        Paint lineFlashPaint = new Paint();
        lineFlashPaint.setStrokeWidth(5f);
        lineFlashPaint.setAntiAlias(true);
        lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));
        LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint, true);
        visualizerView.addRenderer(lineRenderer);
    }


    //Volume SeekBar Listener
    private void setVolumeSeekbarListener() {

        // Each progress change, from the user or from setProgress, sets the music stream volume.
        // Flag 0 shows no system volume panel and plays no sound.
        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    //Changing player content  to new menu selected song
    public void changePlayerContent(int position) {

        // Redraws the screen for the queue item at position. Positions at or past the end, and
        // items that are albums, leave the screen unchanged. Besides the texts it sets the heart,
        // total time and play icon, resets the seek bar, restarts the one-second refresh loop and
        // loads new art, sharp or blurred depending on upNextShowing.
        Log.e("LargePlayer", "Change Pplayer COntent");
        if (position < musicSrv.songs.size()) {
            MediaFiles songItem = musicSrv.songs.get(position);

            if (!songItem.isAlbum()) {
                if (visualizerShowing) {
                    // the new song may play on the other player, with its own audio session
                    visualizerView.link(GlobalVariablesClass.gaplessMediaPlayer.getPlayer());
                    visualizerView.flash();
                }

                title = songItem.getTitle();
                artist = songItem.getArtist();
                albumID = songItem.getAlbumID();
                album = getAlbumName(albumID);
                artist_text.setTypeface(Typeface.DEFAULT_BOLD);
                now_playing.setText(title);
                artist_text.setText(artist);

                // Long artist plus album text moves the album to a second line: a 25-letter artist
                // and a 20-letter album give 45 > 40, which hides the divider and the first album
                // view.
                if (artist.length() + album.length() > 40) {
                    album_text.setVisibility(View.GONE);
                    album_text_2.setVisibility(View.VISIBLE);
                    divider_text.setVisibility(View.GONE);
                    album_text_2.setText(album);
                } else {
                    album_text.setText(album);
                    album_text.setVisibility(View.VISIBLE);
                    divider_text.setVisibility(View.VISIBLE);
                    album_text_2.setVisibility(View.GONE);
                }
                // Selected state lets these views scroll long text as a marquee.
                artist_text.setSelected(true);
                album_text.setSelected(true);

                // contains relies on MediaFiles equality. With a null or empty list, the heart and
                // isTopRated keep their previous values.
                if (topRatedList != null) {
                    if (topRatedList.size() != 0) {
                        if (topRatedList.contains(musicSrv.songs.get(position))) {
                            isTopRated = true;
                            b_topRated.setImageResource(R.drawable.heart_selected);
                        } else {
                            isTopRated = false;
                            b_topRated.setImageResource(R.drawable.heart);
                        }
                    }
                }

                // Same total-time computation as setSeekBar; skipped while the player is missing
                // or unprepared.
                if (GlobalVariablesClass.gaplessMediaPlayer != null) {
                    if (GlobalVariablesClass.isMediaPlayerPrepared) {
                        seekBar_large.setMax(GlobalVariablesClass.gaplessMediaPlayer.getDuration());
                        appPrefs.setLastSongDuration(GlobalVariablesClass.gaplessMediaPlayer.getDuration());
                        int duration = GlobalVariablesClass.gaplessMediaPlayer.getDuration() / 1000;
                        int min = duration / 60;
                        int sec = duration % 60;
                        if (min < 10) {
                            totaltime_mm.setText("0" + min);
                        } else {
                            totaltime_mm.setText("" + min);
                        }
                        if (sec < 10) {
                            totaltime_ss.setText("0" + sec);
                        } else {
                            totaltime_ss.setText("" + sec);
                        }

                    }
                }
                if (appPrefs.getIsPlaying()) {
                    play.setImageResource(R.drawable.pause_button_large);
                } else {
                    play.setImageResource(R.drawable.play_button_large);
                }
                // The bar starts from 0 and the loop below moves it on its first run.
                seekBar_large.setProgress(0);
                Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // Snaps the bar to whole seconds: a position of 61500 ms gives 61 s, the
                        // bar is set to 61000 and the text shows 01:01. Exceptions from the player
                        // are printed and the loop keeps running.
                        if (GlobalVariablesClass.gaplessMediaPlayer != null) {
                            try {
                                if (GlobalVariablesClass.isMediaPlayerPrepared) {
                                    if (!isSeekBarBeingSeeked) {
                                        int mCurrentPosition = GlobalVariablesClass.gaplessMediaPlayer.getCurrentPosition() / 1000;
                                        int min = mCurrentPosition / 60;
                                        int sec = mCurrentPosition % 60;
                                        seekBar_large.setProgress(mCurrentPosition * 1000);
                                        if (min < 10) {
                                            currentime_mm.setText("0" + min);
                                        } else {
                                            currentime_mm.setText("" + min);
                                        }
                                        if (sec < 10) {
                                            currentime_ss.setText("0" + sec);
                                        } else {
                                            currentime_ss.setText("" + sec);
                                        }

                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The runnable reposts itself on mHandler every 1000 ms. Every call to
                        // changePlayerContent first clears mHandler, so one such loop runs.
                        mHandler.postDelayed(this, 1000);

                    }
                };
                // run() is called directly, so the first update happens at once and later ones
                // each second.
                mHandler.removeCallbacksAndMessages(null);
                mRunnable.run();

                // Cover art is first looked for as a cached file named artist_albumID.jpg under
                // coverArtPath, so artist Band with album id 42 gives Band_42.jpg.
                File f = new File(GlobalVariablesClass.coverArtPath + songItem.getArtist() + "_" + songItem.getAlbumID() + ".jpg");
                Drawable art;
                // The current picture becomes Picasso's placeholder, so the old art stays visible
                // until the new one is ready; with no picture the default album art is used.
                if (playerArt.getDrawable() != null) {
                    art = playerArt.getDrawable();
                } else {
                    art = getResources().getDrawable(R.drawable.album_art_large);
                }
                // With the queue open only blurred art is loaded: one task fills playerArt and the
                // other the background views.
                if (upNextShowing) {
                    new GetBlurredAlbumArtWhileListShowing().execute();
                    new GetBlurredAlbumArt().execute();
                } else {
                    if (f.exists()) {
                        Log.e("LargePlayer", "File Exist");
                        // Memory caching is turned off for both reading and storing, so a changed
                        // cover file is read again. The image is resized to a screenWidth square,
                        // and a failed load shows the default album art.
                        Picasso.with(context).load(f).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(screenWidth, screenWidth).error(R.drawable.album_art_large).placeholder(art).into(playerArt);


                        new GetBlurredAlbumArt().execute();

                    } else {

                        Log.e("LargePlayer", "Picasso : file dont exist");
                        // Without a cached file, the MediaStore album art URI is built by
                        // appending the album id, as in .../albumart/42.
                        Uri sArtworkUri = Uri
                                .parse("content://media/external/audio/albumart");
                        Uri albumArtUri = ContentUris.withAppendedId(
                                sArtworkUri, albumID);

                        Picasso.with(context).load(albumArtUri).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(screenWidth, screenWidth).error(R.drawable.album_art_large).placeholder(art).into(playerArt);

                        new GetBlurredAlbumArt().execute();

                    }
                }
            }
        }

    }

    /**
     * The adapter calls this when a row's drag starts; the row is handed to the ItemTouchHelper
     * made in setUpNextList.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Public with a View argument, the signature of a layout onClick handler; it behaves like the
     * back key, so it closes open panels first.
     */
    public void backPressed(View v) {
        onBackPressed();
    }

    /**
     * Looks up an album name by album id among music rows in MediaStore and takes the ALBUM column
     * of the first match; no match gives "No album found". The id is a long, so joining it into
     * the selection needs no quoting.
     */
    private String getAlbumName(long id) {
        String name = "";

        //WHERE conditions
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " +
                MediaStore.Audio.Media.ALBUM_ID + " = " + id;

        String projection[] = {
                MediaStore.Audio.Media.ALBUM
        };

        //Content Resolver
        ContentResolver mediaResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = mediaResolver.query(musicUri, projection, selection, null, null);
        if (musicCursor.getCount() > 0) {
            musicCursor.moveToFirst();
            name = musicCursor.getString(0);
        } else {
            name = "No album found";
        }
        musicCursor.close();

        return name;
    }

    /**
     * Toggles the queue panel and swaps the art between sharp and blurred. Closing loads full art
     * as a screenWidth square and fades to it over 1000 ms; the layout is hidden 100 ms after its
     * slide-out animation is set.
     */
    public void upNextButtonClicked(View v) {

        if (upNextShowing) {
            Bitmap artNormal = getAlbumArt(screenWidth, screenWidth);
            upNextLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_top_out));
            upNextShowing = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    upNextLayout.setVisibility(View.GONE);
                }
            }, 100);
            BitmapDrawable oldBitmapDrawable = null;
            Drawable oldDrawable = playerArt.getDrawable();
            if(oldDrawable instanceof TransitionDrawable){
                TransitionDrawable oldTransitionDrawable = (TransitionDrawable) oldDrawable;
                oldBitmapDrawable = (BitmapDrawable) oldTransitionDrawable
                        .getDrawable(1);
            } else if(oldDrawable instanceof BitmapDrawable){
                oldBitmapDrawable = (BitmapDrawable) oldDrawable;
            }
            // A null current drawable starts the fade from white.
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{playerArt.getDrawable() != null ? oldBitmapDrawable : new ColorDrawable(Color.WHITE), new BitmapDrawable(context.getResources(), artNormal)});
            td.setCrossFadeEnabled(true);
            playerArt.setImageDrawable(td);
            td.startTransition(1000);
        } else {
            // Opening reuses the newest blurred bitmap from blurredColors when one exists,
            // otherwise blurs a fresh 150 x 150 copy with radius 40, and fades to it over 500 ms.
            upNextLayout.setVisibility(View.VISIBLE);
            upNextLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_top_in));
            lp_upnext_list.scrollToPosition(appPrefs.getLastSongPosition());
            upNextShowing = true;
            Bitmap scaled;
            if (blurredColors.getDrawable() != null) {
                BitmapDrawable oldBitmapDrawable = null;
                Drawable oldDrawable = blurredColors.getDrawable();
                if(oldDrawable instanceof TransitionDrawable){
                    TransitionDrawable oldTransitionDrawable = (TransitionDrawable) oldDrawable;
                    oldBitmapDrawable = (BitmapDrawable) oldTransitionDrawable
                            .getDrawable(1);
                } else if(oldDrawable instanceof BitmapDrawable){
                    oldBitmapDrawable = (BitmapDrawable) oldDrawable;
                }
                scaled = oldBitmapDrawable.getBitmap();
            } else {
                scaled = ImageUtilties.fastblur(getAlbumArt(150, 150), 40);
            }
            BitmapDrawable oldBitmapDrawable = null;
            Drawable oldDrawable = playerArt.getDrawable();
            if(oldDrawable instanceof TransitionDrawable){
                TransitionDrawable oldTransitionDrawable = (TransitionDrawable) oldDrawable;
                oldBitmapDrawable = (BitmapDrawable) oldTransitionDrawable
                        .getDrawable(1);
            } else if(oldDrawable instanceof BitmapDrawable){
                oldBitmapDrawable = (BitmapDrawable) oldDrawable;
            }
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{playerArt.getDrawable() != null ?  oldBitmapDrawable : new ColorDrawable(Color.WHITE), new BitmapDrawable(context.getResources(), scaled)});
            td.setCrossFadeEnabled(true);
            playerArt.setImageDrawable(td);
            td.startTransition(500);

        }

    }

    /**
     * Blurs the current song's art off the main thread for playerArt while the queue is open. Art
     * is loaded at 150 x 150 from the cached file, or else from MediaStore, with the default art
     * when MediaStore has no file for the album.
     */
    class GetBlurredAlbumArtWhileListShowing extends AsyncTask<Void, Void, Bitmap>{

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;

            File f = new File(GlobalVariablesClass.coverArtPath + musicSrv.songs.get(appPrefs.getLastSongPosition()).getArtist() + "_" + musicSrv.songs.get(appPrefs.getLastSongPosition()).getAlbumID() + ".jpg");
            if (f.exists()) {
                String imagePath = GlobalVariablesClass.coverArtPath + musicSrv.songs.get(appPrefs.getLastSongPosition()).getArtist() + "_" + musicSrv.songs.get(appPrefs.getLastSongPosition()).getAlbumID() + ".jpg";
                bitmap = ImageUtilties.decodeSampledBitmapFromFile(imagePath, 150, 150);
            } else {
                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(
                        sArtworkUri, musicSrv.songs.get(appPrefs.getLastSongPosition()).getAlbumID());
                try {
                    bitmap = MediaStore.Images.Media
                            .getBitmap(
                                    getContentResolver(),
                                    albumArtUri);
                    bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                } catch (FileNotFoundException e) {
                    bitmap = ImageUtilties.decodeSampledBitmapFromResource(getResources(), R.drawable.album_art_large, 150, 150);
                    Log.e("LargePlayer", e.getLocalizedMessage());
                } catch (IOException e) {
                    Log.e("LargePlayer", e.getLocalizedMessage());
                }


            }

            // Blurring a 150 x 150 source with radius 40 keeps the work small compared with
            // blurring full-size art.
            return ImageUtilties.fastblur(bitmap, 40);
        }

        /**
         * Back on the main thread, fades playerArt from its newest bitmap layer, or from white
         * when it is empty, to the blurred result over 1000 ms.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            BitmapDrawable oldBitmapDrawable = null;
            Drawable oldDrawable = playerArt.getDrawable();
            if(oldDrawable instanceof TransitionDrawable){
                TransitionDrawable oldTransitionDrawable = (TransitionDrawable) oldDrawable;
                oldBitmapDrawable = (BitmapDrawable) oldTransitionDrawable
                        .getDrawable(1);
            } else if(oldDrawable instanceof BitmapDrawable){
                oldBitmapDrawable = (BitmapDrawable) oldDrawable;
            }
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{playerArt.getDrawable() == null ? new ColorDrawable(Color.WHITE) : oldBitmapDrawable, new BitmapDrawable(context.getResources(), bitmap)});
            td.setCrossFadeEnabled(true);
            playerArt.setImageDrawable(td);
            td.startTransition(1000);
        }
    }

    /**
     * Same loading and blur as GetBlurredAlbumArtWhileListShowing, but the result becomes the
     * visualizer background and the blurredColors image. It also checks the MediaStore bitmap for
     * null before scaling and catches any other exception.
     */
    class GetBlurredAlbumArt extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {

            Bitmap bitmap = null;

            File f = new File(GlobalVariablesClass.coverArtPath + musicSrv.songs.get(appPrefs.getLastSongPosition()).getArtist() + "_" + musicSrv.songs.get(appPrefs.getLastSongPosition()).getAlbumID() + ".jpg");
            if (f.exists()) {
                String imagePath = GlobalVariablesClass.coverArtPath + musicSrv.songs.get(appPrefs.getLastSongPosition()).getArtist() + "_" + musicSrv.songs.get(appPrefs.getLastSongPosition()).getAlbumID() + ".jpg";
                bitmap = ImageUtilties.decodeSampledBitmapFromFile(imagePath, 150, 150);
            } else {
                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(
                        sArtworkUri, musicSrv.songs.get(appPrefs.getLastSongPosition()).getAlbumID());
                try {
                    bitmap = MediaStore.Images.Media
                            .getBitmap(
                                    getContentResolver(),
                                    albumArtUri);
                    if (bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    }
                } catch (FileNotFoundException e) {
                    bitmap = ImageUtilties.decodeSampledBitmapFromResource(getResources(), R.drawable.album_art_large, 150, 150);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            return ImageUtilties.fastblur(bitmap, 40);

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            BitmapDrawable oldBitmapDrawable = null;
            Drawable oldDrawable = blurredColors.getDrawable();
            // setBackground exists from Jelly Bean on; older versions use setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                visualizerBackground.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            } else {
                visualizerBackground.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }

            if(oldDrawable instanceof TransitionDrawable){
                TransitionDrawable oldTransitionDrawable = (TransitionDrawable) oldDrawable;
                oldBitmapDrawable = (BitmapDrawable) oldTransitionDrawable
                        .getDrawable(1);
            } else if(oldDrawable instanceof BitmapDrawable){
                oldBitmapDrawable = (BitmapDrawable) oldDrawable;
            }

            // blurredColors keeps the newest blurred bitmap as layer 1, which upNextButtonClicked
            // reuses when the queue opens.
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{blurredColors.getDrawable() == null ? new ColorDrawable(Color.WHITE) : oldBitmapDrawable, new BitmapDrawable(context.getResources(), bitmap)});
            td.setCrossFadeEnabled(true);
            blurredColors.setImageDrawable(td);
            td.startTransition(1000);
        }
    }

    /**
     * Synchronous art lookup for the current song at the requested size: cached file first, then
     * MediaStore, then the default art on FileNotFoundException. Any other IOException leaves the
     * result null. It runs on the caller's thread, so calls from click handlers read the file on
     * the main thread.
     */
    public Bitmap getAlbumArt(int width, int height) {

        Bitmap bitmap = null;
        File f = new File(GlobalVariablesClass.coverArtPath + musicSrv.songs.get(appPrefs.getLastSongPosition()).getArtist() + "_" + musicSrv.songs.get(appPrefs.getLastSongPosition()).getAlbumID() + ".jpg");
        if (f.exists()) {
            String imagePath = GlobalVariablesClass.coverArtPath + musicSrv.songs.get(appPrefs.getLastSongPosition()).getArtist() + "_" + musicSrv.songs.get(appPrefs.getLastSongPosition()).getAlbumID() + ".jpg";
            bitmap = ImageUtilties.decodeSampledBitmapFromFile(imagePath, width, height);
        } else {
            Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");
            Uri albumArtUri = ContentUris.withAppendedId(
                    sArtworkUri, musicSrv.songs.get(appPrefs.getLastSongPosition()).getAlbumID());
            try {
                bitmap = MediaStore.Images.Media
                        .getBitmap(
                                getContentResolver(),
                                albumArtUri);
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            } catch (FileNotFoundException e) {
                bitmap = ImageUtilties.decodeSampledBitmapFromResource(getResources(), R.drawable.album_art_large, width, height);
            } catch (IOException e) {
            }


        }
        return bitmap;
    }

    private void startIntroAnimation() {

    }

    /**
     * Flips the favorite state of the current song. FavoritesStore.toggleSong is called in both
     * branches, and the local list is changed to match. The heart icon changes 300 ms later, after
     * the button animation has started.
     */
    public void likedButtonClicked(View v) {

        if (isTopRated) {
            isTopRated = false;
            topRatedList.remove(musicSrv.songs.get(appPrefs.getLastSongPosition()));
            favoritesStore.toggleSong(musicSrv.songs.get(appPrefs.getLastSongPosition()));
            v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.like_button_disliked));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    b_topRated.setImageResource(R.drawable.heart);
                }
            }, 300);


        } else {
            isTopRated = true;
            favoritesStore.toggleSong(musicSrv.songs.get(appPrefs.getLastSongPosition()));
            topRatedList.add(musicSrv.songs.get(appPrefs.getLastSongPosition()));
            v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.like_button_liked));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    b_topRated.setImageResource(R.drawable.heart_selected);
                }
            }, 300);

        }
    }

    /**
     * Asks for confirmation, then shrinks the queue to the current song. Above KITKAT_WATCH the
     * dialog background is a screenshot blurred with radius 25; below, it is transparent.
     */
    public void clearListButtonClicked(View v) {

        CustomDialogDelete confirmClear = new CustomDialogDelete(this, "queue", "queue");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            Bitmap bmpbg = ImageUtilties.takeScreenShot((Activity) context);
            bmpbg = ImageUtilties.blurBitmap(bmpbg, context, 25);
            Drawable dbg = new BitmapDrawable(context.getResources(), bmpbg);
            confirmClear.getWindow().setBackgroundDrawable(dbg);
        } else {
            confirmClear.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        confirmClear.show();
        confirmClear.setOnDialogResult(new CustomDialogDelete.OnDialogResult() {
            @Override
            public void dialogResult(boolean result) {
                if (result) {


                    // The current item is read before clear and becomes the only entry at position
                    // 0; the queue is marked as no longer all songs, then saved and redrawn.
                    appPrefs.setIsCurrentQueueAllSongs(false);
                    MediaFiles item = musicSrv.songs.get(appPrefs.getLastSongPosition());
                    musicSrv.songs.clear();
                    musicSrv.songs.add(item);
                    appPrefs.setLastSongPosition(0);
                    musicSrv.setSong();

                    appPrefs.saveSongsList(musicSrv.songs);
                    upNextListAdapter.notifyDataSetChanged();

                }
            }
        });

    }

    /**
     * Opens the add-playlist dialog in "new" mode with the current queue as its songs.
     */
    public void saveListButtonClicked(View v) {

        CustomDialogAddPlaylist addPlaylist = new CustomDialogAddPlaylist(context, null, musicSrv.songs, "new", -1L, (ArrayList<PlayList>[]) null);
        addPlaylist.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addPlaylist.show();
    }

    /**
     * The adapter reports a tapped row; the service plays and the screen is redrawn for that row's
     * position.
     */
    @Override
    public void recylerItemClicked(View v, int position, long id, ArrayList<MediaFiles> songList) {

        musicSrv.setSong();
        musicSrv.playSong();
        changePlayerContent(position);


    }

    /**
     * Back closes the queue panel first, with the same fade to sharp art as upNextButtonClicked,
     * then the visualizer chooser card, and only then leaves the screen. The card is hidden 300 ms
     * after its slide-out starts.
     */
    @Override
    public void onBackPressed() {

        if (upNextShowing) {
            Bitmap artNormal = getAlbumArt(screenWidth, screenWidth);
            upNextLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_top_out));
            upNextShowing = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    upNextLayout.setVisibility(View.GONE);
                }
            }, 100);
            BitmapDrawable oldBitmapDrawable = null;
            Drawable oldDrawable = playerArt.getDrawable();
            if(oldDrawable instanceof TransitionDrawable){
                TransitionDrawable oldTransitionDrawable = (TransitionDrawable) oldDrawable;
                oldBitmapDrawable = (BitmapDrawable) oldTransitionDrawable
                        .getDrawable(1);
            } else if(oldDrawable instanceof BitmapDrawable){
                oldBitmapDrawable = (BitmapDrawable) oldDrawable;
            }
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{playerArt.getDrawable() == null ? new ColorDrawable(Color.WHITE) : oldBitmapDrawable, new BitmapDrawable(context.getResources(), artNormal)});
            td.setCrossFadeEnabled(true);
            playerArt.setImageDrawable(td);
            td.startTransition(1000);
        } else if (cvVisualizerShowing) {
            cvVisualizerShowing = false;
            cardViewVisualizerChoice.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_right));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cardViewVisualizerChoice.setVisibility(View.GONE);
                }
            }, 300);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Saves a queue through AppPrefs on a background thread. It keeps the list reference it is
     * given, so edits made to musicSrv.songs before doInBackground runs are part of what gets
     * saved.
     */
    private class saveSongsList extends AsyncTask<Void, Void, Void> {

        ArrayList<MediaFiles> arrayList = new ArrayList<>();

        saveSongsList(ArrayList<MediaFiles> mediaFilesList) {
            this.arrayList = mediaFilesList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            appPrefs.saveSongsList(arrayList);
            return null;
        }
    }
}
