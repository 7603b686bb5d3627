/*
 * Walks the album-art download screen opened from the library's main menu. The yes button starts
 * background work in three phases: a scan for songs whose album has no cover file, searches for
 * their covers and the downloads. Along the way it reports a percentage, a message, the current
 * song and a counter. Most tests let the work run to its end with waitForTheEnd. The others hold
 * the app's AsyncTask work through ShadowPausedAsyncTask.overrideExecutor and release one phase at
 * a time with runHeld, resetting the executor in finally so later tests run normally. Covers are
 * checked as files at the path cover builds from the media store's album ids.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.services.AlbumArtDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.AndroidHost;
import stubs.MediaLibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class FirstUseSetupActivityTest {

    @Test
    public void yesDownloadsTheCoversTheCatalogueHasAndSaysItIsDone() throws Exception {
        FirstUseSetupActivity setup = openSetup();

        setup.yes.performClick();
        waitForTheEnd(setup);

        for (String[] album : new String[][]{{"Maya Rivers", "Harbor Lights"}, {"Maya Rivers", "Second Wind"},
                {"Northbound", "Quiet Engines"}, {"Coral Static", "Neon Tide"}})
            assertTrue(album[1], cover(album[0], album[1]).exists());
        // The run saves only covers the catalogue has, and it leaves Paper Moons without a file.
        assertFalse(cover("Juno Hale", "Paper Moons").exists());
        assertEquals("100%", setup.progress.getText().toString());
        assertEquals("Process Done", setup.info.getText().toString());
        // Once the work ends, the quality view turns into a Done button and the per-song progress
        // row is hidden; tapping Done closes the screen.
        assertEquals("Done", setup.quality.getText().toString());
        assertEquals(View.VISIBLE, setup.quality.getVisibility());
        assertEquals(View.GONE, setup.currentProgressLL.getVisibility());

        setup.quality.performClick();
        assertTrue(setup.isFinishing());
    }

    @Test
    public void theProgressViewsFollowEachPhase() throws Exception {
        FirstUseSetupActivity setup = openSetup();
        // The app's background work waits here until runHeld, so each phase is seen as it ends.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            setup.yes.performClick();
            runHeld(held); // the scan for songs without art
            // The scan ends at 33%, with its counter at (13/13) and its bar at 100 for the 13
            // songs of the catalogue.
            assertEquals("33%", setup.progress.getText().toString());
            assertEquals("Getting song with missing Art!", setup.info.getText().toString());
            assertEquals("Silver Thread", setup.currentSong.getText().toString());
            assertEquals("(13/13)", setup.currentProgress.getText().toString());
            assertEquals(100, setup.currentBar.getProgress());

            runHeld(held); // the searches
            // The searches end at 63% with (12/13), the last 0-based position among 13 songs, the
            // same numbering as the (7/10) in songsWhoseAlbumHasACoverAreSkipped.
            assertEquals("63%", setup.progress.getText().toString());
            assertEquals("Finding missing arts", setup.info.getText().toString());
            assertEquals("(12/13)", setup.currentProgress.getText().toString());

            runHeld(held); // the downloads
            // The downloads leave their counter at index 10. The bar's 76 is 10 × 100 / 13 = 76.9
            // with the fraction dropped.
            assertEquals("Velvet Circuit", setup.currentSong.getText().toString());
            assertEquals("(10/13)", setup.currentProgress.getText().toString());
            assertEquals(76, setup.currentBar.getProgress());
            assertEquals("100%", setup.progress.getText().toString());
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void cancelStopsTheDownloadAndDoneThenCloses() throws Exception {
        FirstUseSetupActivity setup = openSetup();
        // The download service is fetched before the work starts so that its isDownloadOngoing
        // flag can be read after cancel.
        AlbumArtDownloadService service = AndroidHost.service(AlbumArtDownloadService.class);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            setup.yes.performClick();
            runHeld(held); // the scan; the searches wait
            // Cancel comes between phases, while the searches are still held.
            setup.cancel.performClick();
            runHeld(held); // what would follow: the searches, then the downloads
            runHeld(held);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The held phases run after cancel, yet no cover is written and the service reports no
        // download under way. The screen shows Cancelled at 0%, with Done to close it.
        AppHarness.advance(300);

        assertFalse(service.isDownloadOngoing);
        assertFalse(cover("Maya Rivers", "Harbor Lights").exists());
        assertEquals("Cancelled", setup.info.getText().toString());
        assertEquals("0%", setup.progress.getText().toString());
        assertEquals(View.GONE, setup.currentProgressLL.getVisibility());
        assertEquals("Done", setup.quality.getText().toString());
        setup.quality.performClick();
        assertTrue(setup.isFinishing());
    }

    @Test
    public void theChosenQualityIsTheSizeOfTheSavedCovers() throws Exception {
        FirstUseSetupActivity setup = openSetup();
        // Before any download, the quality view opens the size chooser; each 300 ms wait lets it
        // show or hide.
        setup.quality.performClick();
        AppHarness.advance(300);
        assertEquals(View.VISIBLE, setup.qualitySelectorLayout.getVisibility());
        setup.findViewById(R.id.rb_high).performClick();
        setup.done.performClick();
        AppHarness.advance(300);
        assertEquals(View.GONE, setup.qualitySelectorLayout.getVisibility());

        setup.yes.performClick();
        waitForTheEnd(setup);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cover("Northbound", "Quiet Engines").getPath(), bounds);
        // The high choice saves covers at 600 by 600 pixels; decoding only the bounds reads the
        // size without loading the picture.
        assertEquals(600, bounds.outWidth);
        assertEquals(600, bounds.outHeight);
    }

    @Test
    public void testShowsTheTestPictureFromTheWebAndBackClosesIt() throws Exception {
        FirstUseSetupActivity setup = openSetup();
        setup.quality.performClick();
        AppHarness.advance(300);

        setup.test.performClick();
        // Picasso hands its results over in batches, timed by the app's clock.
        for (int i = 0; i < 100 && !loaded(setup.test_art.getDrawable()); i++)
            AppHarness.advance(300);

        assertEquals(View.VISIBLE, setup.testArtLayout.getVisibility());
        assertTrue(loaded(setup.test_art.getDrawable()));
        // The test picture is scaled to the screen's width.
        assertEquals(GlobalVariablesClass.screenWidth, ((BitmapDrawable) setup.test_art.getDrawable()).getBitmap().getWidth());
        // Back closes only the picture and leaves the screen open.
        setup.onBackPressed();
        assertEquals(View.GONE, setup.testArtLayout.getVisibility());
        assertFalse(setup.isFinishing());
    }

    @Test
    public void songsWhoseAlbumHasACoverAreSkipped() throws Exception {
        FirstUseSetupActivity setup = openSetup();
        byte[] own = {1, 2, 3};
        // A file written at the Harbor Lights cover path counts as a cover, so the scan skips that
        // album's songs and 10 of the 13 remain.
        Files.write(cover("Maya Rivers", "Harbor Lights").toPath(), own);

        setup.yes.performClick();
        waitForTheEnd(setup);

        // The bytes are unchanged, so the existing file was neither replaced nor written again.
        assertArrayEquals(own, Files.readAllBytes(cover("Maya Rivers", "Harbor Lights").toPath()));
        assertTrue(cover("Maya Rivers", "Second Wind").exists());
        assertEquals("(7/10)", setup.currentProgress.getText().toString()); // Velvet Circuit, 8th of the 10 songs
    }

    @Test
    public void withEveryCoverThereTheDownloadEndsAndSaysItIsDone() throws Exception {
        FirstUseSetupActivity setup = openSetup();
        for (String[] album : new String[][]{{"Maya Rivers", "Harbor Lights"}, {"Maya Rivers", "Second Wind"},
                {"Northbound", "Quiet Engines"}, {"Coral Static", "Neon Tide"}, {"Juno Hale", "Paper Moons"}})
            Files.write(cover(album[0], album[1]).toPath(), new byte[]{1});

        setup.yes.performClick();
        waitForTheEnd(setup);

        assertEquals("Process Done", setup.info.getText().toString());
        assertEquals("100%", setup.progress.getText().toString());
        assertEquals("Done", setup.quality.getText().toString());
        // The one-byte file is still one byte long, so no cover was downloaded over it, yet the
        // work still reports done at 100%.
        assertEquals(1, cover("Northbound", "Quiet Engines").length());
    }

    @Test
    public void aSecondDownloadInTheSameRunLooksOnlyForTheCoversMissingThen() throws Exception {
        // Both setup screens open from the same library, so they share the app's state within one
        // run.
        LibraryActivity library = AppHarness.startLibrary();
        FirstUseSetupActivity first = openSetup(library);
        first.yes.performClick();
        waitForTheEnd(first);
        first.quality.performClick();
        AppHarness.close(first);
        // After the first run, deleting this one cover leaves a missing cover that can be
        // downloaded again. The second run's counter shows it went through 5 songs, not all 13.
        assertTrue(cover("Coral Static", "Neon Tide").delete());

        FirstUseSetupActivity second = openSetup(library);
        second.yes.performClick();
        waitForTheEnd(second);

        assertTrue(cover("Coral Static", "Neon Tide").exists());
        assertEquals("Process Done", second.info.getText().toString());
        assertEquals("(2/5)", second.currentProgress.getText().toString()); // Velvet Circuit, 3rd of the 5 songs
    }

    @Test
    public void theFinishedNoticeOpensTheSetupAgainForAnotherDownload() throws Exception {
        FirstUseSetupActivity first = openSetup();
        first.yes.performClick();
        waitForTheEnd(first);
        assertTrue(cover("Coral Static", "Neon Tide").delete());

        // The notification's tap intent starts a fresh setup screen, which is then run through
        // every phase.
        notice().contentIntent.send();
        FirstUseSetupActivity second = AppHarness.nextActivity(first);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            second.yes.performClick();
            runHeld(held); // the scan
            // the progress shown has the small icon that a phone requires
            assertNotNull(notice().getSmallIcon());
            runHeld(held); // the searches
            runHeld(held); // the downloads
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        waitForTheEnd(second);
        assertTrue(cover("Coral Static", "Neon Tide").exists());
        assertEquals("(2/5)", second.currentProgress.getText().toString()); // Velvet Circuit, 3rd of the 5 songs
    }

    // ------------------------------------------------------------------ helpers

    /** The download's notification as the status bar shows it. */
    static Notification notice() {
        // Reads the notification that the shadow NotificationManager holds under id 2.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
    }

    /** Starts the library and opens the album-art download from the main menu. */
    static FirstUseSetupActivity openSetup() throws Exception {
        return openSetup(AppHarness.startLibrary());
    }

    /**
     * Taking the library as a parameter lets several setup screens open from one library in one
     * test.
     */
    static FirstUseSetupActivity openSetup(LibraryActivity library) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        library.getWindow().getDecorView().findViewsWithText(found, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        AppHarness.settle();
        // The main menu is a dialog; its download entry is reached through the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_downloadArt_mainMenu).performClick();
        AppHarness.settle();
        return AppHarness.nextActivity(library);
    }

    /** Lets the download run until the screen says it is done (at most a minute). */
    static void waitForTheEnd(FirstUseSetupActivity setup) throws Exception {
        // contentEquals compares against the CharSequence that getText returns. Each settle lets
        // the main thread take more results, and the loop stops as soon as the message reads
        // Process Done.
        for (int i = 0; i < 200 && !"Process Done".contentEquals(setup.info.getText()); i++)
            AppHarness.settle();
        // A last 300 ms let anything posted after the final message run.
        AppHarness.advance(300);
    }

    /**
     * Runs, each on a thread of its own as AsyncTask would, the background work that the app
     * handed over since the last call, then lets the main thread take the results (progress, the
     * next phase).
     */
    static void runHeld(List<Runnable> held) throws Exception {
        // Tasks are taken in the order they were handed over, and each is joined before the next
        // starts, so only one runs at a time.
        while (!held.isEmpty()) {
            Thread worker = new Thread(held.remove(0));
            worker.start();
            worker.join();
        }
        // The next phase is handed over from the main thread when it takes a result, so it only
        // arrives during this settle; that is why each call in the tests covers one phase.
        AppHarness.settle();
    }

    /** Whether an image view shows a picture loaded by Picasso, not its placeholder or error. */
    static boolean loaded(Drawable drawable) {
        // A BitmapDrawable created from album_art_large still counts as not loaded.
        return drawable instanceof BitmapDrawable
                && shadowOf(drawable).getCreatedFromResId() != R.drawable.album_art_large;
    }

    /** The cover file the app keeps for an album: coverArtPath + artist + "_" + album id + ".jpg". */
    static File cover(String artist, String album) {
        // The album id is looked up by album title and the first matching row is used, so titles
        // must be unique in the test catalogue.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID}, MediaStore.Audio.Albums.ALBUM + " = ?", new String[]{album}, null)) {
            c.moveToFirst();
            return new File(GlobalVariablesClass.coverArtPath + artist + "_" + c.getLong(0) + ".jpg");
        }
    }
}
