/*
 * Robolectric tests of the library's main menu dialog, which openMenu opens through the button
 * described as "Menu". They check that repeat and shuffle toggle both their labels and the flags
 * stored in AppPrefs, and that a reopened menu shows the stored state. They also check that the
 * now playing, equalizer and settings entries open their screens, and that now playing and the
 * equalizer stay shut before any song has played. click settles after each tap, so its effects are
 * visible to the next text or AppPrefs check.
 */
package com.fenberen.musicplayerstyleoss.customDialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.EqualizerActivity;
import com.fenberen.musicplayerstyleoss.activities.LargePlayer;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.activities.SettingsActivity;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class CustomDialogMainMenuTest {

    @Test
    public void repeatAndShuffleToggleAndTheMenuShowsTheirState() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        Dialog menu = openMenu(library);
        // A fresh install shows both modes off.
        assertEquals("repeat off", text(menu, R.id.tv_repeat_menu));
        assertEquals("shuffle off", text(menu, R.id.tv_shuffle_menu));

        click(menu, R.id.ll_repeat_layout);
        click(menu, R.id.ll_shuffle_layout);
        assertEquals("repeat on", text(menu, R.id.tv_repeat_menu));
        assertEquals("shuffle on", text(menu, R.id.tv_shuffle_menu));
        // The flags are read through a new AppPrefs, so they must be stored, not only held by the
        // open menu.
        assertTrue(new AppPrefs(library).getIsRepeat());
        assertTrue(new AppPrefs(library).getIsShuffle());

        click(menu, R.id.iv_dismiss_menu);
        assertFalse(menu.isShowing());
        // A newly built dialog takes its labels from the stored flags, so it must show both modes
        // still on.
        Dialog again = openMenu(library);
        assertEquals("repeat on", text(again, R.id.tv_repeat_menu));
        assertEquals("shuffle on", text(again, R.id.tv_shuffle_menu));
        click(again, R.id.ll_repeat_layout);
        assertEquals("repeat off", text(again, R.id.tv_repeat_menu));
        assertFalse(new AppPrefs(library).getIsRepeat());
        // nothing has played yet, so the queue is empty
        click(again, R.id.ll_shuffle_layout);
        // Turning shuffle off with an empty queue must still update the label and the stored flag.
        assertEquals("shuffle off", text(again, R.id.tv_shuffle_menu));
        assertFalse(new AppPrefs(library).getIsShuffle());
    }

    @Test
    public void menuOpensNowPlayingTheEqualizerAndSettings() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        playDistantRoads(library);

        Dialog menu = openMenu(library);
        // The menu's header shows the playing song and its artist.
        assertEquals("Distant Roads", text(menu, R.id.tv_songName_menu));
        assertEquals("Northbound", text(menu, R.id.tv_artistName_menu));
        click(menu, R.id.rl_nowPlaying_mainMenu);
        assertFalse(menu.isShowing());
        // The now playing row dismisses the menu and starts LargePlayer.
        assertTrue(AppHarness.nextActivity(library) instanceof LargePlayer);

        click(openMenu(library), R.id.ll_equalizer_layout);
        // For the equalizer only the started intent's target class is compared, not an activity
        // instance.
        assertEquals(EqualizerActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());

        click(openMenu(library), R.id.rl_settings_mainMenu);
        assertTrue(AppHarness.nextActivity(library) instanceof SettingsActivity);
    }

    @Test
    public void beforeAnySongIsPlayedNowPlayingAndTheEqualizerStayShut() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        Dialog menu = openMenu(library);

        click(menu, R.id.rl_nowPlaying_mainMenu);
        click(menu, R.id.ll_equalizer_layout);

        // Neither row starts an activity, and the menu stays open because neither dismissed it.
        assertNull(shadowOf(library).getNextStartedActivity());
        assertTrue(menu.isShowing());
    }

    static void playDistantRoads(LibraryActivity library) throws Exception {
        // Row 5 of the Music tab is Distant Roads, as the menu's title check shows; the clock then
        // moves a second on before the menu is opened.
        AppHarness.play(library, 5);
        AppHarness.advance(1000);
    }

    /** Taps the library's overflow button; returns the main menu it shows. */
    static Dialog openMenu(LibraryActivity library) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        library.getWindow().getDecorView().findViewsWithText(found, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first view with that content description is clicked; after settling, the main menu
        // is the latest dialog shown.
        found.get(0).performClick();
        AppHarness.settle();
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        AppHarness.settle();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
