/*
 * Drives the equalizer screen through real touches and clicks under Robolectric, then checks the
 * audio effects held in GlobalVariablesClass, the presets stored by AppPrefs and the screen's
 * labels. Each test begins with openEqualizer, which plays a song so the service creates the
 * effects, gives the Equalizer a -1500..1500 range with flat bands, and only then opens the
 * screen. Sliders and knobs are moved with drag, which sends press, move and lift events through
 * the window. Presets are saved, listed and picked through savePreset, openPresets and presetRow,
 * which work the dialogs the screen shows.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.modelClasses.EqualizerPreset;
import com.fenberen.musicplayerstyleoss.services.MusicService;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

// A phone-sized screen: on Robolectric's default 470dp-high one the band sliders get no height.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class, qualifiers = "w360dp-h780dp")
public class EqualizerActivityTest {

    /**
     * Label colours for a knob's effect switched on and off; the knob tests compare
     * getCurrentTextColor against them.
     */
    private static final int ON = 0xFFEEEEEE, OFF = 0xFFB0BEC5; // listPrimaryTextColor, equalizer_textcolor

    @Test
    public void draggingABandSliderUpSetsThatBandToItsTopLevel() throws Exception {
        EqualizerActivity eq = openEqualizer();
        assertEquals("Flat", text(eq, R.id.tv_selectedPreset));

        // The press lands at the slider's middle and the lift at its top edge, so band 1 goes to
        // the range maximum, 1500 mB (15 dB), while band 0 keeps its flat 0. The label switches to
        // Custom, and Custom is also stored as the last preset.
        drag(eq, eq.seekBar[1], 0.5f, 0.5f, 0.5f, 0f);

        assertEquals(1500, GlobalVariablesClass.mEqualizer.getBandLevel((short) 1));
        assertEquals(0, GlobalVariablesClass.mEqualizer.getBandLevel((short) 0));
        assertEquals("Custom", text(eq, R.id.tv_selectedPreset));
        assertEquals("Custom", new AppPrefs(eq).getLastPreset());
    }

    @Test
    public void savingAPresetKeepsTheBandLevelsUnderItsNameAndSelectsIt() throws Exception {
        EqualizerActivity eq = openEqualizer();
        // Band 0 is raised to the top first, so the saved preset must hold 1500 in getBandLevel1
        // and 0 in getBandLevel2.
        drag(eq, eq.seekBar[0], 0.5f, 0.5f, 0.5f, 0f);

        Dialog dialog = savePreset(eq, "Bright");

        // An accepted name closes the dialog; the refusals in anEmptyOrTakenPresetNameIsRefused
        // leave it open.
        assertFalse(dialog.isShowing());
        assertEquals("Bright", text(eq, R.id.tv_selectedPreset));
        List<EqualizerPreset> saved = new AppPrefs(eq).loadPresetList();
        assertEquals(1, saved.size());
        assertEquals("Bright", saved.get(0).getTitle());
        assertEquals(1500, saved.get(0).getBandLevel1());
        assertEquals(0, saved.get(0).getBandLevel2());
    }

    @Test
    public void choosingAPresetSetsItsBandLevels() throws Exception {
        EqualizerActivity eq = openEqualizer();
        drag(eq, eq.seekBar[0], 0.5f, 0.5f, 0.5f, 0f);
        savePreset(eq, "Bright");
        // Band 0 is moved to the bottom after saving, so choosing Bright has to bring it back from
        // -1500 to 1500 for the choice to be seen.
        drag(eq, eq.seekBar[0], 0.5f, 0.5f, 0.5f, 1f);
        assertEquals(-1500, GlobalVariablesClass.mEqualizer.getBandLevel((short) 0));

        RecyclerView list = openPresets(eq);
        presetRow(list, "Bright").performClick();
        AppHarness.settle();

        assertEquals(1500, GlobalVariablesClass.mEqualizer.getBandLevel((short) 0));
        // Progress 3000 is the slider's top for the 3000-wide -1500..1500 range, so choosing a
        // preset moves the slider as well as the band level.
        assertEquals(3000, eq.seekBar[0].getProgress());
        assertEquals("Bright", text(eq, R.id.tv_selectedPreset));
    }

    @Test
    public void deletingTheCurrentPresetRemovesItAndFallsBackToCustom() throws Exception {
        EqualizerActivity eq = openEqualizer();
        // The preset is saved and stays selected, so deleting it removes the current preset. The
        // list and the stored presets are left empty, and the label falls back to Custom.
        savePreset(eq, "Bright");

        RecyclerView list = openPresets(eq);
        presetRow(list, "Bright").findViewById(R.id.iv_deletePreset).performClick();
        AppHarness.settle();

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, new AppPrefs(eq).loadPresetList().size());
        assertEquals("Custom", text(eq, R.id.tv_selectedPreset));
    }

    @Test
    public void knobsTurnTheirStrengthByDragAndSwitchOnAndOffByTap() throws Exception {
        EqualizerActivity eq = openEqualizer();

        // From the top (50%) round to the right (80%).
        drag(eq, eq.bassBosterKnob, 0.5f, 0.1f, 0.9f, 0.5f);
        // Strength runs 0..1000, so 80% of the knob's turn gives 800, and turning a knob up also
        // switches its effect on.
        assertEquals(800, GlobalVariablesClass.mBaseBoost.getRoundedStrength());
        assertTrue(GlobalVariablesClass.mBaseBoost.getEnabled());
        assertEquals(ON, eq.bassBosterTV.getCurrentTextColor());
        drag(eq, eq.virtualizerKnob, 0.5f, 0.1f, 0.9f, 0.5f);
        assertEquals(800, GlobalVariablesClass.mVirtualizer.getRoundedStrength());
        assertTrue(GlobalVariablesClass.mVirtualizer.getEnabled());

        // A tap with no movement toggles only the tapped knob's effect: the bass boost goes off
        // while the virtualizer stays on.
        AppHarness.touch((ViewGroup) eq.getWindow().getDecorView(), eq.bassBosterKnob);
        assertFalse(GlobalVariablesClass.mBaseBoost.getEnabled());
        assertEquals(OFF, eq.bassBosterTV.getCurrentTextColor());
        assertTrue(GlobalVariablesClass.mVirtualizer.getEnabled());
        AppHarness.touch((ViewGroup) eq.getWindow().getDecorView(), eq.virtualizerKnob);
        assertFalse(GlobalVariablesClass.mVirtualizer.getEnabled());
        assertEquals(OFF, eq.virtualizerTV.getCurrentTextColor());
        // Switching the effect back on restores the 800 set earlier rather than starting from
        // zero.
        AppHarness.touch((ViewGroup) eq.getWindow().getDecorView(), eq.bassBosterKnob);
        assertTrue(GlobalVariablesClass.mBaseBoost.getEnabled());
        assertEquals(800, GlobalVariablesClass.mBaseBoost.getRoundedStrength());
    }

    @Test
    public void bassBoostAndVirtualizerStayOnForTheNextSong() throws Exception {
        EqualizerActivity eq = openEqualizer();
        drag(eq, eq.bassBosterKnob, 0.5f, 0.1f, 0.9f, 0.5f);
        drag(eq, eq.virtualizerKnob, 0.5f, 0.1f, 0.9f, 0.5f);
        // The effects are captured before Next because the service puts new objects into
        // GlobalVariablesClass for the next song; the old ones are kept to check that they were
        // released.
        BassBoost before = GlobalVariablesClass.mBaseBoost;
        AudioEffect[] replaced = {GlobalVariablesClass.mEqualizer, before, GlobalVariablesClass.mVirtualizer};
        // the notification's Next
        eq.startService(new Intent(eq, MusicService.class).setAction("com.music.musicplayer.pi.next"));
        // A second of the app's clock lets the service prepare the next song and create its
        // effects.
        AppHarness.advance(1000);

        // A different BassBoost object that is still on at 800 shows the settings were carried
        // over to the new effects rather than reset.
        assertNotSame(before, GlobalVariablesClass.mBaseBoost);
        assertTrue(GlobalVariablesClass.mBaseBoost.getEnabled());
        assertEquals(800, GlobalVariablesClass.mBaseBoost.getRoundedStrength());
        assertTrue(GlobalVariablesClass.mVirtualizer.getEnabled());
        for (AudioEffect effect : replaced) // released: using one throws
            assertThrows(IllegalStateException.class, effect::getEnabled);
    }

    @Test
    public void eachReverbViewSetsItsPreset() throws Exception {
        EqualizerActivity eq = openEqualizer();
        // The two arrays are parallel: each view is paired with the PresetReverb constant at the
        // same index, so a new view needs its preset at the same place.
        int[] views = {R.id.plate_preset, R.id.small_room_preset, R.id.medium_room_preset, R.id.large_room_preset,
                R.id.medium_hall_preset, R.id.large_hall_preset, R.id.none_preset};
        short[] presets = {PresetReverb.PRESET_PLATE, PresetReverb.PRESET_SMALLROOM, PresetReverb.PRESET_MEDIUMROOM,
                PresetReverb.PRESET_LARGEROOM, PresetReverb.PRESET_MEDIUMHALL, PresetReverb.PRESET_LARGEHALL,
                PresetReverb.PRESET_NONE};
        for (int i = 0; i < views.length; i++) {
            eq.findViewById(views[i]).performClick();
            AppHarness.settle();
            assertEquals(presets[i], GlobalVariablesClass.mPresetReverb.getPreset());
            // Even the None view leaves the reverb effect enabled; only its preset changes.
            assertTrue(GlobalVariablesClass.mPresetReverb.getEnabled());
        }
    }

    @Test
    public void anEmptyOrTakenPresetNameIsRefused() throws Exception {
        EqualizerActivity eq = openEqualizer();
        savePreset(eq, "Bright");

        // An empty name keeps the dialog open and shows the error in the dialog's title text
        // instead of saving.
        Dialog empty = savePreset(eq, "");
        assertTrue(empty.isShowing());
        assertEquals("Please provide valid name!", ((TextView) empty.findViewById(R.id.tv_playlistname)).getText().toString());
        // A refused dialog stays open, so it is closed by hand before the next savePreset opens a
        // new one.
        empty.dismiss();
        Dialog taken = savePreset(eq, "Bright");
        assertTrue(taken.isShowing());
        assertEquals("Preset already exist!", ((TextView) taken.findViewById(R.id.tv_playlistname)).getText().toString());

        // Only the first Bright was stored; neither refusal added to the list.
        assertEquals(1, new AppPrefs(eq).loadPresetList().size());
    }

    @Test
    public void afterDeletingAnEarlierPresetTheRowsStillChooseTheirOwnPresets() throws Exception {
        EqualizerActivity eq = openEqualizer();
        // Three presets with different band 0 levels: Deep at the bottom (-1500), Even at the
        // middle (0) and Bright at the top (1500). For Even the press starts near the bottom,
        // where the thumb already sits, and the lift comes at the middle.
        drag(eq, eq.seekBar[0], 0.5f, 0.5f, 0.5f, 1f);
        savePreset(eq, "Deep");
        drag(eq, eq.seekBar[0], 0.5f, 0.98f, 0.5f, 0.5f);
        savePreset(eq, "Even");
        drag(eq, eq.seekBar[0], 0.5f, 0.5f, 0.5f, 0f);
        savePreset(eq, "Bright");

        RecyclerView list = openPresets(eq);
        // Deleting Deep, the first row, shifts every later preset down one index. The stored
        // selected index has to move with it while the label keeps naming Bright.
        presetRow(list, "Deep").findViewById(R.id.iv_deletePreset).performClick();
        AppHarness.settle();
        assertEquals("Bright", text(eq, R.id.tv_selectedPreset));
        assertEquals(1, new AppPrefs(eq).getLastPresetNumber()); // Bright moved from 2 to 1
        // The dialog is closed and opened again so its rows are bound afresh from the shortened
        // list.
        list.getRootView().findViewById(R.id.tv_close).performClick();
        AppHarness.settle();

        presetRow(openPresets(eq), "Even").performClick();
        AppHarness.settle();
        assertEquals("Even", text(eq, R.id.tv_selectedPreset));
        // Level 0 is Even's own band 0 level, unlike Deep's -1500 and Bright's 1500, so the row
        // chose its own preset.
        assertEquals(0, GlobalVariablesClass.mEqualizer.getBandLevel((short) 0));
    }

    @Test
    public void afterDeletingAPresetTheRowsBelowKeepTheirOwnCharts() throws Exception {
        EqualizerActivity eq = openEqualizer();
        // All six presets are flat, so their charts look alike; the checks below compare Bitmap
        // objects, not pixels.
        for (String name : new String[]{"Aa", "Bb", "Cc", "Dd", "Ee", "Ff"})
            savePreset(eq, name);

        RecyclerView list = openPresets(eq);
        // Ee's chart object is taken before the deletion to show whether the row is drawn again
        // afterwards.
        Bitmap eeChart = chart(presetRow(list, "Ee"));
        presetRow(list, "Aa").findViewById(R.id.iv_deletePreset).performClick();
        AppHarness.settle();

        // Ff's row is bound for the first time now, below the five rows that fit.
        assertSame(eeChart, chart(presetRow(list, "Ee")));
        assertNotSame(eeChart, chart(presetRow(list, "Ff")));
    }

    @Test
    public void turningAKnobDownToNothingSwitchesItsEffectOff() throws Exception {
        EqualizerActivity eq = openEqualizer();
        // From the top (50%) to the left (20%), then into the dead zone at the bottom, which
        // holds the knob at the nearer end.
        drag(eq, eq.bassBosterKnob, 0.5f, 0.1f, 0.1f, 0.5f, 0.3f, 0.9f);

        // Reaching zero strength both switches the effect off and sets the off colour, the same
        // result a tap gives.
        assertEquals(0, GlobalVariablesClass.mBaseBoost.getRoundedStrength());
        assertFalse(GlobalVariablesClass.mBaseBoost.getEnabled());
        assertEquals(OFF, eq.bassBosterTV.getCurrentTextColor());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Starts the library, plays a song (the equalizer opens only once a player is prepared) and
     * opens the equalizer from the main menu.
     */
    static EqualizerActivity openEqualizer() throws Exception {
        // Row 5 of the library starts playback. The second of clock time lets the player prepare,
        // after which the service holds the Equalizer that deviceEqualizer fills in before the
        // screen opens.
        LibraryActivity library = AppHarness.playRow(5);
        AppHarness.advance(1000);
        deviceEqualizer(GlobalVariablesClass.mEqualizer);
        ArrayList<View> found = new ArrayList<>();
        // The main menu button is found by its content description and the first match is clicked.
        // The menu is a dialog, so its equalizer entry is reached through ShadowDialog's latest
        // dialog.
        library.getWindow().getDecorView().findViewsWithText(found, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        AppHarness.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_equalizer_layout).performClick();
        AppHarness.settle();
        // The extra 200 ms let the new screen run what it posted while opening.
        EqualizerActivity eq = AppHarness.nextActivity(library);
        AppHarness.advance(200);
        return eq;
    }

    /**
     * Robolectric's Equalizer knows only its five bands: it gives no level range and no band
     * levels until they are set. This gives it what a phone's equalizer reports: -15..15 dB and
     * flat bands.
     */
    static void deviceEqualizer(Equalizer equalizer) {
        // The level range parameter is written as two shorts, minimum then maximum, joined into
        // one byte array.
        equalizer.setParameter(Equalizer.PARAM_LEVEL_RANGE,
                AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500)));
        // Five bands, each set to a flat 0, so every test starts from the Flat preset that the
        // first test expects.
        for (short band = 0; band < 5; band++)
            equalizer.setBandLevel(band, (short) 0);
    }

    /** Taps Save, types the name and taps the dialog's OK; returns the dialog. */
    static Dialog savePreset(EqualizerActivity eq, String name) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains Save, ignoring case; the first
        // match is clicked.
        eq.getWindow().getDecorView().findViewsWithText(found, "Save", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AppHarness.settle();
        // The name dialog is taken as the one shown most recently, so no other dialog may open
        // between the click and this line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_playlist_name)).setText(name);
        dialog.findViewById(R.id.btn_yes).performClick();
        AppHarness.settle();
        // The dialog is returned whether or not the name was accepted, so callers can check
        // isShowing and its title text.
        return dialog;
    }

    /** Taps Presets; returns the dialog's list once loaded. */
    static RecyclerView openPresets(EqualizerActivity eq) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        eq.getWindow().getDecorView().findViewsWithText(found, "Presets", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AppHarness.settle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_presetList);
        // The rows load after the dialog opens; 100 ms of clock time lets that finish before rows
        // are read.
        AppHarness.advance(100);
        return list;
    }

    static View presetRow(RecyclerView list, String title) throws Exception {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are found by the title they show rather than by position, so the lookup still
            // works after a deletion shifts positions.
            View row = AppHarness.row(list, i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_preset_name)).getText().toString()))
                return row;
        }
        // A missing title fails the test and names the title.
        throw new AssertionError("no preset row " + title);
    }

    /**
     * A finger pressed at the first point of a view (fractions of its size), moved through the
     * others and lifted at the last, sent through the activity's window.
     */
    static void drag(Activity activity, View view, float... fractions) throws Exception {
        // Events go through the decor view, as a real touch would, so parent views can intercept
        // before the target gets them.
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Fractions are of the view's own size, offset by its place in the window. With 0.5, 0.5,
        // 0.5, 0 on a slider, the press lands at its centre and the lift at its top edge.
        float x = at[0] + fractions[0] * view.getWidth(), y = at[1] + fractions[1] * view.getHeight();
        // Every event carries the press time as its down time, which marks them as one gesture;
        // each event comes 20 ms after the one before.
        long down = SystemClock.uptimeMillis(), time = down;
        root.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Fractions come in x,y pairs, and each pair after the first is reached in four equal
        // moves. For one pair the moves fall at 20, 40, 60 and 80 ms and the lift at 100 ms.
        for (int p = 2; p < fractions.length; p += 2) {
            float x1 = at[0] + fractions[p] * view.getWidth(), y1 = at[1] + fractions[p + 1] * view.getHeight();
            for (int step = 1; step <= 4; step++)
                root.dispatchTouchEvent(MotionEvent.obtain(down, time += 20, MotionEvent.ACTION_MOVE,
                        x + (x1 - x) * step / 4, y + (y1 - y) * step / 4, 0));
            // The point just reached starts the next segment and is where the finger lifts after
            // the last one.
            x = x1;
            y = y1;
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, time + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Settling lets the screen apply what the gesture posted before the caller checks the
        // effects.
        AppHarness.settle();
    }

    static Bitmap chart(View presetRow) {
        // The row's chart must be a BitmapDrawable; the Bitmap object itself is returned, so
        // callers can compare identity.
        return ((BitmapDrawable) ((ImageView) presetRow.findViewById(R.id.iv_preset_line_chart)).getDrawable()).getBitmap();
    }

    static String text(Activity a, int id) {
        // The id must name a TextView in the activity's layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
