// Stand-in for the device's media library (MediaStore's "media" provider), which Robolectric does
// not have: songs, albums, artists, genres, playlists and their members, read from a plain songs
// file into an in-memory SQLite database. Album art is never found (for
// MediaStore.Images.Media.getBitmap, run with MediaLibrary.ShadowImagesMedia). Used by the app's
// start and tests under Robolectric only; install() also sets up the playback stand-in (Playback).
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The "media" content provider. URIs (volume "external", "external_primary" or "internal", all
 * served from the same library):
 * <pre>
 *  audio/media                    songs: query, insert, update, delete
 *  audio/media/ID                 one song: query, update, delete
 *  audio/albums[/ID]              albums derived from the songs: query
 *  audio/artists[/ID]             artists derived from the songs: query
 *  audio/artists/ID/albums        the albums with songs by that artist: query
 *  audio/genres[/ID]              genres derived from the songs: query
 *  audio/genres/ID/members        the songs of the genre (plus audio_id, genre_id): query
 *  audio/playlists[/ID]           playlists: query, insert, update (rename), delete
 *  audio/playlists/ID/members     members: query (joined with the songs), insert, delete
 *  audio/playlists/ID/members/N   update with ?move=true moves the member at position N
 *                                 (MediaStore.Audio.Playlists.Members.moveItem); delete by member _id
 *  audio/albumart[/ID]            query gives no rows; opening it throws FileNotFoundException
 * </pre>
 * Opening any file (openFile, openAssetFile, openTypedAssetFile) throws FileNotFoundException:
 * there is no audio or image data. Other URIs throw IllegalArgumentException naming the URI.
 * <p>
 * Robolectric's own shadow of MediaStore.Images.Media.getBitmap makes up a blank bitmap for any
 * URI without asking the provider; to have the app's getBitmap calls find no album art, as on a
 * device without art, run with {@link ShadowImagesMedia}:
 * {@code @Config(shadows = MediaLibrary.ShadowImagesMedia.class)}, or in robolectric.properties
 * {@code shadows=stubs.MediaLibrary$ShadowImagesMedia}.
 */
public class MediaLibrary extends ContentProvider {

    public static final String AUTHORITY = "media";

    /** Songs file format: one song a line, fields separated by " | ". */
    public static final String FORMAT =
            "title | artist | album | genre | duration in seconds | file path | date added (yyyy-mm-dd)";

    static final String UNKNOWN = "<unknown>";

    /** The songs table's columns after _id, in the order used for the joined member views. */
    private static final String[][] SONG_COLUMNS = {
            {"_data", "TEXT"}, {"_display_name", "TEXT"}, {"_size", "INTEGER"},
            {"mime_type", "TEXT DEFAULT 'audio/mpeg'"},
            {"title", "TEXT"}, {"title_key", "TEXT"},
            {"artist", "TEXT"}, {"artist_key", "TEXT"}, {"artist_id", "INTEGER"},
            {"album", "TEXT"}, {"album_key", "TEXT"}, {"album_id", "INTEGER"},
            {"album_artist", "TEXT"}, {"composer", "TEXT"},
            {"genre", "TEXT"}, {"genre_key", "TEXT"}, {"genre_id", "INTEGER"},
            {"duration", "INTEGER"}, {"track", "INTEGER"}, {"year", "INTEGER"},
            {"bookmark", "INTEGER"},
            {"date_added", "INTEGER"}, {"date_modified", "INTEGER"},
            {"is_music", "INTEGER DEFAULT 1"}, {"is_podcast", "INTEGER DEFAULT 0"},
            {"is_ringtone", "INTEGER DEFAULT 0"}, {"is_alarm", "INTEGER DEFAULT 0"},
            {"is_notification", "INTEGER DEFAULT 0"}, {"is_audiobook", "INTEGER DEFAULT 0"},
            {"is_recording", "INTEGER DEFAULT 0"},
            {"volume_name", "TEXT DEFAULT 'external_primary'"},
    };

    private SQLiteOpenHelper helper;

    /** The library installed last, whose database the next install() closes. */
    private static MediaLibrary installed;

    // ---------------------------------------------------------------- install and songs file

    /**
     * Registers a new library as the "media" provider of the running Robolectric application,
     * fills it from the songs file and tells Robolectric's MediaPlayer the songs' durations
     * (Playback). Call it in each test (Robolectric resets providers and players between tests).
     */
    public static synchronized MediaLibrary install(File songsFile) {
        if (installed != null) installed.shutdown(); // the previous test's
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.name = MediaLibrary.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.exported = true;
        MediaLibrary library = Robolectric.buildContentProvider(MediaLibrary.class).create(info).get();
        installed = library;
        if (songsFile != null) library.load(songsFile);
        Playback.install(library);
        return library;
    }

    /** install() from the file named by the system property "songs", else stubs/songs.txt. */
    public static MediaLibrary install() {
        return install(new File(System.getProperty("songs", "stubs/songs.txt")));
    }

    /** Adds every song of a songs file; returns how many were added. */
    public synchronized int load(File songsFile) {
        List<String> lines;
        try {
            lines = Files.readAllLines(songsFile.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read songs file " + songsFile, e);
        }
        int added = 0;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i).trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                try {
                    addSong(line);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException(songsFile + ":" + (i + 1) + ": " + e.getMessage(), e);
                }
                added++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    /** Adds one song given as a songs-file line; returns its _id. */
    public long addSong(String line) {
        String[] f = line.split("\\|", -1);
        if (f.length != 7)
            throw new IllegalArgumentException("expected 7 fields (" + FORMAT + "), got " + f.length + ": " + line);
        for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
        int seconds;
        try {
            seconds = Integer.parseInt(f[4]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("duration is not a whole number of seconds: " + f[4]);
        }
        return addSong(f[0], f[1], f[2], f[3], seconds, f[5], f[6]);
    }

    /**
     * Adds one song; returns its _id. Empty artist or album become "&lt;unknown&gt;" (as in
     * MediaStore), an empty genre none, an empty date today. The track number is the song's place
     * among the album's songs added so far.
     */
    public synchronized long addSong(String title, String artist, String album, String genre, int durationSeconds,
                                     String path, String dateAdded) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("no file path");
        long added;
        if (dateAdded == null || dateAdded.isEmpty()) {
            added = System.currentTimeMillis() / 1000;
        } else {
            try {
                added = LocalDate.parse(dateAdded).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("date added is not yyyy-mm-dd: " + dateAdded);
            }
        }
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", album);
        v.put("genre", genre == null || genre.isEmpty() ? null : genre);
        v.put("duration", durationSeconds * 1000L);
        v.put("_data", path);
        v.put("date_added", added);
        v.put("date_modified", added);
        long id = insertSong(v);
        notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        return id;
    }

    /** The duration in ms of the song with this _id, or -1. */
    public synchronized long durationOf(long songId) {
        try (Cursor c = db().rawQuery("SELECT duration FROM audio WHERE _id = ?",
                new String[]{Long.toString(songId)})) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** Rows of (_id, _data, duration) of all songs, for Playback. */
    Cursor songFiles() {
        return db().rawQuery("SELECT _id, _data, duration FROM audio", null);
    }

    // ---------------------------------------------------------------- the database

    private static final class Helper extends SQLiteOpenHelper {
        /**
         * With a null name, SQLiteOpenHelper keeps the database in memory, so every install starts
         * empty and shutdown loses all songs and playlists, whereas the device's media store keeps
         * its database on storage.
         */
        Helper(Context context) {
            super(context, null, null, 1); // in memory
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder audio = new StringBuilder("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (String[] c : SONG_COLUMNS) audio.append(", ").append(c[0]).append(' ').append(c[1]);
            db.execSQL(audio.append(')').toString());
            // Stable ids for names, so an album, artist or genre keeps its id while it has songs.
            db.execSQL("CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
            db.execSQL("CREATE TABLE album_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
            db.execSQL("CREATE TABLE genre_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                    + " _data TEXT, date_added INTEGER, date_modified INTEGER)");
            db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " playlist_id INTEGER NOT NULL, audio_id INTEGER NOT NULL, play_order INTEGER)");
            // Derived from the songs.
            db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, MIN(album_key) AS album_key,"
                    + " MIN(artist) AS artist, MIN(artist_id) AS artist_id, MIN(artist_key) AS artist_key,"
                    + " NULL AS album_art, COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear"
                    + " FROM audio GROUP BY album_id");
            db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist_id, artist,"
                    + " MIN(artist_key) AS artist_key, COUNT(DISTINCT album_id) AS number_of_albums,"
                    + " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
            db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name, MIN(genre_key) AS genre_key"
                    + " FROM audio WHERE genre_id IS NOT NULL GROUP BY genre_id");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    // ---------------------------------------------------------------- URIs

    private enum Kind {
        SONGS, SONG, ALBUMS, ALBUM, ARTISTS, ARTIST, ARTIST_ALBUMS, GENRES, GENRE, GENRE_MEMBERS,
        PLAYLISTS, PLAYLIST, PLAYLIST_MEMBERS, PLAYLIST_MEMBER, ALBUMART
    }

    /** A matched URI: its kind, the id in it (or -1) and the one after (member position, or -1). */
    private static final class Match {
        final Kind kind;
        final long id;
        final long sub;

        Match(Kind kind, long id, long sub) {
            this.kind = kind;
            this.id = id;
            this.sub = sub;
        }
    }

    private static Match match(Uri uri) {
        Match m = tryMatch(uri);
        if (m == null) throw new IllegalArgumentException("MediaLibrary (stand-in for MediaStore): unknown URI " + uri);
        return m;
    }

    private static Match tryMatch(Uri uri) {
        if (!AUTHORITY.equals(uri.getAuthority())) return null;
        List<String> p = uri.getPathSegments();
        if (p.size() < 3) return null;
        String volume = p.get(0);
        // Every volume maps to the same tables here; on a device "internal" is a separate store
        // holding the system's own sounds.
        if (!volume.equals("external") && !volume.equals("internal") && !volume.equals("external_primary"))
            return null;
        // Only audio URIs exist here: the images, video and files tables the device's media store
        // also serves are unknown.
        if (!p.get(1).equals("audio")) return null;
        String what = p.get(2);
        int n = p.size();
        long id = n > 3 ? number(p.get(3)) : -1;
        if (n > 3 && id < 0) return null;
        switch (what) {
            case "media":
                if (n == 3) return new Match(Kind.SONGS, -1, -1);
                if (n == 4) return new Match(Kind.SONG, id, -1);
                return null;
            case "albums":
                if (n == 3) return new Match(Kind.ALBUMS, -1, -1);
                if (n == 4) return new Match(Kind.ALBUM, id, -1);
                return null;
            case "artists":
                if (n == 3) return new Match(Kind.ARTISTS, -1, -1);
                if (n == 4) return new Match(Kind.ARTIST, id, -1);
                if (n == 5 && p.get(4).equals("albums")) return new Match(Kind.ARTIST_ALBUMS, id, -1);
                return null;
            case "genres":
                if (n == 3) return new Match(Kind.GENRES, -1, -1);
                if (n == 4) return new Match(Kind.GENRE, id, -1);
                if (n == 5 && p.get(4).equals("members")) return new Match(Kind.GENRE_MEMBERS, id, -1);
                return null;
            case "playlists":
                if (n == 3) return new Match(Kind.PLAYLISTS, -1, -1);
                if (n == 4) return new Match(Kind.PLAYLIST, id, -1);
                if (n >= 5 && p.get(4).equals("members")) {
                    if (n == 5) return new Match(Kind.PLAYLIST_MEMBERS, id, -1);
                    long sub = number(p.get(5));
                    if (n == 6 && sub >= 0) return new Match(Kind.PLAYLIST_MEMBER, id, sub);
                }
                return null;
            case "albumart":
                if (n <= 4) return new Match(Kind.ALBUMART, id, -1);
                return null;
            default:
                return null;
        }
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String songColumns(String prefix) {
        StringBuilder b = new StringBuilder();
        for (String[] c : SONG_COLUMNS) b.append(", ").append(prefix).append(c[0]).append(" AS ").append(c[0]);
        return b.toString();
    }

    // ---------------------------------------------------------------- query

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        Match m = match(uri);
        String table;
        String where = null;
        switch (m.kind) {
            case SONGS: table = "audio"; break;
            case SONG: table = "audio"; where = "_id = " + m.id; break;
            case ALBUMS: table = "albums"; break;
            case ALBUM: table = "albums"; where = "_id = " + m.id; break;
            case ARTISTS: table = "artists"; break;
            case ARTIST: table = "artists"; where = "_id = " + m.id; break;
            case ARTIST_ALBUMS:
                table = "(SELECT a.album_id AS _id, a.album_id AS album_id, a.album AS album,"
                        + " MIN(a.album_key) AS album_key, MIN(a.artist) AS artist, a.artist_id AS artist_id,"
                        + " NULL AS album_art, (SELECT COUNT(*) FROM audio b WHERE b.album_id = a.album_id) AS numsongs,"
                        + " COUNT(*) AS numsongs_by_artist, MIN(a.year) AS minyear, MAX(a.year) AS maxyear"
                        + " FROM audio a WHERE a.artist_id = " + m.id + " GROUP BY a.album_id)";
                break;
            case GENRES: table = "genres"; break;
            case GENRE: table = "genres"; where = "_id = " + m.id; break;
            case GENRE_MEMBERS:
                table = "(SELECT *, _id AS audio_id FROM audio WHERE genre_id = " + m.id + ")";
                break;
            case PLAYLISTS: table = "playlists"; break;
            case PLAYLIST: table = "playlists"; where = "_id = " + m.id; break;
            case PLAYLIST_MEMBERS:
            case PLAYLIST_MEMBER:
                table = "(SELECT m._id AS _id, m.audio_id AS audio_id, m.playlist_id AS playlist_id,"
                        + " m.play_order AS play_order" + songColumns("s.")
                        + " FROM playlist_members m JOIN audio s ON s._id = m.audio_id"
                        + " WHERE m.playlist_id = " + m.id + ")";
                if (m.kind == Kind.PLAYLIST_MEMBER) where = "_id = " + m.sub;
                break;
            case ALBUMART: {
                // MediaStore has no art for these albums: no rows.
                return new MatrixCursor(projection != null ? projection : new String[]{"_id", "_data"});
            }
            default:
                throw new IllegalArgumentException("MediaLibrary: query not supported on " + uri);
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        if (where != null) qb.appendWhere(where);
        Cursor c = qb.query(db(), projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    // ---------------------------------------------------------------- insert

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Match m = match(uri);
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        Uri result;
        switch (m.kind) {
            case SONGS:
                result = ContentUris.withAppendedId(uri, insertSong(v));
                notifyChange(uri);
                return result;
            case PLAYLISTS: {
                long now = System.currentTimeMillis() / 1000;
                if (!v.containsKey("date_added")) v.put("date_added", now);
                if (!v.containsKey("date_modified")) v.put("date_modified", now);
                v.remove("_id");
                result = ContentUris.withAppendedId(uri, db().insertOrThrow("playlists", null, v));
                notifyChange(uri);
                return result;
            }
            case PLAYLIST_MEMBERS:
                result = ContentUris.withAppendedId(uri, insertMember(m.id, v));
                notifyChange(uri);
                return result;
            default:
                throw new IllegalArgumentException("MediaLibrary: insert not supported on " + uri);
        }
    }

    private long insertSong(ContentValues v) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            v.remove("_id");
            String path = v.getAsString("_data");
            if (path != null && !v.containsKey("_display_name")) v.put("_display_name", new File(path).getName());
            if (v.getAsString("title") == null || v.getAsString("title").isEmpty()) {
                String name = v.getAsString("_display_name");
                if (name == null) name = "";
                int dot = name.lastIndexOf('.');
                v.put("title", dot > 0 ? name.substring(0, dot) : name);
            }
            long now = System.currentTimeMillis() / 1000;
            if (!v.containsKey("date_added")) v.put("date_added", now);
            if (!v.containsKey("date_modified")) v.put("date_modified", v.getAsLong("date_added"));
            if (!v.containsKey("track")) {
                String album = v.getAsString("album");
                if (album == null || album.isEmpty()) album = UNKNOWN;
                try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM audio WHERE album = ?", new String[]{album})) {
                    c.moveToFirst();
                    v.put("track", c.getInt(0) + 1);
                }
            }
            long id = db.insertOrThrow("audio", null, v);
            derive(db, id);
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    /** Fills in the keys and the album, artist and genre ids from the song's names. */
    private void derive(SQLiteDatabase db, long id) {
        String title, artist, album, genre;
        try (Cursor c = db.rawQuery("SELECT title, artist, album, genre FROM audio WHERE _id = " + id, null)) {
            if (!c.moveToFirst()) return;
            title = c.getString(0);
            artist = c.getString(1);
            album = c.getString(2);
            genre = c.getString(3);
        }
        if (artist == null || artist.isEmpty()) artist = UNKNOWN;
        if (album == null || album.isEmpty()) album = UNKNOWN;
        if (genre != null && genre.isEmpty()) genre = null;
        ContentValues d = new ContentValues();
        d.put("title_key", key(title));
        d.put("artist", artist);
        d.put("artist_key", key(artist));
        d.put("artist_id", nameId(db, "artist_ids", artist));
        d.put("album", album);
        d.put("album_key", key(album));
        d.put("album_id", nameId(db, "album_ids", album));
        d.put("genre", genre);
        d.put("genre_key", genre == null ? null : key(genre));
        if (genre == null) d.putNull("genre_id");
        else d.put("genre_id", nameId(db, "genre_ids", genre));
        db.update("audio", d, "_id = " + id, null);
    }

    private static long nameId(SQLiteDatabase db, String table, String name) {
        try (Cursor c = db.rawQuery("SELECT _id FROM " + table + " WHERE name = ?", new String[]{name})) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        ContentValues v = new ContentValues();
        v.put("name", name);
        return db.insertOrThrow(table, null, v);
    }

    /**
     * The sort key MediaStore keeps for a name (title_key, artist_key, ...): the framework's
     * MediaStore.Audio.keyFor, which drops a leading "the", "an" or "a" and compares letters
     * without case; lower case if that is not available.
     */
    static String key(String name) {
        if (name == null) return null;
        try {
            return MediaStore.Audio.keyFor(name);
        } catch (RuntimeException | LinkageError e) {
            return name.toLowerCase(Locale.ROOT);
        }
    }

    private long insertMember(long playlistId, ContentValues v) {
        SQLiteDatabase db = db();
        Long audioId = v.getAsLong("audio_id");
        if (audioId == null) throw new IllegalArgumentException("MediaLibrary: a playlist member needs audio_id");
        db.beginTransaction();
        try {
            if (!exists(db, "playlists", playlistId))
                throw new IllegalArgumentException("MediaLibrary: no playlist with _id " + playlistId);
            if (!exists(db, "audio", audioId))
                throw new IllegalArgumentException("MediaLibrary: no song with _id " + audioId);
            List<Long> order = memberOrder(db, playlistId);
            Integer playOrder = v.getAsInteger("play_order");
            // play_order is 1-based: N puts the song at position N, shifting the ones from there
            // on; past the end (or none) appends.
            int position = playOrder == null ? order.size() : Math.max(0, Math.min(order.size(), playOrder - 1));
            ContentValues row = new ContentValues();
            row.put("playlist_id", playlistId);
            row.put("audio_id", audioId);
            row.put("play_order", position + 1);
            long id = db.insertOrThrow("playlist_members", null, row);
            order.add(position, id);
            writeOrder(db, order);
            touchPlaylist(db, playlistId);
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    private static boolean exists(SQLiteDatabase db, String table, long id) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM " + table + " WHERE _id = " + id, null)) {
            return c.moveToFirst();
        }
    }

    /** The member _ids of a playlist in play order. */
    private static List<Long> memberOrder(SQLiteDatabase db, long playlistId) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _id FROM playlist_members WHERE playlist_id = " + playlistId
                + " ORDER BY play_order, _id", null)) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        return ids;
    }

    /** Sets play_order 1, 2, 3 ... in the list's order. */
    private static void writeOrder(SQLiteDatabase db, List<Long> memberIds) {
        for (int i = 0; i < memberIds.size(); i++)
            db.execSQL("UPDATE playlist_members SET play_order = " + (i + 1) + " WHERE _id = " + memberIds.get(i));
    }

    private static void touchPlaylist(SQLiteDatabase db, long playlistId) {
        db.execSQL("UPDATE playlists SET date_modified = " + (System.currentTimeMillis() / 1000)
                + " WHERE _id = " + playlistId);
    }

    // ---------------------------------------------------------------- update

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Match m = match(uri);
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        v.remove("_id");
        SQLiteDatabase db = db();
        int count;
        db.beginTransaction();
        try {
            switch (m.kind) {
                case SONGS:
                case SONG: {
                    String where = and(m.kind == Kind.SONG ? "_id = " + m.id : null, selection);
                    List<Long> ids = ids(db, "audio", where, selectionArgs);
                    if (ids.isEmpty() || v.size() == 0) {
                        count = 0;
                        break;
                    }
                    count = db.update("audio", v, idIn(ids), null);
                    for (long id : ids) derive(db, id);
                    break;
                }
                case PLAYLISTS:
                case PLAYLIST:
                    count = v.size() == 0 ? 0 : db.update("playlists", v,
                            and(m.kind == Kind.PLAYLIST ? "_id = " + m.id : null, selection), selectionArgs);
                    break;
                case PLAYLIST_MEMBER:
                    if ("true".equals(uri.getQueryParameter("move"))) {
                        Integer to = v.getAsInteger("play_order");
                        if (to == null) throw new IllegalArgumentException("MediaLibrary: move needs play_order: " + uri);
                        count = move(db, m.id, (int) m.sub, to);
                        break;
                    }
                    // else: an update of the member row with this _id
                case PLAYLIST_MEMBERS: {
                    String where = and("playlist_id = " + m.id,
                            and(m.kind == Kind.PLAYLIST_MEMBER ? "_id = " + m.sub : null, selection));
                    v.remove("playlist_id");
                    count = v.size() == 0 ? 0 : db.update("playlist_members", v, where, selectionArgs);
                    if (count > 0) {
                        writeOrder(db, memberOrder(db, m.id));
                        touchPlaylist(db, m.id);
                    }
                    break;
                }
                default:
                    throw new IllegalArgumentException("MediaLibrary: update not supported on " + uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    /** The member at position from (0-based, in play order) goes to position to; the rest shift. */
    private static int move(SQLiteDatabase db, long playlistId, int from, int to) {
        List<Long> order = memberOrder(db, playlistId);
        if (from < 0 || from >= order.size()) return 0;
        to = Math.max(0, Math.min(order.size() - 1, to));
        order.add(to, order.remove(from));
        writeOrder(db, order);
        touchPlaylist(db, playlistId);
        return 1;
    }

    // ---------------------------------------------------------------- delete

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Match m = match(uri);
        SQLiteDatabase db = db();
        int count;
        db.beginTransaction();
        try {
            switch (m.kind) {
                case SONGS:
                case SONG: {
                    List<Long> ids = ids(db, "audio", and(m.kind == Kind.SONG ? "_id = " + m.id : null, selection),
                            selectionArgs);
                    if (ids.isEmpty()) {
                        count = 0;
                        break;
                    }
                    Set<Long> playlists = new HashSet<>();
                    try (Cursor c = db.rawQuery("SELECT DISTINCT playlist_id FROM playlist_members WHERE audio_id IN ("
                            + join(ids) + ")", null)) {
                        while (c.moveToNext()) playlists.add(c.getLong(0));
                    }
                    db.delete("playlist_members", "audio_id IN (" + join(ids) + ")", null);
                    for (long p : playlists) writeOrder(db, memberOrder(db, p));
                    count = db.delete("audio", idIn(ids), null);
                    break;
                }
                case PLAYLISTS:
                case PLAYLIST: {
                    List<Long> ids = ids(db, "playlists",
                            and(m.kind == Kind.PLAYLIST ? "_id = " + m.id : null, selection), selectionArgs);
                    if (ids.isEmpty()) {
                        count = 0;
                        break;
                    }
                    db.delete("playlist_members", "playlist_id IN (" + join(ids) + ")", null);
                    count = db.delete("playlists", idIn(ids), null);
                    break;
                }
                case PLAYLIST_MEMBERS:
                case PLAYLIST_MEMBER: {
                    String where = and("playlist_id = " + m.id,
                            and(m.kind == Kind.PLAYLIST_MEMBER ? "_id = " + m.sub : null, selection));
                    count = db.delete("playlist_members", where, selectionArgs);
                    if (count > 0) {
                        writeOrder(db, memberOrder(db, m.id));
                        touchPlaylist(db, m.id);
                    }
                    break;
                }
                default:
                    throw new IllegalArgumentException("MediaLibrary: delete not supported on " + uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    private static List<Long> ids(SQLiteDatabase db, String table, String where, String[] args) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.query(table, new String[]{"_id"}, where, args, null, null, null)) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        return ids;
    }

    private static String and(String a, String b) {
        if (a == null || a.isEmpty()) return b;
        if (b == null || b.trim().isEmpty()) return a;
        return a + " AND (" + b + ")";
    }

    private static String idIn(List<Long> ids) {
        return "_id IN (" + join(ids) + ")";
    }

    private static String join(List<Long> ids) {
        StringBuilder b = new StringBuilder();
        for (long id : ids) b.append(b.length() == 0 ? "" : ",").append(id);
        return b.toString();
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) context.getContentResolver().notifyChange(uri, null);
    }

    // ---------------------------------------------------------------- types and files

    @Override
    public String getType(Uri uri) {
        Match m = tryMatch(uri);
        if (m == null) return null;
        switch (m.kind) {
            case SONGS: case GENRE_MEMBERS: case PLAYLIST_MEMBERS: return "vnd.android.cursor.dir/audio";
            // A fixed audio/mpeg for any song or member id, even one with no row or another stored
            // mime_type, where the device's provider reads mime_type from the row.
            case SONG: case PLAYLIST_MEMBER: return "audio/mpeg";
            case ALBUMS: return "vnd.android.cursor.dir/albums";
            case ALBUM: return "vnd.android.cursor.item/album";
            case ARTISTS: return "vnd.android.cursor.dir/artists";
            case ARTIST: return "vnd.android.cursor.item/artist";
            case ARTIST_ALBUMS: return "vnd.android.cursor.dir/albums";
            case GENRES: return "vnd.android.cursor.dir/genre";
            case GENRE: return "vnd.android.cursor.item/genre";
            case PLAYLISTS: return "vnd.android.cursor.dir/playlist";
            case PLAYLIST: return "vnd.android.cursor.item/playlist";
            case ALBUMART: return "image/jpeg";
            default: return null;
        }
    }

    // The library has no files: album art (albumart/ID), thumbnails and songs are never found, so
    // the app shows its placeholder art. ContentResolver.openInputStream (which
    // MediaStore.Images.Media.getBitmap and Picasso use) reaches openTypedAssetFile for mode "r";
    // the others are covered too.

    private static FileNotFoundException notFound(Uri uri) {
        return new FileNotFoundException("MediaLibrary (stand-in for MediaStore): no file for " + uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        throw notFound(uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        throw notFound(uri);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        throw notFound(uri);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        throw notFound(uri);
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        throw notFound(uri);
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts,
                                                  CancellationSignal signal) throws FileNotFoundException {
        throw notFound(uri);
    }

    /**
     * MediaStore.Images.Media.getBitmap as the framework has it (openInputStream, then decode), in
     * place of Robolectric's shadow that returns a blank bitmap for any URI. With this library,
     * album art URIs then throw FileNotFoundException, so the app shows its placeholder.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowImagesMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            InputStream input = cr.openInputStream(url);
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        }
    }
}
