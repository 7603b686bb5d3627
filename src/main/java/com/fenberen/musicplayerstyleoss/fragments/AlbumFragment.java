/*
 * Shows the device's albums from MediaStore in a grid, with a first-letter header row before each
 * group, and filters them from a shared search box. onCreateView calls initialize to pick the grid
 * layout and attach the search watcher, then starts LoadRecyclerView. That task runs getAllAlbums
 * off the UI thread and then installs the adapter, snapshot and layout manager. albumsList holds
 * the loaded header and album rows, albumsListCopy is the snapshot the search filters, and
 * onDestroyView cancels the task and detaches the watcher.
 */
package com.fenberen.musicplayerstyleoss.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.AlbumActivity;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.adapters.AlbumAdapter;
import com.fenberen.musicplayerstyleoss.adapters.DBAdapter;
import com.fenberen.musicplayerstyleoss.listeners.ClickListener;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerTouchListener;
import com.fenberen.musicplayerstyleoss.modelClasses.Album;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends Fragment {
    ProgressBar indeterminateProgressBar;
    RecyclerView albumListRecyclerView;
    Context context;
    /**
     * Kept as a field so onDestroyView can cancel a load still running when the view goes away.
     */
    AsyncTask<Void, Void, Void> loadRecyclerView;
    /**
     * Kept so the same listener object can be removed from the shared EditText in onDestroyView;
     * otherwise every recreated view would add another one.
     */
    TextWatcher searchWatcher;
    AlbumAdapter adapter;
    GridLayoutManager albumLayoutManager;
    Toolbar appBar;
    LinearLayout appBar_layout;
    DBAdapter dbAdapter;
    float translation = 0;
    /**
     * Header and album rows in display order as built by getAllAlbums; the span lookups and the
     * click handler index into it by adapter position.
     */
    ArrayList<Album> albumsList = new ArrayList<>();
    /**
     * Snapshot taken once loading finishes; filter searches this list, so deleting characters from
     * the query brings earlier matches back.
     */
    ArrayList<Album> albumsListCopy = new ArrayList<>();

    /**
     * Null selection makes the query return every album row.
     */
    String selection = null;

    private Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    /**
     * The DISTINCT prefix is placed in front of the _ID column in the query's column list.
     */
    private String[] projection = {"DISTINCT " + MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ARTIST,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ALBUM_ART};

    public AlbumFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("AlbumFragment", "onCreateView()");
        View mView = inflater.inflate(R.layout.fragment_album, null);

        // initialize must run before the task starts, because onPreExecute uses the progress bar
        // and RecyclerView fields it sets.
        initialize(mView);
        loadRecyclerView = new LoadRecyclerView();
        loadRecyclerView.execute();

        albumListRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), albumListRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Album item = albumsList.get(position);
                long albumID = item.getAlbumID();
                String album = item.getAlbum();
                String artist = item.getArtist();

                // AlbumActivity receives the album's id, title and artist under the keys
                // "albumId", "album" and "artist".
                Intent intent = new Intent(getActivity(), AlbumActivity.class);
                intent.putExtra("albumId", albumID);
                intent.putExtra("album", album);
                intent.putExtra("artist", artist);

                Log.e("AlbumFragment", "on CLick");
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        return mView;
    }

    private void initialize(View mView) {
        context = getActivity();
        indeterminateProgressBar = (ProgressBar) mView.findViewById(R.id.albumFragmentProgressBar);
        albumListRecyclerView = (RecyclerView) mView.findViewById(R.id.rv_album_list);

        // Every branch below replaces this manager, so the three columns here are only a default.
        albumLayoutManager = new GridLayoutManager(context, 3);

        // Section header rows span the full width of the grid
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
            albumLayoutManager = new GridLayoutManager(getActivity(), 5);
            albumLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            albumLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A row whose isAlbum() is false takes all 5 spans and fills the line, while
                    // albums take 1 span, so up to 5 albums sit side by side.
                    return !albumsList.get(position).isAlbum() ? 5 : 1;
                }
            });
        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait uses 3 columns, so headers take 3 spans and albums 3 to a line.
            albumLayoutManager = new GridLayoutManager(getActivity(), 3);
            albumLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            albumLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return !albumsList.get(position).isAlbum() ? 3 : 1;
                }
            });
        } else {
            // Landscape, and any other orientation value, also uses 5 columns.
            albumLayoutManager = new GridLayoutManager(getActivity(), 5);
            albumLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            albumLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return !albumsList.get(position).isAlbum() ? 5 : 1;
                }
            });
        }


        // A static EditText shared with other screens, so this listener must be removed when the
        // view is destroyed.
        EditText editText = GlobalVariablesClass.searchQueryET;
        final LibraryActivity libAct = (LibraryActivity) getActivity();
        editText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters only while the library pager shows page index 3, because other pages
                // hear the same box, and only once the adapter exists, which is after loading.
                if (libAct.libraryPager.getCurrentItem() == 3 && adapter != null) {
                    final List<Album> filteredModelList = filter(albumsListCopy, s.toString());
                    adapter.animateTo(filteredModelList);
                    adapter.notifyDataSetChanged();
                    // Jumps to the top so the first match is visible after the list changes.
                    albumListRecyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled AsyncTask skips onPostExecute, so views from a destroyed layout are not
        // touched; cancel(true) also interrupts doInBackground.
        loadRecyclerView.cancel(true);
        GlobalVariablesClass.searchQueryET.removeTextChangedListener(searchWatcher);
    }

    /**
     * Matches case-insensitively on getAlbum(); for example the query "AB" becomes "ab" and keeps
     * "Abbey Road". An empty query returns the albumsListCopy object itself rather than a new
     * list, and rows with a null title are dropped.
     */
    private List<Album> filter(List<Album> models, String query) {
        query = query.toLowerCase();
        List<Album> filteredModelList = null;

        if (query == null || query.length() == 0 || query.contentEquals("")) {
            filteredModelList = albumsListCopy;
        } else {
            filteredModelList = new ArrayList<>();
            for (Album model : models) {
                if (model.getAlbum() != null) {
                    final String title = model.getAlbum().toLowerCase();
                    if (title.contains(query)) {
                        filteredModelList.add(model);
                    }
                }
            }
        }
        return filteredModelList;
    }

    private ArrayList<Album> getAllAlbums() {
        ContentResolver musicResolver = context.getContentResolver();

        // Sorting by album title keeps titles with the same first character together, which the
        // header logic below depends on.
        Cursor musicCursor = musicResolver.query(albumUri, projection, selection, null, MediaStore.Audio.Media.ALBUM + " ASC");

        ArrayList<Album> resultList = new ArrayList<>();
        // chr holds the first letter of the current group and isHashAdded records whether the
        // single "#" header exists.
        String chr = "#";
        boolean isHashAdded = false;

        if (musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            int albumArtColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Albums.ALBUM_ART);
            //add albums to list, preceded by a header row for each first letter
            do {

                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String thisAlbumArt = musicCursor.getString(albumArtColumn);
                // The _ID column index is looked up on every row; getColumnIndexOrThrow throws if
                // the column is missing.
                Long thisAlbumID = musicCursor.getLong(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                // The compare is exact, so 'a' and 'A' get separate headers. Titles not starting
                // with a letter all share one "#" header, added at most once even if they aren't
                // adjacent. Example: "1999", "Abbey", "Alive", "Beta" yields #, 1999, A, Abbey,
                // Alive, B, Beta.
                if (Character.isLetter(thisTitle.charAt(0))) {
                    if (!(chr.contentEquals("" + thisTitle.charAt(0)))) {
                        chr = "" + thisTitle.charAt(0);
                        resultList.add(new Album(chr, false));
                    }
                } else if (!isHashAdded) {
                    isHashAdded = true;
                    resultList.add(new Album("#", false));
                }
                resultList.add(new Album(thisTitle, thisArtist, thisAlbumID, thisAlbumArt));

            }
            while (musicCursor.moveToNext());
        }
        // Closed whether or not it held rows; a null cursor leaves resultList empty.
        if (musicCursor != null) {
            musicCursor.close();
        }
        return resultList;
    }

    private void updateRecyclerView() {
        if (albumsList != null) {
            // A new adapter is built over the current albumsList each time loading completes.
            adapter = new AlbumAdapter(context, albumsList);
            albumListRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * onPreExecute shows the spinner on the UI thread, doInBackground queries MediaStore, and
     * onPostExecute shows the grid on the UI thread; each step checks isAdded() so a detached
     * fragment is left alone.
     */
    class LoadRecyclerView extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isAdded()) {
                indeterminateProgressBar.setIndeterminate(true);
                indeterminateProgressBar.setVisibility(View.VISIBLE);
                albumListRecyclerView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isAdded()) {
                // Set on the background thread and read in onPostExecute on the UI thread, after
                // the query completes.
                albumsList = getAllAlbums();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isAdded()) {
                updateRecyclerView();
                // A separate list object, so later changes to albumsList's contents do not alter
                // what filter searches.
                albumsListCopy = new ArrayList<>(albumsList);
                // The layout manager's span lookup reads albumsList by position, so it is attached
                // only after the list has been loaded.
                albumListRecyclerView.setLayoutManager(albumLayoutManager);
                indeterminateProgressBar.setVisibility(View.GONE);
                albumListRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
