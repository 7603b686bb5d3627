/*
 * Lists the device's music artists from MediaStore in a RecyclerView, either as a five-column grid
 * or as a linear list depending on a saved preference, and filters them as the user types in a
 * search box shared through GlobalVariablesClass. onCreateView runs initialize, which binds views,
 * sizes grid columns, sets the text-size bounds and hooks up the search and layout buttons. It
 * then either loads artists with LoadRecyclerView or reuses the cached
 * GlobalVariablesClass.artistList, and updateRecyclerView builds the adapter. While loading,
 * getAllArtists computes a text size for each artist by binary search. That search shares mPaint,
 * mWidthLimit, mHeightLimit and mMaxLines with mSizeTester, so getTextSize must set them before
 * each search.
 */
package com.fenberen.musicplayerstyleoss.fragments;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.ArtistActivity;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.adapters.ArtistAdapter;
import com.fenberen.musicplayerstyleoss.listeners.ClickListener;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerTouchListener;
import com.fenberen.musicplayerstyleoss.modelClasses.Artist;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.utilities.DimensionUtilities;
import com.fenberen.musicplayerstyleoss.views.AutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

public class ArtistFragment extends Fragment {

    /**
     * Sentinel for mMaxLines meaning no line cap; onTestSize skips its line-count check when it
     * sees this value.
     */
    private final int NO_LINE_LIMIT = -1;
    /**
     * Lower bound, in pixels, of the text-size search; binarySearch tries sizes from startSize to
     * maxSize - 1.
     */
    private int startSize = 10;
    /**
     * Upper bound of the text-size search; setMaxSize overwrites this default before any artist is
     * sized.
     */
    private int maxSize = 25;
    Context context;
    RecyclerView artistListRecyclerView, artistImageRecyclerView;
    ProgressBar indeterminateProgressBar;
    LinearLayoutManager artistLinearLayoutManager;
    GridLayoutManager artistLayoutManager;
    ArtistAdapter adapter;
    int screenWidth = 0;
    ImageView gridButton, listButton;
    /**
     * One grid column's width less a 10 px margin, set in initialize; getTextSize multiplies it by
     * an artist's span to get the label width.
     */
    float columnWidth;
    AutoResizeTextView testTextView;
    AppPrefs appPrefs;
    /**
     * Artists backing the adapter and the click handler; replaced either by a fresh MediaStore
     * load or by the global cache.
     */
    ArrayList<Artist> artistList = new ArrayList<>();
    private Uri artistUri = android.provider.MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
    private String[] projection = new String[]{
            android.provider.MediaStore.Audio.Artists.ARTIST,
            android.provider.MediaStore.Audio.Artists.ARTIST_KEY,
            android.provider.MediaStore.Audio.Artists._ID,
            android.provider.MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
            android.provider.MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
    };
    /**
     * Kept in a field so onDestroyView can cancel a load that is still running.
     */
    AsyncTask<Void, Void, Void> loadRecyclerView;
    /**
     * Held so onDestroyView can remove it from the shared search EditText; otherwise the listener
     * would stay registered after this view is gone.
     */
    TextWatcher searchWatcher;

    /**
     * One fifth of the global screen width, matching the five spans of artistLayoutManager; for
     * example, 1080 px gives 216.
     */
    public float getColumnWidth(){
        return (GlobalVariablesClass.screenWidth / 5);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist, null);

        //Get the screen width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        Log.e("ArtistFragment", "Screen width : " + screenWidth);
        initialize(view);

        // The first visit queries MediaStore in the background. Later visits reuse the global
        // cache and rebuild artistListCopy themselves, because only LoadRecyclerView fills that
        // copy after a load.
        loadRecyclerView = new LoadRecyclerView();
        if (GlobalVariablesClass.artistList == null){
            loadRecyclerView.execute();
        }
        else {
            artistList = GlobalVariablesClass.artistList;
            artistListCopy = new ArrayList<>(artistList);
            updateRecyclerView(GlobalVariablesClass.artistList);
        }

        artistListRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                artistListRecyclerView,
                new ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Passes the tapped artist's id, name, track count and album count to
                        // ArtistActivity as intent extras.
                        long id = artistList.get(position).getId();
                        String name = artistList.get(position).getArtistName();
                        int count = artistList.get(position).getTotalTracks();
                        Intent intent = new Intent(getActivity(), ArtistActivity.class);
                        intent.putExtra("artistId", id);
                        intent.putExtra("name", name);
                        intent.putExtra("count", count);
                        intent.putExtra("album_count", artistList.get(position).getTotalAlbums());
                        startActivity(intent);
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

        return view;
    }

    /**
     * Sets maxSize, the search's upper pixel size, and mHeightLimit, the height of the box text
     * must fit. It first derives maxSize from density (at density 3.0 this is dpToPixels of 39
     * dp), then overrides both per density bucket. DENSITY_XXHIGH keeps the derived maxSize, and
     * an unlisted bucket also leaves mHeightLimit at its default of 0.
     */
    private void setMaxSize(){
        maxSize = DimensionUtilities.dpToPixels(context, (int) (GlobalVariablesClass.screenDensity * 13));
        Log.e("ArtistFragment", GlobalVariablesClass.screenDensity + "");
        switch (GlobalVariablesClass.screenDensityType){
            case "DENSITY_LOW":
                maxSize = 50;
                mHeightLimit = DimensionUtilities.dpToPixels(getActivity(), 50);
            break;
            case "DENSITY_MEDIUM":
                maxSize = 60;
                mHeightLimit = DimensionUtilities.dpToPixels(getActivity(), 60);
            break;
            case "DENSITY_HIGH":
                maxSize = 50;
                mHeightLimit = DimensionUtilities.dpToPixels(getActivity(), 70);
            break;
            case "DENSITY_XHIGH":
                maxSize = 120;
                mHeightLimit = DimensionUtilities.dpToPixels(getActivity(), 85);
            break;
            case "DENSITY_XXHIGH":
                mHeightLimit = DimensionUtilities.dpToPixels(getActivity(), (int)(GlobalVariablesClass.screenDensity * 20));
            break;
            case "DENSITY_XXXHIGH":
                maxSize = 140;
                mHeightLimit = DimensionUtilities.dpToPixels(getActivity(), (int)(GlobalVariablesClass.screenDensity * 15));
            break;
        }
    }

    /**
     * Order matters here: context must be set before setMaxSize and getAllArtists use it, and
     * columnWidth and the size bounds must be ready before any load calls getTextSize.
     */
    private void initialize(View view){
        context = getActivity();
        gridButton = (ImageView)view.findViewById(R.id.iv_artist_gridTextType);
        listButton = (ImageView)view.findViewById(R.id.iv_artist_listType);
        artistListRecyclerView = (RecyclerView)view.findViewById(R.id.rv_artist_list);
        appPrefs = new AppPrefs(getActivity());
        artistLayoutManager = new GridLayoutManager(getActivity(), 5);
        artistLinearLayoutManager = new LinearLayoutManager(getActivity());
        indeterminateProgressBar = (ProgressBar)view.findViewById(R.id.artistFragmentProgressBar);

        // An mMaxLines of 0 is treated as unset and becomes NO_LINE_LIMIT.
        if (mMaxLines == 0)
            mMaxLines = NO_LINE_LIMIT;
        columnWidth = getColumnWidth();
        columnWidth -= 10;
        setMaxSize();
        final EditText editText = GlobalVariablesClass.searchQueryET;
        // The cast assumes the host is LibraryActivity; its pager index tells the watcher whether
        // the artist page is showing.
        final LibraryActivity libAct = (LibraryActivity) getActivity();
        editText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters only while page 2 of the library pager is current and an adapter exists.
                // It always filters artistListCopy, the full list, so deleting characters brings
                // back artists that an earlier query hid.
                if (libAct.libraryPager.getCurrentItem() == 2 && adapter != null) {
                    final List<Artist> filteredModelList = filter(artistListCopy, s.toString());
                    adapter.animateTo(filteredModelList);
                    adapter.notifyDataSetChanged();
                    artistListRecyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        gridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artistListTypeChanged(v);
            }
        });

        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artistListTypeChanged(v);
            }
        });
    }

    /**
     * Stores the chosen layout in AppPrefs and rebuilds the layout manager and adapter from
     * artistList; a view with any other id leaves the preference unchanged.
     */
    public void artistListTypeChanged(View view){
        switch (view.getId()){
            case R.id.iv_artist_listType:
                appPrefs.setIsArtistListGrid(false);
            break;
            case R.id.iv_artist_gridTextType:
                appPrefs.setIsArtistListGrid(true);
            break;
        }
        updateRecyclerView(artistList);
    }

    /**
     * Case-insensitive substring match on artist name; for example, "bea" keeps "The Beatles". An
     * empty query returns artistListCopy itself, not a new list.
     */
    private List<Artist> filter(List<Artist> models, String query) {
        query = query.toLowerCase();

        final List<Artist> filteredModelList;
        if (query == null || query.length() == 0 || query.contentEquals("")) {
            filteredModelList = artistListCopy;
        }
        else{
            filteredModelList = new ArrayList<>();
            for (Artist model : models) {
                final String title = model.getArtistName().toLowerCase();
                if (title.contains(query)) {
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }

    private boolean log = true;
    /**
     * Full, unfiltered artist list that search filters against while the adapter may show only a
     * subset.
     */
    ArrayList<Artist> artistListCopy = new ArrayList<>();





    /**
     * Loads artists like LoadRecyclerView, but without the isAdded checks and without the progress
     * bar. It also does not refresh artistListCopy.
     */
    class LoadImageRecyclerView extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            artistListRecyclerView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            artistList = getAllArtists();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            updateRecyclerView(artistList);
            GlobalVariablesClass.artistList = new ArrayList<>();
            GlobalVariablesClass.artistList = artistList;
            artistListRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each phase checks isAdded, because the fragment can be detached while the query runs and the
     * UI and context would then be gone.
     */
    class LoadRecyclerView extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isAdded()){
                indeterminateProgressBar.setIndeterminate(true);
                indeterminateProgressBar.setVisibility(View.VISIBLE);
                artistListRecyclerView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // doInBackground reads context through getAllArtists, so it skips the query once the
            // fragment is detached.
            if (isAdded()){
                artistList = getAllArtists();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isAdded()){
                updateRecyclerView(artistList);
                GlobalVariablesClass.artistList = new ArrayList<>();
                GlobalVariablesClass.artistList = artistList;
                // Search filters this copy, so it keeps the full list while the adapter shows a
                // subset. It is filled here, or from the cache in onCreateView.
                artistListCopy = new ArrayList<>(artistList);
                artistListRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setMaxLines(int maxlines) {
        mMaxLines = maxlines;
    }

    /**
     * Queries every artist row, sorted by name ascending, and turns each row into an Artist with a
     * precomputed label text size. An empty or null cursor gives an empty list. Because
     * getTextSize changes shared sizing fields, this runs on the loader's background thread one
     * artist at a time.
     */
    private ArrayList<Artist> getAllArtists(){
        ContentResolver mediaResolver = context.getContentResolver();
        Cursor musicCursor = mediaResolver.query(artistUri, projection, null, null, android.provider.MediaStore.Audio.Artists.ARTIST + " ASC");

        ArrayList<Artist> resultList = new ArrayList<>();

        if(musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int idColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Artists._ID);
            int artistColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Artists.ARTIST);
            int tracksColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
            int albumsColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);

            do {
                String artistName = musicCursor.getString(artistColumn);
                int trackCount = musicCursor.getInt(tracksColumn);
                long id = musicCursor.getLong(idColumn);
                int albumCount = musicCursor.getInt(albumsColumn);
                // The size is measured on the raw name, so a "<unknown>" row is sized for that
                // string before it is renamed below.
                int textSize = getTextSize(artistName, albumCount);
                if (artistName.contentEquals("<unknown>"))
                    artistName = "Unknown";
                resultList.add(new Artist(id, artistName, trackCount, albumCount, textSize, new ArrayList<>()));
            } while (musicCursor.moveToNext());
        }
        if (musicCursor != null)
            musicCursor.close();
        return resultList;
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // cancel(true) may interrupt the background query; the onPostExecute isAdded check also
        // guards against a late result.
        loadRecyclerView.cancel(true);
        GlobalVariablesClass.searchQueryET.removeTextChangedListener(searchWatcher);
    }

















    /**
     * Scratch state shared by getTextSize and mSizeTester: the paint, the box limits, the measured
     * text rectangle and the line cap. mSpacingMult and mSpacingAdd are passed to StaticLayout
     * unchanged.
     */
    private TextPaint mPaint;
    private int mWidthLimit;
    private int mHeightLimit;
    private RectF mTextRect = new RectF();
    private int mMaxLines;
    private float mSpacingMult = 1;
    private float mSpacingAdd = 0;

    /**
     * A single line makes onTestSize measure with measureText and font spacing instead of a
     * wrapped StaticLayout.
     */
    public void setSingleLine(boolean singleLine) {
        if (singleLine)
            mMaxLines = 1;
        else
            mMaxLines = NO_LINE_LIMIT;
    }

    public int getMaxLines() {
        return mMaxLines;
    }

    private RectF mAvailableSpaceRect;
    /**
     * Finds the largest text size that fits an artist's grid cell. The span clamp matches
     * getSpanSize: more than 3 albums becomes 2. For density above 2.0, the width comes from
     * 20×density dp per span instead of columnWidth. A one-word name is fitted on one line, and
     * "Daft Punk" may use up to two. A null name is sized as "No Artist" on at most 2 lines.
     */
    private int getTextSize(String artistName, int span){
        if (span > 3)
            span = 2;
        mWidthLimit = (span*(int)columnWidth)-(DimensionUtilities.dpToPixels(getActivity(), (int) (GlobalVariablesClass.screenDensity)) * 4);
        if (GlobalVariablesClass.screenDensity > 2.0f) {
            mWidthLimit = DimensionUtilities.dpToPixels(getActivity(), (int) (GlobalVariablesClass.screenDensity * 20)) * span - (DimensionUtilities.dpToPixels(getActivity(), (int) (GlobalVariablesClass.screenDensity)) * 2);
        }

        if (artistName != null) {
            String trim = artistName.trim();
            int wordCount = 0;
            if (!trim.isEmpty()){
                String[] split = trim.split("\\s+");
                wordCount = split.length;
            }
            if (wordCount == 1) {
                setSingleLine(true);
            } else {
                setSingleLine(false);
            }
            setMaxLines(wordCount);
        }
        else {
            artistName = "No Artist";
            setSingleLine(false);
            setMaxLines(2);
        }

        mPaint = new TextPaint();
        mAvailableSpaceRect = new RectF();
        mAvailableSpaceRect.right = mWidthLimit;
        mAvailableSpaceRect.bottom = mHeightLimit;
        // The available box runs from (0,0) to (mWidthLimit, mHeightLimit), so onTestSize must
        // offset the measured rect to the origin before comparing.
        return efficientTextSizeSearch(artistName, startSize, maxSize, mSizeTester, mAvailableSpaceRect);
    }

    private int efficientTextSizeSearch(String artistName, int start, int end, SizeTester sizeTester, RectF availableSpace) {
        return binarySearch(artistName, start, end, sizeTester, availableSpace);
    }

    /**
     * Searches sizes start..end-1. Example with start 10, end 25 where 20 fits and 21 does not:
     * mid 17 fits (lo 18), mid 21 is too big (hi 20), mid 19 fits (lo 20), mid 20 fits with
     * lastBest = lo = 20, and the result is 20. If every size is too big, hi falls to 9 and 9 is
     * returned, one below start.
     */
    private int binarySearch(String artistName, int start, int end, SizeTester sizeTester, RectF availableSpace) {
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid;
        while (lo <= hi) {
            mid = (lo + hi) >>> 1;
            int midValCmp = sizeTester.onTestSize(artistName, mid, availableSpace);
            if (midValCmp < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                lastBest = hi = mid - 1;
            } else {
                lastBest = mid;
                break;
            }
        }
        return lastBest;
    }

    /**
     * Does nothing for a null list or a detached fragment. Each call installs a new adapter; mode
     * 0 is the grid and mode 1 the list. The progress bar is hidden only here, so it stays visible
     * until a list arrives.
     */
    private void updateRecyclerView(final ArrayList<Artist> artistList){
        if (artistList != null && isAdded()){
            if (appPrefs.getIsArtistListGrid()){
                // An artist with 1 to 3 albums takes that many of the 5 columns, and more than 3
                // takes 2. This is the same span getTextSize used, so each label was sized for its
                // cell.
                artistLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int span = artistList.get(position).getTotalAlbums();
                        if (span > 3)
                            span = 2;
                        return span;
                    }
                });
                artistListRecyclerView.setLayoutManager(artistLayoutManager);
                adapter = new ArtistAdapter(context, artistList, 0);
                artistListRecyclerView.setAdapter(adapter);
                indeterminateProgressBar.setVisibility(View.GONE);
            }
            else {
                artistListRecyclerView.setLayoutManager(artistLinearLayoutManager);
                adapter = new ArtistAdapter(context, artistList, 1);
                artistListRecyclerView.setAdapter(adapter);
                indeterminateProgressBar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Returns -1 when text at the suggested size fits the box and 1 otherwise; it never returns 0,
     * so binarySearch never takes its exact-match exit. Multi-line text wraps at mWidthLimit and
     * is rejected early if it needs more lines than the cap. Its width is taken from the widest
     * line.
     */
    private final SizeTester mSizeTester = new SizeTester() {
        @TargetApi(16)
        @Override
        public int onTestSize(String text, int suggestedSize, RectF availableSPace) {
            mPaint.setTextSize(suggestedSize);
            boolean singleline = getMaxLines() == 1;
            if (singleline) {
                mTextRect.bottom = mPaint.getFontSpacing();
                mTextRect.right = mPaint.measureText(text);
            } else {
                StaticLayout layout = new StaticLayout(text, mPaint, mWidthLimit, Layout.Alignment.ALIGN_CENTER, mSpacingMult, mSpacingAdd, true);
                // return early if we have more lines
                if (getMaxLines() != NO_LINE_LIMIT && layout.getLineCount() > getMaxLines()) {
                    return 1;
                }
                mTextRect.bottom = layout.getHeight();
                int maxWidth = -1;
                for (int i = 0; i < layout.getLineCount(); i++) {
                    if (maxWidth < layout.getLineWidth(i)) {
                        maxWidth = (int) layout.getLineWidth(i);
                    }
                }
                mTextRect.right = maxWidth;
            }
            mTextRect.offsetTo(0, 0);
            if (availableSPace.contains(mTextRect))
                return -1;
            else
                return 1;
        }
    };

    /**
     * Contract for binarySearch: a negative result means the size fits, a positive one means it is
     * too large, and zero ends the search at that size.
     */
    private interface SizeTester {
        int onTestSize(String text, int textSize, RectF availableSpace);
    }
}
