/*
 * Lists equalizer presets inside a CustomDialogPresetSelect, showing each title with the chart
 * bitmap at the same index. Tapping a row sends its position to the dialog's result callback and
 * closes the dialog. Tapping delete removes the preset's chart file and its entries in both lists,
 * then saves the shortened list. The stored last-preset index is adjusted so that it still points
 * at the same preset.
 */
package com.fenberen.musicplayerstyleoss.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogPresetSelect;
import com.fenberen.musicplayerstyleoss.modelClasses.EqualizerPreset;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;

import java.io.File;
import java.util.ArrayList;

public class PresetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /*
    *
    * DATA
    *
    * */
    ArrayList<EqualizerPreset> equalizerPresetList = new ArrayList<>();
    /**
     * Chart images kept index-aligned with equalizerPresetList; the delete path removes the same
     * position from both lists.
     */
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    Context context;
    private LayoutInflater inflater;
    CustomDialogPresetSelect customDialogPresetSelect;
    AppPrefs appPrefs;

    /*
    *
    * CONSTRUCTOR
    *
    * */

    public PresetListAdapter(Context context, ArrayList<EqualizerPreset> equalizerPresetList, ArrayList<Bitmap> bitmaps, CustomDialogPresetSelect customDialogPresetSelect) {
        this.context = context;
        this.equalizerPresetList = equalizerPresetList;
        this.inflater = LayoutInflater.from(context);
        this.customDialogPresetSelect = customDialogPresetSelect;
        this.bitmaps = bitmaps;
        appPrefs = new AppPrefs(context);
    }

    /*
    *
    * PUBLIC METHODS
    *
    * */

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_preset, parent, false);
        return new PresetItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PresetItemViewHolder holderItem = (PresetItemViewHolder) holder;
        EqualizerPreset item = equalizerPresetList.get(position);
        holderItem.title.setText(item.getTitle());
        // bitmaps must be at least as long as the preset list, or this get throws.
        holderItem.lineChart.setImageBitmap(bitmaps.get(position));
        // Built-in equalizer presets come first and cannot be deleted
        if (position < GlobalVariablesClass.mEqualizer.getNumberOfPresets())
            holderItem.deletePreset.setVisibility(View.GONE);
        else holderItem.deletePreset.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // The count comes from the preset list alone.
        return equalizerPresetList.size();
    }


    /*
    *
    * INNER VIEW HOLDERS
    *
    * */
    class PresetItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView lineChart, deletePreset;
        RelativeLayout rl;

        public PresetItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_preset_name);
            lineChart = (ImageView) itemView.findViewById(R.id.iv_preset_line_chart);
            deletePreset = (ImageView) itemView.findViewById(R.id.iv_deletePreset);
            rl = (RelativeLayout) itemView.findViewById(R.id.item_back);
            deletePreset.setOnClickListener(this);
            rl.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_back:
                    // Passes the tapped position with false, then closes the dialog.
                    customDialogPresetSelect.onDialogResult.dialogResult(getAdapterPosition(), false);
                    customDialogPresetSelect.dismiss();
                    break;
                case R.id.iv_deletePreset:
                    // Keeps the stored index on the same preset, e.g. with last = 7, deleting 5
                    // makes it 6; deleting 7 itself resets it to -1 and "Custom" and tells the
                    // dialog; deleting a later preset leaves it unchanged.
                    if (getAdapterPosition() < appPrefs.getLastPresetNumber()) {
                        appPrefs.setLastPresetNumber(appPrefs.getLastPresetNumber() - 1);
                    } else if (getAdapterPosition() == appPrefs.getLastPresetNumber()) {
                        appPrefs.setLastPresetNumber(-1);
                        appPrefs.setLastPreset("Custom");
                        customDialogPresetSelect.currentPresetDeleted(true);
                    }

                    // The chart file name is the title lower-cased with spaces turned into
                    // underscores, e.g. "My Bass" gives my_bass.png; it must be read before the
                    // preset is removed below.
                    File image = new File(GlobalVariablesClass.imagePath + equalizerPresetList.get(getAdapterPosition()).getTitle().replace(' ', '_').toLowerCase() + ".png");
                    image.delete();

                    // The preset and its chart are removed from the lists first and the view
                    // notified, then the shortened list is saved.
                    equalizerPresetList.remove(getAdapterPosition());
                    // Removing the same index from bitmaps keeps the two lists aligned.
                    bitmaps.remove(getAdapterPosition());
                    notifyItemRemoved(getAdapterPosition());
                    appPrefs.savePresetList(equalizerPresetList);
                    break;
            }
        }
    }
}
