/*
 * Shows the device's audio genres from the MediaStore as a list that the shared search field
 * filters, and opens GenreActivity when a genre is tapped. onCreateView sets up the views and the
 * search watcher through initialize. It then starts a LoadRecyclerView task, which queries genres
 * on a background thread and, back on the UI thread, builds the adapter and takes an unfiltered
 * snapshot of the list. The search watcher filters that snapshot only while the library pager
 * shows page 4. onDestroyView cancels the task and detaches the watcher.
 */
package com.fenberen.musicplayerstyleoss.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.GenreActivity;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.adapters.GenreAdapter;
import com.fenberen.musicplayerstyleoss.listeners.ClickListener;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerTouchListener;
import com.fenberen.musicplayerstyleoss.modelClasses.Genre;

import java.util.ArrayList;
import java.util.List;

public class GenreFragment  extends Fragment{

    Context context;
    GenreAdapter adapter;
    RecyclerView genreRecyclerView;
    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;
    /**
     * Replaced by the background load with one Genre per MediaStore row and handed as-is to the
     * adapter; item clicks read from it by position.
     */
    ArrayList<Genre> genreArrayList = new ArrayList<>();
    /**
     * Unfiltered snapshot taken after each load; filter searches it and returns it unchanged when
     * the query is empty.
     */
    ArrayList<Genre> genreArrayListCopy = new ArrayList<>();

    private Uri genreUri = android.provider.MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
    /**
     * Only the name and id are read; the name also drives the ascending sort in getAllGenres.
     */
    private String[] projection = new String[]{
            MediaStore.Audio.Genres.NAME,
            MediaStore.Audio.Genres._ID
    };

    ProgressBar progressBar;
    /**
     * Kept so onDestroyView can cancel a load that is still running.
     */
    AsyncTask<Void,Void,Void> loadRecyclerView;
    /**
     * Kept so this exact watcher instance can be removed from the shared search field in
     * onDestroyView.
     */
    TextWatcher searchWatcher;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genre, null);

        initialize(view);

        // The load starts after initialize so the progress bar and RecyclerView fields are set
        // before onPreExecute uses them.
        loadRecyclerView = new LoadRecyclerView();
        loadRecyclerView.execute();

        genreRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), genreRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position is looked up in genreArrayList, the list the adapter was built
                // with; the genre name and id go to GenreActivity as extras, together with type 0.
                Genre item = genreArrayList.get(position);
                Intent intent = new Intent(getActivity(), GenreActivity.class);
                intent.putExtra("title", item.getName());
                intent.putExtra("genreID", item.getId());
                intent.putExtra("type", 0);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return view;
    }


    private void initialize(View view) {
        context = getActivity();

        genreRecyclerView = (RecyclerView) view.findViewById(R.id.rv_genre_list);
        progressBar = (ProgressBar) view.findViewById(R.id.genreFragmentProgressBar);

        linearLayoutManager = new LinearLayoutManager(context);
        gridLayoutManager = new GridLayoutManager(context, 2);

        // Captured by the watcher so each keystroke can check which pager page is showing.
        final LibraryActivity libAct = (LibraryActivity) getActivity();

        // The search field is a static shared between fragments, so several watchers can be
        // attached at once; this one acts only while pager page 4 is current and an adapter
        // exists.
        GlobalVariablesClass.searchQueryET.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(libAct.libraryPager.getCurrentItem()==4) {
                    if (adapter != null) {
                        // Filters the snapshot rather than the shown list, so deleting characters
                        // brings back genres that an earlier query removed.
                        final List<Genre> filteredModelList = filter(genreArrayListCopy, s.toString());
                        adapter.animateTo(filteredModelList);
                        adapter.notifyDataSetChanged();
                        // Jumps to the top so the first match is visible after the list changes.
                        genreRecyclerView.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    private ArrayList<Genre> getAllGenres() {

        ContentResolver mediaResolver=context.getContentResolver();
        // Queries all genres on external storage, sorted by name A to Z; a null cursor or a cursor
        // with no rows yields an empty list.
        Cursor musicCursor = mediaResolver.query(genreUri, projection, null, null, MediaStore.Audio.Genres.NAME+" ASC");
        ArrayList<Genre> resultList = new ArrayList<>();

        if(musicCursor != null && musicCursor.moveToFirst()){
            //get columns
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Genres._ID);
            int genreColumn = musicCursor.getColumnIndex(MediaStore.Audio.Genres.NAME);

            //add genres to list
            do {
                long thisID = musicCursor.getLong(idColumn);
                String thisGenre = musicCursor.getString(genreColumn);

                // A name that is missing, empty or a single space is shown as " *.*" instead.
                if(thisGenre == null || thisGenre.contentEquals("") || thisGenre.contentEquals(" ")){
                    thisGenre = " *.*";
                }

                resultList.add(new Genre(thisID, thisGenre));
            }
            while (musicCursor.moveToNext());
        }
        // Closed whenever a cursor was returned, including when it had no rows.
        if(musicCursor != null) {
            musicCursor.close();
        }

        return resultList;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Stops a load that is still running; the isAdded checks inside the task cover the case
        // where it already reached onPostExecute.
        loadRecyclerView.cancel(true);
        GlobalVariablesClass.searchQueryET.removeTextChangedListener(searchWatcher);
    }


    /**
     * Case-insensitive substring match on the genre name: the query "RO" becomes "ro" and keeps
     * "Rock" and "Electro" but drops "Jazz". Genres with a null name are skipped, and an empty
     * query returns the genreArrayListCopy snapshot itself rather than a new list.
     */
    private List<Genre> filter(List<Genre> models, String query) {
        query = query.toLowerCase();

        final List<Genre> filteredModelList;
        if(query!=null && query.length()!=0 && !query.contentEquals("")) {
            filteredModelList = new ArrayList<>();
            for (Genre model : models) {
                if(model.getName()!=null) {
                    final String title = model.getName().toLowerCase();
                    if (title.contains(query)) {
                        filteredModelList.add(model);
                    }
                }
            }
        }
        else{
            filteredModelList = genreArrayListCopy;
        }
        return filteredModelList;
    }


    private void updateRecyclerView(){
        if(genreArrayList != null) {
            // Builds a new adapter on each call over the current genreArrayList.
            adapter = new GenreAdapter(context, genreArrayList, 1);
            genreRecyclerView.setAdapter(adapter);
        }
    }

    class LoadRecyclerView extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Each step checks isAdded, so it does nothing once the fragment is detached from its
            // activity.
            if (isAdded()) {
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                genreRecyclerView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isAdded()) {
                // Runs off the UI thread; the field gets a new list, which onPostExecute then
                // reads.
                genreArrayList = getAllGenres();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (isAdded()) {
                updateRecyclerView();
                // The snapshot is taken only after the load; until then the adapter is null, so
                // the search watcher does nothing.
                genreArrayListCopy = new ArrayList<>(genreArrayList);

                // The genres are shown as a single-column list.
                genreRecyclerView.setLayoutManager(linearLayoutManager);

                progressBar.setVisibility(View.GONE);
                genreRecyclerView.setVisibility(View.VISIBLE);
            }
    }
    }
}
