/*
 * Robolectric tests that reach the settings screen the way a user does, through the library's main
 * menu. They check that its choices reach shared preferences and the library that stays open
 * behind it. Each test starts a library with AppHarness and opens settings with openSettings, then
 * works the preference list through clickPreference, which taps the row whose preference has the
 * given key. The accent tests open the colour picker fragment, find a preset swatch by its drawn
 * colour and press OK or Cancel, then read the stored preference and the text colour of the
 * library's selected tab. The click-function tests check that three list preferences follow the
 * custom media function checkbox.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.colorPicker.dialog.ColorPickerDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class SettingsActivityTest {

    /**
     * Both values include a full alpha byte, so they compare equal to the ints from
     * getCurrentTextColor and from the swatch drawables; the picker's hex field shows the same
     * colours without alpha, as "#FF4081" and "#2196F3".
     */
    private static final int PINK = 0xFFFF4081, BLUE = 0xFF2196F3; // the default accent, a swatch

    @Test
    public void pickingAnAccentColourRecoloursTheLibrarysSelectedTab() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        SettingsActivity settings = openSettings(library);
        // The library activity is still alive behind settings, so its selected tab can be read
        // before and after the change without navigating back.
        assertEquals(PINK, selectedTabTitle(library).getCurrentTextColor());

        AlertDialog picker = openColourPicker(settings);
        swatch(picker, BLUE).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle runs the work queued by the OK click, so the preference write and the library's
        // recolouring have happened before the asserts read them.
        AppHarness.settle();

        // The default of 0 can never equal BLUE, so a missing key fails here instead of passing by
        // chance.
        assertEquals(BLUE, prefs().getInt("pref_key_accent_color", 0));
        assertEquals(BLUE, selectedTabTitle(library).getCurrentTextColor());
        assertFalse(picker.isShowing());
    }

    @Test
    public void theClickListsAreEnabledOnlyWhileCustomMediaFunctionsAreTicked() throws Exception {
        SettingsActivity settings = openSettings(AppHarness.startLibrary());
        String[] lists = {"pref_key_single_click_function", "pref_key_double_click_function", "pref_key_triple_click_function"};
        // On a fresh install the checkbox starts unticked, so all three lists must start disabled.
        for (String key : lists)
            assertFalse(settings.settingsFragment.findPreference(key).isEnabled());

        clickPreference(settings, "pref_key_custom_media_function");
        assertTrue(prefs().getBoolean("pref_key_custom_media_function", false));
        for (String key : lists)
            assertTrue(settings.settingsFragment.findPreference(key).isEnabled());

        // A second tap unticks the box, and the lists must turn off again rather than just stay
        // enabled.
        clickPreference(settings, "pref_key_custom_media_function");
        for (String key : lists)
            assertFalse(settings.settingsFragment.findPreference(key).isEnabled());
    }

    @Test
    public void thePickerStartsAtTheSavedColourAndCancelKeepsIt() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        SettingsActivity settings = openSettings(library);
        AlertDialog picker = openColourPicker(settings);
        // The picker opens on the saved accent, which is still the default pink at this point.
        assertEquals("#FF4081", ((TextView) picker.findViewById(R.id.cp_hex)).getText().toString());
        swatch(picker, BLUE).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();

        AlertDialog again = openColourPicker(settings);
        assertEquals("#2196F3", ((TextView) again.findViewById(R.id.cp_hex)).getText().toString());
        // Pink is picked but Cancel is pressed, so neither the stored preference nor the tab
        // colour may move off blue.
        swatch(again, PINK).performClick();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.settle();

        assertEquals(BLUE, prefs().getInt("pref_key_accent_color", 0));
        assertEquals(BLUE, selectedTabTitle(library).getCurrentTextColor());
    }

    @Test
    public void savedCustomMediaFunctionsOpenWithTheClickListsEnabled() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        // The flag is written before settings opens, so the fragment must read it while building
        // its list; no click is involved in enabling the lists here.
        prefs().edit().putBoolean("pref_key_custom_media_function", true).commit();
        SettingsActivity settings = openSettings(library);

        assertTrue(settings.settingsFragment.findPreference("pref_key_single_click_function").isEnabled());
        assertTrue(settings.settingsFragment.findPreference("pref_key_triple_click_function").isEnabled());
    }

    // ------------------------------------------------------------------ helpers

    static SharedPreferences prefs() {
        // Every test reads and writes the default preferences of the Robolectric application,
        // which is where the asserts expect the preference screen to store its values.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens Settings from the library's main menu. */
    static SettingsActivity openSettings(LibraryActivity library) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // The menu button is found by its content description "Menu" rather than by id, and the
        // first match is clicked.
        library.getWindow().getDecorView().findViewsWithText(found, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        AppHarness.settle();
        // The main menu is the latest dialog shown; its settings row starts SettingsActivity,
        // which nextActivity then returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_settings_mainMenu).performClick();
        AppHarness.settle();
        return AppHarness.nextActivity(library);
    }

    /** Taps the preference's row in the settings list. */
    static void clickPreference(SettingsActivity settings, String key) throws Exception {
        ListView list = settings.settingsFragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Only adapter items that are Preference objects are compared by key, so other rows in the
        // list are skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // performItemClick goes through the ListView's own click handling, so the
                // preference reacts as to a real tap, toggling a checkbox or opening its dialog.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                AppHarness.settle();
                return;
            }
        }
        // A key with no row in the list fails the test at once instead of silently clicking
        // nothing.
        throw new AssertionError("no preference " + key);
    }

    static AlertDialog openColourPicker(SettingsActivity settings) throws Exception {
        clickPreference(settings, "pref_key_accent_color");
        // The accent preference shows its picker as a ColorPickerDialogFragment tagged
        // "pre_dialog"; the fragment's dialog is the AlertDialog whose buttons the tests press.
        return (AlertDialog) ((ColorPickerDialogFragment) settings.getFragmentManager().findFragmentByTag("pre_dialog")).getDialog();
    }

    /** The picker's preset swatch of the given colour. */
    static View swatch(AlertDialog picker, int colour) {
        // The swatches sit in rows inside cp_swatches, so both levels of children are walked.
        ViewGroup rows = picker.findViewById(R.id.cp_swatches);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View swatch = row.getChildAt(i);
                // A swatch is matched on the default colour of its GradientDrawable background,
                // not on its position in the grid.
                if (((android.graphics.drawable.GradientDrawable) swatch.getBackground()).getColor().getDefaultColor() == colour)
                    return swatch;
            }
        }
        throw new AssertionError("no swatch " + Integer.toHexString(colour));
    }

    /** The title of the library tab that is selected. */
    static TextView selectedTabTitle(LibraryActivity library) {
        // The tab layout's first child holds one view per tab, and the pager's current item index
        // picks the selected tab's view.
        ViewGroup strip = (ViewGroup) library.libraryTabs.getChildAt(0);
        return strip.getChildAt(library.libraryPager.getCurrentItem()).findViewById(R.id.tv_tabView);
    }
}
