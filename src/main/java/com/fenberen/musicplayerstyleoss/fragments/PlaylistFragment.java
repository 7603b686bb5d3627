/*
 * Shows the device's MediaStore playlists in a list with a recently-added section, and filters
 * them from a shared search field. onCreateView starts LoadRecyclerView, which in the background
 * queries all playlists by name and up to three of the newest by date. Back on the main thread it
 * snapshots the full list into playListsCopy and builds the adapter. The search watcher filters
 * that snapshot whenever the library pager is on page 1. Activity results for the three request
 * codes patch counts, durations and covers in place, using adapter rows offset by two for the
 * name-ordered list and row 0 for the recent covers.
 */
package com.fenberen.musicplayerstyleoss.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.adapters.PlaylistAdapter;
import com.fenberen.musicplayerstyleoss.listeners.PositionListener;
import com.fenberen.musicplayerstyleoss.modelClasses.PlayList;
import com.fenberen.musicplayerstyleoss.utilities.DimensionUtilities;
import com.fenberen.musicplayerstyleoss.utilities.ImageUtilties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment implements PositionListener {

    /**
     * Request codes matched in onActivityResult; each one reads its result extras with different
     * meanings, as described there.
     */
    private final int requestRecentPlaylist = 100;
    private final int requestNewPlaylist = 101;
    private final int requestPlaylist = 102;
    private Uri playListUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    /**
     * Columns asked of the playlists table; DATE_ADDED is never read from the cursor and only
     * backs the newest-first sort.
     */
    private String[] projection = new String[]{
            MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.NAME,
            MediaStore.Audio.Playlists.DATE_ADDED
    };
    /**
     * Full unfiltered snapshot taken after loading, which follows playlists created or deleted in
     * the tab. filter() always searches this list, never the currently shown one.
     */
    public ArrayList<PlayList> playListsCopy = new ArrayList<>();
    /**
     * Name-ordered list shown by the adapter. The background load replaces it wholesale, and
     * result extras index into it under "position" or "positionInList" depending on the request
     * code.
     */
    public ArrayList<PlayList> playLists = new ArrayList<>();
    /**
     * Holds at most three newest playlists, each carrying a composed cover bitmap; the adapter
     * redraws them through row 0.
     */
    public ArrayList<PlayList> playListsRecentlyAdded = new ArrayList<>();
    /**
     * Registered in onStart and unregistered in onDestroy. A broadcast that arrives before
     * loading has made the adapter is ignored, and the adapter reads the colour when it is made.
     */
    BroadcastReceiver actionAccentColorChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null)
                adapter.setAccentColor();
        }
    };
    Context context;
    /**
     * Kept so onDestroyView can cancel a load that is still running when the view goes away.
     */
    AsyncTask<Void, Void, Void> loadRecyclerView;
    /**
     * Held so the same instance can be removed from the shared search field in onDestroyView;
     * without that, each recreated view would add one more listener.
     */
    TextWatcher searchWatcher;
    private RecyclerView playlistRecyclerView;
    private LinearLayoutManager playListLayoutManager;
    private PlaylistAdapter adapter;
    private ProgressBar indeterminateProgressBar;

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionAccentColorChanged,
                new IntentFilter("com.music.musicplayer.AccentColorChanged"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionAccentColorChanged);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        View view = inflator.inflate(R.layout.fragment_playlist, null);
        // initialize must run before the task starts, because onPreExecute uses the progress bar
        // and list view that it looks up.
        initialize(view);
        loadRecyclerView = new LoadRecyclerView();
        loadRecyclerView.execute();
        return view;
    }

    /**
     * Builds a fresh adapter over the current lists. It is called only from onPostExecute, so
     * adapter stays null until loading ends, and other callers check for that.
     */
    private void updateRecyclerView() {

        if (playLists != null) {
            adapter = new PlaylistAdapter(context, playLists, playListsRecentlyAdded, this);
            playlistRecyclerView.setAdapter(adapter);
        }
    }

    private void initialize(View view) {
        // The activity serves as the context for the content resolver queries that later run on
        // the background thread.
        context = getActivity();
        playlistRecyclerView = (RecyclerView) view.findViewById(R.id.lv_playlist);
        playListLayoutManager = new LinearLayoutManager(context);
        playlistRecyclerView.setLayoutManager(playListLayoutManager);

        indeterminateProgressBar = (ProgressBar) view.findViewById(R.id.playlistFragmentProgressBar);

        // The cast requires the host to be LibraryActivity; its pager decides whether this tab
        // handles the search text.
        final LibraryActivity libAct = (LibraryActivity) getActivity();
        GlobalVariablesClass.searchQueryET.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search field is shared between library tabs, so only page 1 reacts, and
                // nothing happens before the adapter exists.
                if (libAct.libraryPager.getCurrentItem() == 1) {
                    if (adapter != null) {
                        List<PlayList> filteredModelList = filter(playListsCopy, s.toString());
                        adapter.animateTo(filteredModelList);
                        adapter.notifyDataSetChanged();
                        // Row 2 is where the name-ordered playlists begin, the same +2 offset used
                        // in onActivityResult.
                        playlistRecyclerView.scrollToPosition(2);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Keeps playlists whose name contains the query, ignoring case. For example, query "ro" keeps
     * "Road Trip" and "Euro Hits" but drops "Jazz". An empty query returns playListsCopy itself
     * rather than a new list, so the adapter then receives the full snapshot object.
     */
    private List<PlayList> filter(List<PlayList> models, String query) {
        query = query.toLowerCase();

        List<PlayList> filteredModelList;
        if (query != null && query.length() != 0 && !query.contentEquals("")) {
            filteredModelList = new ArrayList<>();
            for (PlayList model : models) {
                final String title = model.getPlayListName().toLowerCase();
                if (title.contains(query)) {
                    filteredModelList.add(model);
                }
            }
        } else {
            filteredModelList = playListsCopy;
        }
        return filteredModelList;
    }

    /**
     * Runs on the worker thread. For each playlist in name order, a second query reads its members
     * and sums their DURATION values. For example, three tracks of 180000, 200000 and 220000 give
     * totalDuration 600000 and tracksCount 3. A null or empty member cursor gives zero for both.
     */
    private ArrayList<PlayList> getAllPlaylists() {
        ContentResolver mediaResolver = context.getContentResolver();
        Cursor musicCursor = mediaResolver.query(playListUri, projection, null, null, MediaStore.Audio.Playlists.NAME + " ASC");
        ArrayList<PlayList> resultList = new ArrayList<>();
        if (musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
            //add playlists to list
            do {
                long playlistID = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);

                // One member query per playlist, fetching only the duration column.
                Cursor tracksCursor = mediaResolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID), new String[]{MediaStore.Audio.Media.DURATION}, null, null, null);
                int totalDuration = 0;
                int tracksCount = 0;
                if (tracksCursor != null && tracksCursor.moveToFirst()) {
                    do {
                        int durationColumn = tracksCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                        totalDuration = totalDuration + tracksCursor.getInt(durationColumn);
                    } while (tracksCursor.moveToNext());
                }
                // Closed after the loop so its row count can still be read as the track count.
                if (tracksCursor != null) {
                    tracksCount = tracksCursor.getCount();
                    tracksCursor.close();
                }

                resultList.add(new PlayList(playlistID, thisTitle, tracksCount, totalDuration));
            }
            while (musicCursor.moveToNext());
        }
        // Closed whether or not any rows were read.
        if (musicCursor != null) {
            musicCursor.close();
        }
        return resultList;
    }

    /**
     * Sorted newest first by DATE_ADDED. The loop condition stops after cursor positions 0, 1 and
     * 2, so at most three playlists are returned. Each gets a 2x2 cover built from the first four
     * of its tracks in play order, or a fixed placeholder when no art loads.
     */
    private ArrayList<PlayList> getRecentltyAddedPlaylists() {
        ContentResolver mediaResolver = context.getContentResolver();
        Cursor musicCursor = mediaResolver.query(playListUri, projection, null, null, MediaStore.Audio.Playlists.DATE_ADDED + " DESC");
        ArrayList<PlayList> resultList = new ArrayList<>();
        // Base URI for MediaStore album art; each track's album id is appended to it.
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        // Reused across playlists. The switch below overwrites every tile not loaded for the
        // current playlist, so no tile from an earlier playlist carries over.
        Bitmap[] bitmap = new Bitmap[4];
        if (musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
            int i = 0;
            //add the first playlists to list, each with a cover made of up to four album arts
            do {
                long playlistID = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                Cursor tracksCursor = mediaResolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID), new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");

                int totalDuration = 0;
                int j = 0;
                Bitmap defaultBitmap;
                if (tracksCursor != null && tracksCursor.moveToFirst()) {
                    do {
                        int durationColumn = tracksCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                        long albumId = tracksCursor.getLong(tracksCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        String artist = tracksCursor.getString(tracksCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

                        // Only the first four tracks supply tiles. j counts the tracks whose art
                        // step did not throw, so when one track fails, the next track takes its
                        // slot.
                        if (j < 4) {
                            try {
                                // A cached cover file named from artist and album id is tried
                                // first; otherwise the art is read from MediaStore. A failure
                                // either way is caught below and leaves j unchanged.
                                String coverPath = GlobalVariablesClass.coverArtPath + artist + "_" + albumId + ".jpg";
                                File imageFile;
                                imageFile = new File(coverPath);
                                if (imageFile.exists()) {
                                    // Decoded at a reduced sample size, then scaled to exactly
                                    // 125x125 so the four tiles match.
                                    bitmap[j] = ImageUtilties.decodeSampledBitmapFromFile(coverPath, 125, 125);
                                    if (bitmap[j] != null) {
                                        bitmap[j] = Bitmap.createScaledBitmap(bitmap[j], 125, 125, false);
                                    }
                                } else {
                                    bitmap[j] = MediaStore.Images.Media.getBitmap(context.getContentResolver(), albumArtUri);
                                    if (bitmap[j] != null) {
                                        bitmap[j] = Bitmap.createScaledBitmap(bitmap[j], 125, 125, false);
                                    }
                                }
                                j = j + 1;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Duration is summed for every track, not only for the four used as tiles.
                        totalDuration = totalDuration + tracksCursor.getInt(durationColumn);
                    } while (tracksCursor.moveToNext());
                    // Placeholder tile for slots that have no loaded art.
                    defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.album_art_extra_small);
                    defaultBitmap = Bitmap.createScaledBitmap(defaultBitmap, 125, 125, false);

                    // fill the remaining cover tiles
                    switch (j) {
                        case 0:
                            bitmap[3] = defaultBitmap;
                            bitmap[2] = defaultBitmap;
                            bitmap[1] = defaultBitmap;
                            bitmap[0] = defaultBitmap;
                            break;
                        // With one art, it sits on the diagonal (tiles 0 and 3) and placeholders
                        // fill tiles 1 and 2.
                        case 1:
                            bitmap[3] = bitmap[0];
                            bitmap[1] = defaultBitmap;
                            bitmap[2] = defaultBitmap;
                            break;
                        // With two arts, tile 3 repeats tile 0 and tile 2 repeats tile 1.
                        case 2:
                            bitmap[3] = bitmap[0];
                            bitmap[2] = bitmap[1];
                            break;
                        // With three arts, tile 3 repeats tile 0. With four, every tile is already
                        // set and no case applies.
                        case 3:
                            bitmap[3] = bitmap[0];
                            break;
                    }

                }
                // When no art loaded, or the member cursor was null or empty, a fixed playlist
                // cover replaces the composite.
                if (j == 0) {
                    defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playlist_cover_small);
                } else {
                    defaultBitmap = ImageUtilties.overlay(bitmap[0], bitmap[1], bitmap[2], bitmap[3]);
                }
                int tracksCount = 0;
                if (tracksCursor != null) {
                    tracksCount = tracksCursor.getCount();
                    tracksCursor.close();
                }
                resultList.add(new PlayList(playlistID, thisTitle, tracksCount, totalDuration, defaultBitmap));
                i = i + 1;

            } while (musicCursor.moveToNext() && musicCursor.getPosition() < 3);
        }
        if (musicCursor != null) {
            musicCursor.close();
        }
        return resultList;
    }

    @Override
    public void setPosition(int position, int recentPosition) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadRecyclerView.cancel(true);
        GlobalVariablesClass.searchQueryET.removeTextChangedListener(searchWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Draws the whole list into an ARGB bitmap of its current size, then returns a crop 290dp wide
     * and 250 pixels high starting at (2, 3). The list must already be laid out, with a nonzero
     * size at least that large, or createBitmap throws.
     */
    public Bitmap getBitmapFromView() {
        Bitmap returnedBitmap = Bitmap.createBitmap(playlistRecyclerView.getWidth(), playlistRecyclerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        playlistRecyclerView.draw(canvas);

        int left = (playlistRecyclerView.getWidth() - DimensionUtilities.dpToPixels(getActivity(), 290)) / 2;
        int top = (playlistRecyclerView.getWidth() - DimensionUtilities.dpToPixels(getActivity(), 290)) / 2;
        returnedBitmap = Bitmap.createBitmap(returnedBitmap, 2, 3, DimensionUtilities.dpToPixels(getActivity(), 290), 250);

        return returnedBitmap;
    }

    /**
     * Only result code 201 with non-null data changes counts and covers; a new-playlist result,
     * however, always inserts into the search copy.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Opened from the recent section: "position" indexes playListsRecentlyAdded, and
        // "positionInList" indexes playLists, whose adapter row is that index plus two.
        if (requestCode == requestRecentPlaylist) {
            if (resultCode == 201 && data != null) {
                playListsRecentlyAdded.get(data.getIntExtra("position", 0)).setDefaultBitmap((Bitmap) data.getParcelableExtra("playlistCover"));
                adapter.notifyItemChanged(0);
                int position = data.getIntExtra("positionInList", 0);
                Log.e("playFrag", "position : " + position);
                playLists.get(data.getIntExtra("positionInList", 0)).setTotalDuration(data.getIntExtra("duration", 0));
                playLists.get(data.getIntExtra("positionInList", 0)).setTracksCount(data.getIntExtra("count", 0));
                adapter.notifyItemChanged(data.getIntExtra("positionInList", 0) + 2);
            }
        } else if (requestCode == requestPlaylist) {
            if (resultCode == 201 && data != null) {
                playLists.get(data.getIntExtra("position", 0)).setTotalDuration(data.getIntExtra("duration", 0));
                playLists.get(data.getIntExtra("position", 0)).setTracksCount(data.getIntExtra("count", 0));
                adapter.notifyItemChanged(data.getIntExtra("position", 0) + 2);
                // Only indexes 0 to 2 can be in the recently added list, because it is cut off
                // after three playlists; -1 means the playlist is not in it.
                if (data.getIntExtra("positionInList", 0) >= 0 && data.getIntExtra("positionInList", 0) < 3) {
                    playListsRecentlyAdded.get(data.getIntExtra("positionInList", 0)).setDefaultBitmap((Bitmap) data.getParcelableExtra("playlistCover"));
                    adapter.notifyItemChanged(0);
                }
            }
        } else if (requestCode == requestNewPlaylist) {
            if (resultCode == 201 && data != null) {
                playLists.get(data.getIntExtra("position", 0)).setTotalDuration(data.getIntExtra("duration", 0));
                playLists.get(data.getIntExtra("position", 0)).setTracksCount(data.getIntExtra("count", 0));
                playListsRecentlyAdded.get(0).setDefaultBitmap((Bitmap) data.getParcelableExtra("playlistCover"));
            }
            // CustomDialogAddPlaylist put the new playlist into both lists, with or without songs;
            // the search copy takes it in the same name order.
            PlayList created = playListsRecentlyAdded.get(0);
            int at = 0;
            // Inserts before the first entry that is not less than the new name, ignoring case.
            // With a copy of [Jazz, rock] and the new name Pop, Jazz is less so at becomes 1, then
            // rock is greater so the loop stops, giving [Jazz, Pop, rock].
            while (at < playListsCopy.size() && playListsCopy.get(at).getPlayListName().compareToIgnoreCase(created.getPlayListName()) < 0)
                at++;
            playListsCopy.add(at, created);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs both MediaStore loads off the main thread. Each step checks isAdded, so a detached
     * fragment skips the view and resource work.
     */
    class LoadRecyclerView extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isAdded()) {
                indeterminateProgressBar.setIndeterminate(true);
                indeterminateProgressBar.setVisibility(View.VISIBLE);
                playlistRecyclerView.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isAdded()) {
                // The fields are replaced here on the worker thread; the UI reads them only after
                // onPostExecute.
                playLists = getAllPlaylists();
                playListsRecentlyAdded = getRecentltyAddedPlaylists();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isAdded()) {
                // The search snapshot is taken on the main thread after both loads. It is a
                // separate list, so filtering what is shown never shrinks it.
                playListsCopy = new ArrayList<>(playLists);
                updateRecyclerView();
                indeterminateProgressBar.setVisibility(View.GONE);
                playlistRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
