/*
 * Robolectric tests of the artist screen. Each test launches the library through AppHarness, opens
 * an artist by its row on the Artists tab, and presses buttons by sending a real touch through the
 * content view. The shuffle test checks the queue, the shuffle preference, playback and the small
 * player's title, then turns shuffle off through the overflow dialog. The other tests wait for
 * background tasks, then check the saved cover file, the header image and the biography dialog.
 * The helpers open, backgroundTasksDone, tap and imageResource are shared, and the queue is read
 * through GenreActivityTest.queue.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.MediaLibrary;

import static com.fenberen.musicplayerstyleoss.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class ArtistActivityTest {

    @Test
    public void shufflePlaysTheArtistsSongsShuffledAndUnshuffleGivesThemInOrder() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        ArtistActivity artist = open(library, 3);
        tap(artist, R.id.b_shuffle);

        List<String> queued = GenreActivityTest.queue();
        assertEquals(3, queued.size()); // the songs, without their album's header
        // The shuffled order is not known, so only the titles are compared as sets. The size check
        // above catches a duplicate, which a set would merge away.
        assertEquals(new TreeSet<>(List.of("Iron Bloom", "Distant Roads", "Echo Valley")), new TreeSet<>(queued));
        assertTrue(new AppPrefs(artist).getIsShuffle());
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        // The first queued song is the one playing, so its title is what the library's small
        // player must show.
        assertEquals(queued.get(0), text(library.findViewById(R.id.tv_song_title_player_small)));

        backgroundTasksDone(); // the saved orders
        tap(artist, R.id.b_overflow);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_shuffle_layout).performClick();
        AppHarness.settle();
        // With shuffle off, the expected queue is the artist's titles in alphabetical order.
        assertEquals(List.of("Distant Roads", "Echo Valley", "Iron Bloom"), GenreActivityTest.queue());
    }

    @Test
    public void theBiographyAndImageComeFromTheWeb() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        ArtistActivity artist = open(library, 2);
        backgroundTasksDone(); // the artist's details
        // A second wait is needed because the image task is queued only after the details task
        // runs. One latch only waits for tasks already queued when it was added.
        backgroundTasksDone(); // the image they name
        assertTrue(new File(GlobalVariablesClass.artistCoverPath + "Maya Rivers.jpg").exists());
        // A cover that loaded replaces the placeholder resource on the header image.
        assertNotEquals(R.drawable.icon_artist_placeholder, imageResource(artist.findViewById(R.id.iv_artist_image)));

        tap(artist, R.id.b_biography);
        Dialog biography = ShadowDialog.getLatestDialog();
        assertEquals("Maya Rivers", text(biography.findViewById(R.id.dialog_tv_artistName)));
        assertEquals("Maya Rivers is a singer-songwriter whose pop and folk records are built around piano and close harmonies.",
                text(biography.findViewById(R.id.dialog_tv_biography)).trim());
        assertTrue(((ImageView) biography.findViewById(R.id.dialog_iv_artist)).getDrawable() != null);
    }

    @Test
    public void anArtistUnknownOnTheWebShowsNoBiography() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        ArtistActivity artist = open(library, 1);
        backgroundTasksDone();
        assertEquals("Juno Hale", text(artist.findViewById(R.id.tv_artist_act_title)));
        // No cover file is written for this artist, so the header keeps its placeholder.
        assertFalse(new File(GlobalVariablesClass.artistCoverPath + "Juno Hale.jpg").exists());
        assertEquals(R.drawable.icon_artist_placeholder, imageResource(artist.findViewById(R.id.iv_artist_image)));

        tap(artist, R.id.b_biography);
        Dialog biography = ShadowDialog.getLatestDialog();
        assertTrue(biography.isShowing());
        assertEquals("No biography available.", text(biography.findViewById(R.id.dialog_tv_biography)));
    }

    /** Opens the artist at this row of the Artists tab (by name: Coral Static, Juno Hale, Maya Rivers, Northbound). */
    static ArtistActivity open(LibraryActivity library, int row) throws Exception {
        // Page index 2 of the library pager is the Artists tab.
        RecyclerView artists = AppHarness.page(library, 2, R.id.rv_artist_list);
        AppHarness.touch(artists, AppHarness.row(artists, row));
        return AppHarness.nextActivity(library);
    }

    /**
     * Waits until the background tasks started so far have run (they run one after another), and
     * lets their results reach the screen.
     */
    static void backgroundTasksDone() throws Exception {
        // The serial executor runs tasks one at a time in order, so once this latch task runs,
        // every earlier task has finished. The 60-second limit fails the test instead of letting
        // it hang.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(60, TimeUnit.SECONDS));
        // Results that tasks post back to the main looper only run when it is settled.
        AppHarness.settle();
    }

    /** A finger's tap on one of the buttons under the artist's header, where the list lies on top of them. */
    static void tap(ArtistActivity artist, int button) throws Exception {
        // The touch is dispatched from the content root, so it reaches whichever view lies on top
        // at the button's middle.
        AppHarness.touch((ViewGroup) artist.findViewById(android.R.id.content), artist.findViewById(button));
    }

    static int imageResource(View image) {
        // Gives the resource id the drawable was created from, so a drawable not made from that
        // resource compares unequal to the placeholder.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
