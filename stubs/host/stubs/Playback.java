// Stand-in for the device's audio playback of the media library's songs: Robolectric's
// MediaPlayer (ShadowMediaPlayer) plays no sound and knows no durations, so it is told each
// song's duration from MediaLibrary. Then prepare, play, seek, completion and cross-fade run with
// real timing on Robolectric's clock. Installed by MediaLibrary.install().
package stubs;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * A MediaPlayer data source is matched to a song of the library when it is one of:
 * <ul>
 *   <li>the song's content URI, content://media/{external,external_primary,internal}/audio/media/ID
 *       (what MusicService passes: setDataSource(context, uri));</li>
 *   <li>the song's file path (setDataSource(path)), or its file:// URI.</li>
 * </ul>
 * Such a player prepares at once (preparation delay 0 ms: prepareAsync reports onPrepared when the
 * main looper next runs) and lasts the song's duration. Any other data source gets Robolectric's
 * default: setDataSource throws IllegalArgumentException, as for a missing file.
 */
public final class Playback {

    /** How long prepare takes, in ms of Robolectric's clock. */
    public static final int PREPARATION_DELAY_MS = 0;

    private static final String[] VOLUMES = {"external", "external_primary", "internal"};

    private Playback() {
    }

    /** Makes Robolectric's MediaPlayer take the durations of this library's songs. */
    public static void install(MediaLibrary library) {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> mediaInfo(library, dataSource));
    }

    /** The media info for a data source, or null when it is none of the library's songs. */
    public static ShadowMediaPlayer.MediaInfo mediaInfo(MediaLibrary library, DataSource dataSource) {
        long duration = durationOf(library, dataSource);
        return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) duration, PREPARATION_DELAY_MS);
    }

    /** The duration in ms of the song a data source names, or -1. */
    public static long durationOf(MediaLibrary library, DataSource dataSource) {
        try (Cursor c = library.songFiles()) {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                String path = c.getString(1);
                for (String volume : VOLUMES) {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(volume), id);
                    if (dataSource.equals(DataSource.toDataSource(uri.toString()))) return c.getLong(2);
                }
                if (path != null && (dataSource.equals(DataSource.toDataSource(path))
                        || dataSource.equals(DataSource.toDataSource(Uri.fromFile(new File(path)).toString()))))
                    return c.getLong(2);
            }
        }
        return -1;
    }
}
