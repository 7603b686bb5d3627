/*
 * Saves the equalizer's current levels for bands 0 to 4 of GlobalVariablesClass.mEqualizer as a
 * named preset appended to the caller's list, then stores the whole list through
 * AppPrefs.savePresetList. The yes button rejects an empty name or a title already in the list,
 * showing warning text and keeping the dialog open. Success reports (true, name) and cancel
 * reports (false, null). setOnDialogResult must be called before either button is pressed, because
 * both paths call the callback without a null check.
 */
package com.fenberen.musicplayerstyleoss.customDialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.modelClasses.EqualizerPreset;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;

import java.util.ArrayList;

public class CustomDialogAddPreset extends Dialog implements
        View.OnClickListener {

    private Context c;
    private TextView yes, no, warning;
    private EditText editText;
    /**
     * The caller's list; the new preset is appended to this same object, so the caller sees it
     * without reloading.
     */
    private ArrayList<EqualizerPreset> list = new ArrayList<>();
    AppPrefs appPrefs;

    public void setOnDialogResult(OnDialogResult onDialogResult) {
        this.onDialogResult = onDialogResult;
    }

    OnDialogResult onDialogResult;

    public interface OnDialogResult {
        void dialogResult(boolean result, String preset);
    }

    public CustomDialogAddPreset(Context context, ArrayList<EqualizerPreset> list) {
        super(context);
        c = context;
        this.list = list;
        appPrefs = new AppPrefs(c);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.layout_add_preset);

        yes = (TextView) findViewById(R.id.btn_yes);
        no = (TextView) findViewById(R.id.btn_no);
        warning = (TextView) findViewById(R.id.tv_playlistname);
        editText = (EditText) findViewById(R.id.et_playlist_name);

        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                String name = editText.getText().toString();
                boolean contains = false;
                // The duplicate check compares titles exactly, so "Rock" and "rock" count as
                // different presets.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getTitle().contentEquals(name))
                        contains = true;
                }
                if (!name.contentEquals("") && name != null) {
                    if(!contains){
                        list.add(new EqualizerPreset(name,
                                GlobalVariablesClass.mEqualizer.getBandLevel((short) 0),
                                GlobalVariablesClass.mEqualizer.getBandLevel((short) 1),
                                GlobalVariablesClass.mEqualizer.getBandLevel((short) 2),
                                GlobalVariablesClass.mEqualizer.getBandLevel((short) 3),
                                GlobalVariablesClass.mEqualizer.getBandLevel((short) 4)));
                        // The full list, including the new preset, is saved so the stored presets
                        // match what the caller holds.
                        appPrefs.savePresetList(list);
                        onDialogResult.dialogResult(true, name);
                        dismiss();
                    }else{
                        warning.setText("Preset already exist!");
                    }
                } else
                    warning.setText("Please provide valid name!");
                break;
            case R.id.btn_no:
                onDialogResult.dialogResult(false, null);
                dismiss();
                break;
            default:
                break;
        }
    }
}
