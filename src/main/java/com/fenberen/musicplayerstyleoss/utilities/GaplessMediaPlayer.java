/*
 * Holds two MediaPlayer instances and an index naming the current one; the other slot is treated
 * as the previous player. Most playback calls go only to the current slot, while listeners are set
 * on both and release covers both. crossFade raises the current player from silence to the device
 * music volume over 2000 ms in 100 ms Handler steps. On every call except the first, it also
 * lowers the other player to silence, then clears that slot's validity flag and interrupts the
 * older stored thread. Callers flip slots with setNextPlayerIndex before loading the next track,
 * and the starting slot comes from AppPrefs.
 */
package com.fenberen.musicplayerstyleoss.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;

/**
 * Wraps two media players and switches between them, cross-fading from the
 * previous player to the current one, to support gapless playback.
 */
public class GaplessMediaPlayer {

    private static final String TAG = GaplessMediaPlayer.class.getSimpleName(); 
    private Context mContext = null;
    private MediaPlayer[] player = null;
    /**
     * getNextPlayerIndex computes 1 - index, so the slots alternate between 0 and 1 only while
     * index holds one of those two values.
     */
    private int index = 0;
    /**
     * While true, crossFade skips the fade-out and stores the given thread in both entries of
     * threads.
     */
    private boolean isFirstTime = true;
    /**
     * One flag per slot; callers set the current slot's flag, and a finished fade-out clears the
     * other slot's flag.
     */
    private boolean[] isMediaPlayerValid = {false,false};
    /**
     * threads[1] holds the thread from the latest crossFade call, and threads[0] holds the one to
     * interrupt when the next fade-out finishes.
     */
    private Thread[] threads;
    private AppPrefs appPrefs;
    
   
    
    
    public GaplessMediaPlayer(Context context) {
        player = new MediaPlayer[2];
        threads = new Thread[2];
        mContext = context;
        appPrefs = new AppPrefs(mContext);
        index=appPrefs.getNextPlayerIndex();
        initMusicPlayers();
    }

    public void setIsMediaPlayerValid(boolean isMediaPlayerValid)
    {
    	// Only the current slot is affected, so flip the index first to mark the other player.
    	this.isMediaPlayerValid[index] = isMediaPlayerValid;
    }
    
    public boolean getIsMediaPlayerValid()
    {
    	return isMediaPlayerValid[index];
    }
    public boolean getIsMediaPlayerValid(int index) {
		
		return isMediaPlayerValid[index];
	}

    /**
     * Both players get the same setup; setWakeMode holds a partial wake lock while a player plays,
     * so the CPU keeps running with the screen off.
     */
    private void initMusicPlayers() {
        player[0] = new MediaPlayer();
        player[0].setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
        player[0].setAudioStreamType(AudioManager.STREAM_MUSIC);
        player[0].reset();       
        
        player[1] = new MediaPlayer();
        player[1].setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
        player[1].setAudioStreamType(AudioManager.STREAM_MUSIC);
        player[1].reset();
     

    }
    
    public void setNextPlayerIndex()
    {
    	// Flips the slot, for example from 0 to 1, which makes the old current player the previous
    	// one.
    	this.index = getNextPlayerIndex();
    }

    public int getNextPlayerIndex() {
        return 1 - index;
    }
    
    public int getCurrentPlayerIndex()
    {
    	return index;
    }
    public MediaPlayer getPreviousMediaPlayer()
    {
    	return player[getNextPlayerIndex()];
    }
    
    public MediaPlayer getCurrentMediaPlayer()
    {
    	return player[index];
    }

    /**
     * The same listener goes on both players, so it fires whichever slot is playing; the callback
     * receives the MediaPlayer, which callers can compare with getCurrentMediaPlayer.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        player[0].setOnCompletionListener(onCompletionListener);
        player[1].setOnCompletionListener(onCompletionListener);
        
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        player[0].setOnPreparedListener(onPreparedListener);
        player[1].setOnPreparedListener(onPreparedListener);
        
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        player[0].setOnErrorListener(onErrorListener);
        player[1].setOnErrorListener(onErrorListener);
    }

    public boolean isPlaying() throws IllegalStateException {
        return player[index].isPlaying();
    }

    /**
     * This changes only the current player, and a running fade-in overwrites it on its next step.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        player[index].setVolume(leftVolume, rightVolume);
    }

    public void start() throws IllegalStateException {
        if (player[index] != null) {
            player[index].start();
        }

    }
    
    public void stop() throws IllegalStateException {
        if (player[index] != null) {
            player[index].stop();
        }

    }

    public void pause() throws IllegalStateException {
        if (player[index] != null) {
            if(player[index].isPlaying())
            {
                player[index].pause();
            }
           
        }

    }

    /**
     * Both players are released and none are recreated, so this object cannot play afterwards.
     */
    public void release() {
        if (player[index] != null) {
            player[index].release();
        }
        if (player[getNextPlayerIndex()] != null) {
            player[getNextPlayerIndex()].release();
        }
    }

    public void reset() {
        if (player[index] != null) {
            player[index].reset();
        }

    }
    
    /**
     * Puts the other slot back into the idle state so it can take a new data source.
     */
    public void resetPreviousPlayer()
    {
    	if (player[getNextPlayerIndex()] != null) {
            player[getNextPlayerIndex()].reset();
        }
    }
   

    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (player[index] != null) {
            player[index].setDataSource(context,uri);
        }
    }

    public void prepareAsync() {
        if (player[index] != null) {
            player[index].prepareAsync();
        }
    }
    
    public int getAudioSessionId() {
        return (player[index] != null) ? player[index].getAudioSessionId() : -1;
    }

    public int getCurrentPosition() {
        return (player[index] != null) ? player[index].getCurrentPosition() : -1;
    }

    public int getDuration() {
        return (player[index] != null) ? player[index].getDuration() : -1;
    }

    public void seekTo(int position) {
        if (player[index] != null) {
            player[index].seekTo(position);
        }

    }

    public MediaPlayer getPlayer() {
        return (player[index] != null) ? player[index] : null;
    }
    
    /**
     * Both fades last 2000 ms and run side by side; on the first call there is no fade-out and
     * therefore nothing is interrupted.
     */
    public void crossFade(Thread thread)
    {
    	threads[1] = thread;
		if(!isFirstTime)
		{
			fadeOut(player[getNextPlayerIndex()], 2000);
		}
		else
		{
			
			threads[0] = thread;
		}
		fadeIn(player[index], 2000);
    }
    private void fadeOut(final MediaPlayer _player, final int duration)
    {
    	
     final float deviceVolume = getDeviceVolume();
      // new Handler() binds to the calling thread's Looper, so crossFade must run on a thread that
      // has one, and every fade step runs there.
      Handler h = new Handler();
            h.postDelayed(new Runnable()
            {
            private float time = duration;
            private float volume = 0.0f;
                         
            @Override
            public void run()
            {
                // can call h again after work!                      
                time -= 100;
                // Example with device volume 0.8: the first step sets 0.8*1900/2000 = 0.76, and
                // the twentieth step reaches time 0 and volume 0.
                volume = (deviceVolume * time) / duration;
               
                _player.setVolume(volume, volume);
                if(time>0)
                 h.postDelayed(this, 100);
                 else
                 {
                 	// When the fade-out ends, the previous slot is marked invalid, its thread is
                 	// interrupted (there is none when its track started with cross-fade off), and
                 	// the latest thread becomes threads[0]. The slot is worked out from index at
                 	// this moment, not when the fade began.
                 	isMediaPlayerValid[getNextPlayerIndex()] = false;
                 	Log.e("GaplessMediaPlayer", "Player Index: ["+getNextPlayerIndex()+"] -- Is Media Player Valid?:"+getIsMediaPlayerValid(getNextPlayerIndex()));
                 	if (threads[0] != null) {
                 		Log.e("GaplessMediaPlayer", "Thread Interrupted: "+threads[0].getName());
                 		threads[0].interrupt();
                 	}
                 	threads[0] = threads[1];
                 }
            }
        }, 100);
    	
    }

   private void fadeIn(final MediaPlayer _player, final int duration)
   {
      final float deviceVolume = getDeviceVolume();
      Handler h = new Handler();
            h.postDelayed(new Runnable()
            {
            private float time = 0.0f;
            private float volume = 0.0f;
                        
            @Override
            public void run()
            {
                // can call h again after work!                     
                time += 100;
                // Example with device volume 0.8: the first step sets 0.8*100/2000 = 0.04, and the
                // twentieth step reaches 0.8 at time 2000 and stops.
                volume = (deviceVolume * time) / duration;
              
                _player.setVolume(volume, volume);
                if(time<duration)
                {
                 h.postDelayed(this, 100);
                }
                
            }
        }, 100);
   }

   private float getDeviceVolume() {
       int volumeLevel = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
       int maxVolume = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
       // Gives the music stream level as a fraction for MediaPlayer.setVolume, for example 10 of
       // 15 gives about 0.667.
       return ((float) volumeLevel / maxVolume);
   }

   
  
   
   /**
    * This must be set to false after the first track, or later crossFade calls never fade out the
    * previous player.
    */
   public void setIsFirstTime(boolean isFirstTime) {
		this.isFirstTime = isFirstTime;
	}
   
  
}
