/*
 * Preference screen for the media-button click actions and the accent colour. The three
 * click-action lists are enabled only while the custom media-button checkbox is checked, both when
 * the screen is built and whenever the box changes. Instead of opening its own dialog, the accent
 * preference asks this fragment to show a colour picker. The picked colour comes back through
 * onColorSelected and is saved into the preference.
 */
package com.fenberen.musicplayerstyleoss.fragments;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.colorPicker.dialog.ColorPickerDialogFragment;
import com.fenberen.musicplayerstyleoss.colorPicker.preferences.ColorPreference;

public class SettingsFragment extends PreferenceFragment implements ColorPickerDialogFragment.ColorPickerDialogListener {
    /**
     * Tags the accent picker so onColorSelected can tell its result apart from other dialogs.
     */
    private static final int PREFERENCE_DIALOG_ID = 1;
    CheckBoxPreference mediaButtonPref;
    ListPreference doubleClick, TripleClick, singleClick;
    SharedPreferences _prefs;
    ColorPreference colorPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        _prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mediaButtonPref = (CheckBoxPreference) findPreference("pref_key_custom_media_function");
        doubleClick = (ListPreference) findPreference("pref_key_double_click_function");
        TripleClick = (ListPreference) findPreference("pref_key_triple_click_function");
        singleClick = (ListPreference) findPreference("pref_key_single_click_function");
        colorPreference = (ColorPreference) findPreference("pref_key_accent_color");

        // Sets the initial enabled state from the stored checkbox value; the listener below
        // handles only later changes.
        if (mediaButtonPref.isChecked()) {
            doubleClick.setEnabled(true);
            TripleClick.setEnabled(true);
            singleClick.setEnabled(true);
        } else {
            doubleClick.setEnabled(false);
            TripleClick.setEnabled(false);
            singleClick.setEnabled(false);
        }

        mediaButtonPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.e("PreferenceFragment", "" + (boolean) newValue);
                // newValue is the checkbox's pending state; returning true lets it be stored.
                if ((boolean) newValue) {
                    doubleClick.setEnabled(true);
                    TripleClick.setEnabled(true);
                    singleClick.setEnabled(true);
                } else {
                    doubleClick.setEnabled(false);
                    TripleClick.setEnabled(false);
                    singleClick.setEnabled(false);
                }
                return true;
            }
        });

        colorPreference.setOnShowDialogListener(new ColorPreference.OnShowDialogListener() {
            @Override
            public void onShowColorPickerDialog(final String title, final int currentColor) {
                // The dialog gets a fixed title, opens on the currently stored colour and carries
                // PREFERENCE_DIALOG_ID for the callback.
                final ColorPickerDialogFragment fragment = ColorPickerDialogFragment.newInstance(PREFERENCE_DIALOG_ID,
                        "Color Picker", null, currentColor, false);
                fragment.setStyle(DialogFragment.STYLE_NORMAL, 0);
                fragment.show(getFragmentManager(), "pre_dialog");
            }
        });
    }

    @Override
    public void onColorSelected(final int dialogId, final int color) {
        switch (dialogId) {
            // Looks the preference up again and stores the picked colour in it.
            case PREFERENCE_DIALOG_ID:
                // handle result of Preference
                final ColorPreference pref = (ColorPreference) findPreference("pref_key_accent_color");
                pref.saveValue(color);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogDismissed(final int dialogId) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Paints the preference list on a white background.
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        return view;
    }
}
