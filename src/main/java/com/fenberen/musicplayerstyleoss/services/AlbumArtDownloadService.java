/*
 * Runs a three-phase job that finds songs on the device with no cover image file, looks each one
 * up on an online search service and saves the found images as JPEG files. startDownloadingArts
 * starts the first AsyncTask, and each phase's onPostExecute starts the next, so the phases run
 * one after another: scan the media store, resolve artwork URLs, then download. The phases share
 * missingArtsArrayList, the public progress fields and one notification builder, and they report
 * through the listener set by initiateCallback, which must be set before a run starts. state
 * records the running phase so cancelDownlaodingArts can cancel it, and the last phase posts a
 * completion notification and calls stopSelf.
 */
package com.fenberen.musicplayerstyleoss.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.FirstUseSetupActivity;
import com.fenberen.musicplayerstyleoss.listeners.DownloadProgressListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MissingArts;
import com.fenberen.musicplayerstyleoss.utilities.ServiceHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clients bind to reach this instance through ArtDownloaderBinder and then call its public methods
 * directly; onStartCommand starts no work.
 */
public class AlbumArtDownloadService extends Service {
    /**
     * One reference per phase. Each run makes new task objects because an AsyncTask can execute
     * only once, and the cancel methods act on whichever object its phase last stored here.
     */
    AsyncTask<Void, Integer, Void> getMissingArtSongsList, getMissingArtsURL, downloadMissingArt;
    /**
     * Base search address; each lookup appends a term and a limit query to it.
     */
    String url = GlobalVariablesClass.webAddress("https://itunes.apple.com/search?");
    String[] projection;
    /**
     * Filled in onCreate. The selection keeps only media-store rows flagged as music, and the
     * projection reads title, artist, album id and album.
     */
    String selection;

    /**
     * True from the start of the scan until the download phase finishes or a cancel call comes in,
     * so clients can read it to tell whether a run is active.
     */
    public boolean isDownloadOngoing = false;
    /**
     * Filled by the scan phase on the worker thread, then read by the lookup and download phases
     * and by their progress callbacks on the main thread; entries gain a URL during lookup.
     */
    public ArrayList<MissingArts> missingArtsArrayList = new ArrayList<>();

    private final IBinder artDownloaderBinder = new ArtDownloaderBinder();

    public int state = -1;// 0 for getMissingArtSongsList; 1 for getMissingArtsURL; 2 for downloadMissingArt
    /**
     * Progress snapshot for a bound client. circularBarProgress spans all three phases: 0-100
     * during the scan, 100-200 during lookup and 200-299 during download, with 299 marking the
     * end. currentBarProgress is the percentage of the current phase only.
     */
    public float circularBarProgress = 0;
    public int currentBarProgress = 0;
    public String overallProgress = "", currentProgress = "", currentSong = "", infoText = "";


    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Every post and startForeground call uses notification id 2, so each update replaces the same
     * entry. This stays null until the first run's scan starts and afterwards holds the last built
     * notification.
     */
    public Notification notification = null;


    /**
     * Set through initiateCallback; the task callbacks call it without a null check.
     */
    DownloadProgressListener downloadProgressListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Hands out the binder whose getService returns this instance.
        return artDownloaderBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false asks the system not to call onRebind when clients bind again.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        projection = new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Albums.ALBUM_ID, MediaStore.Audio.Albums.ALBUM};

        // The builder must exist before any phase runs, since every progress callback updates it.
        initRemoteViewsofNotification();
    }

    /**
     * Creates the shared notification manager and the builder with the base title, text and small
     * icon; later progress updates reuse this builder.
     */
    private void initRemoteViewsofNotification() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(AlbumArtDownloadService.this);
        mBuilder.setContentTitle("Album Art Download")
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.muzok_icon);
        Log.e("ArtService", "Receivers()");
    }

    /**
     * Stores the listener that gets start, progress and finish events. Call it before
     * startDownloadingArts, since the scan phase reports its start on it right away. A null
     * listener is only logged.
     */
    public void initiateCallback(DownloadProgressListener progressListener) {
        this.downloadProgressListener = progressListener;
        if (this.downloadProgressListener == null)
            Log.e("Art Service: ", "downloadProgressListener==null");
    }

    /**
     * Starts a run by creating and executing a new scan task; the lookup and download phases are
     * started from the tasks' own onPostExecute.
     */
    public void startDownloadingArts() {
        getMissingArtSongsList = new GetMissingArtSongsList();
        getMissingArtSongsList.execute();
    }

    /**
     * Posts an auto-cancelling "Cancelled" notification over the progress one, then cancels the
     * running phase. The notification branch runs only once a run has built a notification.
     */
    public void cancelDownlaodingArts() {
        isDownloadOngoing = false;
        if (notification != null) {
            mBuilder = new NotificationCompat.Builder(AlbumArtDownloadService.this);
            // A later run's progress is built from this builder too, and needs the small icon.
            mBuilder.setSmallIcon(R.drawable.muzok_icon);
            mBuilder.setContentTitle("Album Art Download Cancelled");
            mBuilder.setContentText("Cancelled");
            notification = mBuilder.build();
            notification.icon = R.drawable.muzok_icon;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) notification.visibility = Notification.VISIBILITY_PUBLIC;

            Intent notificationIntent = new Intent(AlbumArtDownloadService.this, FirstUseSetupActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(AlbumArtDownloadService.this, 0, notificationIntent, 0);

            notification.contentIntent = contentIntent;
            mNotificationManager.notify(2, notification);
        }
        // state names the phase whose task is running; for -1, before any run or after a finished
        // one, no task is cancelled. A cancelled AsyncTask runs onCancelled instead of
        // onPostExecute, so the chain stops and no later phase starts, and state keeps its value
        // afterwards.
        switch (state) {
            case 0:
                Log.e("Art Service: ", "cancelGetMissingArtSongsList");
                cancelGetMissingArtSongsList();
                break;
            case 1:
                Log.e("Art Service: ", "cancelGetMissingArtsURL");
                cancelGetMissingArtsURL();
                break;
            case 2:
                Log.e("Art Service: ", "cancelDownloadMissingArt");
                cancelDownloadMissingArt();
                break;
            default:
                break;
        }
    }

    /**
     * Size text such as "600x600" that replaces "100x100" in found artwork URLs. "Auto" is
     * resolved from screen density when lookup starts, and the resolved value stays in this field
     * for later runs.
     */
    private String size = "Auto";

    /**
     * Takes effect only if called before a run reaches the lookup phase.
     */
    public void setAlbumArtSize(String artSize) {
        this.size = artSize;
    }

    /**
     * Each cancel method uses its task field, so that phase must already have been created in this
     * instance; cancel(true) also interrupts the worker thread.
     */
    public void cancelGetMissingArtSongsList() {
        getMissingArtSongsList.cancel(true);
    }

    public void cancelGetMissingArtsURL() {
        getMissingArtsURL.cancel(true);
    }

    public void cancelDownloadMissingArt() {
        downloadMissingArt.cancel(true);
    }

    /**
     * Scan phase: walks every music row in the media store and collects the songs whose cover file
     * does not exist yet.
     */
    class GetMissingArtSongsList extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each phase sets state in its onPreExecute on the main thread, so
            // cancelDownlaodingArts always picks the task just started.
            state = 0;
            isDownloadOngoing = true;
            // Each run looks only for the covers missing at its start.
            missingArtsArrayList.clear();
            infoText = "Getting song with missing Art!";
            Log.e("Art Service: ", "Download Started");
            // Runs on the main thread before the scan, so the listener must already be set.
            downloadProgressListener.onDownloadStart();

            // On the first run this posts the builder's first text; on later runs the old
            // notification object is reused and the service moves to the foreground with it.
            sendDownloadNotification();
            mBuilder.setContentTitle("Album Art Download")
                    .setContentText(infoText)
                    .setProgress(100, 0, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ContentResolver mediaResolver = getContentResolver();
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            Cursor musicCursor = mediaResolver.query(musicUri, projection, selection, null, null);
            // With no cursor or an empty store the loop is skipped, the list stays empty and the
            // run goes straight to the empty download phase.
            if (musicCursor != null && musicCursor.moveToFirst()) {
                // i counts from 1 so the last row reports 100; with 4 rows the reported progress
                // is 25, 50, 75, 100.
                int i = 1;
                //get columns
                int titleColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
                int artistColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
                int albumColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM);

                //add songs to list
                do {
                    // Checked once per row, so a cancel stops the scan at the next row; the cursor
                    // is still closed below.
                    if (getMissingArtSongsList.isCancelled()) break;
                    String thisTitle = musicCursor.getString(titleColumn);
                    String thisArtist = musicCursor.getString(artistColumn);
                    String thisAlbum = musicCursor.getString(albumColumn);
                    Long albumId = musicCursor.getLong(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ID));

                    // This path, built from artist and album id, must match the one the download
                    // phase writes, or found covers would be fetched again on every run.
                    File f = new File(GlobalVariablesClass.coverArtPath + thisArtist + "_" + albumId + ".jpg");
                    if (!f.exists()) {
                        currentSong = thisTitle;
                        // One entry is added per song, so each song of an album gets its own
                        // entry.
                        missingArtsArrayList.add(new MissingArts(albumId, thisTitle, thisArtist, thisAlbum));
                    }
                    // Float division keeps the fraction before scaling: row 1 of 3 gives 0.333 *
                    // 100, cast to 33.
                    int cProgress = (int) (((float) (i) / (float) (musicCursor.getCount())) * 100);
                    publishProgress(cProgress, i, musicCursor.getCount());
                    i++;
                }
                while (musicCursor.moveToNext());
            }
            if (musicCursor != null) musicCursor.close();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            //values[0]=progress
            //values[1]=current parameter to do the progress on
            //values[2]=total parameter to do the progress on
            circularBarProgress = values[0];
            // The scan is the first third of the overall figure: a scan progress of 75 shows as
            // "25%", while the notification bar gets the scan value itself.
            overallProgress = (values[0] / 3) + "%";
            currentBarProgress = values[0];
            mBuilder.setContentTitle("Album Art Download")
                    .setContentText(infoText + " - " + overallProgress)
                    .setProgress(100, values[0], false);
            mNotificationManager.notify(2, mBuilder.build());
            currentProgress = "(" + values[1] + "/" + values[2] + ")";
            // values[1] and values[2] go to the listener as the current row number and the row
            // count.
            downloadProgressListener.onProgressUpdate(circularBarProgress, currentBarProgress, overallProgress, currentProgress, currentSong, infoText, values[1], values[2]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Fixes the values at the end of the first third: 100 on the circular scale and "33%".
            circularBarProgress = 100;
            overallProgress = "33%";
            // With no songs missing art, the lookup phase is skipped and the empty download phase
            // ends the run, setting the finished values and reporting the finish.
            if (missingArtsArrayList.size() > 0) {
                getMissingArtsURL = new GetMissingArtsURL();
                getMissingArtsURL.execute();
            } else {
                downloadMissingArt = new DownloadMissingArt();
                downloadMissingArt.execute();
            }

        }
    }

    /**
     * Lookup phase: queries the search service once per entry and stores an artwork URL on entries
     * that have a matching track.
     */
    class GetMissingArtsURL extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoText = "Finding missing arts";
            state = 1;

            // Resolves "Auto" into a pixel size from the density type, e.g. DENSITY_HIGH gives
            // "600x600"; a type not listed here leaves "Auto" unchanged.
            if (size.contentEquals("Auto")) {
                switch (GlobalVariablesClass.screenDensityType) {
                    case "DENSITY_LOW":
                        size = "300x300";
                        break;
                    case "DENSITY_MEDIUM":
                        size = "400x400";
                        break;
                    case "DENSITY_HIGH":
                        size = "600x600";
                        break;
                    case "DENSITY_XHIGH":
                        size = "800x800";
                        break;
                    case "DENSITY_XXHIGH":
                        size = "1000x1000";
                        break;
                    case "DENSITY_XXXHIGH":
                        size = "1200x1200";
                        break;
                    case "DENSITY_TV":
                        size = "800x800";
                        break;
                }
            }
        }

        int num = 0;

        @Override
        protected Void doInBackground(Void... params) {
            for (num = 0; num < missingArtsArrayList.size(); num++) {
                if (getMissingArtsURL.isCancelled()) break;
                ServiceHandler sh;
                // Builds the query term from album and artist. Album "Blue Sky" with artist "A &
                // B" gives "term=Blue Sky A & B"; stripping drops "&" to leave two spaces, spaces
                // become "+" and doubled pluses collapse, so the term ends as "term=Blue+Sky+A+B",
                // then "&limit=30" is added.
                String parameter = "term=" + missingArtsArrayList.get(num).getAlbum() + " " + missingArtsArrayList.get(num).getArtist();
                // The "<unknown>" placeholder becomes "Unknown" before the strip below would
                // remove its angle brackets.
                parameter = parameter.replace("<unknown>", "Unknown");
                parameter = parameter.replaceAll("[^A-Za-z0-9 =]", "");
                parameter = parameter.replace(" ", "+");
                parameter = parameter.replace("+&+", "+");
                parameter = parameter.replace("++", "+");
                parameter += "&limit=30";
                String url_final = url + parameter;

                sh = new ServiceHandler();
                try {
                    // Runs on this worker thread; a null answer leaves the entry without a URL and
                    // publishes no progress for it.
                    String jsonStr =
                            sh.makeServiceCall(url + parameter, ServiceHandler.GET);
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // An empty results array makes getJSONObject(0) throw, which lands in
                            // the JSONException branch below and leaves the entry without a URL.
                            JSONArray jsonArray = jsonObject.getJSONArray("results");

                            int j = 0;
                            boolean artNotFound = true;
                            do {
                                JSONObject eachObject = jsonArray.getJSONObject(j);
                                // A result matches when its trackName contains the first word of
                                // the song title. For the title "Hello World" any trackName
                                // containing "Hello" matches, and the first match wins because
                                // artNotFound ends the loop.
                                if (eachObject.getString("trackName").contains(missingArtsArrayList.get(num).getTitle().trim().split(" ")[0])) {
                                    Log.e("Values: ", "Aritst > " + eachObject.getString("artistName") + "| Album > " + missingArtsArrayList.get(num).getAlbum());

                                    String url = eachObject.getString("artworkUrl100");
                                    Log.e("url of artwork: ", "> " + url);
                                    // Artwork URLs carry "100x100"; swapping in size changes the
                                    // requested dimensions, e.g. to "600x600".
                                    url = url.replace("100x100", size);
                                    missingArtsArrayList.get(num).setUrl(url);
                                    artNotFound = false;
                                }
                                // num is 0-based, so this phase never reports 100: with 4 entries
                                // the last one reports 75. Progress is published once per result
                                // examined, with the same num each time.
                                int cProgress = (int) (((float) (num) / (float) (missingArtsArrayList.size())) * 100);
                                publishProgress(cProgress, num, missingArtsArrayList.size());
                                j++;
                            } while (j < jsonArray.length() && artNotFound);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Progress is still published for a failed entry so the counter moves
                            // on.
                            int cProgress = (int) (((float) (num) / (float) (missingArtsArrayList.size())) * 100);
                            publishProgress(cProgress, num, missingArtsArrayList.size());
                            Log.e("Exception: ", "> " + e.getLocalizedMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other exception is handled the same way, and the loop goes on with the
                    // next entry.
                    int cProgress = (int) (((float) (num) / (float) (missingArtsArrayList.size())) * 100);
                    publishProgress(cProgress, num, missingArtsArrayList.size());
                    Log.e("Exception: ", "> " + e.getLocalizedMessage());
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            //values[0]=progress
            //values[1]=current parameter to do the progress on
            //values[2]=total parameter to do the progress on
            circularBarProgress = 100 + values[0];
            overallProgress = (33 + (values[0] / 3)) + "%";
            mBuilder.setContentTitle("Album Art Download")
                    .setContentText(infoText + " - " + overallProgress)
                    .setProgress(100, 33 + (values[0] / 3), false);
            mNotificationManager.notify(2, mBuilder.build());
            currentBarProgress = values[0];
            currentProgress = "(" + values[1] + "/" + missingArtsArrayList.size() + ")";
            // values[1] is the entry index, so this names the song being looked up.
            currentSong = missingArtsArrayList.get(values[1]).getTitle();
            downloadProgressListener.onProgressUpdate(circularBarProgress, currentBarProgress, overallProgress, currentProgress, currentSong, infoText, values[1], values[2]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // End-of-lookup values: 200 on the circular scale and "66%".
            circularBarProgress = 200;
            overallProgress = "66%";
            downloadMissingArt = new DownloadMissingArt();
            downloadMissingArt.execute();
        }
    }

    /**
     * Download phase: fetches each found artwork URL, decodes it and saves it as a JPEG at the
     * path the scan phase checks.
     */
    class DownloadMissingArt extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoText = "Downloading missing arts and saving";
            state = 2;
        }

        int i;

        @Override
        protected Void doInBackground(Void... params) {
            // Cancel is checked before each entry; entries without a URL are skipped and publish
            // no progress.
            for (i = 0; i < missingArtsArrayList.size() && !downloadMissingArt.isCancelled(); i++) {

                if (missingArtsArrayList.get(i).getUrl() != null) {
                    try {
                        URL url = new URL(missingArtsArrayList.get(i).getUrl());
                        Bitmap image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                        // An answer that is no image decodes to null; the item is skipped before
                        // a file is made for it.
                        if (image == null) continue;

                        // Several songs of one album share this path, so the image is written once
                        // per song, each write replacing the last.
                        String mPath = GlobalVariablesClass.coverArtPath + missingArtsArrayList.get(i).getArtist() + "_" + missingArtsArrayList.get(i).getAlbumID() + ".jpg";
                        File imageFile = new File(mPath);
                        FileOutputStream outputStream = new FileOutputStream(imageFile);
                        // JPEG quality 60 of 100 gives smaller files at the cost of image detail.
                        int quality = 60;
                        image.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                        outputStream.flush();
                        outputStream.close();

                        // Published only after a file is saved: saving entry 2 of 8 reports 25,
                        // shown as 66 + 8 = "74%".
                        int cProgress = (int) (((float) (i) / (float) (missingArtsArrayList.size())) * 100);
                        publishProgress(cProgress, i, missingArtsArrayList.size());
                        Log.e("Image Downloaded: ", i + "> " + missingArtsArrayList.get(i).getAlbum());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            //values[0]=progress
            //values[1]=current parameter to do the progress on
            //values[2]=total parameter to do the progress on
            circularBarProgress = 200 + values[0];
            overallProgress = (66 + (values[0] / 3)) + "%";
            mBuilder.setContentTitle("Album Art Download")
                    .setContentText(infoText + " - " + overallProgress)
                    .setProgress(100, 66 + (values[0] / 3), false);
            mNotificationManager.notify(2, mBuilder.build());
            currentBarProgress = values[0];
            currentProgress = "(" + values[1] + "/" + missingArtsArrayList.size() + ")";
            currentSong = missingArtsArrayList.get(values[1]).getTitle();
            downloadProgressListener.onProgressUpdate(circularBarProgress, currentBarProgress, overallProgress, currentProgress, currentSong, infoText, values[1], values[2]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            infoText = "Process Done";
            state = -1;//0 for getMissingArtSongsList; 1 for getMissingArtsURL; 2 for downloadMissingArt
            isDownloadOngoing = false;
            // 299 marks the end on the circular scale; the listener gets this final value with
            // "100%".
            circularBarProgress = 299;
            overallProgress = "100%";
            mBuilder.setContentTitle("Album Art Download")
                    .setContentText(infoText + " 100%")
                    .setProgress(100, 100, false);
            // Posts the 100% state first, then replaces it below with an auto-cancelling
            // "Finished" notification under the same id.
            notification = mBuilder.build();
            mNotificationManager.notify(2, notification);
            downloadProgressListener.onDownloadFinish(circularBarProgress, overallProgress, infoText);
            if (notification != null) {
                mBuilder = new NotificationCompat.Builder(AlbumArtDownloadService.this);
                // A later run's progress is built from this builder too, and needs the small icon.
                mBuilder.setSmallIcon(R.drawable.muzok_icon);
                mBuilder.setContentTitle("Album Art Download Completed");
                mBuilder.setContentText("Finished");
                notification = mBuilder.build();
                notification.icon = R.drawable.muzok_icon;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    notification.visibility = Notification.VISIBILITY_PUBLIC;

                Intent notificationIntent = new Intent(AlbumArtDownloadService.this, FirstUseSetupActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(AlbumArtDownloadService.this, 0, notificationIntent, 0);

                notification.contentIntent = contentIntent;
                mNotificationManager.notify(2, notification);
            }
            // Stops the started state of the service; a bound client keeps it alive until it
            // unbinds.
            stopSelf();
        }
    }

    /**
     * The first call builds and posts an ongoing, non-clearable notification from the builder.
     * When a notification already exists from an earlier run, it is reused: its flags are reset to
     * ongoing and the service enters the foreground with it.
     */
    private void sendDownloadNotification() {
        if (notification == null) {

            notification = mBuilder.build();
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            notification.icon = R.drawable.muzok_icon;
            Intent notificationIntent = new Intent(this, FirstUseSetupActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            notification.contentIntent = contentIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) notification.visibility = Notification.VISIBILITY_PUBLIC;


            mNotificationManager.notify(2, notification);
        } else {
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            startForeground(2, notification);
            mNotificationManager.notify(2, notification);
        }
    }

    /**
     * Returned by onBind; getService gives bound clients direct access to this service's public
     * methods and fields.
     */
    public class ArtDownloaderBinder extends Binder {
        public AlbumArtDownloadService getService() {
            return AlbumArtDownloadService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.e("ArtService", "onStartCommand :notnull ");
            return START_STICKY;
        }
        Log.e("ArtService", "onStartCommand :null ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("ArtService", "Destryed");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.e("ArtService", "rebind");
    }
}
