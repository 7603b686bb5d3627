/*
 * Handles media-button broadcasts only when the custom media button preference is on. Play/pause
 * and headset-hook presses are counted over a 500 ms window as single, double or triple clicks,
 * and the action set in preferences for that count is run. Dedicated play, pause, stop, next and
 * previous keys act directly. playPause, next and previous read and write playback state through
 * AppPrefs and the shared GlobalVariablesClass player, then announce the change by local
 * broadcast.
 */
package com.fenberen.musicplayerstyleoss.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;

public class MediaButtonReceiver extends BroadcastReceiver {
    /**
     * Presses counted since the last decision. The field is static, so every instance of the
     * receiver shares the tally.
     */
    private static int pressCount = 0;
    /**
     * Copy of pressCount that the delayed runnable reads to pick the click branch.
     */
    private static int n_click = 0;
    /**
     * Number of runnable runs. The double-click branch uses it to delay its action.
     */
    private static int count = 0;
    /**
     * Set at the start of each onReceive and used by playPause, next and previous, so those
     * methods need onReceive to have run on this instance first.
     */
    private AppPrefs appPrefs;

    public MediaButtonReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        appPrefs = new AppPrefs(context);
        String action = intent.getAction();

        // The preference defaults to false, so unless the user turns it on the receiver does
        // nothing.
        boolean customMediaButtons = SP.getBoolean("pref_key_custom_media_function", false);

        if (customMediaButtons && action.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A media button intent without a key event has nothing to act on.
            if (event == null) {
                return;
            }
            int keyAction = event.getAction();
            // Lets through every event of the play/pause and headset-hook keys, both down and up,
            // plus the down event of any other key. Up events of other keys return here, so each
            // of those keys acts once per press.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK || keyAction == KeyEvent.ACTION_DOWN) {


            } else {
                return;
            }

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                    long eventtime = SystemClock.uptimeMillis();

                    switch (keyAction) {
                        case KeyEvent.ACTION_DOWN:

                            pressCount++;

                            // n_click follows pressCount on every press, so when the runnable runs it holds
                            // the number of presses so far.
                            n_click = pressCount;

                            // The Handler binds to the Looper of the thread running onReceive, so
                            // the decision later runs on that same thread.
                            final Handler handler = new Handler();
                            // Runs after the click window to decide between single, double and triple click
                            final Runnable r = new Runnable() {

                                public void run() {


                                    count++;
                                    if (n_click == 1) {

                                        // Choice "1" does nothing, "2" toggles play/pause, "3"
                                        // skips forward and "4" goes back. Any other stored string
                                        // also does nothing.
                                        String choice = SP.getString("pref_key_single_click_function", "1");
                                        switch (choice) {
                                            case "1":
                                                break;
                                            case "2":
                                                playPause(context);
                                                break;
                                            case "3":
                                                next(context);
                                                break;
                                            case "4":
                                                previous(context);
                                                break;
                                        }
                                        // Clearing the tally lets the next press open a new
                                        // window.
                                        pressCount = 0;

                                    }


                                    // A double click waits until count reaches 3, reposting every
                                    // 500 ms; count is reset only here. While it waits, pressCount is not
                                    // reset, so more presses raise n_click and a later run can
                                    // take the triple branch.
                                    if (n_click == 2) {


                                        // Starting from count 0, the runs at 500 and 1000 ms after
                                        // the first press raise count to 1 and 2 and repost. The
                                        // run at 1500 ms reaches 3 and acts.
                                        if (count < 3) {
                                            handler.postDelayed(this, 500);
                                        } else {
                                            count = 0;


                                            String choice = SP.getString("pref_key_double_click_function", "1");
                                            switch (choice) {
                                                case "1":
                                                    break;
                                                case "2":
                                                    playPause(context);
                                                    break;
                                                case "3":
                                                    next(context);
                                                    break;
                                                case "4":
                                                    previous(context);
                                                    break;
                                            }
                                            pressCount = 0;
                                        }

                                    }


                                    if (n_click == 3) {
                                        String choice = SP.getString("pref_key_triple_click_function", "1");
                                        // Maps the stored choice to an index. An unknown string
                                        // leaves i at -1, which matches no case and so does
                                        // nothing.
                                        int i = -1;
                                        switch (choice) {
                                            case "1":
                                                i = 0;
                                                break;
                                            case "2":
                                                i = 1;
                                                break;
                                            case "3":
                                                i = 2;
                                                break;
                                            case "4":
                                                i = 3;
                                                break;
                                        }
                                        switch (i) {
                                            case 0:
                                                break;
                                            case 1:
                                                playPause(context);
                                                break;
                                            case 2:
                                                next(context);
                                                break;
                                            case 3:
                                                previous(context);
                                                break;
                                        }
                                        pressCount = 0;
                                    }

                                    // More presses match no choice, but the tally starts over so
                                    // that the next press schedules a decision again.
                                    if (n_click > 3) {
                                        pressCount = 0;
                                    }
                                }

                            };


                            // Only the first press in a window schedules the decision 500 ms
                            // later; later presses just increase pressCount.
                            if (pressCount == 1) handler.postDelayed(r, 500);

                            break;

                        // Release events of these keys need no work, since presses are counted on
                        // ACTION_DOWN.
                        case KeyEvent.ACTION_UP:


                            break;
                    }

                    break;
                // The stop, play and pause keys all go through playPause, which toggles according
                // to the current state instead of forcing a stop, play or pause.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    playPause(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    playPause(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    playPause(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    next(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    previous(context);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Picks one of three branches from the stored playing flag and the prepared flag. Playing and
     * prepared: pauses, saves the position and broadcasts state 0. Not prepared but with a
     * non-empty current list: marks playing and sends the MediaButtonRec broadcast. Prepared but
     * not playing: seeks to the saved position, starts and broadcasts state 1. With no prepared
     * player and no list, it does nothing.
     */
    public void playPause(Context context) {
        if (appPrefs.getIsPlaying() && GlobalVariablesClass.isMediaPlayerPrepared) {
            appPrefs.setIsPlaying(false);
            GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer().pause();
            // The position is read after pause, so resuming seeks back to where playback stopped.
            appPrefs.setLastSongProgress(GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer().getCurrentPosition());
            GlobalVariablesClass.isAlreadyPaused=true;
            Intent i = new Intent("com.music.musicplayer.PlayPauseMedia");
            i.putExtra("state", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);

        } else if (!GlobalVariablesClass.isMediaPlayerPrepared && !GlobalVariablesClass.isCurrentListNull && GlobalVariablesClass.currentListSize > 0) {
            appPrefs.setIsPlaying(true);
            GlobalVariablesClass.isAlreadyPaused=false;
            Intent medBut = new Intent("com.music.musicplayer.MediaButtonRec");
            LocalBroadcastManager.getInstance(context).sendBroadcast(medBut);
        } else if (GlobalVariablesClass.isMediaPlayerPrepared) {
            GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer().seekTo(appPrefs.getLastSongProgress());
            GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer().start();
            appPrefs.setIsPlaying(true);
            GlobalVariablesClass.isAlreadyPaused=false;
            Intent i = new Intent("com.music.musicplayer.PlayPauseMedia");
            i.putExtra("state", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
    }

    /**
     * Moves the stored song position forward by one, wrapping to the start, and clears the saved
     * progress so the new song begins at 0. With 5 songs, position 4 becomes 0 and position 2
     * becomes 3. It does nothing when the list is null or empty.
     */
    public void next(Context context) {
        if (!GlobalVariablesClass.isCurrentListNull && GlobalVariablesClass.currentListSize > 0) {
            appPrefs.setLastSongProgress(0);
            if (appPrefs.getLastSongPosition() + 1 >= GlobalVariablesClass.currentListSize) {
                appPrefs.setLastSongPosition(0);
            } else {
                appPrefs.setLastSongPosition(appPrefs.getLastSongPosition() + 1);
            }
            appPrefs.setIsPlaying(true);

            // Starting playback at the new position is left to whatever handles the MediaButtonRec
            // action.
            Intent medBut = new Intent("com.music.musicplayer.MediaButtonRec");
            LocalBroadcastManager.getInstance(context).sendBroadcast(medBut);
        }
    }

    /**
     * Mirror of next: it steps back one and wraps from 0 to the last index, so with 5 songs
     * position 0 becomes 4.
     */
    public void previous(Context context) {
        if (!GlobalVariablesClass.isCurrentListNull && GlobalVariablesClass.currentListSize != 0) {
            appPrefs.setLastSongProgress(0);
            if ((appPrefs.getLastSongPosition() - 1) < 0) {
                appPrefs.setLastSongPosition(GlobalVariablesClass.currentListSize - 1);
            } else {
                appPrefs.setLastSongPosition(appPrefs.getLastSongPosition() - 1);
            }
            appPrefs.setIsPlaying(true);
            Intent medBut = new Intent("com.music.musicplayer.MediaButtonRec");
            LocalBroadcastManager.getInstance(context).sendBroadcast(medBut);
        }
    }
}
