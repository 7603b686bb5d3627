/*
 * Hosts SettingsFragment in a full-screen, portrait-only activity and receives the results of the
 * color picker dialog. A color chosen in the dialog with id 1 is passed to the fragment and
 * announced through an in-app broadcast. Dismissing that dialog is forwarded to the fragment as
 * well.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.colorPicker.dialog.ColorPickerDialogFragment;
import com.fenberen.musicplayerstyleoss.fragments.SettingsFragment;

public class SettingsActivity extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {

    SettingsFragment settingsFragment;
    /**
     * The only dialog id this activity acts on; callbacks with any other id are ignored.
     */
    private static final int PREFERENCE_DIALOG_ID = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        settingsFragment= new SettingsFragment();

        // commit() only schedules the transaction, so the container from setContentView on the
        // next line exists by the time the fragment is added.
        getFragmentManager().beginTransaction().replace(R.id.settings_fragment,settingsFragment).commit();
        setContentView(R.layout.activity_settings);
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
      switch (dialogId){
          case PREFERENCE_DIALOG_ID:
              settingsFragment.onColorSelected(dialogId, color);
              // LocalBroadcastManager delivers this only to receivers registered inside this app's
              // process.
              LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.music.musicplayer.AccentColorChanged"));
              break;
      }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
        switch (dialogId){
            case PREFERENCE_DIALOG_ID:
                settingsFragment.onDialogDismissed(dialogId);
        }
    }
}
