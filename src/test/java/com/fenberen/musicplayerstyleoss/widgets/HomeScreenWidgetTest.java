/*
 * Checks, under Robolectric, the home-screen widget HomeScreenWidget. It covers the song details
 * the widget shows and what its previous, next, play, repeat and shuffle areas do to playback, the
 * stored preferences and LibraryActivity's small player. It also checks which activity the
 * widget's art opens before and after a song plays. Widgets are placed and read through
 * Robolectric's ShadowAppWidgetManager, and each placement and tap is followed by
 * AppHarness.settle so background work finishes first.
 */
package com.fenberen.musicplayerstyleoss.widgets;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.LargePlayer;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class HomeScreenWidgetTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String smallTitle(LibraryActivity library) {
        return ((TextView) library.findViewById(R.id.tv_song_title_player_small)).getText().toString();
    }

    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** Places a widget on the home screen, as the launcher does. */
    private static int place() throws Exception {
        // createWidget makes a widget with the hswidget_reciever layout and has HomeScreenWidget
        // build its views, as a launcher's first update would.
        int id = widgets().createWidget(HomeScreenWidget.class, R.layout.hswidget_reciever);
        AppHarness.settle();
        return id;
    }

    private static void press(int widget, int button) throws Exception {
        // getViewFor gives the view built from the widget's latest RemoteViews, so each tap and
        // each later read uses what the app sent last.
        widgets().getViewFor(widget).findViewById(button).performClick();
        AppHarness.settle();
    }

    @Test
    public void widgetShowsTheSongAndItsButtonsControlPlayback() throws Exception {
        LibraryActivity library = AppHarness.playRow(5);
        int widget = place();
        View view = widgets().getViewFor(widget);
        assertEquals("Distant Roads", text(view, R.id.tv_widget_songname));
        assertEquals("Northbound", text(view, R.id.tv_widget_songartist));
        assertEquals("Quiet Engines", text(view, R.id.tv_widget_songalbum));

        // Next and previous must change both the small player and the widget's song name, so the
        // widget is updated after every skip.
        press(widget, R.id.ll_widget_next);
        assertEquals("Echo Valley", smallTitle(library));
        assertEquals("Echo Valley", text(widgets().getViewFor(widget), R.id.tv_widget_songname));
        press(widget, R.id.ll_widget_previous);
        assertEquals("Distant Roads", smallTitle(library));
        assertEquals("Distant Roads", text(widgets().getViewFor(widget), R.id.tv_widget_songname));
        // ll_widget_play toggles: this press pauses, and the press after the rebuild resumes.
        press(widget, R.id.ll_widget_play);
        assertFalse(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());
        // a launcher that builds the widget again shows the views the phone keeps for it
        widgets().reconstructWidgetViewAsIfPhoneWasRotated(widget);
        assertEquals("Distant Roads", text(widgets().getViewFor(widget), R.id.tv_widget_songname));
        press(widget, R.id.ll_widget_play);
        assertTrue(GlobalVariablesClass.gaplessMediaPlayer.isPlaying());

        // AppPrefs over the activity's Context reads the stored repeat and shuffle settings that
        // the widget's taps must change.
        AppPrefs prefs = new AppPrefs(library);
        press(widget, R.id.ll_widget_repeat);
        assertTrue(prefs.getIsRepeat());
        // A copy of the order before shuffle; shuffle must reorder the songs but keep Distant
        // Roads playing.
        List<MediaFiles> before = new ArrayList<>(AppHarness.music().songs);
        press(widget, R.id.ll_widget_shuffle);
        assertTrue(prefs.getIsShuffle());
        assertNotEquals(before, AppHarness.music().songs);
        assertEquals("Distant Roads", smallTitle(library));
    }

    @Test
    public void beforeAnySongTheWidgetWaitsAndItsArtOpensTheLibraryThenThePlayer() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        Application app = RuntimeEnvironment.getApplication();
        int idle = place();
        // Whatever the idle widget shows is recorded, so the checks below can show that next and
        // play change nothing while no player is prepared.
        String noSong = text(widgets().getViewFor(idle), R.id.tv_widget_songname);
        press(idle, R.id.ll_widget_next);
        press(idle, R.id.ll_widget_play);
        assertFalse(GlobalVariablesClass.isMediaPlayerPrepared);
        assertEquals(noSong, text(widgets().getViewFor(idle), R.id.tv_widget_songname));
        press(idle, R.id.iv_widget_playerArt);
        // With nothing played yet, the widget's art opens LibraryActivity.
        assertEquals(LibraryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        AppHarness.advance(1000);
        RecyclerView songs = library.findViewById(R.id.lv_songslist);
        // Taps the item_back view of row 5 as a user would, which starts a song.
        AppHarness.touch(songs, AppHarness.row(songs, 5).findViewById(R.id.item_back));
        shadowOf(library).getNextStartedActivity(); // the player the tap opened itself
        // A second widget placed after playback has started is built with a song loaded, so its
        // art opens LargePlayer instead.
        int playing = place();
        press(playing, R.id.iv_widget_playerArt);
        assertEquals(LargePlayer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
