/*
 * Shows genre names and can animate the list toward a new set of genres, for example a filtered
 * one. animateTo changes the held list in three passes: removals, then additions, then moves. Each
 * step calls its matching notify method, so the RecyclerView animates single changes rather than
 * redrawing everything. Membership and positions are found with contains and indexOf, so they rely
 * on Genre's equals. genreList is the caller's list object, not a copy, so these changes also
 * change that list.
 */
package com.fenberen.musicplayerstyleoss.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.modelClasses.Genre;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    ArrayList<Genre> genreList = new ArrayList<>();
    Context context;
    AppPrefs appPrefs;
    LibraryActivity libraryActivity;
    int type;
    private LayoutInflater inflater;

    public GenreAdapter(Context context, ArrayList<Genre> genreList, int type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.genreList = genreList;
        this.appPrefs = new AppPrefs(context);
        this.type = type;
        // The context must be a LibraryActivity, or this cast throws.
        libraryActivity = (LibraryActivity) context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_genre_list, parent, false);
        return new GenreViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GenreViewHolder) {
            GenreViewHolder holderItem = (GenreViewHolder) holder;
            Genre genreListItem = genreList.get(position);
            String name = genreListItem.getName();
            holderItem.genreName.setText(name);

        }
    }

    @Override
    public int getItemCount() {
        return genreList.size();
    }

    @Override
    public int getItemViewType(int position) {

        return TYPE_ITEM;
    }

    public Genre removeItem(int position) {
        final Genre model = genreList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Genre model) {
        genreList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Genre model = genreList.remove(fromPosition);
        genreList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * For example, the current list [A,B,C] with the new list [C,A]: removal drops B, giving
     * [A,C]; nothing is added; the move pass, going back from index 1, moves A from 0 to 1, giving
     * [C,A].
     */
    public void animateTo(List<Genre> Genres) {
        applyAndAnimateRemovals(Genres);
        applyAndAnimateAdditions(Genres);
        applyAndAnimateMovedItems(Genres);
    }

    private void applyAndAnimateRemovals(List<Genre> newModels) {
        // Walks backwards so that removing index i does not shift the indices still to be checked.
        for (int i = genreList.size() - 1; i >= 0; i--) {
            final Genre model = genreList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Each missing model is inserted at its index in the new list. Since removals ran first, the
     * indices line up as the loop moves forward.
     */
    private void applyAndAnimateAdditions(List<Genre> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Genre model = newModels.get(i);
            if (!genreList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Genre> newModels) {
        // Goes from the end back to the start, moving each model to its index in the new list;
        // models already in place are skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Genre model = newModels.get(toPosition);
            final int fromPosition = genreList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    class GenreViewHolder extends RecyclerView.ViewHolder {
        TextView genreName;


        public GenreViewHolder(View itemView) {
            super(itemView);

            genreName = itemView.findViewById(R.id.tv_genre_name);
        }
    }

}
