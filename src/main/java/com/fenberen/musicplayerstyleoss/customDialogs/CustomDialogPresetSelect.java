/*
 * Shows a dialog listing the saved equalizer presets, each with a preview image. onCreate inflates
 * the layout, looks up the views and starts LoadRecyclerView. That task reads the preset list from
 * AppPrefs and decodes one PNG per preset off the UI thread, then builds a PresetListAdapter on
 * the UI thread. The dialog passes itself to the adapter. A caller registers an OnDialogResult
 * listener through setOnDialogResult, and currentPresetDeleted reports deletions to that listener.
 */
package com.fenberen.musicplayerstyleoss.customDialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.adapters.PresetListAdapter;
import com.fenberen.musicplayerstyleoss.modelClasses.EqualizerPreset;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class CustomDialogPresetSelect extends Dialog {
    public OnDialogResult onDialogResult;
    private Context context;
    RecyclerView recyclerView;
    ArrayList<EqualizerPreset> presetsList = new ArrayList<>();
    /**
     * Parallel to presetsList: index i holds the image for preset i, or null when its file is
     * missing or does not decode, so both lists keep the same length.
     */
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    PresetListAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    TextView close;
    AppPrefs appPrefs;

    public CustomDialogPresetSelect(Context context) {
        super(context);
        this.context = context;
        appPrefs = new AppPrefs(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_preset_dialog);

        initialize();
        // initialize must run first, because the task's onPostExecute uses recyclerView and
        // linearLayoutManager.
        new LoadRecyclerView().execute();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogPresetSelect.this.dismiss();
            }
        });
    }

    private void initialize() {
        close = (TextView) findViewById(R.id.tv_close);
        recyclerView = (RecyclerView) findViewById(R.id.rv_presetList);
        linearLayoutManager = new LinearLayoutManager(context);
    }

    class LoadRecyclerView extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... params) {
            presetsList = getAllPresets();
            for(int i=0;i<presetsList.size();i++){
                // The file name is the preset title with spaces turned into underscores and
                // lowercased, placed under GlobalVariablesClass.imagePath; for example a title
                // "Bass Boost" maps to imagePath + "bass_boost.png".
                File f = new File(GlobalVariablesClass.imagePath+presetsList.get(i).getTitle().replace(' ','_').toLowerCase()+".png");
                Bitmap bmp = null;
                try {
                    bmp = BitmapFactory.decodeStream(new FileInputStream(f));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Added even when null, so the indexes still line up with presetsList.
                bitmaps.add(bmp);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after every image has been decoded, so the adapter receives
            // both complete lists at once.
            updateRecyclerView();
            recyclerView.setLayoutManager(linearLayoutManager);
        }
    }

    private void updateRecyclerView() {
        if (presetsList != null) {
            adapter = new PresetListAdapter(context, presetsList,bitmaps,this);
            recyclerView.setAdapter(adapter);
        }
    }

    private ArrayList<EqualizerPreset> getAllPresets(){
        return appPrefs.loadPresetList();
    }

    public void setOnDialogResult(CustomDialogPresetSelect.OnDialogResult onDialogResult){
        this.onDialogResult = onDialogResult;
    }

    /**
     * Forwards a deletion to the listener as choice -1 with isDeleted true; a false argument does
     * nothing. setOnDialogResult must have been called before a true call arrives.
     */
    public void currentPresetDeleted(boolean isDeleted){
        if(isDeleted){
            onDialogResult.dialogResult(-1,true);
        }
    }

    /**
     * Carries an int choice and a deletion flag; the only call shown here passes -1 and true.
     */
    public interface OnDialogResult{
        void dialogResult(int choice,boolean isDeleted);
    }
}
