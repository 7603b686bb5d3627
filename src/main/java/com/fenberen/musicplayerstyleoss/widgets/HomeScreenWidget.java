/*
 * Drives the home screen player widget by building RemoteViews and handing them to
 * AppWidgetManager. When the system asks for an update, onUpdate pushes a bare layout with its
 * click intents and then broadcasts a request carrying the widget ids to receivers registered at
 * runtime. notifyChange gets the MusicService and an event string. For four known events, and only
 * while a widget is placed, it has performUpdate set just the fields that event changes: song text
 * and artwork, the play icon, or the shuffle or repeat icon. Control buttons send actions to
 * MusicService, while the artwork opens LargePlayer during playback and LibraryActivity otherwise.
 */
package com.fenberen.musicplayerstyleoss.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.RemoteViews;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.LargePlayer;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.services.MusicService;
import com.fenberen.musicplayerstyleoss.utilities.ImageUtilties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HomeScreenWidget extends AppWidgetProvider {

    /**
     * Value of the "update" extra in the broadcast that onUpdate sends.
     */
    public static final String CMDAPPWIDGETUPDATE = "app_widget_4x3_update";
    /**
     * Instance handed out by getInstance; objects the system creates to deliver widget broadcasts
     * are separate from it.
     */
    private static HomeScreenWidget mInstance = null;

    /**
     * Both fields hold the arguments of the latest onUpdate call.
     */
    Context context;
    int[] mAppWidgetIds;

    /**
     * Synchronized so two threads calling first at the same time still create only one instance.
     */
    public static synchronized HomeScreenWidget getInstance() {
        if (mInstance == null)
            mInstance = new HomeScreenWidget();
        return mInstance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        this.context = context;

        this.mAppWidgetIds = appWidgetIds;

        // The bare layout goes out first so placed widgets show working buttons before any song
        // data arrives.
        defaultAppWidget(context, appWidgetIds);

        Intent updateIntent = new Intent("com.music.musicplayer.updateWidget");
        updateIntent.putExtra("update", CMDAPPWIDGETUPDATE);
        updateIntent.putExtra("appWidgetIds", appWidgetIds);
        // FLAG_RECEIVER_REGISTERED_ONLY keeps manifest-declared receivers from getting this
        // broadcast, so only a receiver registered at runtime can answer; with none running, the
        // widget keeps the bare layout.
        updateIntent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(updateIntent);
    }

    /**
     * Starts from an empty layout, so song text, art and icons set earlier are dropped; passing
     * false makes the artwork open LibraryActivity.
     */
    private void defaultAppWidget(Context context, int[] appWidgetIds) {
        final RemoteViews appWidgetViews = new RemoteViews(context.getPackageName(), R.layout.hswidget_reciever);

        linkButtons(context, appWidgetViews, false);
        pushUpdate(context, appWidgetIds, appWidgetViews);
    }

    /**
     * Push update to AppWidgetManager with the given structure
     */
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
        // Update specific list of appWidgetIds if given, otherwise default to all
        final AppWidgetManager gm = AppWidgetManager.getInstance(context);
        if (appWidgetIds != null) {
            // updateAppWidget replaces the stored views of each widget outright, unlike the
            // partial update that performUpdate uses.
            gm.updateAppWidget(appWidgetIds, views);
        } else {
            gm.updateAppWidget(new ComponentName(context, this.getClass()), views);
        }
    }

    // Whether any widget of this provider is placed on the home screen
    private boolean hasInstances(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidgetComponentName = new ComponentName(context, getClass());
        int[] mAppWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);
        // With no widget placed the array is empty, so notifyChange does no view work at all.
        return mAppWidgetIds.length > 0;
    }

    public void notifyChange(final MusicService service, final String what) {
        if (hasInstances(service)) {
            // Any other event string is ignored here.
            if ("com.music.musicplayer.ChangeContent".equals(what)
                    || "com.music.musicplayer.PlayPauseMedia".equals(what)
                    || "com.music.musicplayer.ShuffleMedia".equals(what)
                    || "com.music.musicplayer.RepeatMedia".equals(what)) {

                // Null ids make performUpdate target every widget of this provider.
                performUpdate(what, service, null);
            }
        }
    }

    /**
     * Update all active widget instances by pushing changes
     */
    public void performUpdate(String what, final MusicService service, final int[] appWidgetIds) {
        // A new RemoteViews holds only the actions set below, which is why the result is sent as a
        // partial update.
        final RemoteViews appWidgetView = new RemoteViews(service.getPackageName(), R.layout.hswidget_reciever);

        if ("com.music.musicplayer.ChangeContent".equals(what)) {
            // songPosn must be a valid index into songs; the same entry is read again for the
            // cover path and album id.
            final CharSequence trackName = service.songs.get(service.songPosn).getTitle();
            final CharSequence artistName = service.songs.get(service.songPosn).getArtist();
            final CharSequence albumName = service.songs.get(service.songPosn).getAlbum();

            // Songs Name, Album Name, Artist Name
            appWidgetView.setTextViewText(R.id.tv_widget_songname, trackName);
            appWidgetView.setTextViewText(R.id.tv_widget_songartist, artistName);
            appWidgetView.setTextViewText(R.id.tv_widget_songalbum, albumName);

            // Cover cache file named artist, underscore, album id: artist "Band" with album id 42
            // gives coverArtPath + "Band_42.jpg".
            String path = GlobalVariablesClass.coverArtPath + service.songs.get(service.songPosn).getArtist() + "_" + service.songs.get(service.songPosn).getAlbumID() + ".jpg";

            File f = new File(path);

            if (f.exists()) {
                // The density is cut to an int before multiplying, so density 2.75 asks for 2 *
                // 100 = 200 pixels, while the corner radius below casts after multiplying and gets
                // (int) 22.0 = 22.
                Bitmap bitmap = ImageUtilties.decodeSampledBitmapFromFile(path, (int) GlobalVariablesClass.screenDensity * 100, (int) GlobalVariablesClass.screenDensity * 100);
                bitmap = ImageUtilties.getRoundedCornerBitmap(bitmap, (int) (GlobalVariablesClass.screenDensity * 8));
                appWidgetView.setImageViewBitmap(R.id.iv_widget_playerArt, bitmap);

                // The background image is decoded again from the file at half that size and passed
                // to fastblur with 10.
                bitmap = ImageUtilties.decodeSampledBitmapFromFile(path, (int) GlobalVariablesClass.screenDensity * 50, (int) GlobalVariablesClass.screenDensity * 50);
                bitmap = ImageUtilties.fastblur(bitmap, 10);
                appWidgetView.setImageViewBitmap(R.id.iv_widget_blurredArt, bitmap);

            } else {
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, service.songs.get(service.songPosn).getAlbumID());
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(service.getContentResolver(), albumArtUri);

                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) GlobalVariablesClass.screenDensity * 100, (int) GlobalVariablesClass.screenDensity * 100, true);
                } catch (FileNotFoundException e) {
                    bitmap = ImageUtilties.decodeSampledBitmapFromResource(service.getResources(), R.drawable.album_art_small, (int) GlobalVariablesClass.screenDensity * 100, (int) GlobalVariablesClass.screenDensity * 100);

                } catch (IOException e) {
                }

                bitmap = ImageUtilties.getRoundedCornerBitmap(bitmap, (int) (GlobalVariablesClass.screenDensity * 8));
                appWidgetView.setImageViewBitmap(R.id.iv_widget_playerArt, bitmap);

                // The background is scaled down from the bitmap just made for the player art
                // rather than read again.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) GlobalVariablesClass.screenDensity * 50, (int) GlobalVariablesClass.screenDensity * 50, true);
                bitmap = ImageUtilties.fastblur(bitmap, 10);
                appWidgetView.setImageViewBitmap(R.id.iv_widget_blurredArt, bitmap);

            }
        }

        if ("com.music.musicplayer.PlayPauseMedia".equals(what)) {
            // isPlaying is read when the event is handled: pause icon while playing, play icon
            // otherwise.
            if (service.isPlaying) {
                appWidgetView.setImageViewResource(R.id.b_play_large_player, R.drawable.pause_button_large);
            } else {
                appWidgetView.setImageViewResource(R.id.b_play_large_player, R.drawable.play_button_widget);
            }
        }

        if ("com.music.musicplayer.ShuffleMedia".equals(what)) {
            // The shuffle icon follows service.isShuffle as it stands when the event is handled.
            if (service.isShuffle) {
                appWidgetView.setImageViewResource(R.id.iv_widget_shuffle, R.drawable.shuffle_on);

            } else {
                appWidgetView.setImageViewResource(R.id.iv_widget_shuffle, R.drawable.shuffle_off);

            }
        }

        if ("com.music.musicplayer.RepeatMedia".equals(what)) {
            // The repeat icon follows service.isRepeat in the same way.
            if (service.isRepeat) {
                appWidgetView.setImageViewResource(R.id.iv_widget_repeat, R.drawable.repeat_on);
            } else {
                appWidgetView.setImageViewResource(R.id.iv_widget_repeat, R.drawable.repeat_off);
            }
        }

        // Buttons are linked again on each update, passing isPlaying so a tap on the artwork opens
        // LargePlayer while playing and LibraryActivity otherwise.
        linkButtons(service, appWidgetView, service.isPlaying);
        // A partial update adds these fields to the views the phone keeps for each widget, so the
        // fields of earlier events stay when it builds the widget again. Null ids mean every
        // widget of this provider.
        final AppWidgetManager gm = AppWidgetManager.getInstance(service);
        gm.partiallyUpdateAppWidget(appWidgetIds != null ? appWidgetIds
                : gm.getAppWidgetIds(new ComponentName(service, this.getClass())), appWidgetView);
    }

    /**
     * Runs once straight away, then reposts itself every 1000 ms on a Handler bound to the calling
     * thread's Looper; nothing here removes the callback.
     */
    private void startProgressForMedia(final MusicService service, final int[] appWidgetIds, final RemoteViews appWidgetView) {
        final Handler mHandler = new Handler();

        Runnable mRunnable;
        mRunnable = new Runnable() {

            @Override
            public void run() {
                // Reading the position needs a current player that is prepared; otherwise this
                // tick makes no view changes.
                if (GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer() != null) {
                    try {
                        if (GlobalVariablesClass.isMediaPlayerPrepared) {

                            // Milliseconds become whole seconds: 125400 ms gives 125 s, which the
                            // lines below split into min 2 and sec 5, shown as "02" and "05"; 100
                            // minutes or more show unpadded.
                            int mCurrentPosition = GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer().getCurrentPosition() / 1000;

                            int min = mCurrentPosition / 60;
                            int sec = mCurrentPosition % 60;

                            if (min < 10) {
                                appWidgetView.setTextViewText(R.id.tv_current_time_mm_widget, "0" + min);
                            } else
                                appWidgetView.setTextViewText(R.id.tv_current_time_mm_widget, "" + min);

                            if (sec < 10) {
                                appWidgetView.setTextViewText(R.id.tv_current_time_ss_widget, "0" + sec);
                            } else
                                appWidgetView.setTextViewText(R.id.tv_current_time_ss_widget, "" + sec);

                            // Duration in ms is the maximum and position in ms the progress, so no
                            // scaling is needed.
                            appWidgetView.setProgressBar(R.id.pb_widget, GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer().getDuration(), GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer().getCurrentPosition(), false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The repost sits outside both checks, so polling goes on while no player exists.
                mHandler.postDelayed(this, 1000);
            }
        };
        mRunnable.run();
    }

    /**
     * Sets click intents on both artwork views and on five control rows; only the artwork target
     * depends on playerActive.
     */
    private void linkButtons(Context context, RemoteViews views, boolean playerActive) {
        // Service to perform action when a button is pressed
        final ComponentName serviceName = new ComponentName(context, MusicService.class);

        // Link actions buttons to intents
        Intent action;
        PendingIntent pendingIntent;

        if (playerActive) {
            action = new Intent(context, LargePlayer.class);
            // The activity PendingIntents share request code 0 and flags 0 but differ by target
            // class, so LargePlayer and LibraryActivity get separate ones.
            pendingIntent = PendingIntent.getActivity(context, 0, action, 0);
            views.setOnClickPendingIntent(R.id.iv_widget_playerArt, pendingIntent);
            views.setOnClickPendingIntent(R.id.iv_widget_blurredArt, pendingIntent);
        } else {
            action = new Intent(context, LibraryActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, action, 0);

            views.setOnClickPendingIntent(R.id.iv_widget_playerArt, pendingIntent);
            views.setOnClickPendingIntent(R.id.iv_widget_blurredArt, pendingIntent);
        }

        Intent previousIntent = new Intent(context, MusicService.class);
        previousIntent.setAction("com.music.musicplayer.pi.previous");
        // The five service intents share target, request code 0 and flags 0 and differ only by
        // action, which keeps each PendingIntent distinct.
        PendingIntent ppreviousIntent = PendingIntent.getService(context, 0, previousIntent, 0);

        Intent playIntent = new Intent(context, MusicService.class);
        playIntent.setAction("com.music.musicplayer.pi.PlayPause");
        PendingIntent pplayIntent = PendingIntent.getService(context, 0, playIntent, 0);

        Intent nextIntent = new Intent(context, MusicService.class);
        nextIntent.setAction("com.music.musicplayer.pi.next");
        PendingIntent pnextIntent = PendingIntent.getService(context, 0, nextIntent, 0);

        Intent repeatIntent = new Intent(context, MusicService.class);
        repeatIntent.setAction("com.music.musicplayer.pi.repeat");
        PendingIntent prepeatIntent = PendingIntent.getService(context, 0, repeatIntent, 0);

        Intent shuffleIntent = new Intent(context, MusicService.class);
        shuffleIntent.setAction("com.music.musicplayer.pi.shuffle");
        PendingIntent pshuffleIntent = PendingIntent.getService(context, 0, shuffleIntent, 0);


        views.setOnClickPendingIntent(R.id.ll_widget_next, pnextIntent);
        views.setOnClickPendingIntent(R.id.ll_widget_play, pplayIntent);
        views.setOnClickPendingIntent(R.id.ll_widget_previous, ppreviousIntent);
        views.setOnClickPendingIntent(R.id.ll_widget_repeat, prepeatIntent);
        views.setOnClickPendingIntent(R.id.ll_widget_shuffle, pshuffleIntent);
    }
}
