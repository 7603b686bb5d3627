/*
 * Keeps a play queue with a current position and plays it through the shared GaplessMediaPlayer
 * held in GlobalVariablesClass, mirroring the state in an ongoing notification, the home-screen
 * widget and local broadcasts. playSong resets the player and prepares the MediaStore track at
 * songPosn asynchronously. onPrepared then starts it, rebuilds the audio effects, sends the change
 * broadcasts and, with cross-fade on, starts a watcher thread that posts the next hand-off to the
 * main-thread handler; with cross-fade off onCompletion advances instead. The position lives both
 * in songPosn and in the saved last position in AppPrefs, and setSong copies the saved one into
 * songPosn. Receivers and listeners registered in onCreate are removed in onDestroy.
 */
package com.fenberen.musicplayerstyleoss.services;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.SQLProviders.RecentStore;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.listeners.HeadsetBroadcastReceiver;
import com.fenberen.musicplayerstyleoss.listeners.LockScreenReciever;
import com.fenberen.musicplayerstyleoss.listeners.MediaButtonReceiver;
import com.fenberen.musicplayerstyleoss.modelClasses.EqualizerPreset;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.utilities.GaplessMediaPlayer;
import com.fenberen.musicplayerstyleoss.widgets.HomeScreenWidget;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MusicService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		AudioManager.OnAudioFocusChangeListener {

	/**
	 * Persisted playback state: queue, last position, progress, play, repeat and shuffle flags,
	 * effect settings. Several paths read the position from here rather than from songPosn, so
	 * both must be kept in step.
	 */
	AppPrefs appPrefs;
	/**
	 * Default shared preferences, assigned at the end of onCreate; playSong and onPrepared read
	 * the cross-fade switch from it, so they can only run after onCreate.
	 */
	SharedPreferences SP;
	/**
	 * Kept so onDestroy can pass the same listener with LISTEN_NONE to stop call-state callbacks.
	 */
	private PhoneStateListener phoneStateListener;
	private HeadsetBroadcastReceiver headsetReceiver;
	private BroadcastReceiver lockScreenReciever;

	/**
	 * Null when the telephony service is unavailable; callStateRegister and onDestroy both check
	 * it.
	 */
	private TelephonyManager mgr;
	/**
	 * True while the service has called startForeground and the pause path has not yet called
	 * stopForeground, so a second play broadcast does not call startForeground again.
	 */
	private boolean running = false;

	/**
	 * Mirrors playback for bound clients; set by playMusic, pauseMusic and
	 * actionPlayPauseReceiver.
	 */
	public boolean isPlaying = false;
	public boolean isShuffle = false;
	public boolean isRepeat = false;
	private final HomeScreenWidget homeScreenWidget = HomeScreenWidget
			.getInstance();
	/**
	 * The binder returned to every client from onBind.
	 */
	private final IBinder musicBind = new MusicBinder();
	// song list
	public ArrayList<MediaFiles> songs = new ArrayList<MediaFiles>();
	public ArrayList<MediaFiles> topRatedList = new ArrayList<MediaFiles>();
	/**
	 * Index into songs of the current track. It is written by onCompletion, the cross-fade
	 * hand-off, playSong's album skip, setSong and the shuffle receiver.
	 */
	public int songPosn;
	/**
	 * Whether the current track started with cross-fade on, so that its watcher thread, not
	 * onCompletion, moves the queue on.
	 */
	private boolean isCrossFadeWatched;

	/**
	 * Set in onPrepared from the saved position, read through getSongTitle.
	 */
	private String songTitle;
	private String songArtist;

	/**
	 * One id shared by notify, startForeground, cancel and the Picasso notification targets, so
	 * all of them act on the same notification.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Null until the first onPrepared builds it; after that it is reused and only its views and
	 * flags change.
	 */
	private Notification notification = null;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * Built once in initRemoteViewsofNotification and changed in place by the receivers; each
	 * change shows only after mNotificationManager.notify re-posts the notification.
	 */
	private RemoteViews collaspedNotificationView;
	private RemoteViews expandedNotificationView;

	/**
	 * Created while the service is constructed on the main thread, so posted work runs there. It
	 * carries both the 5-second recent-store entry and the cross-fade hand-off, which lets
	 * onPrepared clear both with one call.
	 */
	Handler handler = new Handler();

	/**
	 * Resumes only after onPrepared has set isMediaPlayerPrepared; before that the call does
	 * nothing and isPlaying is left as it was.
	 */
	private void playMusic() {
		if (GlobalVariablesClass.isMediaPlayerPrepared) {
			appPrefs.setIsPlaying(true);

			// Seeks to the progress pauseMusic stored, so playback resumes where it stopped.
			GlobalVariablesClass.gaplessMediaPlayer.seekTo(appPrefs.getLastSongProgress());
			GlobalVariablesClass.gaplessMediaPlayer.start();
			isPlaying = true;
		}

	}

	/**
	 * Stores the position after pausing so that playMusic and the notification play button resume
	 * from it; does nothing while a track is still preparing.
	 */
	private void pauseMusic() {
		if (GlobalVariablesClass.isMediaPlayerPrepared) {
			appPrefs.setIsPlaying(false);
			GlobalVariablesClass.gaplessMediaPlayer.pause();
			appPrefs.setLastSongProgress(GlobalVariablesClass.gaplessMediaPlayer
					.getCurrentPosition());
			isPlaying = false;
		}
	}

	/**
	 * Lets a client in the same process that binds to the service get the service object and call
	 * its public methods directly.
	 */
	public class MusicBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	/**
	 * Builds the call-state listener, keeps it in the field for onDestroy and returns it for
	 * callStateRegister. Ringing and off-hook pause and broadcast state 0; idle resumes only if
	 * the user had not paused and the resume preference, true by default, is on.
	 */
	private PhoneStateListener createPhoneStateListener() {
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// phone is ringing
					pauseMusic();

					// State 0 makes actionPlayPauseReceiver show the play icon, update the widget
					// and leave the foreground.
					Intent i = new Intent("com.music.musicplayer.PlayPauseMedia");
					i.putExtra("state", 0);
					LocalBroadcastManager.getInstance(MusicService.this)
							.sendBroadcast(i);
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					// isAlreadyPaused is set by the notification pause button and onDestroy, so a
					// pause the user chose is not undone when the call ends.
					if (!GlobalVariablesClass.isAlreadyPaused) {
						boolean resumePlaybackOnPhoneIdle = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext())
								.getBoolean(
										"pref_key_resume_playback",
										true);

						if (resumePlaybackOnPhoneIdle == true) {
							// phone idle. start playing
							playMusic();

							Intent i = new Intent("com.music.musicplayer.PlayPauseMedia");
							i.putExtra("state", 1);
							LocalBroadcastManager.getInstance(MusicService.this)
									.sendBroadcast(i);
						}
					}
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

					pauseMusic();

					Intent i = new Intent("com.music.musicplayer.PlayPauseMedia");
					i.putExtra("state", 0);
					LocalBroadcastManager.getInstance(MusicService.this)
							.sendBroadcast(i);
				}

				super.onCallStateChanged(state, incomingNumber);
			}
		};
		return phoneStateListener;
	}

	private void notifyChange(String what) {
		// Passes the action string to the widget so it can refresh the matching part.
		homeScreenWidget.notifyChange(this, what);
	}

	@Override
	public void onCreate() {
		// create the service
		super.onCreate();

		// Created first because every later step, the queue load included, reads it.
		appPrefs = new AppPrefs(getApplicationContext());
		songPosn = appPrefs.getLastSongPosition();

		// A null result is replaced by an empty list so later size() calls work.
		songs = appPrefs.loadSongsList();
		if (songs == null) {
			songs = new ArrayList<MediaFiles>();
		}

		topRatedList = appPrefs.loadTopRatedList();
		if (topRatedList == null) {
			topRatedList = new ArrayList<MediaFiles>();
		}

		isRepeat = appPrefs.getIsRepeat();
		isShuffle = appPrefs.getIsShuffle();

		// Registers the local receivers that playback broadcasts reach, before the player exists.
		initRemoteViewsofNotification();

		// The player and its listeners are set up before the call, headset and media-button
		// listeners that may pause or play it.
		initMusicPlayer();
		callStateRegister();
		headsetRegister();
		mediaButtonReceiver();
		// HomeScreenWidget.onUpdate asks the running service to fill the widgets just placed.
		registerReceiver(actionWidgetUpdateReceiver, new IntentFilter(GlobalVariablesClass.ACTION_WIDGET_UPDATE));

		// Nothing earlier in onCreate reads SP; everything after it may.
		SP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}

	/**
	 * Disables the keyguard with lock tag "IN" and registers LockScreenReciever for screen on and
	 * off. onDestroy unregisters it only when the field is set.
	 */
	private void lockScreenReciever() {
		final KeyguardManager keyguardManager = (KeyguardManager) this
				.getSystemService(Context.KEYGUARD_SERVICE);

		KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("IN");
		keyguardLock.disableKeyguard();

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		lockScreenReciever = new LockScreenReciever();
		this.registerReceiver(lockScreenReciever, filter);
	}

	/**
	 * Copies the equalizer's built-in preset names into prefs once, guarded by a saved flag; it
	 * needs mEqualizer to be non-null. The first entries of the saved list then share index
	 * numbers with the built-in presets, which onPrepared relies on when it restores a saved
	 * preset number.
	 */
	private void initPresetList() {
		if (!appPrefs.getIsPresetListSaved()) {
			ArrayList<EqualizerPreset> presetsList = new ArrayList<EqualizerPreset>();
			for (int i = 0; i < GlobalVariablesClass.mEqualizer
					.getNumberOfPresets(); i++) {
				EqualizerPreset preset = new EqualizerPreset(
						GlobalVariablesClass.mEqualizer.getPresetName((short) i));

				presetsList.add(preset);
			}
			appPrefs.savePresetList(presetsList);
			appPrefs.setIsPresetListSaved(true);
		}
	}

	/**
	 * Creates the notification manager, builder and both views, then registers the local receivers
	 * for play/pause, repeat, shuffle, all-songs shuffle and next/previous. onDestroy unregisters
	 * each of them.
	 */
	private void initRemoteViewsofNotification() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);

		collaspedNotificationView = new RemoteViews(getPackageName(),
				R.layout.notification_layout_collasped);

		expandedNotificationView = new RemoteViews(getPackageName(),
				R.layout.notification_layout_expanded);

		LocalBroadcastManager.getInstance(this).registerReceiver(
				actionPlayPauseReceiver,
				new IntentFilter("com.music.musicplayer.PlayPauseMedia"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				actionRepeatReceiver,
				new IntentFilter("com.music.musicplayer.RepeatMedia"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				actionShuffleReceiver,
				new IntentFilter("com.music.musicplayer.ShuffleMedia"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				actionShuffleReceiverAllSongs,
				new IntentFilter("com.music.musicplayer.ShuffleMedia.AllSongs"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				actionNextPreviousReceiver,
				new IntentFilter("com.music.musicplayer.NextPreviousMedia"));

		Log.e("MusicService", "Receivers()");
	}

	/**
	 * Registers the local receiver that replays the saved position when the MediaButtonRec
	 * broadcast arrives.
	 */
	private void mediaButtonReceiver() {
		Log.e("MusicService", "MediaButtonReceiver()");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				actionMediaButtonReceiver,
				new IntentFilter("com.music.musicplayer.MediaButtonRec"));
	}

	/**
	 * The headset receiver is registered on this context and unregistered in onDestroy. The
	 * MediaButtonReceiver component is then registered with AudioManager to receive hardware
	 * media-button events.
	 */
	private void headsetRegister() {
		// Headset plug and unplug receiver
		headsetReceiver = new HeadsetBroadcastReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, filter);
		Log.e("MusicService", "headsetRegister()");

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.registerMediaButtonEventReceiver(new ComponentName(
				getPackageName(), MediaButtonReceiver.class.getName()));

		Log.e("MusicService", "MediaButtonReceiver()");
	}

	/**
	 * Subscribes to call-state changes only when the telephony service exists.
	 */
	private void callStateRegister() {

		mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

		if (mgr != null) {
			Log.e("MusicService", "phoneStateListener()");
			mgr.listen(createPhoneStateListener(),
					PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return musicBind;
	}

	/**
	 * Returning false means onRebind is not called when clients bind again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	/**
	 * Used only for the current player's track when it started with cross-fade off; with it on,
	 * the watcher thread from onPrepared advances before the track ends. A faded-out player that
	 * plays on muted moves nothing when it ends.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// With 5 songs and songPosn 4, and repeat off, the position goes to 5, equals the size and
		// wraps to 0. With repeat on it stays 4 and the same track plays again.
		if (!isCrossFadeWatched && mp == GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer()) {
			// check if playback has reached the end of a track
			int listSize = songs.size();

			if (!appPrefs.getIsRepeat()) {
				songPosn++;
				if (songPosn == listSize) {
					songPosn = 0;
				}
			}

			// With an empty queue the position becomes 1, fails this check and nothing plays.
			if (songPosn < songs.size()) {
				appPrefs.setLastSongPosition(songPosn);
				playSong();
			}

		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Replaces the global player and registers this service as its prepared, completion and error
	 * listener; every later playback call goes through this object.
	 */
	public void initMusicPlayer() {
		GlobalVariablesClass.gaplessMediaPlayer = new GaplessMediaPlayer(getApplicationContext());

		GlobalVariablesClass.gaplessMediaPlayer
				.setOnPreparedListener(this);
		GlobalVariablesClass.gaplessMediaPlayer
				.setOnCompletionListener(this);
		GlobalVariablesClass.gaplessMediaPlayer
				.setOnErrorListener(this);
	}

	/**
	 * Resets the player and starts asynchronous preparation of the track at songPosn; playback
	 * itself starts in onPrepared. An album entry is skipped by moving one place forward and
	 * calling itself again.
	 */
	public void playSong() {
		if (songs == null)
			return;
		
		appPrefs.setIsMediaLoaded(true);
		// Cleared until onPrepared runs, so playMusic, pauseMusic and the notification previous,
		// next and play/pause actions are ignored while the track prepares.
		GlobalVariablesClass.isMediaPlayerPrepared = false;

		// With cross-fade on, the player's next index is saved to prefs and setNextPlayerIndex is
		// called before the reset. The reset, data source and prepare below then go to whichever
		// player that call leaves current.
		if (SP.getBoolean("pref_key_cross_fade", true)) {

			appPrefs.setNextPlayerIndex(GlobalVariablesClass.gaplessMediaPlayer.getNextPlayerIndex());
			GlobalVariablesClass.gaplessMediaPlayer.setNextPlayerIndex();
		}

		try {
			// Marking the current index invalid before the reset ends the loop of any watcher
			// thread polling that index, so an old watcher cannot post a second hand-off.
			GlobalVariablesClass.gaplessMediaPlayer.setIsMediaPlayerValid(false);
			Log.e("MusicService(DSNS)", "Player Index: [" + GlobalVariablesClass.gaplessMediaPlayer.getCurrentPlayerIndex() + "] -- Is Media Player Valid?:" + GlobalVariablesClass.gaplessMediaPlayer.getIsMediaPlayerValid(GlobalVariablesClass.gaplessMediaPlayer.getCurrentPlayerIndex()));
			GlobalVariablesClass.gaplessMediaPlayer.reset();

		} catch (IllegalStateException e) {
			Log.e("Music Service",
					"IllegalStateException: Cannot get player.isPlaying()", e);
		} catch (Exception e) {
			Log.e("Music Service",
					"Exception: Cannot get player.isPlaying()", e);
		}

		// get song
		boolean isAlbum=false;
		long currSong = 0;

		if(songPosn < songs.size())
		{
			// Given the queue [album, song] at position 0, the album entry moves the position to 1
			// and saves it. The recursive call plays the song, and isAlbum keeps this call from
			// also setting a data source.
			if (!songs.get(songPosn).isAlbum()) {

				currSong = songs.get(songPosn).getSong_id();

			} else {

				songPosn++;
				appPrefs.setLastSongPosition(songPosn);
				isAlbum=true;
				playSong();
			}
		}

		if(isAlbum==false)
		{
			// set the data source
			Uri trackUri = ContentUris.withAppendedId(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					currSong);
			try {
				GlobalVariablesClass.gaplessMediaPlayer
						.setDataSource(getApplicationContext(),
								trackUri);
				// Marked valid only after the data source is set, so a new watcher thread for this
				// index can poll it.
				GlobalVariablesClass.gaplessMediaPlayer.setIsMediaPlayerValid(true);
				// Completion arrives in onPrepared, which this service registered in
				// initMusicPlayer.
				GlobalVariablesClass.gaplessMediaPlayer
						.prepareAsync();
				Log.e("MusicService(DSS)", "Player Index: [" + GlobalVariablesClass.gaplessMediaPlayer.getCurrentPlayerIndex() + "] -- Is Media Player Valid?:" + GlobalVariablesClass.gaplessMediaPlayer.getIsMediaPlayerValid(GlobalVariablesClass.gaplessMediaPlayer.getCurrentPlayerIndex()));
			} catch (Exception e) {
				// On failure isMediaPlayerPrepared stays false, so the prepared-only controls keep
				// ignoring input.
				Log.e("MUSIC SERVICE", "Error setting data source", e);
			}
		}
	}

	public String getSongTitle() {
		return songTitle;
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		GlobalVariablesClass.isMediaPlayerPrepared = true;
		// Cancels a recent-store entry still pending from a track that was replaced within 5
		// seconds, and a cross-fade hand-off that the newly prepared track has made stale.
		handler.removeCallbacksAndMessages(null);
		mp.start();

		// Read once per prepared track, so changing the setting mid-track does not change which
		// path advances this one.
		isCrossFadeWatched = SP.getBoolean("pref_key_cross_fade", true);
		if (isCrossFadeWatched) {
			// watches the current track and starts the next one shortly before it ends
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The index is taken when the thread starts, so the thread keeps polling the
					// player it was started for even after the current index moves on.
					int index = GlobalVariablesClass.gaplessMediaPlayer.getCurrentPlayerIndex();
					int counter = 0;
					boolean interrupted = false;
					Log.e("MusicService(Thread)", "Player Index: [" + index + "] -- Thread Name:" + Thread.currentThread().getName());
					Log.e("MusicService(Thread)", "Player Index: [" + index + "] -- Is Media Player Valid?:" + GlobalVariablesClass.gaplessMediaPlayer.getIsMediaPlayerValid(index));

					// Polls once a second. When less than 2000 ms are left, it posts to the main
					// thread, which owns the queue and the player, the hand-off that advances the
					// queue the way onCompletion does and calls playSong(). For example, with a
					// 180000 ms track the hand-off is posted at the first poll after 178000 ms.
					do {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Log.e("Music Service",
									"InterruptedException : Thread interrupted:" + Thread.currentThread().getName());
							interrupted = true;
						}

						try {
							if (!interrupted && GlobalVariablesClass.gaplessMediaPlayer.getIsMediaPlayerValid(index)
									&& mp.getDuration() - mp.getCurrentPosition() < 2000) {

								handler.post(new Runnable() {
									@Override
									public void run() {
										int listSize = songs.size();

										if (!appPrefs.getIsRepeat()) {
											songPosn++;
											if (songPosn == listSize) {
												songPosn = 0;
											}
										}

										if (songPosn < songs.size()) {
											appPrefs.setLastSongPosition(songPosn);
											playSong();
										}
									}
								});

								// counter ends the loop after one hand-off; Thread.interrupted()
								// only clears the interrupt flag.
								counter = 1;
								Thread.interrupted();
								Log.e("Music Service", "Thread interrupted:" + Thread.currentThread().getName());
							}
						} catch (IllegalStateException e) {
							Log.e("MusicService(Thread)", "-->> Player Index: [" + index + "] -- Thread Name:" + Thread.currentThread().getName());
						} catch (Exception e) {
							Log.e("MusicService(Thread)", "-->> Player Index: [" + index + "] -- Thread Name:" + Thread.currentThread().getName());
						}
					} while (!Thread.currentThread().isInterrupted() && !interrupted && counter < 1
							&& GlobalVariablesClass.gaplessMediaPlayer.getIsMediaPlayerValid(index));
				}
			}, songs.get(songPosn).getTitle());
			thread.start();
			// Hands the watcher thread to the gapless player.
			GlobalVariablesClass.gaplessMediaPlayer.crossFade(thread);
		}

		GlobalVariablesClass.gaplessMediaPlayer.setIsFirstTime(false);
		// Uses the saved position, not songPosn; the two match after each path that advances the
		// queue.
		songTitle = songs.get(appPrefs.getLastSongPosition()).getTitle();

		if (GlobalVariablesClass.gaplessMediaPlayer != null) {
			try {
				// A saved preset of -1 means none. With 10 built-in presets, a saved 3 uses
				// built-in preset 3, while a saved 12 takes entry 12 of the stored list and sets
				// its five band levels.
				if (GlobalVariablesClass.mEqualizer == null) {
					// Priority 0, attached to the audio session of the player that is now current.
					GlobalVariablesClass.mEqualizer = new Equalizer(0,
							GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer().getAudioSessionId());
					if (appPrefs.getLastPresetNumber() != -1) {
						if (appPrefs.getLastPresetNumber() < GlobalVariablesClass.mEqualizer.getNumberOfPresets()) {
							GlobalVariablesClass.mEqualizer.usePreset((short) appPrefs.getLastPresetNumber());
						} else {
							// custom preset stored by the app
							EqualizerPreset preset = (EqualizerPreset) appPrefs.loadPresetList()
									.get(appPrefs.getLastPresetNumber());
							GlobalVariablesClass.mEqualizer.setBandLevel((short) 0, (short) preset.getBandLevel1());
							GlobalVariablesClass.mEqualizer.setBandLevel((short) 1, (short) preset.getBandLevel2());
							GlobalVariablesClass.mEqualizer.setBandLevel((short) 2, (short) preset.getBandLevel3());
							GlobalVariablesClass.mEqualizer.setBandLevel((short) 3, (short) preset.getBandLevel4());
							GlobalVariablesClass.mEqualizer.setBandLevel((short) 4, (short) preset.getBandLevel5());
						}
					}
				} else {
					// carry the current band levels over to the new audio session
					short[] bandLevel = new short[]{
							GlobalVariablesClass.mEqualizer.getBandLevel((short) 0),
							GlobalVariablesClass.mEqualizer.getBandLevel((short) 1),
							GlobalVariablesClass.mEqualizer.getBandLevel((short) 2),
							GlobalVariablesClass.mEqualizer.getBandLevel((short) 3),
							GlobalVariablesClass.mEqualizer.getBandLevel((short) 4)
					};
					// Each player has its own audio session, so the old equalizer is released and
					// a new one built on the new session. The band levels read from the old one
					// just above are copied over, bands 0 to 4.
					GlobalVariablesClass.mEqualizer.release();
					GlobalVariablesClass.mEqualizer = new Equalizer(0,
							GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer().getAudioSessionId());
					GlobalVariablesClass.mEqualizer.setBandLevel((short) 0, bandLevel[0]);
					GlobalVariablesClass.mEqualizer.setBandLevel((short) 1, bandLevel[1]);
					GlobalVariablesClass.mEqualizer.setBandLevel((short) 2, bandLevel[2]);
					GlobalVariablesClass.mEqualizer.setBandLevel((short) 3, bandLevel[3]);
					GlobalVariablesClass.mEqualizer.setBandLevel((short) 4, bandLevel[4]);
				}

				// A new equalizer starts disabled, so it is only switched on here when the saved
				// setting says so.
				if (appPrefs.getIsEqualizerOn()) {
					GlobalVariablesClass.mEqualizer.setEnabled(true);
				}

			} catch (RuntimeException runtimeException) {
				runtimeException.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			try {
				// BassBoost and Virtualizer are recreated on every prepare with the saved
				// strengths and switches, the previous ones released first. A failure is logged
				// and that effect is skipped.
				if (GlobalVariablesClass.mBaseBoost != null)
					GlobalVariablesClass.mBaseBoost.release();
				GlobalVariablesClass.mBaseBoost = new BassBoost(0,
						GlobalVariablesClass.gaplessMediaPlayer.getAudioSessionId());
				GlobalVariablesClass.mBaseBoost.setStrength((short) appPrefs.getBaseBoosterStrength());
				GlobalVariablesClass.mBaseBoost.setEnabled(appPrefs.getIsBaseBoosterOn());
			} catch (RuntimeException runtimeException) {
				runtimeException.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			try {
				if (GlobalVariablesClass.mVirtualizer != null)
					GlobalVariablesClass.mVirtualizer.release();
				GlobalVariablesClass.mVirtualizer = new Virtualizer(0,
						GlobalVariablesClass.gaplessMediaPlayer.getAudioSessionId());
				GlobalVariablesClass.mVirtualizer.setStrength((short) appPrefs.getVirtualizationStrength());
				GlobalVariablesClass.mVirtualizer.setEnabled(appPrefs.getIsVirtualizerOn());
			} catch (RuntimeException runtimeException) {
				runtimeException.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			try {
				if (GlobalVariablesClass.mPresetReverb == null) {
					// Priority 1 on session 0, the global output mix, so it is made once and not
					// moved between players.
					GlobalVariablesClass.mPresetReverb = new PresetReverb(1, 0);
				}
			} catch (RuntimeException runtimeException) {
				runtimeException.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		// Runs 5 seconds after preparation and is cancelled if another track prepares first. It
		// reads the saved position at run time.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RecentStore recentStore = new RecentStore(getApplicationContext());
				recentStore.addMediaFile(songs.get(appPrefs.getLastSongPosition()));
			}
		}, 5000);

		// Carries the saved position so listeners can show the new current item.
		Intent iChangeMedia = new Intent("com.music.musicplayer.ChangeContent");
		iChangeMedia.putExtra("Position", appPrefs.getLastSongPosition());
		LocalBroadcastManager.getInstance(this).sendBroadcast(iChangeMedia);

		Intent iUpdateSeekBar = new Intent("com.music.musicplayer.PutSeekBar");
		LocalBroadcastManager.getInstance(this).sendBroadcast(iUpdateSeekBar);

		// Also reaches actionNextPreviousReceiver here, which refreshes the notification text and
		// art.
		Intent iNextPrevious = new Intent("com.music.musicplayer.NextPreviousMedia");
		LocalBroadcastManager.getInstance(this).sendBroadcast(iNextPrevious);

		// State 1 reaches actionPlayPauseReceiver, which shows the pause icon and calls
		// startForeground the first time.
		Intent iPlayPause = new Intent("com.music.musicplayer.PlayPauseMedia");
		iPlayPause.putExtra("state", 1);
		LocalBroadcastManager.getInstance(this).sendBroadcast(iPlayPause);

		notifyChange("com.music.musicplayer.ChangeContent");

		// Built only on the first prepare; later tracks update it through
		// actionNextPreviousReceiver.
		if (notification == null) {

			// Each action gets its own PendingIntent. They share request code 0 but differ in
			// action, so they stay distinct; a tap delivers the action to onStartCommand.
			Intent previousIntent = new Intent(this, MusicService.class);
			previousIntent.setAction("com.music.musicplayer.pi.previous");
			PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
					previousIntent, 0);

			Intent playIntent = new Intent(this, MusicService.class);
			playIntent.setAction("com.music.musicplayer.pi.PlayPause");
			PendingIntent pplayIntent = PendingIntent.getService(this, 0,
					playIntent, 0);

			Intent nextIntent = new Intent(this, MusicService.class);
			nextIntent.setAction("com.music.musicplayer.pi.next");
			PendingIntent pnextIntent = PendingIntent.getService(this, 0,
					nextIntent, 0);

			Intent repeatIntent = new Intent(this, MusicService.class);
			repeatIntent.setAction("com.music.musicplayer.pi.repeat");
			PendingIntent prepeatIntent = PendingIntent.getService(this, 0,
					repeatIntent, 0);

			Intent shuffleIntent = new Intent(this, MusicService.class);
			shuffleIntent.setAction("com.music.musicplayer.pi.shuffle");
			PendingIntent pshuffleIntent = PendingIntent.getService(this, 0,
					shuffleIntent, 0);

			collaspedNotificationView.setOnClickPendingIntent(R.id.b_not_next,
					pnextIntent);
			expandedNotificationView.setOnClickPendingIntent(R.id.b_not_next,
					pnextIntent);

			collaspedNotificationView.setOnClickPendingIntent(R.id.b_not_pauseplay,
					pplayIntent);
			expandedNotificationView.setOnClickPendingIntent(R.id.b_not_pauseplay,
					pplayIntent);

			collaspedNotificationView.setOnClickPendingIntent(R.id.b_not_previous,
					ppreviousIntent);
			expandedNotificationView.setOnClickPendingIntent(R.id.b_not_previous,
					ppreviousIntent);

			expandedNotificationView.setOnClickPendingIntent(R.id.b_not_repeat,
					prepeatIntent);
			expandedNotificationView.setOnClickPendingIntent(R.id.b_not_shuffle,
					pshuffleIntent);

			collaspedNotificationView.setTextViewText(R.id.tv_not_title,
					songs.get(songPosn).getTitle());
			collaspedNotificationView.setTextViewText(R.id.tv_not_artist,
					songs.get(songPosn).getArtist());
			expandedNotificationView.setTextViewText(R.id.tv_not_title,
					songs.get(songPosn).getTitle());
			expandedNotificationView.setTextViewText(R.id.tv_not_artist,
					songs.get(songPosn).getArtist());

			// The icon follows the saved playing flag at the time the notification is built.
			if (appPrefs.getIsPlaying()) {
				collaspedNotificationView.setImageViewResource(R.id.b_not_pauseplay,
						R.drawable.pause_button_small);
				expandedNotificationView.setImageViewResource(R.id.b_not_pauseplay,
						R.drawable.pause_button_small);
			} else {
				collaspedNotificationView.setImageViewResource(R.id.b_not_pauseplay,
						R.drawable.play_button_small);
				expandedNotificationView.setImageViewResource(R.id.b_not_pauseplay,
						R.drawable.play_button_small);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

				notification = mBuilder.build();
				notification.contentView = collaspedNotificationView;
				notification.bigContentView = expandedNotificationView;
				// Ongoing and not clearable while playing; actionPlayPauseReceiver switches to
				// auto-cancel on pause.
				notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
				notification.icon = R.drawable.muzok_icon;

				Intent notificationIntent = new Intent(this, LibraryActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);

				notification.contentIntent = contentIntent;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Public visibility shows the full controls on the lock screen.
					notification.visibility = Notification.VISIBILITY_PUBLIC;
				}

				mNotificationManager.notify(NOTIFICATION_ID, notification);

			} else {

				// The older constructor path supports only the collapsed view.
				notification = new Notification(R.drawable.muzok_icon, null,
						System.currentTimeMillis());

				notification.contentView = collaspedNotificationView;
				notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
				notification.icon = R.drawable.muzok_icon;

				Intent notificationIntent = new Intent(this, LibraryActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);

				notification.contentIntent = contentIntent;

				mNotificationManager.notify(NOTIFICATION_ID, notification);
			}

			// Picasso's notification target re-posts the notification under the same id once each
			// image loads.
			getAlbumArt(songs.get(songPosn).getAlbumID(), 0);
		}
	}

	/**
	 * Uses the cached cover file named from the artist at the saved position and the album id when
	 * it exists, otherwise the MediaStore album-art URI. Each source is loaded at 50 and 100
	 * density-scaled pixels for the two views. With density 1.5, the cached file gets 50 because
	 * density is truncated to 1 first, while the MediaStore path gets 75.
	 */
	public void getAlbumArt(long albumId, int viewType) {

		File f = new File(
				GlobalVariablesClass.coverArtPath + songs.get(appPrefs.getLastSongPosition())
						.getArtist()
						+ "_"
						+ albumId
						+ ".jpg");

		if (f.exists()) {


			// Both requests target the current notification object under NOTIFICATION_ID.
			Picasso.with(this)
					.load(f)
					.error(
							R.drawable.album_art_extra_small_notif)
					.resize(
							50 * (int) GlobalVariablesClass.screenDensity,
							50 * (int) GlobalVariablesClass.screenDensity)
					.into(collaspedNotificationView, R.id.iv_notif_art,
							NOTIFICATION_ID, notification);


				Picasso.with(this)
						.load(f)
						.error(
								R.drawable.album_art_small_notif)
						.resize(
								100 * (int) GlobalVariablesClass.screenDensity,
								100 * (int) GlobalVariablesClass.screenDensity)
						.into(expandedNotificationView, R.id.iv_notif_art,
								NOTIFICATION_ID, notification);


		} else {
			// MediaStore serves album art at this base URI followed by the album id.
			Uri sArtworkUri = Uri
					.parse("content://media/external/audio/albumart");

			Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

			Picasso.with(this)
					.load(albumArtUri)
					.error(
							R.drawable.album_art_extra_small_notif)
					.resize(
							(int) (GlobalVariablesClass.screenDensity * 50.0f),
							(int) (GlobalVariablesClass.screenDensity * 50.0f))
					.into(collaspedNotificationView, R.id.iv_notif_art,
							NOTIFICATION_ID, notification);

			Picasso.with(this)
					.load(albumArtUri)
					.error(
							R.drawable.album_art_small_notif)
					.resize(
							(int) (GlobalVariablesClass.screenDensity * 100.0f),
							(int) (GlobalVariablesClass.screenDensity * 100.0f))
					.into(expandedNotificationView, R.id.iv_notif_art,
							NOTIFICATION_ID, notification);

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			if (intent.getAction() != null) {
				if (intent.getAction().equals(
						"com.music.musicplayer.pi.previous")
						&& GlobalVariablesClass.isMediaPlayerPrepared) {

					if (songs == null || songs.size() == 0) {
						return START_STICKY;
					}

					// The new track starts from 0, so a later resume does not seek into the old
					// track's progress.
					appPrefs.setLastSongProgress(0);

					// Wraps around: from position 0 in a 5-song queue this moves to 4.
					if (appPrefs.getLastSongPosition() - 1 < 0) {

						appPrefs.setLastSongPosition(songs.size() - 1);
					} else {
						appPrefs.setLastSongPosition(appPrefs
								.getLastSongPosition() - 1);
					}

					// Copies the new saved position into songPosn before playSong reads it.
					setSong();

					playSong();

					// Saved as playing before preparation finishes, so the notification shows the
					// pause icon.
					appPrefs.setIsPlaying(true);
				} else if (intent.getAction().equals(
						"com.music.musicplayer.pi.PlayPause")
						&& GlobalVariablesClass.isMediaPlayerPrepared) {

					if (appPrefs.getIsPlaying()) {
						appPrefs.setIsPlaying(false);

						GlobalVariablesClass.gaplessMediaPlayer.pause();
						appPrefs.setLastSongProgress(GlobalVariablesClass.gaplessMediaPlayer
								.getCurrentPosition());

						// Marks a user pause so that the end of a phone call does not resume
						// playback.
						GlobalVariablesClass.isAlreadyPaused = true;
						Intent i = new Intent("com.music.musicplayer.PlayPauseMedia");
						i.putExtra("state", 0);
						LocalBroadcastManager.getInstance(this)
								.sendBroadcast(i);

					} else {
						if (!GlobalVariablesClass.isMediaPlayerPrepared && songs != null && songs.size() != 0) {
							appPrefs.setIsPlaying(true);
							playSong();
							GlobalVariablesClass.isAlreadyPaused = false;

						} else if (GlobalVariablesClass.isMediaPlayerPrepared) {

							// Resumes from the progress saved when the track was paused.
							GlobalVariablesClass.gaplessMediaPlayer
							.seekTo(appPrefs.getLastSongProgress());
							GlobalVariablesClass.gaplessMediaPlayer.start();

							appPrefs.setIsPlaying(true);

							GlobalVariablesClass.isAlreadyPaused = false;
							Intent i = new Intent("com.music.musicplayer.PlayPauseMedia");
							i.putExtra("state", 1);
							LocalBroadcastManager.getInstance(this)
									.sendBroadcast(i);
						}
					}
				} else if (intent.getAction().equals(
						"com.music.musicplayer.pi.next")
						&& GlobalVariablesClass.isMediaPlayerPrepared) {

					if (songs == null || songs.size() == 0) {
						return START_STICKY;
					}
					appPrefs.setLastSongProgress(0);

					// From position 4 in a 5-song queue, 5 is at or past the size, so playback
					// wraps to 0.
					if (appPrefs.getLastSongPosition() + 1 >= songs.size()) {
						appPrefs.setLastSongPosition(0);
					} else {
						appPrefs.setLastSongPosition(appPrefs
								.getLastSongPosition() + 1);
					}

					setSong();
					playSong();

					appPrefs.setIsPlaying(true);

				} else if (intent.getAction().equals(
						"com.music.musicplayer.pi.repeat")) {

					// Flips the saved flag; actionRepeatReceiver then reads it to update the icon
					// and isRepeat.
					if (appPrefs.getIsRepeat()) {
						appPrefs.setIsRepeat(false);
					} else {
						appPrefs.setIsRepeat(true);
					}

					Intent iRepeat = new Intent("com.music.musicplayer.RepeatMedia");
					LocalBroadcastManager.getInstance(this).sendBroadcast(
							iRepeat);

				} else if (intent.getAction().equals(
						"com.music.musicplayer.pi.shuffle")) {

					// Flips the saved flag; actionShuffleReceiver then reorders the queue to match
					// it.
					if (appPrefs.getIsShuffle()) {
						appPrefs.setIsShuffle(false);
					} else {
						appPrefs.setIsShuffle(true);
					}

					Intent iShuffle = new Intent(
							"com.music.musicplayer.ShuffleMedia");
					LocalBroadcastManager.getInstance(this).sendBroadcast(
							iShuffle);

				}

				return START_STICKY;
			}

		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Syncs songPosn with the saved position and sets the shared list globals; previous, next and
	 * the media-button receiver call it before playSong.
	 */
	public void setSong() {

		GlobalVariablesClass.isAlreadyPaused = false;
		GlobalVariablesClass.currentListSize = songs.size();
		GlobalVariablesClass.isCurrentListNull = false;
		songPosn = appPrefs.getLastSongPosition();
	}

	/**
	 * Unlike onCreate, a null result is kept as is, and playSong then returns early.
	 */
	public void setList() {

		songs = appPrefs.loadSongsList();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			Log.e("MusicService ", "AUDIOFOCUS_GAIN");
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		unregisterReceiver(headsetReceiver);
		unregisterReceiver(actionWidgetUpdateReceiver);
		// the lock screen receiver is only registered by lockScreenReciever()
		if (lockScreenReciever != null) {
			unregisterReceiver(lockScreenReciever);
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				actionPlayPauseReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				actionRepeatReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				actionShuffleReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				actionShuffleReceiverAllSongs);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				actionMediaButtonReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				actionNextPreviousReceiver);
		mNotificationManager.cancel(NOTIFICATION_ID);
		appPrefs.setIsPlaying(false);
		// Marked as a user pause so a later call-idle callback does not resume.
		GlobalVariablesClass.isAlreadyPaused = true;
		Log.e("MusicSRV", topRatedList.size() + "");
		appPrefs.saveTopRatedList(topRatedList);
		(new saveSongsList(songs)).execute();
	}

	/**
	 * Writes the unshuffled order to prefs in the background. The shuffle receiver passes a copy,
	 * so shuffling songs afterwards does not change what is saved.
	 */
	private class saveOrignalList extends AsyncTask<Void, Void, Void> {
		ArrayList<MediaFiles> arrayList = new ArrayList<MediaFiles>();

		saveOrignalList(ArrayList<MediaFiles> songs) {
			arrayList = songs;
		}

		@Override
		protected Void doInBackground(Void... params) {
			appPrefs.saveOrignalList(arrayList);
			return null;
		}
	}

	/**
	 * Writes the given list to prefs in the background; onDestroy passes the live queue.
	 */
	private class saveSongsList extends AsyncTask<Void, Void, Void> {
		ArrayList<MediaFiles> arrayList = new ArrayList<MediaFiles>();

		saveSongsList(ArrayList<MediaFiles> songs) {
			arrayList = songs;
		}

		@Override
		protected Void doInBackground(Void... params) {
			appPrefs.saveSongsList(arrayList);
			Log.e("Service", "saving songsloist");
			return null;
		}
	}

	// Updates the notification and the widget when playback is paused or resumed.
	BroadcastReceiver actionPlayPauseReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, which the else branch treats as playing.
			int status = intent.getIntExtra("state", -1);

			if (status == 0) {

				collaspedNotificationView.setImageViewResource(
						R.id.b_not_pauseplay, R.drawable.play_button_small);
				expandedNotificationView.setImageViewResource(
						R.id.b_not_pauseplay, R.drawable.play_button_small);

				isPlaying = false;
				MusicService.this.notifyChange("com.music.musicplayer.PlayPauseMedia");
				if (notification != null) {
					// stopForeground(true) removes the notification, and the notify below posts it
					// again as auto-cancel so a paused notification can be dismissed.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					stopForeground(true);
					running = false;
				}
			} else {
				collaspedNotificationView.setImageViewResource(
						R.id.b_not_pauseplay, R.drawable.pause_button_small);
				expandedNotificationView.setImageViewResource(
						R.id.b_not_pauseplay, R.drawable.pause_button_small);

				isPlaying = true;
				MusicService.this.notifyChange("com.music.musicplayer.PlayPauseMedia");
				if (notification != null) {
					notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
					// running keeps startForeground to one call per paused-then-played cycle.
					if (!running) {
						running = true;
						startForeground(NOTIFICATION_ID, notification);
					}
				}
			}

			if (notification != null) {
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			}
		}
	};

	// Updates the notification and the widget when repeat is toggled.
	BroadcastReceiver actionRepeatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Reads the saved flag that onStartCommand just toggled.
			if (appPrefs.getIsRepeat()) {
				expandedNotificationView.setImageViewResource(R.id.b_not_repeat,
						R.drawable.repeat_on);
				isRepeat = true;
			} else {
				expandedNotificationView.setImageViewResource(R.id.b_not_repeat,
						R.drawable.repeat_off);
				isRepeat = false;
			}

			MusicService.this.notifyChange("com.music.musicplayer.RepeatMedia");
			if (notification != null) {
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			}

		}
	};

	// Shuffles the queue or restores the original order when shuffle is toggled.
	BroadcastReceiver actionShuffleReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// With shuffle on, the current item is found again after shuffling so the same song
			// stays current. For example, [A, B, C] with B at 1 shuffled to [C, A, B] saves
			// position 2.
			if (appPrefs.getIsShuffle()) {
				expandedNotificationView.setImageViewResource(
						R.id.b_not_shuffle, R.drawable.shuffle_on);

				(new saveOrignalList(new ArrayList<MediaFiles>(songs))).execute();

				if (songs != null && songs.size() > 0) {
					MediaFiles item = songs.get(appPrefs.getLastSongPosition());
					Collections.shuffle(songs);
					appPrefs.setLastSongPosition(songs.indexOf(item));
				}

				// Marks the queue as no longer in all-songs order.
				appPrefs.setIsCurrentQueueAllSongs(false);

			} else {
				expandedNotificationView.setImageViewResource(
						R.id.b_not_shuffle, R.drawable.shuffle_off);

				// The current item is looked up again in the restored order to keep it current. An
				// empty queue has no current item, and was saved empty when shuffle came on.
				if (songs.size() > 0) {
					MediaFiles item = songs.get(appPrefs.getLastSongPosition());
					songs.clear();
					songs.addAll(appPrefs.loadOrignalList());

					appPrefs.setLastSongPosition(songs.indexOf(item));
				}
			}

			// Saves the reordered queue and copies the new saved position into songPosn.
			appPrefs.saveSongsList(songs);
			songPosn = appPrefs.getLastSongPosition();

			// Tells listeners to redraw the up-next list from the new order.
			Intent i = new Intent("com.music.musicplayer.updateUpNextList");
			LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(i);

			if (notification != null) {
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			}

			appPrefs.saveSongsList(songs);
		}
	};

	// Updates the notification and the widget shuffle state.
	BroadcastReceiver actionShuffleReceiverAllSongs = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only updates the icon, the widget and isShuffle; unlike actionShuffleReceiver it
			// does not reorder the queue.
			if (appPrefs.getIsShuffle()) {
				expandedNotificationView.setImageViewResource(
						R.id.b_not_shuffle, R.drawable.shuffle_on);
				isShuffle = true;
			} else {
				expandedNotificationView.setImageViewResource(
						R.id.b_not_shuffle, R.drawable.shuffle_off);
				isShuffle = false;
			}

			MusicService.this.notifyChange("com.music.musicplayer.ShuffleMedia");
			if (notification != null) {
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			}
		}
	};

	// Shows the current song's title, artist and album art in the notification.
	BroadcastReceiver actionNextPreviousReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Uses songPosn, which matches the playing track once playSong and onPrepared have
			// run.
			collaspedNotificationView.setTextViewText(R.id.tv_not_title,
					songs.get(songPosn).getTitle());
			collaspedNotificationView.setTextViewText(R.id.tv_not_artist,
					songs.get(songPosn).getArtist());
			expandedNotificationView.setTextViewText(R.id.tv_not_title,
					songs.get(songPosn).getTitle());
			expandedNotificationView.setTextViewText(R.id.tv_not_artist,
					songs.get(songPosn).getArtist());

			getAlbumArt(songs.get(songPosn).getAlbumID(), 0);

			// Delivered after the onPrepared that first builds the notification, so notification
			// is set by then.
			mNotificationManager.notify(NOTIFICATION_ID, notification);
		}
	};

	// Shows the current song on the widgets whose ids HomeScreenWidget.onUpdate sends.
	BroadcastReceiver actionWidgetUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The bounds check skips the update for an empty queue or an out-of-range position.
			if (songPosn >= 0 && songPosn < songs.size()) {
				homeScreenWidget.performUpdate("com.music.musicplayer.ChangeContent", MusicService.this,
						intent.getIntArrayExtra("appWidgetIds"));
			}
		}
	};

	// Plays the song at the saved position when a media button is pressed.
	BroadcastReceiver actionMediaButtonReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Replays the saved position from its start, whether or not a track is prepared.
			setSong();
			playSong();
		}
	};

}
