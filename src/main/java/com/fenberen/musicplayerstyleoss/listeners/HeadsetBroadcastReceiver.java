/*
 * Pauses or resumes the shared GlobalVariablesClass player when a wired headset is unplugged or
 * plugged in. Each direction is governed by its own preference, and both default to on. Playback
 * state lives in AppPrefs: pausing stores the current position, and resuming seeks back to that
 * position before starting. After each change it sends the same local PlayPauseMedia broadcast
 * that MediaButtonReceiver.playPause sends, with state 0 for paused and 1 for playing.
 */
package com.fenberen.musicplayerstyleoss.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;

/**
 * The Class HeadsetBroadcastReceiver listens to the headset state and pauses
 * or resumes playback when it changes.
 */
public class HeadsetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
            AppPrefs appPrefs = new AppPrefs(context);
            /*
             * The state of the headset(plugged/unplugged)
             */
            int state = intent.getIntExtra("state", -1);
            // The extra defaults to -1 when it is missing, which falls to the default case and
            // changes nothing.
            switch (state) {
                case 0:
                    //unPlugged
                    Log.e("MusicService", "Unplugged()");

                    boolean pause_playback = SP.getBoolean("pref_key_pause_headset_playback", true);

                    if (pause_playback) {
                        // It pauses only when a player exists and the stored flag says it is
                        // playing, so unplugging while already paused leaves all state as it is.
                        if (GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer()!=null && appPrefs.getIsPlaying()) {
                            appPrefs.setIsPlaying(false);
                            GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer().pause();
                            // The position is read after pause, so the stored value matches where
                            // sound stopped and a later plug-in resumes from there.
                            appPrefs.setLastSongProgress(GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer().getCurrentPosition());
                            GlobalVariablesClass.isAlreadyPaused=true;
                            Intent i = new Intent("com.music.musicplayer.PlayPauseMedia");
                            i.putExtra("state", 0);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                        }
                    }
                    break;

                case 1:
                    //plugged
                    Log.e("MusicService", "plugged()");
                    boolean resume_playback = SP.getBoolean("pref_key_resume_headset_playback", true);

                    if (resume_playback) {

                        // Resuming also needs a prepared player. The not-playing check keeps a
                        // plug-in during playback from seeking back to the stored position and
                        // restarting.
                        if ( GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer()!=null &&GlobalVariablesClass.isMediaPlayerPrepared && !appPrefs.getIsPlaying()) {
                            appPrefs.setIsPlaying(true);
                            GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer().seekTo(appPrefs.getLastSongProgress());
                            GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer().start();
                            GlobalVariablesClass.isAlreadyPaused=false;
                            Intent i = new Intent("com.music.musicplayer.PlayPauseMedia");
                            i.putExtra("state", 1);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
