/*
 * Wraps one SQLite table of songs. Each row holds a title, artist, album, song and album ids, a
 * duration, a display string and two album-art blobs. DatabaseHelper creates the table on first
 * use and drops and rebuilds it when DATABASE_VERSION rises. open must be called before any query
 * or write, and close releases the connection. Query methods return cursors already moved to their
 * first row, with DISTINCT applied over whichever columns the caller requests.
 */
package com.fenberen.musicplayerstyleoss.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter
{
    public static final String KEY_ROWID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_ARTIST = "artist";
    public static final String KEY_ALBUM = "album";
    public static final String KEY_SONGID = "song_id";
    public static final String KEY_ALBUMID = "album_id";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_DISPLAY_NAME = "disp_name";
    public static final String KEY_THUMB_ALBUM_ART_SMALL = "image_small";
    public static final String KEY_THUMB_ALBUM_ART_MEDIUM = "image_medium";

    /**
     * These indexes follow the order of ALL_KEYS, so they match cursors queried with ALL_KEYS,
     * such as getRow, getRowViaSongId and getAllRowsViaAlbum.
     */
    public static final int COL_ROWID = 0;
    public static final int COL_NAME = 1;
    public static final int COL_ARTIST = 2;
    public static final int COL_ALBUM = 3;
    public static final int COL_SONGID = 4;
    public static final int COL_ALBUMID = 5;
    public static final int COL_DURATION = 6;
    public static final int COL_DISPLAY_NAME = 7;
    public static final int COL_THUMB_ALBUM_ART_SMALL = 8;
    public static final int COL_THUMB_ALBUM_ART_MEDIUM = 9;


    public static final String[] ALL_KEYS = new String[] {KEY_ROWID, KEY_NAME, KEY_ARTIST, KEY_ALBUM, KEY_SONGID, KEY_ALBUMID, KEY_DURATION, KEY_DISPLAY_NAME,KEY_THUMB_ALBUM_ART_SMALL,KEY_THUMB_ALBUM_ART_MEDIUM};



    public static final String DATABASE_NAME = "PlayerDatabase";
    public static final String DATABASE_TABLE = "songTable";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which discards every stored song.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Every column except _id is NOT NULL, so SQLite rejects an insert or update that has a null
     * title, artist or art array.
     */
    private static final String DATABASE_CREATE_SQL =
            "create table " + DATABASE_TABLE
                    + " (" + KEY_ROWID + " integer primary key autoincrement, "

                    + KEY_NAME + " text not null, "
                    + KEY_ARTIST + " TEXT not null, "
                    + KEY_ALBUM + " string not null, "
                    + KEY_SONGID + " integer not null, "
                    + KEY_ALBUMID + " integer not null, "
                    + KEY_DURATION + " integer not null, "
                    + KEY_DISPLAY_NAME + " text not null, "
                    + KEY_THUMB_ALBUM_ART_SMALL + " BLOB not null, "
                    + KEY_THUMB_ALBUM_ART_MEDIUM + " BLOB not null"
                    +");";

    private final Context context;

    private DatabaseHelper myDBHelper;
    /**
     * Stays null until open() runs, so each method that uses db needs open() called first.
     */
    private SQLiteDatabase db;

    public DBAdapter(Context ctx)
    {
        this.context = ctx;
        myDBHelper = new DatabaseHelper(context);
    }

    // Open the database connection.
    public DBAdapter open() throws SQLException {
        // Creates the database through DatabaseHelper.onCreate on the first call, and may throw
        // SQLException if it cannot be opened.
        db = myDBHelper.getWritableDatabase();
        return this;
    }

    // Close the database connection.
    public void close() throws SQLException {
        myDBHelper.close();
    }

    // Add a new set of values to the database.
    public long insertRow(String title, String artist, String album, long song_id, long albumId, int audioDurInt, String audioDura,byte[] albumArtSmall,byte[] albumArtMedium) {
        // Create row's data:
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, title);
        initialValues.put(KEY_ARTIST, artist);
        initialValues.put(KEY_ALBUM, album);
        initialValues.put(KEY_SONGID, song_id);
        initialValues.put(KEY_ALBUMID, albumId);
        initialValues.put(KEY_DURATION, audioDurInt);
        // The disp_name column stores the audioDura string argument.
        initialValues.put(KEY_DISPLAY_NAME, audioDura);
        initialValues.put(KEY_THUMB_ALBUM_ART_SMALL, albumArtSmall);
        initialValues.put(KEY_THUMB_ALBUM_ART_MEDIUM, albumArtMedium);


        // Returns the new _id, or -1 when SQLite rejects the row, for example because a NOT NULL
        // column got a null.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    // Delete a row from the database, by rowId (primary key)
    public boolean deleteRow(long rowId) {
        // rowId is a long, so concatenation yields a plain numeric clause such as "_id=42".
        String where = KEY_ROWID + "=" + rowId;
        // True when at least one row matched and was deleted.
        return db.delete(DATABASE_TABLE, where, null) != 0;
    }

    public void deleteAll() {
        // Deletes one row at a time through deleteRow. On an empty table moveToFirst returns
        // false, so nothing is deleted before the cursor is closed.
        Cursor c = getAllRows(ALL_KEYS);
        int rowIdColumn = c.getColumnIndexOrThrow(KEY_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteRow(c.getLong(rowIdColumn));
            } while (c.moveToNext());
        }
        c.close();
    }


    public Cursor getAllRows(String keys[]) {
        String where = null;
        // Applies DISTINCT over the chosen columns and sorts by title ascending. Passing only
        // KEY_ARTIST, for instance, would collapse repeated artists into one row.
        Cursor c = db.query(true, DATABASE_TABLE, keys,
                where, null, null, null, KEY_NAME+" ASC", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Get a specific row (by rowId)
     */
    public Cursor getRow(long rowId) {
        String where = KEY_ROWID + "=" + rowId;
        Cursor c = db.query(true, DATABASE_TABLE, ALL_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * The schema does not make song_id unique, so several rows can match; the cursor starts on the
     * first.
     */
    public Cursor getRowViaSongId(long songId){
        String where = KEY_SONGID + "=" + songId;
        Cursor c = db.query(true, DATABASE_TABLE, ALL_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getRowsViaArtist(String[] keys, String artist) {
        // The artist is bound as a selection argument, so quotes in names need no escaping. A null
        // artist becomes the text "null" through String.valueOf(Object).
        String where = KEY_ARTIST + "=?";
        Cursor c = db.query(true, DATABASE_TABLE, keys,
                where, new String[]{String.valueOf(artist)}, null, null, KEY_NAME+" ASC", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getDistinctAlbumsViaArtist(String[] keys, String artist) {
        String where = KEY_ARTIST + "=?";
        // Has no ORDER BY. DISTINCT over the keys passed decides the rows; asking for album and
        // album id, for example, gives one row per album pair of that artist.
        Cursor c = db.query(true, DATABASE_TABLE, keys,
                where, new String[]{String.valueOf(artist)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getDistinctArtist() {
        String where = null;
        // Selects a single column with DISTINCT, so each artist name appears once, in ascending
        // order.
        Cursor c = db.query(true, DATABASE_TABLE, new String[]{KEY_ARTIST},
                where, null, null, null, KEY_ARTIST+" ASC", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor getDistinctAlbums(String[] keys) {
        String where = null;
        // DISTINCT over the given keys, sorted by album name ascending.
        Cursor c = db.query(true, DATABASE_TABLE, keys,
                where, null, null, null, KEY_ALBUM+" ASC", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getAllRowsViaAlbum(String album) {
        String where = KEY_ALBUM + "=?";
        // Returns every column of each song in the named album, sorted by title.
        Cursor c = db.query(true, DATABASE_TABLE, ALL_KEYS,
                where, new String[]{String.valueOf(album)}, null, null, KEY_NAME+" ASC", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public boolean updateRow(long rowId, String title,String artist, String album, long song_id, long albumId, int audioDurInt, String audioDura,byte[] albumArtSmall,byte[] albumArtMedium) {
        String where = KEY_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_NAME, title);
        newValues.put(KEY_ARTIST, artist);
        newValues.put(KEY_ALBUM, album);
        newValues.put(KEY_SONGID, song_id);
        newValues.put(KEY_ALBUMID, albumId);
        newValues.put(KEY_DURATION, audioDurInt);
        newValues.put(KEY_DISPLAY_NAME, audioDura);
        newValues.put(KEY_THUMB_ALBUM_ART_SMALL, albumArtSmall);
        newValues.put(KEY_THUMB_ALBUM_ART_MEDIUM, albumArtMedium);
        // Overwrites all nine data columns of row rowId. Returns true when a row was changed.
        return db.update(DATABASE_TABLE, newValues, where, null) != 0;
    }

    // Inner class to assist in DB management - creating and upgrading as needed
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase _db)
        {
            _db.execSQL(DATABASE_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion)
        {
            Log.w("DBAdapter", "Upgrading application's database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data!");
            // Dropping the table loses every stored row before onCreate rebuilds it empty.
            _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(_db);
        }
    }
}
