package com.fenberen.musicplayerstyleoss;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.services.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.AndroidHost;
import stubs.StartApp;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the start (StartApp) does, on fresh stand-ins, and drives it as a user would.
 */
public final class AppHarness {

    public static final File SONGS = new File("stubs/songs.txt");

    private static final Map<Activity, ActivityController<? extends Activity>> opened = new HashMap<>();

    private AppHarness() {
    }

    /**
     * Gives the app's process-wide state the values that a new process starts with, since
     * Robolectric keeps static fields from one test to the next.
     */
    public static void freshProcess() throws Exception {
        String root = Environment.getExternalStorageDirectory().toString() + "/Muzok/";
        GlobalVariablesClass.imagePath = root + "Preset Icons/";
        GlobalVariablesClass.coverArtPath = root + "Album Arts/";
        GlobalVariablesClass.artistCoverPath = root + "Artist Covers/";
        GlobalVariablesClass.artistBiographyPath = root + "Artist Biography/";
        GlobalVariablesClass.artistTagsPath = root + "Artist Tags/";
        GlobalVariablesClass.topRatedPlayListPath = root + "Auto Playlists/";
        GlobalVariablesClass.gaplessMediaPlayer = null;
        GlobalVariablesClass.isAlreadyPaused = true;
        GlobalVariablesClass.isMediaPlayerPrepared = false;
        GlobalVariablesClass.isBaseBoostEnabled = false;
        GlobalVariablesClass.isVirtualizationEnabled = false;
        GlobalVariablesClass.hasChangesOccured = false;
        GlobalVariablesClass.isCurrentListNull = true;
        GlobalVariablesClass.currentListSize = 0;
        GlobalVariablesClass.mEqualizer = null;
        GlobalVariablesClass.mBaseBoost = null;
        GlobalVariablesClass.mVirtualizer = null;
        GlobalVariablesClass.mPresetReverb = null;
        GlobalVariablesClass.searchQueryET = null;
        GlobalVariablesClass.artistList = null;
        GlobalVariablesClass.isAccentChanged = false;
        for (String singleton : new String[]{"SQLProviders.RecentStore.sInstance", "SQLProviders.FavoritesStore.sInstance",
                "widgets.HomeScreenWidget.mInstance", "adapters.UpNextListAdapter.songPlayingAtDragStart"})
            setStatic(singleton, null);
        for (String flag : new String[]{"adapters.UpNextListAdapter.hasChangesOccuredDrag", "adapters.UpNextListAdapter.hasChangesOccuredSwipe"})
            setStatic(flag, false);
        // the support library's broadcast hub, which keeps the receivers of earlier tests' screens
        Field hub = LocalBroadcastManager.class.getDeclaredField("mInstance");
        hub.setAccessible(true);
        hub.set(null, null);
        for (String tally : new String[]{"listeners.MediaButtonReceiver.pressCount", "listeners.MediaButtonReceiver.n_click", "listeners.MediaButtonReceiver.count"})
            setStatic(tally, 0);
    }

    private static void setStatic(String classAndField, Object value) throws Exception {
        int dot = classAndField.lastIndexOf('.');
        Field field = Class.forName("com.fenberen.musicplayerstyleoss." + classAndField.substring(0, dot))
                .getDeclaredField(classAndField.substring(dot + 1));
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Launches the library from the launcher with the example songs, as StartApp does.
     */
    public static LibraryActivity startLibrary() throws Exception {
        freshProcess();
        return (LibraryActivity) StartApp.launch(SONGS);
    }

    /**
     * Launches the library and taps the song at the given row of the Music tab.
     */
    public static LibraryActivity playRow(int row) throws Exception {
        LibraryActivity library = startLibrary();
        play(library, row);
        return library;
    }

    /**
     * Turns the library to the Music tab and taps the song at the given row.
     */
    public static void play(LibraryActivity library, int row) throws Exception {
        RecyclerView songs = page(library, 0, R.id.lv_songslist);
        touch(songs, row(songs, row).findViewById(R.id.item_back));
    }

    /**
     * Turns the library to this page and gives the page's list with this id, once it has loaded.
     */
    public static RecyclerView page(LibraryActivity library, int page, int listId) throws Exception {
        library.libraryPager.setCurrentItem(page);
        advance(1000);
        return library.findViewById(listId);
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The library's songs of these titles, as the app's lists hold them. */
    public static ArrayList<MediaFiles> songs(String... titles) {
        ArrayList<MediaFiles> songs = new ArrayList<>();
        for (String title : titles)
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "album_id", "title", "artist", "album", "duration", "_data"}, "title=?", new String[]{title}, null)) {
                c.moveToFirst();
                songs.add(new MediaFiles(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5), c.getString(6)));
            }
        return songs;
    }

    public static MusicService music() {
        return AndroidHost.service(MusicService.class);
    }

    /**
     * Lets started services, background tasks and the main looper run for a short while.
     */
    public static void settle() throws Exception {
        AndroidHost.settle(300);
    }

    /**
     * Moves the app's clock on, running what falls due (progress updates, fades, completion).
     */
    public static void advance(long millis) throws Exception {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        settle();
    }

    /**
     * Starts the activity that the given one asked for last, as the system would, and returns it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextActivity(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent.getComponent() == null)
            intent.setComponent(from.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.put(controller.get(), controller);
        settle();
        return (T) controller.get();
    }

    /**
     * Ends an activity from nextActivity that has finished itself, as the system then does.
     */
    public static void close(Activity activity) throws Exception {
        opened.remove(activity).pause().stop().destroy();
        settle();
    }

    /**
     * A finger's tap at the middle of a view, sent to one of its parents like a real touch, so
     * that touch listeners and gesture detectors on the way see it.
     */
    public static void touch(android.view.ViewGroup parent, View view) throws Exception {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        for (View v = view; v != parent; v = (View) v.getParent()) {
            x += v.getLeft() - ((View) v.getParent()).getScrollX() + v.getTranslationX();
            y += v.getTop() - ((View) v.getParent()).getScrollY() + v.getTranslationY();
        }
        long down = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * The row view of an adapter position, scrolled into view first.
     */
    public static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
