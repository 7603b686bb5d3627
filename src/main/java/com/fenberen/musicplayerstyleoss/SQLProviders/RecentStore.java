/*
 * Keeps a SQLite history of played songs, one row per song id, each stamped with the time it was
 * last added, through a process-wide helper obtained from getInstance. addMediaFile replaces a
 * song's row with a fresh timestamp, so a replayed song moves to the top. The two read methods
 * return rows newest first, either all of them or only those for one artist name. deleteDatabase
 * empties the table but keeps the file, unlike the same-named static method in FavoritesStore.
 */
package com.fenberen.musicplayerstyleoss.SQLProviders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;

import java.util.ArrayList;

public class RecentStore extends SQLiteOpenHelper {

    public interface RecentStoreColumns {

        String NAME = "recenthistory";

        String SONGID = "songid";

        String SONGNAME = "songname";

        String ALBUMID = "albumid";

        String ALBUMNAME = "albumname";

        String ARTISTNAME = "artistname";

        String DURATION = "duration";

        /**
         * Holds milliseconds from System.currentTimeMillis and drives the newest-first order, so
         * that order follows the device clock.
         */
        String TIMEPLAYED = "timeplayed";
    }

    public static final String DATABASENAME = "recent_song_history.db";

    /**
     * Raising this triggers onUpgrade, which drops the whole history.
     */
    private static final int VERSION = 1;

    private static RecentStore sInstance = null;

    public RecentStore(final Context context) {
        super(context, DATABASENAME, null, VERSION);
    }

    /*
     * (non-Javadoc) @see
     * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database
     * .sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // There is no primary key, so one row per song holds only because addMediaFile deletes the
        // song's row before each insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + RecentStoreColumns.NAME
                + " (" + RecentStoreColumns.SONGID + " LONG NOT NULL,"
                + RecentStoreColumns.SONGNAME + " TEXT NOT NULL,"
                + RecentStoreColumns.ARTISTNAME + " TEXT NOT NULL,"
                + RecentStoreColumns.ALBUMID + " LONG NOT NULL,"
                + RecentStoreColumns.ALBUMNAME + " TEXT,"
                + RecentStoreColumns.DURATION + " integer not null,"
                + RecentStoreColumns.TIMEPLAYED + " LONG NOT NULL);");
    }

    /*
     * (non-Javadoc) @see android.database.sqlite.SQLiteOpenHelper#onUpgrade
     * (android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + RecentStoreColumns.NAME);
        onCreate(db);
    }

    /**
     * Synchronized lazy singleton that keeps the application context. The public constructor still
     * allows other instances.
     */
    public static final synchronized RecentStore getInstance(
            final Context context) {

        if (sInstance == null) {
            sInstance = new RecentStore(context.getApplicationContext());
        }
        return sInstance;
    }

    public void addMediaFile(final MediaFiles mediaFiles) {

        Long songid = mediaFiles.getSong_id();
        String title = mediaFiles.getTitle();
        Long albumId = mediaFiles.getAlbumID();
        String album = mediaFiles.getAlbum();
        String artist = mediaFiles.getArtist();
        int duration = mediaFiles.getDuration();

        // Songs missing an id, album id, artist or title, or with duration 0, are not recorded.
        if (songid != null && albumId != null && duration != 0
                && artist != null && title != null) {
            final SQLiteDatabase database = getWritableDatabase();
            final ContentValues values = new ContentValues(6);
            database.beginTransaction();
            values.put(RecentStoreColumns.SONGID, songid);
            values.put(RecentStoreColumns.SONGNAME, title);
            values.put(RecentStoreColumns.ARTISTNAME, artist);
            values.put(RecentStoreColumns.ALBUMID, albumId);
            values.put(RecentStoreColumns.ALBUMNAME, album);
            values.put(RecentStoreColumns.DURATION, duration);
            values.put(RecentStoreColumns.TIMEPLAYED, System.currentTimeMillis());
            // The Long id is concatenated into the SQL as digits. Example: plays of A at 1000, B
            // at 2000, then A at 3000 leave rows B(2000) and A(3000), which read back as A then B.
            database.delete(RecentStoreColumns.NAME, RecentStoreColumns.SONGID
                    + " = " + songid, null);
            database.insert(RecentStoreColumns.NAME, null, values);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public ArrayList<MediaFiles> getMostRecentSongsPlayedForArtist(String artistName) {
        ArrayList<MediaFiles> resultList;
        // A null or empty name gives null rather than an empty list, so callers must tell that
        // apart from an artist with no history.
        if(TextUtils.isEmpty(artistName)){
            resultList=null;
        }
        else {
            resultList = new ArrayList<>();
            final SQLiteDatabase database = getReadableDatabase();
            // Artist names must match exactly under SQLite's default case-sensitive comparison, so
            // "Artist" and "artist" differ.
            final Cursor cur = database.query(RecentStoreColumns.NAME, new String[]{RecentStoreColumns.SONGID,
                            RecentStoreColumns.SONGNAME,
                            RecentStoreColumns.ALBUMID, RecentStoreColumns.ALBUMNAME,
                            RecentStoreColumns.ARTISTNAME,
                            RecentStoreColumns.DURATION, RecentStoreColumns.TIMEPLAYED},
                    RecentStoreColumns.ARTISTNAME + "=?", new String[]{artistName},
                    null, null, RecentStoreColumns.TIMEPLAYED + " DESC", null);
            if (cur != null && cur.moveToFirst()) {
                cur.moveToFirst();
                int songIdColumn = cur.getColumnIndex(RecentStoreColumns.SONGID);
                int songNameColumn = cur.getColumnIndex(RecentStoreColumns.SONGNAME);
                int artistNameColumn = cur.getColumnIndex(RecentStoreColumns.ARTISTNAME);
                int albumNameColumn = cur.getColumnIndex(RecentStoreColumns.ALBUMNAME);
                int durationColumn = cur.getColumnIndex(RecentStoreColumns.DURATION);
                int albumIdColumn = cur.getColumnIndex(RecentStoreColumns.ALBUMID);
                do {
                    long id = cur.getLong(songIdColumn);
                    String name = cur.getString(songNameColumn);
                    String artist = cur.getString(artistNameColumn);
                    String album = cur.getString(albumNameColumn);
                    long albumId = cur.getLong(albumIdColumn);
                    int duration = cur.getInt(durationColumn);

                    resultList.add(new MediaFiles(id, name, artist, album, duration, albumId));
                } while (cur.moveToNext());
            }
            cur.close();
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            return resultList;
        }
        return resultList;

    }
    /**
     * Returns every recorded song, newest play first, with no limit on the count.
     */
    public ArrayList<MediaFiles> getMostRecentSongsPlayed() {
        ArrayList<MediaFiles> resultList = new ArrayList<>();
        final SQLiteDatabase database = getReadableDatabase();
        final Cursor cur = database.query(RecentStoreColumns.NAME, new String[]{RecentStoreColumns.SONGID,RecentStoreColumns.SONGNAME,
                        RecentStoreColumns.ALBUMID,RecentStoreColumns.ALBUMNAME,RecentStoreColumns.ARTISTNAME,
                        RecentStoreColumns.DURATION, RecentStoreColumns.TIMEPLAYED}, null, null,
                        null, null, RecentStoreColumns.TIMEPLAYED + " DESC", null);
        if (cur != null && cur.moveToFirst()) {
            cur.moveToFirst();
            int songIdColumn = cur.getColumnIndex(RecentStoreColumns.SONGID);
            int songNameColumn = cur.getColumnIndex(RecentStoreColumns.SONGNAME);
            int artistNameColumn = cur.getColumnIndex(RecentStoreColumns.ARTISTNAME);
            int albumNameColumn = cur.getColumnIndex(RecentStoreColumns.ALBUMNAME);
            int durationColumn = cur.getColumnIndex(RecentStoreColumns.DURATION);
            int albumIdColumn = cur.getColumnIndex(RecentStoreColumns.ALBUMID);
            do {
                long id = cur.getLong(songIdColumn);
                String name = cur.getString(songNameColumn);
                String artist = cur.getString(artistNameColumn);
                String album = cur.getString(albumNameColumn);
                long albumId = cur.getLong(albumIdColumn);
                int duration = cur.getInt(durationColumn);

                resultList.add(new MediaFiles(id, name, artist, album, duration, albumId));
            } while (cur.moveToNext());
        }
        cur.close();
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        return resultList;
    }

    /**
     * Empties the table but keeps the file and schema.
     */
    public void deleteDatabase() {

        final SQLiteDatabase database = getReadableDatabase();
        database.delete(RecentStoreColumns.NAME, null, null);
    }

    /**
     * Removes the song's row from the history, if there is one.
     */
    public void removeItem(final long id) {
        final SQLiteDatabase database = getWritableDatabase();
        database.delete(RecentStoreColumns.NAME, RecentStoreColumns.SONGID + " = " + id, null);
    }
}
