/*
 * Runs the music library screen: a five-page tabbed pager of library fragments above a small
 * player bar with a seek bar, play/pause, next and previous buttons, and the current title and
 * artist. The bar drives a shared gapless media player held in GlobalVariablesClass and a bound
 * MusicService that owns the song list, while AppPrefs keeps the current position, progress,
 * duration and playing flag between calls and sessions. onCreate finds the views, builds the tabs,
 * wires the buttons and registers four local broadcast receivers that keep the bar in step with
 * the service. onStart binds and starts the service, and the connection callback restores the last
 * song list and fills the bar. onDestroy saves the list in the background, stops the repeating
 * seek bar updates, unbinds and unregisters the receivers.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogMainMenu;
import com.fenberen.musicplayerstyleoss.fragments.AlbumFragment;
import com.fenberen.musicplayerstyleoss.fragments.ArtistFragment;
import com.fenberen.musicplayerstyleoss.fragments.GenreFragment;
import com.fenberen.musicplayerstyleoss.fragments.MusicFragment;
import com.fenberen.musicplayerstyleoss.fragments.PlaylistFragment;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.services.AlbumArtDownloadService;
import com.fenberen.musicplayerstyleoss.services.MusicService;
import com.fenberen.musicplayerstyleoss.tabs.SlidingTabLayout;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.utilities.ImageUtilties;
import com.sabasu.A;
import com.sabasu.Mz;

import java.util.ArrayList;

/**
 * Also serves as the RecyclerItemClickListener for the library lists, and exposes the service's
 * song list through getCurrentSongList and setCurrentSongList.
 */
public class LibraryActivity extends AppCompatActivity implements RecyclerItemClickListener {

    // Widgets
    RelativeLayout smallPlayer;
    public SlidingTabLayout libraryTabs;
    public ViewPager libraryPager;
    // SmallPlayer
    SeekBar seekBar_small_Player;
    ImageButton pause_play, next, previous;
    TextView currentime_mm, currentime_ss, songName_smallplayer, artistName_smallplayer;
    // Popup References
    PopupWindow popup;
    RelativeLayout popup_muzok, popup_equalizer, popup_repeat, popup_shuffle, popup_settings; // main menu buttons
    TextView repeatValue, shuffleValue;
    /**
     * Position in milliseconds, because the seek bar's max is set to the player duration in
     * milliseconds; it is sent to seekTo and stored as the last song progress.
     */
    int seeked_progress; // From Seekbar

    // Context Reference
    Context context;

    //AppPrefs
    AppPrefs appPrefs;

    // Current Media data
    String mediaTitle, mediaArtist, mediaAlbum;
    /**
     * Title, artist and album id are copied from the song shown by changePlayerContent.
     */
    long mediaAlbumID;

    // Service
    private MusicService musicSrv;
    private Intent playIntent;
    /**
     * Set and cleared by the connection callbacks; onDestroy checks it before saving the list,
     * since musicSrv is only assigned once the service has connected.
     */
    boolean musicBound = false;
    // Handler
    Handler mHandler = new Handler();

    // Whether the search box is shown
    boolean searchActive = false;

    ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // checkLastPlayedSong is called here rather than in onCreate because it reads and may
            // replace musicSrv.songs, which exists only after binding.
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            //get service
            musicSrv = binder.getService();
            musicBound = true;
            // check for last song data
            checkLastPlayedSong();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    /**
     * Receiver
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a ChangeContent broadcast, records the id of the song at the stored position as
            // the last played song, then redraws the bar for that position.
            MediaFiles currSong = musicSrv.songs.get(appPrefs.getLastSongPosition());
            appPrefs.setLastSongPlayedId(currSong.getSong_id());

            changePlayerContent(appPrefs.getLastSongPosition());
        }
    };

    BroadcastReceiver actionAccentColorChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The accent colour falls back to the tabBarSelectedContentColor resource when the
            // preference was never set; the current page is passed so its tab is recoloured at
            // once.
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
            libraryTabs.setSelectedIndicatorColors(SP.getInt("pref_key_accent_color", getResources().getColor(R.color.tabBarSelectedContentColor)));
            libraryTabs.changeColor(SP.getInt("pref_key_accent_color", getResources().getColor(R.color.tabBarSelectedContentColor)), libraryPager.getCurrentItem());
        }
    };

    BroadcastReceiver actionPlayPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // State 0, or a missing extra, shows the play icon; any other value shows the pause
            // icon. This activity's own play/pause button also sends this broadcast, so it
            // receives its own changes.
            int state = intent.getIntExtra("state", 0);
            if (state == 0) {
                pause_play.setImageResource(R.drawable.play_button_small);
            } else {
                pause_play.setImageResource(R.drawable.pause_button_small);
            }
        }
    };


    BroadcastReceiver actionSeekBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // set SeekBar
            setSeekBar();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mz.init(this);
        A.f(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_library);

        // Must run before setPagerAndTabs and the listeners below, because it assigns context and
        // appPrefs, which they read.
        intialize();

        // Initialize ViewPage and tabs
        setPagerAndTabs();

        // Check if album art images for songs are Available / start service to download album art
        startService(new Intent(this, AlbumArtDownloadService.class));


        seekBar_small_Player.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are handled, so the updater's own setProgress calls each
                // second do not start further runnables here.
                if (fromUser) {
                    seeked_progress = progress;
                    Runnable mRunnable = new Runnable() {

                        public void run() {

                            // The runnable shows the dragged time at once and then reposts itself
                            // every 1000 ms on mHandler until the handler's callbacks are cleared,
                            // which changePlayerContent and onDestroy do.
                            if (GlobalVariablesClass.gaplessMediaPlayer.getIsMediaPlayerValid()) {
                                //Total time mediaplayer to seconds
                                int mCurrentPosition = seekBar.getProgress() / 1000;

                                // Progress is in milliseconds: 125000 gives 125 s, so min is 2 and
                                // sec is 5, shown as "02" and "05".
                                int min = (mCurrentPosition / 60);
                                int sec = (mCurrentPosition % 60);

                                if (min < 10) {
                                    currentime_mm.setText("0" + min);
                                } else {
                                    currentime_mm.setText("" + min);
                                }// Setting Progress Seconds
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

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The player seeks only when the finger is lifted, not on every move, and the same
                // position is saved so a later play resumes from it.
                GlobalVariablesClass.gaplessMediaPlayer.seekTo(seeked_progress);
                appPrefs.setLastSongProgress(seeked_progress);
            }
        });

        pause_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Three cases: while playing it pauses and saves the position; when the player is
                // not prepared but the list has songs it asks the service to play; when the player
                // is prepared it resumes from the saved progress. If neither play case holds, for
                // example an empty list, nothing happens.
                if (appPrefs.getIsPlaying()) {
                    appPrefs.setIsPlaying(false);
                    // change the status
                    GlobalVariablesClass.gaplessMediaPlayer.pause();
                    // remember the position and change pause button to play button
                    seeked_progress = GlobalVariablesClass.gaplessMediaPlayer.getCurrentPosition();
                    // The saved progress is read back by the resume branch below, which seeks to
                    // it before starting.
                    appPrefs.setLastSongProgress(seeked_progress);
                    pause_play.setImageResource(R.drawable.play_button_small);
                    GlobalVariablesClass.isAlreadyPaused = true;

                    Intent i = new Intent("com.music.musicplayer.PlayPauseMedia");
                    // Pass data status variable
                    i.putExtra("state", 0);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);

                } else {
                    // play button is clicked
                    if (!GlobalVariablesClass.isMediaPlayerPrepared && (musicSrv.songs != null && musicSrv.songs.size() != 0)) {
                        // This branch sends no PlayPauseMedia broadcast itself; only the icon is
                        // changed here.
                        appPrefs.setIsPlaying(true);

                        musicSrv.playSong();
                        // change icon to pause

                        pause_play.setImageResource(R.drawable.pause_button_small);

                        GlobalVariablesClass.isAlreadyPaused = false;
                    } else if (GlobalVariablesClass.isMediaPlayerPrepared) {
                        // User last seeked postion and play that song from that position

                        GlobalVariablesClass.gaplessMediaPlayer.seekTo(appPrefs.getLastSongProgress());
                        GlobalVariablesClass.gaplessMediaPlayer.start();
                        appPrefs.setIsPlaying(true);

                        pause_play.setImageResource(R.drawable.pause_button_small);
                        GlobalVariablesClass.isAlreadyPaused = false;

                        Intent i = new Intent("com.music.musicplayer.PlayPauseMedia");
                        // Pass data status variable
                        i.putExtra("state", 1);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(i);

                    }
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Progress is reset to 0 so the next song starts from its beginning, then the
                // position wraps: with 5 songs, position 4 plus 1 reaches 5, which is not below
                // the size, so it becomes 0.
                if (musicSrv.songs != null && musicSrv.songs.size() != 0) {
                    appPrefs.setLastSongProgress(0);
                    if ((appPrefs.getLastSongPosition() + 1) >= musicSrv.songs.size()) {
                        appPrefs.setLastSongPosition(0);
                    } else {
                        appPrefs.setLastSongPosition(appPrefs.getLastSongPosition() + 1);
                    }
                    appPrefs.setIsPlaying(true);
                    musicSrv.setSong();
                    musicSrv.playSong();
                }
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (musicSrv.songs != null && musicSrv.songs.size() != 0) {
                    // Wraps the other way: from position 0 the previous song is the last one, size
                    // minus 1, for example 4 in a list of 5.
                    appPrefs.setLastSongProgress(0);
                    if (appPrefs.getLastSongPosition() - 1 < 0) {
                        appPrefs.setLastSongPosition((musicSrv.songs.size() - 1));
                    } else {
                        appPrefs.setLastSongPosition(appPrefs.getLastSongPosition() - 1);
                    }

                    // The playing flag is set before setSong and playSong, matching the next
                    // button.
                    appPrefs.setIsPlaying(true);
                    musicSrv.setSong();
                    musicSrv.playSong();
                }
            }
        });

        //Register receivers
        LocalBroadcastManager.getInstance(this).registerReceiver(
                actionReceiver, new IntentFilter("com.music.musicplayer.ChangeContent"));
        // The four receivers registered here stay registered until onDestroy, so broadcasts that
        // arrive while the activity is stopped still update its views.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                actionPlayPauseReceiver, new IntentFilter("com.music.musicplayer.PlayPauseMedia"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                actionSeekBarReceiver, new IntentFilter("com.music.musicplayer.PutSeekBar"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                actionAccentColorChanged, new IntentFilter("com.music.musicplayer.AccentColorChanged"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Update SeekBar max if the player is ready
        if (GlobalVariablesClass.gaplessMediaPlayer != null && GlobalVariablesClass.gaplessMediaPlayer.getIsMediaPlayerValid() && GlobalVariablesClass.isMediaPlayerPrepared) {
            // The max is refreshed only when the player is valid and prepared, since the duration
            // is read from it; the icon below is always taken from the stored playing flag.
            seekBar_small_Player.setMax(GlobalVariablesClass.gaplessMediaPlayer.getDuration());
        }

        if (appPrefs.getIsPlaying()) {
            pause_play.setImageResource(R.drawable.pause_button_small);
        } else {
            pause_play.setImageResource(R.drawable.play_button_small);
        }
    }

    private void setSeekBar() {
        if (GlobalVariablesClass.gaplessMediaPlayer != null && GlobalVariablesClass.gaplessMediaPlayer.getIsMediaPlayerValid() && GlobalVariablesClass.isMediaPlayerPrepared) {
            // Sets the seek bar range to the duration in milliseconds and keeps that duration in
            // AppPrefs; it runs when a PutSeekBar broadcast arrives.
            seekBar_small_Player.setMax(GlobalVariablesClass.gaplessMediaPlayer.getDuration());
            // Shared Preferences
            appPrefs.setLastSongDuration(GlobalVariablesClass.gaplessMediaPlayer.getDuration());

        } else {
            Log.e("LibraryActivity", "Music Player is null");

        }
    }


    private void setPagerAndTabs() {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        // Get the user CHOICE
        String choice = SP.getString("pref_key_default_page", "0");
        // The adapter is set before the current page is chosen. The stored page is a numeric
        // string from "0" to "4", for example "3" opens the Album tab; the default "0" opens
        // Music.
        libraryPager.setAdapter(new LibraryViewPagerAdapter(getSupportFragmentManager()));
        // Parse the value
        libraryPager.setCurrentItem(Integer.parseInt(choice), true);
        libraryTabs.setSelectedIndicatorColors(SP.getInt("pref_key_accent_color", getResources().getColor(R.color.tabBarSelectedContentColor)));
        libraryTabs.setBackgroundColor(getResources().getColor(R.color.tabBarBackgroundColor));
        libraryTabs.setCustomTabView(R.layout.item_tab_icon, R.id.tv_tabView, R.id.iv_tab_icon);
        // The icon order matches the adapter's page order: music, playlist, artist, album, genre.
        libraryTabs.setImageId(new int[]{R.drawable.tab_icon_music, R.drawable.tab_icon_playlist, R.drawable.tab_icon_artist, R.drawable.tab_icon_album, R.drawable.tab_icon_genre});
        libraryTabs.setDistributeEvenly(true);
        // Called last so the tab strip is built with the colours, custom tab view and icons set
        // above.
        libraryTabs.setViewPager(libraryPager);
    }

    private void checkLastPlayedSong() {
        // A stored id of -1 means no last song; a position below 0 likewise leaves the bar
        // untouched, and in those cases the media loaded flag keeps its earlier value.
        long lastSongRowID = appPrefs.getLastPlayedSongId();
        int lastSongPosition = appPrefs.getLastSongPosition();
        // if list is empty first load it
        if (musicSrv.songs != null && musicSrv.songs.size() == 0) {
            // An empty service list is refilled from the list saved in AppPrefs, and a null one
            // becomes a new empty list, so the size checks below always have a list to read.
            musicSrv.songs = appPrefs.loadSongsList();
        }
        if (musicSrv.songs == null) {
            musicSrv.songs = new ArrayList<MediaFiles>();
        }
        if (lastSongRowID != -1) {
            if (lastSongPosition > -1) {
                // The bar is filled only when the stored position falls inside the list, for
                // example position 2 with 3 songs; otherwise the media loaded flag is cleared,
                // which makes artClicked do nothing.
                if (musicSrv.songs.size() > 0 && (lastSongPosition < musicSrv.songs.size())) {
                    appPrefs.setIsMediaLoaded(true);
                    changePlayerContent(lastSongPosition);
                } else {
                    appPrefs.setIsMediaLoaded(false);
                }
            }
        }
    }

    private void intialize() {
        // The search field is stored in a global so code outside this activity can read the query;
        // searchButtonClicked shows, hides and clears it.
        GlobalVariablesClass.searchQueryET = (EditText) findViewById(R.id.et_search_query);
        pause_play = (ImageButton) findViewById(R.id.b_pauseplay);
        next = (ImageButton) findViewById(R.id.b_next);
        previous = (ImageButton) findViewById(R.id.b_previous);
        currentime_mm = (TextView) findViewById(R.id.tv_current_time_mm);
        currentime_ss = (TextView) findViewById(R.id.tv_current_time_ss);
        songName_smallplayer = (TextView) findViewById(R.id.tv_song_title_player_small);
        artistName_smallplayer = (TextView) findViewById(R.id.tv_song_artist_player_small);

        seekBar_small_Player = (SeekBar) findViewById(R.id.seekBar);
        libraryTabs = (SlidingTabLayout) findViewById(R.id.tab_bar);
        libraryPager = (ViewPager) findViewById(R.id.viewPagerLibrary);

        // context is kept so the anonymous listeners can pass it to LocalBroadcastManager and the
        // main menu dialog.
        context = this;
        appPrefs = new AppPrefs(context);
    }


    private void initializePopup() {
        // initialize a pop up view
        popup = new PopupWindow(this);
        // inflate popup layout
        View layout = getLayoutInflater().inflate(R.layout.popup_overflow, null);
        popup.setContentView(layout);
        // inflate textViews
        repeatValue = (TextView) layout.findViewById(R.id.popup_repeat_value);
        shuffleValue = (TextView) layout.findViewById(R.id.popup_shuffle_value);
        // set height and weight
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

        // Outside touches and focus are enabled together, so taps outside the popup are delivered
        // to it, and the popup takes focus.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        //set a background drawable
        popup.setBackgroundDrawable(new BitmapDrawable());

        // inflate buttons
        popup_muzok = (RelativeLayout) layout.findViewById(R.id.popup_muzok_item);
        popup_equalizer = (RelativeLayout) layout.findViewById(R.id.popup_equallizer_item);
        popup_repeat = (RelativeLayout) layout.findViewById(R.id.popup_repeat_item);
        popup_shuffle = (RelativeLayout) layout.findViewById(R.id.popup_shuffle_item);
        popup_settings = (RelativeLayout) layout.findViewById(R.id.popup_settings_item);
    }

    /**
     * Service Functions
     */

    @Override
    protected void onStart() {
        super.onStart();
        // playIntent is null only the first time onStart runs on this instance, so the service is
        // bound and started once. Starting it as well as binding it keeps it running after the
        // activity unbinds.
        if (playIntent == null) {

            playIntent = new Intent(getApplicationContext(), MusicService.class);
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(playIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is saved on a background thread; musicBound is checked first because musicSrv
        // stays null if the service never connected.
        if (musicBound && musicSrv.songs != null) {
            // This is List Stuff Save Songs List into shared prefs
            new saveSongsList(musicSrv.songs).execute();
        }
        // Clears every pending runnable on mHandler, which stops the once-a-second seek bar
        // updaters.
        mHandler.removeCallbacksAndMessages(null);
        unbindService(musicConnection);
        // Flush receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionPlayPauseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionSeekBarReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionAccentColorChanged);
    }


    /**
     * BUTTON CLICK EVENTS
     */
    public void artClicked(View view) {
        // Move to LargePlayer

        if (appPrefs.getIsMediaLoaded() && appPrefs.getLastSongPosition() < musicSrv.songs.size()) {
            // Opens LargePlayer only when a song is loaded and the stored position is inside the
            // service's list.
            Intent intent = new Intent(this, LargePlayer.class);
            startActivity(intent);
        }
    }

    public void changePlayerContent(int songPosition) {


        // The guard checks the stored position while the item below is read at songPosition; both
        // callers in this activity pass the stored position, so the two agree.
        if (appPrefs.getLastSongPosition() < musicSrv.songs.size()) {
            // change views
            TextView colonText2 = (TextView) findViewById(R.id.colon_text2);
            // Shows the colon between the minute and second fields and hides the heading text that
            // stands in the bar before any song is loaded.
            colonText2.setVisibility(View.VISIBLE);
            TextView tv_small_player_muzok_head = (TextView) findViewById(R.id.tv_small_player_muzok_head);
            tv_small_player_muzok_head.setVisibility(View.GONE);

            if (musicSrv.songs == null) {
                Log.e("LibAct", "List is null");
            }

            MediaFiles songItem = musicSrv.songs.get(songPosition);
            // Items marked as albums leave the bar as it was; only song items update the text,
            // icon and updater.
            if (!songItem.isAlbum()) {

                // get song Title
                mediaTitle = songItem.getTitle();
                mediaArtist = songItem.getArtist();
                mediaAlbumID = songItem.getAlbumID();

                // reset it
                currentime_mm.setText("00");
                currentime_ss.setText("00");

                // Try to set the parameter
                songName_smallplayer.setText(mediaTitle);
                artistName_smallplayer.setText(mediaArtist);

                // change pause_play button image
                if (appPrefs.getIsPlaying()) {
                    pause_play.setImageResource(R.drawable.pause_button_small);
                } else {
                    pause_play.setImageResource(R.drawable.play_button_small);
                }

                // Update Seekbar each Second
                seekBar_small_Player.setProgress(0);
                Runnable mRunnable = new Runnable() {
                    // Each call first clears mHandler, so one self-reposting updater runs on it
                    // at a time.
                    public void run() {

                        // If the player exists and its valid...
                        if (GlobalVariablesClass.gaplessMediaPlayer.getIsMediaPlayerValid()) {
                            try {
                                if (GlobalVariablesClass.isMediaPlayerPrepared) {
                                    // Display Progress Time
                                    //Total time mediaplayer to seconds
                                    int mCurrentPosition = GlobalVariablesClass.gaplessMediaPlayer.getCurrentPosition() / 1000;

                                    // The position is rounded down to whole seconds before display
                                    // and for the seek bar: 61500 ms gives 61 s, progress 61000,
                                    // shown as "01" and "01".
                                    int min = (mCurrentPosition / 60);
                                    int sec = (mCurrentPosition % 60);

                                    seekBar_small_Player.setProgress(mCurrentPosition * 1000);

                                    if (min < 10) {
                                        currentime_mm.setText("0" + min);
                                    } else {
                                        currentime_mm.setText("" + min);
                                    }// Setting Progress Seconds
                                    if (sec < 10) {
                                        currentime_ss.setText("0" + sec);
                                    } else {
                                        currentime_ss.setText("" + sec);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mHandler.postDelayed(this, 1000);
                    }
                };
                // Clearing the handler also removes updaters started by dragging the seek bar in
                // onProgressChanged, not only earlier ones from this method.
                mHandler.removeCallbacksAndMessages(null);
                mRunnable.run();
            }
        }
    }

    /**
     * RECYLEER CLICK EVENTS
     */
    @Override
    public void recylerItemClicked(View v, int position, long id, ArrayList<MediaFiles> songList) {
        // None of the parameters is used; the song played is the one musicSrv.setSong picks, and
        // the log shows the stored last position.
        Log.e("LIBACT", "recylerItemClicked() position : " + appPrefs.getLastSongPosition());
        musicSrv.setSong();
        musicSrv.playSong();

    }

    /**
     * corner overflow button clicked
     *
     * @param view the clicked view
     */
    public void overflowButtonClicked(View view) {

        // The dialog gets the current song, or null when the list is null, empty, or the stored
        // position is past its end; repeat and shuffle flags come from AppPrefs.
        CustomDialogMainMenu mainMenu = new CustomDialogMainMenu(context,
                (musicSrv.songs != null && musicSrv.songs.size() > 0 && appPrefs.getLastSongPosition() < musicSrv.songs.size()) ? musicSrv.songs.get(appPrefs.getLastSongPosition()) : null,
                appPrefs.getIsRepeat(),
                appPrefs.getIsShuffle());

        // Blur The Background for Api > 20
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            // On API levels above 20 the dialog background is a blurred screenshot: it is shrunk
            // to 240 by 360 so the blur with radius 15 is cheap, then scaled back up to the screen
            // size held in GlobalVariablesClass. If a step throws, bmpbg keeps the previous step's
            // result, or null if the screenshot itself failed, and null falls back to a
            // transparent background.
            Bitmap bmpbg = null;
            try {
                // Take screen shot
                bmpbg = ImageUtilties.takeScreenShot(this);
                // downscale the image before blurring it
                bmpbg = Bitmap.createScaledBitmap(bmpbg, 240, 360, true);
                // blur it
                bmpbg = ImageUtilties.blurBitmap(bmpbg, this, 15.0F);
                // Scale up to screen size
                bmpbg = Bitmap.createScaledBitmap(bmpbg, GlobalVariablesClass.screenWidth,
                        GlobalVariablesClass.screenHeight, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bmpbg != null) {
                Drawable dbg = new BitmapDrawable(getResources(), bmpbg);
                mainMenu.getWindow().setBackgroundDrawable(dbg);
            } else {
                // set transparent
                mainMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } else {
            mainMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        mainMenu.show();
    }

    public void searchButtonClicked(View view) {

        // The search box and the media controls share one spot in the bar, so each toggle makes
        // one of them visible and the other invisible.
        RelativeLayout mediaControls = (RelativeLayout) findViewById(R.id.rl_lib_mediaControls);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_search_box);

        // Closing search restores the controls, resets the icon, empties the query and hides the
        // keyboard; opening it does the reverse and focuses the field so the keyboard can appear.
        if (searchActive) {

            searchActive = false;
            mediaControls.setVisibility(View.VISIBLE);
            GlobalVariablesClass.searchQueryET.setVisibility(View.INVISIBLE);
            ((ImageView) view).setImageResource(R.drawable.search_icon);
            // clear the content
            GlobalVariablesClass.searchQueryET.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(GlobalVariablesClass.searchQueryET.getWindowToken(), 0);

        } else {

            searchActive = true;
            mediaControls.setVisibility(View.INVISIBLE);
            GlobalVariablesClass.searchQueryET.setVisibility(View.VISIBLE);
            ((ImageView) view).setImageResource(R.drawable.search_cancel_icon);
            //Set Focus on editText
            GlobalVariablesClass.searchQueryET.requestFocus();
            // Allow to open keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(GlobalVariablesClass.searchQueryET, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public ArrayList<MediaFiles> getCurrentSongList() {
        // Returns the service's own list object, so changes made by the caller affect the list the
        // service plays from.
        return musicSrv.songs;
    }

    /**
     * Set An Array List of Song
     *
     * @param songsList ArrayList of songs
     */
    public void setCurrentSongList(ArrayList<MediaFiles> songsList) {
        // Get songs List
        musicSrv.songs = new ArrayList<>(songsList);
    }

    /**
     * Adapter for the library view pager
     */

    class LibraryViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Tab titles indexed by page position; there are five, matching getCount and the icon
         * array set in setPagerAndTabs.
         */
        String[] title = {"Music", "Playlist", "Artist", "Album", "Genre"};

        public LibraryViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            if (i == 0)
                fragment = new MusicFragment();
            if (i == 1)
                fragment = new PlaylistFragment();
            if (i == 2)
                fragment = new ArtistFragment();
            if (i == 3)
                fragment = new AlbumFragment();
            if (i == 4)
                fragment = new GenreFragment();


            return fragment;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }
    }


    /**
     * AsyncTasks
     */

    private class saveSongsList extends AsyncTask<Void, Void, Void> {

        /**
         * The empty list made by the initializer is replaced by the constructor argument, so the
         * task writes the list it was given, not a copy.
         */
        ArrayList<MediaFiles> arrayList = new ArrayList<MediaFiles>();

        saveSongsList(ArrayList<MediaFiles> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Writes the list through AppPrefs on a worker thread; if appPrefs is null nothing is
            // written. onServiceConnected reads it back through loadSongsList when the service's
            // list is empty.
            if (appPrefs != null) {
                appPrefs.saveSongsList(arrayList);
            }
            return null;
        }
    }

    private class saveOrignalList extends AsyncTask<Void, Void, Void> {

        /**
         * Stores the given list with appPrefs.saveOrignalList on a worker thread; as with
         * saveSongsList, the constructor argument replaces the initial empty list.
         */
        ArrayList<MediaFiles> arrayList = new ArrayList<MediaFiles>();

        saveOrignalList(ArrayList<MediaFiles> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Save Original List
            appPrefs.saveOrignalList(arrayList);
            return null;
        }
    }
}
