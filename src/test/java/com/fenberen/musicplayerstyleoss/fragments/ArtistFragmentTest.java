/*
 * Robolectric tests of the Artists tab, page 2 of the library pager. The first taps the artist at
 * position 2, Maya Rivers, and checks that ArtistActivity lists each album with its track count,
 * followed by that album's songs. The second toggles the tab between its list and grid layouts and
 * checks row sizes: in the grid a row's width grows with the artist's album count, and in the list
 * a row spans the list's width.
 */
package com.fenberen.musicplayerstyleoss.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.ArtistActivity;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.MediaLibrary;

import static com.fenberen.musicplayerstyleoss.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class ArtistFragmentTest {

    @Test
    public void tappingAnArtistOpensItsAlbumsAndSongs() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView artists = AppHarness.page(library, 2, R.id.rv_artist_list);
        // Position 2 holds Maya Rivers and position 1 Juno Hale, as the second test also reads.
        AppHarness.touch(artists, AppHarness.row(artists, 2));
        ArtistActivity artist = AppHarness.nextActivity(library);

        assertEquals("Maya Rivers", text(artist.findViewById(R.id.tv_artist_act_title)));
        assertEquals("5 tracks", text(artist.findViewById(R.id.tv_artist_act_total_count)));
        assertEquals("2 albums", text(artist.findViewById(R.id.tv_artist_act_albums)));
        RecyclerView rows = artist.findViewById(R.id.rv_artist_albums);
        List<String> shown = new ArrayList<>();
        // The loop starts at position 2, leaving the first two rows out of the comparison.
        for (int i = 2; i < rows.getAdapter().getItemCount(); i++) {
            View row = AppHarness.row(rows, i);
            View album = row.findViewById(R.id.tv_artist_album_title);
            // An album row is recorded as [title, count]; any other row is recorded as a song
            // title, so each album is followed by its own songs.
            shown.add(album != null ? "[" + text(album) + ", " + text(row.findViewById(R.id.tv_artist_album_total_tracks)) + "]"
                    : text(row.findViewById(R.id.tv_artist_song_title)));
        }
        // The counts add up: 3 songs of Harbor Lights and 2 of Second Wind make the 5 tracks shown
        // above.
        assertEquals(List.of("[Harbor Lights, 3 tracks]", "Amber Skies", "Lighthouse", "Waves Between Us",
                "[Second Wind, 2 tracks]", "99 Red Kites", "Glass Garden"), shown);
    }

    @Test
    public void switchesBetweenTheListAndTheGridSizedByAlbums() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        RecyclerView artists = AppHarness.page(library, 2, R.id.rv_artist_list);
        assertEquals("2 albums", text(AppHarness.row(artists, 2).findViewById(R.id.artist_totalAlbums)));

        library.findViewById(R.id.iv_artist_gridTextType).performClick();
        // Letting 100 ms pass allows the layout switch to settle before rows are read.
        AppHarness.advance(100);
        View maya = AppHarness.row(artists, 2), juno = AppHarness.row(artists, 1);
        assertEquals("Maya Rivers", text(maya.findViewById(R.id.artist_name)));
        // Grid cells show the name but have no album count view.
        assertNull(maya.findViewById(R.id.artist_totalAlbums));
        // two albums take two of the grid's five columns, one album one
        assertEquals(artists.getWidth() / 5, maya.getWidth() - juno.getWidth());

        library.findViewById(R.id.iv_artist_listType).performClick();
        AppHarness.advance(100);
        // Back in the list, Juno Hale's single album is shown as 1 albums, with the same plural
        // wording as for two.
        assertEquals("1 albums", text(AppHarness.row(artists, 1).findViewById(R.id.artist_totalAlbums)));
        // A list row is as wide as the list itself.
        assertEquals(artists.getWidth(), AppHarness.row(artists, 1).getWidth());
    }
}
