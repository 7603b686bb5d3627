/*
 * Robolectric tests of the Albums tab, driven through AppHarness. The first starts
 * LibraryActivity, taps an album row to open AlbumActivity, checks its header and song order, then
 * taps a song and checks that the library's small player, the player state and the play queue
 * follow. The second inserts two extra songs into the media store and checks how the album list
 * groups titles under index headers. Both read rows by adapter position, so header rows count as
 * positions.
 */
package com.fenberen.musicplayerstyleoss.fragments;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.AlbumActivity;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.MediaLibrary;

import static com.fenberen.musicplayerstyleoss.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class AlbumFragmentTest {

    @Test
    public void tappingAnAlbumOpensItsSongsAndTappingASongPlaysIt() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        // Page 3 of the library pager is the Albums tab. Row 7 is Quiet Engines because each
        // letter group starts with a header row: [H], Harbor Lights, [N], Neon Tide, [P], Paper
        // Moons, [Q], Quiet Engines fill positions 0 to 7.
        RecyclerView albums = AppHarness.page(library, 3, R.id.rv_album_list);
        View quietEngines = AppHarness.row(albums, 7);
        assertEquals("Quiet Engines", text(quietEngines.findViewById(R.id.al_album_name)));
        AppHarness.touch(albums, quietEngines);
        // The touch starts AlbumActivity, which nextActivity hands back from the library.
        AlbumActivity album = AppHarness.nextActivity(library);

        assertEquals("Quiet Engines", text(album.findViewById(R.id.tv_album_album_title)));
        assertEquals("Northbound", text(album.findViewById(R.id.tv_album_artist_title)));
        assertEquals("3 tracks", text(album.findViewById(R.id.tv_album_album_total_tracks)));
        RecyclerView songs = album.findViewById(R.id.rv_album_songs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < songs.getAdapter().getItemCount(); i++)
            titles.add(text(AppHarness.row(songs, i).findViewById(R.id.tv_album_song_title)));
        // The expected order is the album's own order, not title order.
        assertEquals(List.of("Iron Bloom", "Distant Roads", "Echo Valley"), titles);

        // The click goes to the row's item_back view; settle lets playback start before the small
        // player in LibraryActivity is read.
        AppHarness.row(songs, 1).findViewById(R.id.item_back).performClick();
        AppHarness.settle();
        assertEquals("Distant Roads", text(library.findViewById(R.id.tv_song_title_player_small)));
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        List<String> queue = new ArrayList<>();
        for (MediaFiles song : AppHarness.music().songs)
            queue.add(song.getTitle());
        // Tapping one song queues the whole album in its shown order, not just the tapped song.
        assertEquals(titles, queue);
    }

    @Test
    public void albumsAreListedUnderTheirFirstLetterAndOtherTitlesUnderOneHash() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        // The songs are inserted after the library starts but before the Albums page is fetched,
        // and the expected rows include them.
        song("Old Song", "1999");
        song("Chiptune", "8 Bit Summer");
        RecyclerView albums = AppHarness.page(library, 3, R.id.rv_album_list);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < albums.getAdapter().getItemCount(); i++) {
            View row = AppHarness.row(albums, i);
            View header = row.findViewById(R.id.index_order);
            // A row holding an index_order view is a header and is recorded in brackets; any other
            // row is recorded by its album name.
            rows.add(header != null ? "[" + text(header) + "]" : text(row.findViewById(R.id.al_album_name)));
        }
        // 1999 and 8 Bit Summer start with digits, so both fall under the single # header, which
        // comes before the letter groups.
        assertEquals(List.of("[#]", "1999", "8 Bit Summer", "[H]", "Harbor Lights", "[N]", "Neon Tide", "[P]", "Paper Moons",
                "[Q]", "Quiet Engines", "[S]", "Second Wind"), rows);
    }

    static void song(String title, String album) {
        // Adds one audio row to the external media store through the application's content
        // resolver. Artist, a duration of 200000 ms and a file path built from the title are
        // filled in, so only title and album vary between calls.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, "Various");
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DURATION, 200000);
        values.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + title + ".mp3");
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }
}
