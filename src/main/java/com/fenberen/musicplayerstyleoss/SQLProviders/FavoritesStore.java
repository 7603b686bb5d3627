/*
 * Keeps a SQLite table of favourite songs, one row per song id with a play count, through a
 * process-wide helper obtained from getInstance. addMediaFile replaces a song's row with one whose
 * count is one higher. toggleSong adds or removes a song depending on whether a row exists, and
 * getTopRatedList returns all rows with the highest counts first. The count is read through
 * getPlayCount before the write transaction starts, so the read and the replace are separate
 * database calls.
 */
package com.fenberen.musicplayerstyleoss.SQLProviders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;

import java.util.ArrayList;

public class FavoritesStore extends SQLiteOpenHelper {


    public interface FavoriteColumns {
        
        String NAME = "favorites";

        String SONGID = "songid";
        
        String SONGNAME = "songname";

        String ALBUMID = "albumid";

        String ALBUMNAME = "albumname";

        String ARTISTNAME = "artistname";

        String DURATION = "duration";

        String PLAYCOUNT = "playcount";

    }

    public static final String DATABASENAME = "favorites.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which drops every
     * favourite and play count.
     */
    private final static int VERSION = 1;

    private static FavoritesStore sInstance = null;

    public FavoritesStore(final Context context) {
        super(context, DATABASENAME, null, VERSION);
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // There is no primary key or unique constraint, so one row per song id holds only because
        // addMediaFile deletes before inserting. The LONG type gives SQLite NUMERIC affinity, and
        // album name is the only column allowed to be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FavoriteColumns.NAME
                + " (" + FavoriteColumns.SONGID + " LONG NOT NULL,"
                + FavoriteColumns.SONGNAME + " TEXT NOT NULL," + FavoriteColumns.ARTISTNAME + " TEXT NOT NULL," +
                 FavoriteColumns.ALBUMID
                + " LONG NOT NULL," + FavoriteColumns.ALBUMNAME
                + " TEXT," + FavoriteColumns.DURATION + " integer not null," + FavoriteColumns.PLAYCOUNT + " LONG NOT NULL);");
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + FavoriteColumns.NAME);
        onCreate(db);
    }

    /**
     * Synchronized so concurrent first calls still build one helper. It keeps the application
     * context, so an activity passed in is not retained. The constructor is public, so separate
     * instances can still be made.
     */
    public static final synchronized FavoritesStore getInstance(final Context context) {

        if (sInstance == null) {
            sInstance = new FavoritesStore(context.getApplicationContext());
        }
        return sInstance;
    }

    public void addMediaFile(final MediaFiles mediaFiles) {
        // Gives 0 when the song has no row yet.
        Long playCount=getPlayCount(mediaFiles.getSong_id());
            
            Long songid = mediaFiles.getSong_id();
            String title = mediaFiles.getTitle();
            Long albumId = mediaFiles.getAlbumID();
            String albumName = mediaFiles.getAlbum();
            String artistName = mediaFiles.getArtist();
            int duration = mediaFiles.getDuration();

            // Songs missing a song id, album id, artist or title, or with duration 0, are skipped
            // without error.
            if (songid != null && albumId != null && duration != 0 && artistName != null && title != null) {
                final SQLiteDatabase database = getWritableDatabase();
                final ContentValues values = new ContentValues(6);
                database.beginTransaction();
                values.put(FavoriteColumns.SONGID, songid);
                values.put(FavoriteColumns.SONGNAME, title);
                values.put(FavoriteColumns.ARTISTNAME, artistName);
                values.put(FavoriteColumns.ALBUMID, albumId);
                values.put(FavoriteColumns.ALBUMNAME, albumName);
                values.put(FavoriteColumns.DURATION, duration);

                // A stored count of 4 is rewritten as 5, and a song with no row (count 0) starts
                // at 1.
                values.put(FavoriteColumns.PLAYCOUNT, (playCount!=0)?playCount+1:1);

                // Deleting and then inserting inside one transaction replaces the old row as a
                // unit, keeping one row per song id.
                database.delete(FavoriteColumns.NAME, FavoriteColumns.SONGID + " = ?",
                        new String[] {
                            String.valueOf(songid)
                        });
                database.insert(FavoriteColumns.NAME, null, values);
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        }



    /**
     * Works as an existence test: it returns the stored id when a row matches, and null when none
     * does or the id is negative.
     */
    public Long getSongId(final Long songId) {
        Long id = null;
        if (songId > -1) {
            final SQLiteDatabase database = getReadableDatabase();
            final Cursor c = database.query(FavoriteColumns.NAME, new String[] {
                    FavoriteColumns.SONGID
            }, FavoriteColumns.SONGID + "=?", new String[]
            {String.valueOf(songId)
            }, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                id = c.getLong(c.getColumnIndexOrThrow(FavoriteColumns.SONGID));
                c.close();
            } else if (c != null) {
                c.close();
            }
        }
        return id;
    }
    
    /**
     * Returns the stored count, 0 when no row matches, and null for a negative id.
     */
    public Long getPlayCount(final Long songId) {
        Long playCount = null;
        if (songId > -1) {
            final SQLiteDatabase database = getReadableDatabase();
            final Cursor c = database.query(FavoriteColumns.NAME, new String[] {
                    FavoriteColumns.SONGID,FavoriteColumns.PLAYCOUNT
            }, FavoriteColumns.SONGID + "=?", new String[]
            {String.valueOf(songId)
            }, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                playCount = c.getLong(c.getColumnIndexOrThrow(FavoriteColumns.PLAYCOUNT));
                c.close();
            } else {
                if (c != null) {
                    c.close();
                }
                playCount =0l;
            }
        }

        return playCount;
    }



    /**
     * Rows with equal counts come back in no guaranteed order, and an empty table yields an empty
     * list. The play count is not copied into the MediaFiles objects.
     */
    public ArrayList<MediaFiles> getTopRatedList() {
        ArrayList<MediaFiles> resultList = new ArrayList<>();
        final SQLiteDatabase database = getReadableDatabase();
        final Cursor cur = database.query(FavoriteColumns.NAME, new String[]{FavoriteColumns.SONGID,FavoriteColumns.SONGNAME,
                        FavoriteColumns.ALBUMID,FavoriteColumns.ALBUMNAME,FavoriteColumns.ARTISTNAME,
                        FavoriteColumns.DURATION,FavoriteColumns.PLAYCOUNT}, null, null,
                null, null, FavoriteColumns.PLAYCOUNT + " DESC", null);
        if (cur != null && cur.moveToFirst()) {
            cur.moveToFirst();
            int songIdColumn = cur.getColumnIndex(FavoriteColumns.SONGID);
            int songNameColumn = cur.getColumnIndex(FavoriteColumns.SONGNAME);
            int artistNameColumn = cur.getColumnIndex(FavoriteColumns.ARTISTNAME);
            int albumNameColumn = cur.getColumnIndex(FavoriteColumns.ALBUMNAME);
            int durationColumn = cur.getColumnIndex(FavoriteColumns.DURATION);
            int albumIdColumn = cur.getColumnIndex(FavoriteColumns.ALBUMID);
            do {
                long id = cur.getLong(songIdColumn);
                String name = cur.getString(songNameColumn);
                String artistName=cur.getString(artistNameColumn);
                String albumName=cur.getString(albumNameColumn);
                long albumId= cur.getLong(albumIdColumn);
                int duration=cur.getInt(durationColumn);

                resultList.add(new MediaFiles(id,name,artistName,albumName,duration,albumId));
            } while (cur.moveToNext());
        }
        cur.close();
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        return resultList;
    }

    /**
     * Removes the whole database file; the helper cached in sInstance is kept.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASENAME);
    }

    /**
     * A song without a row is added with count 1. A song with a row is removed, and its count goes
     * with it.
     */
    public void toggleSong(final MediaFiles mediaFiles) {
        if (getSongId(mediaFiles.getSong_id()) == null) {
            addMediaFile(mediaFiles);
        } else {
            removeItem(mediaFiles.getSong_id());
        }
    }

    /**
     * Deletes every row for that song id.
     */
    public void removeItem(final Long songId) {
        final SQLiteDatabase database = getReadableDatabase();
        database.delete(FavoriteColumns.NAME, FavoriteColumns.SONGID + " = ?", new String[] {
            String.valueOf(songId)
        });
    }
    
}
