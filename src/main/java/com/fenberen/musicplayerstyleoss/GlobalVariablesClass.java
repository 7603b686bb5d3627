/*
 * Holds process-wide static state for the player: fixed action-style string constants, folder
 * paths under external storage, playback and audio-effect fields, and screen metrics. As the
 * Application subclass, its onCreate runs once per process before any activity, service or
 * receiver is created. There it measures the display, picks a density factor and reads total
 * memory into static fields. Until then screenWidth and screenHeight are 0, screenDensity is -1
 * and screenDensityType is empty. webAddress lets every service URL be pointed at one other host
 * through webServiceAddress.
 */
package com.fenberen.musicplayerstyleoss;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;

import com.fenberen.musicplayerstyleoss.modelClasses.Artist;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.utilities.GaplessMediaPlayer;
import com.fenberen.musicplayerstyleoss.utilities.MemoryUtilities;

import java.util.ArrayList;

public class GlobalVariablesClass extends Application
{
    /**
     * Strings compared by exact text; a sender and a listener stay matched only while both use
     * these constants rather than copied literals. Their shared prefix differs from the package
     * name.
     */
    public static final String ACTION_WIDGET_UPDATE = "com.music.musicplayer.updateWidget";
    public static final String ACTION_ACCENT_COLOR_CHANGED = "com.music.musicplayer.AccentColorChanged";
    public static final String ACTION_UPDATE_UPNEXTLIST_RECIEVER = "com.music.musicplayer.updateUpNextList";
    public static final String ACTION_NEXT_PREVIOUS_RECIEVER = "com.music.musicplayer.NextPreviousMedia";
    public static final String ACTION_PLAY_PAUSE_RECIEVER = "com.music.musicplayer.PlayPauseMedia";
    public static final String ACTION_SHUFFLE_RECIEVER = "com.music.musicplayer.ShuffleMedia";
    public static final String ACTION_REPEAT_RECIEVER = "com.music.musicplayer.RepeatMedia";
    public static final String ACTION_SHUFFLE_RECIEVER_ALL_SONGS_LIST = "com.music.musicplayer.ShuffleMedia.AllSongs";
    public static final String ACTION_MEDIA_BUTTON_RECIEVER = "com.music.musicplayer.MediaButtonRec";
    public static final String PI_PREVIOUS = "com.music.musicplayer.pi.previous";
    public static final String PI_PLAY_PAUSE = "com.music.musicplayer.pi.PlayPause";
    public static final String PI_NEXT = "com.music.musicplayer.pi.next";
    public static final String PI_SHUFFLE = "com.music.musicplayer.pi.shuffle";
    public static final String PI_REPEAT = "com.music.musicplayer.pi.repeat";
    public static final String ACTION_RECIEVER = "com.music.musicplayer.ChangeContent";
    public static final String ACTION_RECIEVER_SEEKBAR = "com.music.musicplayer.PutSeekBar";
    /**
     * Shared player slot, null until some code assigns it, so readers need to check it before use.
     */
    public static  GaplessMediaPlayer gaplessMediaPlayer;
    /**
     * Each path is built once, when the class loads, from the external storage root plus a fixed
     * subfolder. Each ends in a slash so a file name can be appended directly.
     */
    public static String imagePath = Environment.getExternalStorageDirectory().toString()+"/Muzok/Preset Icons/";
    public static String coverArtPath = Environment.getExternalStorageDirectory().toString()+"/Muzok/Album Arts/";
    public static String artistCoverPath = Environment.getExternalStorageDirectory().toString()+"/Muzok/Artist Covers/";
    public static String artistBiographyPath = Environment.getExternalStorageDirectory().toString()+"/Muzok/Artist Biography/";
    public static String artistTagsPath = Environment.getExternalStorageDirectory().toString()+"/Muzok/Artist Tags/";
    public static String topRatedPlayListPath = Environment.getExternalStorageDirectory().toString()+"/Muzok/Auto Playlists/";
    /**
     * These start in the paused, unprepared, effects-off state, and this class never writes them
     * again.
     */
    public static boolean isAlreadyPaused  = true;
    public static boolean isMediaPlayerPrepared  = false;
    public static boolean isBaseBoostEnabled = false;
    public static boolean isVirtualizationEnabled = false;
    public static boolean hasChangesOccured = false;
    public static boolean isCurrentListNull = true;
    public static int currentListSize = 0;
    /**
     * Audio effect handles start null, and nothing here creates or releases them.
     */
    public static Equalizer mEqualizer = null;
    public static BassBoost mBaseBoost = null;
    public static  Virtualizer mVirtualizer = null;
    public static PresetReverb mPresetReverb = null;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static EditText searchQueryET = null;
    /**
     * -1 and the empty string mean onCreate has not run yet. Afterwards screenDensity holds a
     * whole factor from 1 to 10 and the type holds a DENSITY_ name.
     */
    public static float screenDensity = -1;
    public static String screenDensityType = "";
    AppPrefs appPrefs;
    public static float totalRAM;

    public static ArrayList<Artist> artistList = null;
    /**
     * Scheme and host that the web services are reached at, e.g. "http://127.0.0.1:8080". Null
     * keeps each service's own address.
     */
    public static String webServiceAddress = null;
    public static boolean isAccentChanged = false;

    /**
     * The given address of a web service, moved to webServiceAddress when that is set.
     */
    public static String webAddress(String url) {
        return webServiceAddress == null ? url : url.replaceFirst("^https?://[^/]+", webServiceAddress);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        totalRAM = MemoryUtilities.getTotalMemory(getApplicationContext());
        Log.e("GVC","Total RAM: "+totalRAM);
        // Display.getSize is available from API 13 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        appPrefs = new AppPrefs(getApplicationContext());

        // Maps the dpi bucket to a whole factor and its name: LOW and MEDIUM give 1, HIGH and
        // XHIGH give 2, XXHIGH 3, XXXHIGH 4, and TV 10.
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                screenDensity = 1;
                screenDensityType = "DENSITY_LOW";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                screenDensity = 1;
                screenDensityType = "DENSITY_MEDIUM";
                break;
            case DisplayMetrics.DENSITY_TV:
                screenDensity = 10;
                screenDensityType = "DENSITY_TV";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                screenDensity = 2;
                screenDensityType = "DENSITY_HIGH";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                screenDensity = 2;
                screenDensityType = "DENSITY_XHIGH";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                screenDensity = 3;
                screenDensityType = "DENSITY_XXHIGH";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                screenDensity = 4;
                screenDensityType = "DENSITY_XXXHIGH";
                break;
            // Any dpi not listed, for example a 420 dpi screen, falls back to factor 2 and the
            // DENSITY_XHIGH label.
            default:
                screenDensity = 2;
                screenDensityType = "DENSITY_XHIGH";
                break;
        }
        Log.e("Global","screenDensityType : "+screenDensityType);
        Log.e("Global","SDK : "+android.os.Build.VERSION.SDK_INT);
        Log.e("Global","resolution : "+screenWidth+" X "+screenHeight);
    }

}
