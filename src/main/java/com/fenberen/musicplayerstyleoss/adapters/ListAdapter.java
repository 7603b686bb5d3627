/*
 * Shows songs with checkboxes for picking several at once. The selection is tracked in two places
 * that are kept in step: the isChecked flag on each MediaFiles, and the selectedItem list. Binding
 * reads the flag, so recycled rows show the right state. After every toggle and after clearing,
 * the context (which must implement CountListener) is told the number of selected songs.
 */
package com.fenberen.musicplayerstyleoss.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.PlaylistSongAddActivity;
import com.fenberen.musicplayerstyleoss.listeners.CountListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;

import java.util.ArrayList;

public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<MediaFiles> songsList = new ArrayList<>();
    /**
     * Songs in the order they were checked. Entries are removed by equals when unchecked.
     */
    ArrayList<MediaFiles> selectedItem = new ArrayList<>();
    Context context;

    int position;
    PlaylistSongAddActivity activity;
    CountListener countListener;
    private LayoutInflater inflater;

    public ListAdapter(Context context, ArrayList<MediaFiles> songsList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.songsList = songsList;
        this.activity = new PlaylistSongAddActivity();
        countListener = (CountListener) context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_song_selection, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder holderItem = (ItemViewHolder) holder;
        MediaFiles songItem = songsList.get(position);

        holderItem.title.setText(songItem.getTitle());
        holderItem.artist.setText(songItem.getArtist());
        if (songItem.isChecked())
            holderItem.checkBox.setChecked(true);
        else
            holderItem.checkBox.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return songsList.size();
    }

    /**
     * Returns the live list, not a copy, so later toggles or clearSelection change what the caller
     * holds.
     */
    public ArrayList<MediaFiles> getSelectedItem() {
        return selectedItem;
    }

    /**
     * Clears both the list and every song's flag, then refreshes the rows and reports a count of
     * 0.
     */
    public void clearSelection() {
        selectedItem.clear();
        for (int i = 0; i < songsList.size(); i++) {
            songsList.get(i).setIsChecked(false);
            notifyDataSetChanged();
        }
        countListener.updateCount(0);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView title, artist;
        CheckBox checkBox;
        RelativeLayout itemBack;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title_list);
            artist = itemView.findViewById(R.id.tv_artist_list);
            checkBox = itemView.findViewById(R.id.cb_selection);
            itemBack = itemView.findViewById(R.id.item_back);
            // Only the checkbox reacts to taps. The toggle is decided by the model's isChecked
            // flag rather than the checkbox's own state, so the list and the flags change
            // together.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (songsList.get(getAdapterPosition()).isChecked()) {
                        selectedItem.remove(songsList.get(getAdapterPosition()));
                        songsList.get(getAdapterPosition()).setIsChecked(false);
                    } else {
                        selectedItem.add(songsList.get(getAdapterPosition()));
                        songsList.get(getAdapterPosition()).setIsChecked(true);
                    }
                    countListener.updateCount(selectedItem.size());
                }
            });
        }
    }

}
