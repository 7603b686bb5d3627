/*
 * Lists every MediaStore track flagged as music, sorted by title key, with a letter index for fast
 * scrolling, the three newest tracks and a top-rated list taken from a bound MusicService.
 * onActivityCreated binds the service once. When the service connects, the fragment stores its
 * top-rated list and rebuilds the adapter if one already exists. onCreateView sets up the layout
 * manager and search watcher through initialize and starts LoadRecyclerView, which queries songs
 * and recent additions in the background and builds or refreshes the adapter on the UI thread.
 * Search filters songsListCopy, the unfiltered snapshot, while pager page 0 is showing, and
 * onActivityResult writes edited tags back into songList.
 */
package com.fenberen.musicplayerstyleoss.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.adapters.MusicListAdapter;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.services.MusicService;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.views.FastScrollRecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MusicFragment extends Fragment {
    /**
     * Set when the service connects; its topRatedList is passed to the adapter.
     */
    private MusicService musicSrv;
    /**
     * Null until the first onActivityCreated, which uses that to bind the service only once per
     * instance.
     */
    private Intent playIntent;

    /**
     * Result code compared in onActivityResult alongside RESULT_OK.
     */
    private int ONLY_ART_CHANGED = 1011;
    private ArrayList<MediaFiles> songList = new ArrayList<>();
    MusicListAdapter adapter;
    private ArrayList<MediaFiles> recentlyAddedList = new ArrayList<>();
    private int scrollSpeed = 0;
    LinearLayoutManager musicLayoutManager;
    GridLayoutManager gridLayoutManager;
    RecyclerView musicListRecyclerView;
    /**
     * Both song queries keep only rows whose IS_MUSIC column is non-zero.
     */
    String selection = MediaStore.Audio.Media.IS_MUSIC+" != 0";
    /**
     * Shared by both song queries; only get3RecentlyAddedSongs reads DATE_ADDED.
     */
    String[] projection = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TITLE_KEY,//"title_key" is added to make values ignore "The","An",etc at beginning of titles
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_ADDED
    };
    /**
     * Maps an upper-case first letter to the row number of the first title that starts with it,
     * with "#" fixed at 0; the LinkedHashMap keeps letters in the order they first appear, which
     * is title-key order.
     */
    HashMap<String,Integer> mapIndex = new LinkedHashMap<>();
    /**
     * Unfiltered snapshot of songList taken after each load; search filters this copy.
     */
    public ArrayList<MediaFiles> songsListCopy = new ArrayList<>();
    ArrayList<MediaFiles> topRatedList = new ArrayList<>();
    /**
     * True from onServiceConnected until onServiceDisconnected.
     */
    boolean musicBound=false;
    ProgressBar indeterminateProgressBar;
    AsyncTask<Void,Void,Void> loadRecyclerView;
    TextWatcher searchWatcher;

    AppPrefs appPrefs;

    Toolbar appBar;
    LinearLayout appBar_layout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement RecyclerItemClickListener; with any other activity,
            // attaching fails with a ClassCastException.
            recyclerItemClickListener = (RecyclerItemClickListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onFragmentChangeListener");
        }
    }

    RecyclerItemClickListener recyclerItemClickListener;

    private ServiceConnection musicConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The IBinder from MusicService is cast to its MusicBinder type to reach the service
            // instance.
            MusicService.MusicBinder binder = (MusicService.MusicBinder)service;
            //get service
            musicSrv = binder.getService();

            musicBound = true;

            // Takes the service's list. If the adapter already exists it still holds the earlier
            // list, so it is built again on this one; otherwise updateRecyclerView passes this
            // field to the new adapter.
            topRatedList = musicSrv.topRatedList;
            if(adapter!=null){
                adapter = new MusicListAdapter(getActivity(), songList, mapIndex, recentlyAddedList, MusicFragment.this, topRatedList);
                musicListRecyclerView.setAdapter(adapter);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered through LocalBroadcastManager, so only broadcasts sent within this app reach
        // the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionAccentColorChanged,
                new IntentFilter("com.music.musicplayer.AccentColorChanged"));
    }

    BroadcastReceiver actionAccentColorChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the load has not finished yet there is no adapter, and the broadcast is ignored.
            if (adapter != null)
                adapter.setAccentColor();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the bind made in onActivityCreated and the receiver registered in onStart.
        getActivity().unbindService(musicConnection);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionAccentColorChanged);
    }

    /**
     * Case-insensitive substring match on title or artist: the query "Bea" becomes "bea" and keeps
     * a song titled "Beat It" as well as one whose artist is "The Beatles". An empty query returns
     * songsListCopy itself, not a new list, so the adapter then shows the full snapshot.
     */
    private List<MediaFiles> filter(List<MediaFiles> models, String query) {
        query = query.toLowerCase();

        final List<MediaFiles> filteredModelList;
        if(query!=null && query.length()!=0 && !query.contentEquals("")) {
            filteredModelList = new ArrayList<>();
            for (MediaFiles model : models) {
                final String title = model.getTitle().toLowerCase();
                final String artist = model.getArtist().toLowerCase();
                if (title.contains(query) || artist.contains(query)) {
                    filteredModelList.add(model);
                }
            }
        }
        else{
            filteredModelList = songsListCopy;
        }
        return filteredModelList;
    }



    /**
     * Builds a fresh adapter over the given list with the current mapIndex, recent list and
     * top-rated list, then adds the fast-scroll decoration and the default item animator.
     */
    private void updateRecyclerView(ArrayList<MediaFiles> songList){
        if(songList != null) {
            adapter = new MusicListAdapter(getActivity(), songList,
                    mapIndex, recentlyAddedList, this, topRatedList);
            musicListRecyclerView.setAdapter(adapter);
            FastScrollRecyclerViewItemDecoration decoration = new FastScrollRecyclerViewItemDecoration(getActivity());
            musicListRecyclerView.addItemDecoration(decoration);
            musicListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //connect to the service
        if(playIntent==null){
            playIntent = new Intent(getActivity().getApplicationContext(), MusicService.class);
            // BIND_AUTO_CREATE starts the service if it is not running, and musicConnection
            // receives it once it connects.
            getActivity().bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music,null);
        initialize(view);

        //async scan and display songs
        loadRecyclerView = new LoadRecyclerView();
        loadRecyclerView.execute();

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns scrollSpeed, which starts at 0 and is not reassigned in this class.
     */
    public int getScrollSpeed() {
        return scrollSpeed;
    }

    /**
     * Converts the RecyclerView scroll state to a plain number: 0 idle, 1 dragging, 2 settling,
     * and -1 for any other value.
     */
    public int getScrollState() {
        int state;
        switch (musicListRecyclerView.getScrollState()) {
            case RecyclerView.SCROLL_STATE_IDLE:
                state = 0;
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                state = 1;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                state = 2;
                break;
            default:
                state = -1;
        }
        return state;
    }

    /**
     * Reads all music rows in TITLE_KEY order and records, for each letter, the row number of the
     * first title that starts with it; a null cursor or a cursor with no rows yields an empty
     * list, and only "#" is put into mapIndex.
     */
    private ArrayList<MediaFiles> getAllSongs() {
        ContentResolver mediaResolver=getActivity().getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = mediaResolver.query(musicUri, projection, selection, null,
                MediaStore.Audio.Media.TITLE_KEY+" ASC");
        ArrayList<MediaFiles> resultList = new ArrayList<>();

        //initially add "#" as heading
        mapIndex.put("#",0);
        if(musicCursor != null && musicCursor.moveToFirst()){
            // Row numbers start at 1 because "#" holds 0, and i grows for every row, whether or
            // not that row adds a letter.
            int i = 1;
            //get columns
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            int albumColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM);
            int durationColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DURATION);
            int dataColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);

            //add songs to list and update mapIndex
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String thisAlbum = musicCursor.getString(albumColumn);
                Long albumId = musicCursor.getLong(musicCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Media.ALBUM_ID));
                int duration = musicCursor.getInt(durationColumn);
                String data = musicCursor.getString(dataColumn);

                String index = thisTitle.substring(0,1).toUpperCase();
                char indexChar = index.charAt(0);

                // A letter is recorded only the first time it is seen, and never for titles that
                // begin with "the ", "an " or "a " in any case. For example, rows "Apple" at 1,
                // "The Band" at 2 and "Bird" at 3 give A→1 and B→3, and no entry for T.
                if(Character.isLetter(indexChar) && !mapIndex.containsKey(index) &&
                        !(thisTitle.length()>3 && thisTitle.substring(0,4).toLowerCase().contentEquals("the ")) &&
                        !(thisTitle.length()>2 && thisTitle.substring(0,3).toLowerCase().contentEquals("an ")) &&
                        !(thisTitle.length()>1 && thisTitle.substring(0,2).toLowerCase().contentEquals("a "))){
                    mapIndex.put(index,i);
                }
                i++;

                resultList.add(new MediaFiles(thisId,albumId,thisTitle,thisArtist,thisAlbum,duration,data));
            }
            while (musicCursor.moveToNext());
        }
        if(musicCursor != null) {
            musicCursor.close();
        }
        return resultList;
    }

    /**
     * Reads music rows newest first by DATE_ADDED and keeps at most three of them.
     */
    private ArrayList<MediaFiles> get3RecentlyAddedSongs() {
        ContentResolver mediaResolver=getActivity().getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = mediaResolver.query(musicUri, projection, selection, null,
                MediaStore.Audio.Media.DATE_ADDED+" DESC");
        ArrayList<MediaFiles> resultList = new ArrayList<>();

        if(musicCursor != null && musicCursor.moveToFirst()){
            //get columns
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            int albumColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM);
            int durationColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DURATION);
            int dataColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int dateAddedColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);

            int i = 0;
            //add songs to list
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String thisAlbum = musicCursor.getString(albumColumn);
                Long albumId = musicCursor.getLong(musicCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Media.ALBUM_ID));
                int duration = musicCursor.getInt(durationColumn);
                String data = musicCursor.getString(dataColumn);
                long date_added = musicCursor.getLong(dateAddedColumn);

                // Unlike getAllSongs, this uses the MediaFiles constructor that also takes the
                // date added.
                resultList.add(new MediaFiles(thisId,albumId,thisTitle,thisArtist,thisAlbum,
                        duration,data,date_added));
                i++;
            }
            while (i<=2 && musicCursor.moveToNext());
        }
        if(musicCursor != null) {
            musicCursor.close();
        }
        return resultList;
    }

    private void initialize(View view) {
        musicListRecyclerView = (RecyclerView) view.findViewById(R.id.lv_songslist);

        // Captured by the search watcher to check which pager page is showing.
        final LibraryActivity libAct = (LibraryActivity) getActivity();

               Log.e("Music Frag","Orientation :"+getActivity().getResources().getConfiguration().orientation);
        // Portrait gets a single-column list.
        if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            musicLayoutManager = new LinearLayoutManager(getActivity());
            musicListRecyclerView.setLayoutManager(musicLayoutManager);
        } else if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_UNDEFINED) {
            gridLayoutManager = new GridLayoutManager(getActivity(),2);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (position <= 1)? 2 : 1;//playlist view and recently added list will span full width
                }
            });
            musicListRecyclerView.setLayoutManager(gridLayoutManager);
        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(),2);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (position <= 1)? 2 : 1;//playlist view and recently added list will span full width
                }
            });
            musicListRecyclerView.setLayoutManager(gridLayoutManager);
        }

        indeterminateProgressBar = (ProgressBar) view.findViewById(R.id.musicFragmentProgressBar);

        appPrefs = new AppPrefs(getActivity());

        // Tells the RecyclerView that adapter changes do not change its own size, so it need not
        // re-measure itself for them.
        musicListRecyclerView.setHasFixedSize(true);

        //searchview listener
        final EditText editText = GlobalVariablesClass.searchQueryET;
        // The watcher is attached in a posted Runnable, so it is added on a later pass of the UI
        // thread, and searchWatcher stays null until then.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.addTextChangedListener(searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The search field is shared; this watcher acts only while pager page 0 is
                        // current and an adapter exists.
                        if (libAct.libraryPager.getCurrentItem() == 0) {
                            if (adapter != null) {
                                final List<MediaFiles> filteredModelList = filter(songsListCopy, s.toString());
                                adapter.animateTo(filteredModelList);
                                adapter.notifyDataSetChanged();
                                musicListRecyclerView.scrollToPosition(0);
                                // Records in AppPrefs that the current queue is not all songs;
                                // this runs on every text change on this page, including clearing
                                // the query.
                                appPrefs.setIsCurrentQueueAllSongs(false);
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) { }
                });
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves translation under the key "translation"; onViewStateRestored reads it back when a
        // saved state exists.
        outState.putFloat("translation",translation);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState!=null) {
            translation = savedInstanceState.getFloat("translation");
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Cancels a running load and detaches this watcher from the shared search field, so it
        // does not outlive the view.
        loadRecyclerView.cancel(true);
        GlobalVariablesClass.searchQueryET.removeTextChangedListener(searchWatcher);
    }

    /**
     * Written in onViewStateRestored and saved in onSaveInstanceState.
     */
    float translation;
    float parallexFactor;

    class LoadRecyclerView extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isAdded()) {
                indeterminateProgressBar.setIndeterminate(true);
                indeterminateProgressBar.setVisibility(View.VISIBLE);
                musicListRecyclerView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
        // Both queries run off the UI thread and replace songList and recentlyAddedList with new
        // lists, which onPostExecute then reads.
        if (isAdded()) {
            songList = getAllSongs();
            recentlyAddedList = get3RecentlyAddedSongs();
        }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (isAdded()) {
                // The recent list is stored in AppPrefs before the adapter is built or refreshed.
                appPrefs.saveRecentlyAddedList(recentlyAddedList);

                // The snapshot is taken after the load, so search filters the full new list.
                songsListCopy = new ArrayList<>(songList);
                // An existing adapter is only notified; otherwise a new one is built and the
                // decoration is added.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    updateRecyclerView(songList);
                }

                indeterminateProgressBar.setVisibility(View.GONE);
                musicListRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 with a result intent carries edited tags for one song; the "position"
        // extra is two more than the song's index in songList, so position 5 updates songList
        // entry 3.
        if(requestCode==0 && data!=null){
            if(resultCode==Activity.RESULT_OK){
                int pos = data.getIntExtra("position", 0);
                songList.get(pos-2).setTitle(data.getStringExtra("title"));
                songList.get(pos-2).setArtist(data.getStringExtra("artist"));
                songList.get(pos-2).setAlbum(data.getStringExtra("album"));
                // When the extra is missing, the album id falls back to the song's current one.
                songList.get(pos-2).setAlbumID(data.getLongExtra("albumID", songList.get(pos-2).getAlbumID()));

                Log.e("MusicFragment", data.getStringExtra("title"));
                Log.e("MusicFragment", data.getStringExtra("artist"));
                Log.e("MusicFragment", data.getStringExtra("album"));

                // Redraws all rows so the changed tags appear.
                adapter.notifyDataSetChanged();
            }
            else if(resultCode==ONLY_ART_CHANGED){
            }
        }
    }
}
