/*
 * Supplies the rows of an artist screen's RecyclerView from one mixed list in which album entries
 * (isAlbum) act as section headers for the songs after them. Two fixed rows come first, so every
 * list index is the adapter position minus two. The first is a blank spacer that passes touches to
 * the activity's shuffle, overflow and biography views, and the second is a recently-played strip
 * filled from RecentStore. The constructor also builds a songs-only copy of the list. A song tap
 * either appends the song to the activity's current queue or makes the songs-only list the queue,
 * shuffled when the shuffle preference is on. It then saves the play state in AppPrefs and hands
 * playback to the context through RecyclerItemClickListener.
 */
package com.fenberen.musicplayerstyleoss.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.SQLProviders.RecentStore;
import com.fenberen.musicplayerstyleoss.activities.ArtistActivity;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.utilities.CustomLinearLayoutManager;
import com.fenberen.musicplayerstyleoss.utilities.DimensionUtilities;
import com.fenberen.musicplayerstyleoss.views.CustomToast;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ArtistActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; only
     * positions 0 and 1 get the two header codes.
     */
    private final int TYPE_HEADER_BLANK = 0;
    private final int TYPE_HEADER_RECENT = 1;
    private final int TYPE_HEADER = 2;
    private final int TYPE_ITEM = 3;
    /**
     * Rows in display order after the two fixed headers, album entries followed by their songs;
     * binding, typing and clicks all read it by index.
     */
    ArrayList<MediaFiles> artistAlbumsSongsArrayList = new ArrayList<>();
    /**
     * The same entries minus albums, built once in the constructor; a tapped song's index here is
     * its queue position when playback starts from it unshuffled.
     */
    public ArrayList<MediaFiles> artistSongsArrayList;
    ArtistActivity_HorizontalListAdapter artistActHorizontalListAdapter;
    RecyclerItemClickListener recyclerItemClickListener;
    AppPrefs appPrefs;
    String artistName = null;
    Context context;
    ArtistActivity artistActivity;
    private LayoutInflater inflater;
    /**
     * Views from the activity that the blank header hit-tests: index 0 triggers shuffle, 1 the
     * overflow menu and 2 the biography.
     */
    View[] viewArray;

    /**
     * The context is cast both to RecyclerItemClickListener and to ArtistActivity, so any other
     * context throws ClassCastException here.
     */
    public ArtistActivityAdapter(Context context, ArrayList<MediaFiles> artistAlbumsSongsArrayList, String artistName, View[] viewArray) {
        this.artistName = artistName;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.artistAlbumsSongsArrayList = artistAlbumsSongsArrayList;
        recyclerItemClickListener = (RecyclerItemClickListener) context;
        appPrefs = new AppPrefs(context);
        // The filter below works on this new list, so the mixed list passed in keeps its album
        // entries.
        artistSongsArrayList = new ArrayList<>(artistAlbumsSongsArrayList);

        // keep only the songs, dropping the album header entries
        for (int i = 0; i < artistSongsArrayList.size(); i++) {
            if (artistSongsArrayList.get(i).isAlbum()) {
                artistSongsArrayList.remove(i);
                // Steps back so the element shifted into slot i is tested too; without it, albums
                // at indices 0 and 1 would leave the second one in the list.
                i--;
            }
        }
        artistActivity = (ArtistActivity) context;
        this.viewArray = viewArray;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // Any type other than the three header codes gets the song layout.
        if (viewType == TYPE_HEADER_BLANK) {
            View view = inflater.inflate(R.layout.item_artist_act_header_blank, parent, false);
            holder = new ArtistBlankHeaderViewHolder(view);
        } else if (viewType == TYPE_HEADER_RECENT) {
            View view = inflater.inflate(R.layout.item_music_horizontal_list, parent, false);
            holder = new HeaderViewHorizontalListView(view);

        } else if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_artist_album_header, parent, false);
            holder = new ArtistAlbumViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_artist_song, parent, false);
            holder = new ArtistSongViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // the first two rows are headers
        position = position - 2;
        // After the shift, position 2 maps to list index 0; the two header holders arrive here
        // with -2 and -1 but never read the list.
        if (holder instanceof ArtistSongViewHolder) {
            ArtistSongViewHolder holderItem = ((ArtistSongViewHolder) holder);
            MediaFiles albumSongsListItem = artistAlbumsSongsArrayList.get(position);
            holderItem.songName.setText(albumSongsListItem.getTitle());

            // getDuration is treated as milliseconds: 185000 becomes 185 s, so min 3 and sec 5,
            // printed as 03:05. Each part is zero-padded only below 10, so 125 minutes prints as
            // 125:00.
            int duration = albumSongsListItem.getDuration() / 1000;
            int min = duration / 60;
            int sec = duration % 60;
            if (min < 10) {
                if (sec < 10)
                    holderItem.songDuration.setText("0" + min + ":0" + sec);
                else
                    holderItem.songDuration.setText("0" + min + ":" + sec);
            } else if (sec < 10)
                holderItem.songDuration.setText(min + ":0" + sec);
            else
                holderItem.songDuration.setText(min + ":" + sec);


            // Concatenating with an empty string turns the number into text, so setText takes the
            // CharSequence overload instead of treating the int as a resource id.
            holderItem.songTrackNumber.setText("" + albumSongsListItem.getsNum());

        } else if (holder instanceof ArtistAlbumViewHolder) {
            ArtistAlbumViewHolder holderItem = ((ArtistAlbumViewHolder) holder);
            MediaFiles albumSongsListItem = artistAlbumsSongsArrayList.get(position);
            holderItem.albumName.setText(albumSongsListItem.getTitle());

            // Only counts above one take the plural, so both 0 and 1 read as track.
            if (albumSongsListItem.getTotalTracks() > 1)
                holderItem.totalTracks.setText(albumSongsListItem.getTotalTracks() + " tracks");
            else
                holderItem.totalTracks.setText(albumSongsListItem.getTotalTracks() + " track");

            // A cover file named artistName_albumID.jpg under coverArtPath is used when present;
            // otherwise the art is requested from the MediaStore album art URI with the album id
            // appended.
            File f = new File(GlobalVariablesClass.coverArtPath + artistName + "_" + albumSongsListItem.getAlbumID() + ".jpg");

            if (f.exists()) {
                // screenDensity is truncated to int before multiplying, so density 1.5 yields 35
                // px and 3.0 yields 105 px. The same drawable serves as the placeholder while
                // loading and as the image on failure.
                Picasso
                        .with(context)
                        .load(f)
                        .resize(35 * (int) GlobalVariablesClass.screenDensity, 35 * (int) GlobalVariablesClass.screenDensity)
                        .noFade()
                        .centerCrop()
                        .error(R.drawable.album_art_extra_small)
                        .placeholder(R.drawable.album_art_extra_small)
                        .into(holderItem.albumART);

            } else {
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumSongsListItem.getAlbumID());
                Picasso
                        .with(context)
                        .load(albumArtUri)
                        .resize(35 * (int) GlobalVariablesClass.screenDensity, 35 * (int) GlobalVariablesClass.screenDensity)
                        .noFade()
                        .centerCrop()
                        .error(R.drawable.album_art_extra_small)
                        .placeholder(R.drawable.album_art_extra_small)
                        .into(holderItem.albumART);
            }


        } else if (holder instanceof HeaderViewHorizontalListView) {
            HeaderViewHorizontalListView holderItem = ((HeaderViewHorizontalListView) holder);
            // Runs on every bind of this row, so each bind makes a new RecentStore query and a new
            // horizontal adapter.
            RecentStore recentStore = new RecentStore(context);
            ArrayList<MediaFiles> list = recentStore.getMostRecentSongsPlayedForArtist(artistName);
            artistActHorizontalListAdapter = new ArtistActivity_HorizontalListAdapter(context, list);
            // With no recent songs only the title bar is hidden, and the inner list gets no layout
            // manager or adapter from this bind.
            if (list.size() > 0) {
                holderItem.title.setVisibility(View.VISIBLE);
                CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holderItem.rv.setLayoutManager(layoutManager);
                holderItem.rv.setAdapter(artistActHorizontalListAdapter);
            } else {
                holderItem.title.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public int getItemCount() {
        // Two more than the list, for the fixed header rows; an empty list still shows both
        // headers.
        return artistAlbumsSongsArrayList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        // Positions 0 and 1 never touch the list. Later rows use the entry's isAlbum flag, so
        // position 4, for example, reads list index 2.
        if (position == 0)
            viewType = TYPE_HEADER_BLANK;
        else if (position == 1)
            viewType = TYPE_HEADER_RECENT;
        else
            viewType = artistAlbumsSongsArrayList.get(position - 2).isAlbum() ? TYPE_HEADER : TYPE_ITEM;

        return viewType;
    }


    /**
     * One song row; its click listener resolves the tapped song and then either queues it or
     * starts playback from it.
     */
    class ArtistSongViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemBack;
        TextView songName;
        TextView songDuration;
        TextView songTrackNumber;

        public ArtistSongViewHolder(View itemView) {
            super(itemView);
            itemBack = (RelativeLayout) itemView.findViewById(R.id.item_back);
            songName = (TextView) itemView.findViewById(R.id.tv_artist_song_title);
            songDuration = (TextView) itemView.findViewById(R.id.tv_artist_song_duration);
            songTrackNumber = (TextView) itemView.findViewById(R.id.tv_artist_song_s_num);

            itemBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Subtract the two header rows to get the list index. songPosition then maps
                    // the tapped song into the songs-only list, using MediaFiles.indexOf equality.
                    final int position = getAdapterPosition() - 2;
                    MediaFiles item = artistAlbumsSongsArrayList.get(position);
                    int songPosition = artistSongsArrayList.indexOf(item);

                    // Default shared preference, false when unset; when true the tap queues the
                    // song instead of replacing the queue.
                    boolean addToQueue = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_add_to_queue_def", false);

                    if (addToQueue) {
                        appPrefs.setIsCurrentQueueAllSongs(false);
                        // A non-empty queue just gets the item appended and saved, and playback is
                        // not restarted.
                        if (artistActivity.getCurrentSongList().size() != 0) {
                            artistActivity.getCurrentSongList().add(item);
                            appPrefs.saveSongsList(artistActivity.getCurrentSongList());
                        } else {
                            // With an empty queue the tapped song becomes a one-song queue at
                            // position 0. Playback is then started through the listener, just as
                            // for a normal tap.
                            ArrayList<MediaFiles> songsList = new ArrayList<>();
                            artistActivity.setCurrentSongList(songsList);
                            artistActivity.getCurrentSongList().add(item);
                            appPrefs.saveSongsList(artistActivity.getCurrentSongList());
                            appPrefs.setLastSongPosition(0);
                            appPrefs.setLastSongPlayedId(artistActivity.getCurrentSongList().get(0).getSong_id());
                            appPrefs.setIsPlaying(true);
                            recyclerItemClickListener.recylerItemClicked(v, 0, artistActivity.getCurrentSongList().get(0).getSong_id(), artistActivity.getCurrentSongList());
                        }

                        new CustomToast(context, "Added to queue", artistSongsArrayList.get(songPosition).getTitle());

                    } else {

                        try {

                            // Any exception from here to the toast is caught and printed, so the
                            // tap then ends with no toast and no listener call.
                            appPrefs.setIsCurrentQueueAllSongs(false);

                            // The queue is a copy of artistSongsArrayList, so shuffling or
                            // extending it below leaves this adapter's songs list as it is.
                            artistActivity.setCurrentSongList(artistSongsArrayList);

                            if (appPrefs.getIsShuffle()) {
                                // The unshuffled order is handed to a background task that stores
                                // it, while the shuffle on the next line reorders only the copy.
                                new saveOrignalList(artistSongsArrayList).execute();
                                Collections.shuffle(artistActivity.getCurrentSongList());
                                // The song is read from the unshuffled list by its old index
                                // before that index is replaced.
                                MediaFiles tappedSong = artistSongsArrayList.get(songPosition);
                                // Recomputed so that songPosition indexes the shuffled queue. The
                                // saved position, the played id and the callback all use this
                                // index.
                                songPosition = artistActivity.getCurrentSongList().indexOf(tappedSong);
                            }

                            // Both the saved id and the id passed to the listener are read from
                            // the queue at songPosition, so after a shuffle they name the tapped
                            // song, not whatever sits at its old index.
                            appPrefs.setLastSongPosition(songPosition);
                            appPrefs.setLastSongPlayedId(artistActivity.getCurrentSongList().get(songPosition).getSong_id());
                            appPrefs.setIsPlaying(true);
                            MediaFiles currSong = artistActivity.getCurrentSongList().get(songPosition);
                            long song_id = currSong.getSong_id();
                            recyclerItemClickListener.recylerItemClicked(v, songPosition, song_id, artistActivity.getCurrentSongList());

                            new CustomToast(context, "Playing now", artistActivity.getCurrentSongList().get(songPosition).getTitle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    /**
     * The recently-played row. Its constructor hides the view-all link and the all-songs entry and
     * sets a fixed heading, leaving the list content to onBindViewHolder.
     */
    class HeaderViewHorizontalListView extends RecyclerView.ViewHolder {
        RelativeLayout allSongs, title;
        TextView heading;
        RecyclerView rv;
        TextView viewAll;

        public HeaderViewHorizontalListView(View itemView) {
            super(itemView);
            allSongs = (RelativeLayout) itemView.findViewById(R.id.rl_hl_allsongs);
            title = (RelativeLayout) itemView.findViewById(R.id.rl_title_horizontalList);
            heading = (TextView) itemView.findViewById(R.id.head_horizontal_list);
            rv = (RecyclerView) itemView.findViewById(R.id.rv_horizontal_list);
            viewAll = (TextView) itemView.findViewById(R.id.tv_horizontal_list_va);

            viewAll.setVisibility(View.GONE);
            allSongs.setVisibility(View.GONE);
            heading.setText("RECENTLY PLAYED");
            heading.setTextSize(DimensionUtilities.dpToPixels(context, 5));
        }
    }

    /**
     * Album header row: title, track count and a small cover image, all filled in by
     * onBindViewHolder.
     */
    class ArtistAlbumViewHolder extends RecyclerView.ViewHolder {
        TextView albumName;
        TextView totalTracks;
        ImageView albumART;

        public ArtistAlbumViewHolder(View itemView) {
            super(itemView);
            albumName = (TextView) itemView.findViewById(R.id.tv_artist_album_title);
            totalTracks = (TextView) itemView.findViewById(R.id.tv_artist_album_total_tracks);
            albumART = (ImageView) itemView.findViewById(R.id.iv_artist_albumart);
        }
    }

    /**
     * Spacer row at position 0 that leaves the activity's header controls visible underneath and
     * routes touches to them.
     */
    class ArtistBlankHeaderViewHolder extends RecyclerView.ViewHolder {

        public ArtistBlankHeaderViewHolder(View itemView) {
            super(itemView);

            // forwards touches on the blank header to the activity's buttons lying beneath it
            final GestureDetectorCompat mDetector = new GestureDetectorCompat(ArtistActivityAdapter.this.context, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent event) {

                    Log.e("ArtistActAdap", "on Down");

                    // onDown only receives the down event, so this switch enters ACTION_DOWN on
                    // each call.
                    switch (MotionEventCompat.getActionMasked(event)) {
                        case MotionEvent.ACTION_DOWN:
                            // Touch down code
                            float downX = event.getX();
                            float downY = event.getY();

                            // The x ranges are tested in order, so once x falls inside view 0's
                            // span only its y test decides. Views 1 and 2 are then not checked,
                            // even if they share that column.
                            if (downX > getRelativeLeft(viewArray[0]) && (downX < getRelativeLeft(viewArray[0]) + viewArray[0].getWidth())) {

                                if (downY > getRelativeTop(viewArray[0]) && (downY < getRelativeTop(viewArray[0]) + viewArray[0].getHeight())) {
                                    artistActivity.shuffleClicked(viewArray[0]);
                                    Log.e("ArtistActAdap", "Shuffle Clicked");
                                }

                            } else if (downX > getRelativeLeft(viewArray[1]) && (downX < getRelativeLeft(viewArray[1]) + viewArray[1].getWidth())) {

                                if (downY > getRelativeTop(viewArray[1]) && (downY < getRelativeTop(viewArray[1]) + viewArray[1].getHeight())) {
                                    artistActivity.overflowButtonClicked(viewArray[1]);
                                    Log.e("ArtistActAdap", "overflow Clicked");
                                }

                            } else if ((downX > getRelativeLeft(viewArray[2]) && (downX < getRelativeLeft(viewArray[2]) + viewArray[2].getWidth())) &&
                                    ((downY > getRelativeTop(viewArray[2])) && (downY < getRelativeTop(viewArray[2]) + viewArray[2].getHeight()))) {

                                artistActivity.biographyButtonClicked(viewArray[2]);
                                Log.e("ArtistActAdap", "biography Clicked");
                            }
                            break;
                    }
                    // Returning true from onDown lets the detector keep following the gesture to
                    // later callbacks such as onSingleTapUp.
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    switch (MotionEventCompat.getActionMasked(event)) {
                        case MotionEvent.ACTION_DOWN:
                            // Touch down code
                            float downX = event.getX();
                            float downY = event.getY();

                            Log.e("ArtistActAdap", "Single Tap");

                            // Hit-tests with getX and getY, which give each view's position inside
                            // its own parent, rather than the chained offsets used in onDown.
                            if ((downX > viewArray[0].getX() && (downX < viewArray[0].getX() + viewArray[0].getWidth()))
                                    && (downY > viewArray[0].getY() && (downY < viewArray[0].getY() + viewArray[0].getHeight()))) {
                                artistActivity.shuffleClicked(viewArray[0]);
                                Log.e("ArtistActAdap", "Shuffle Clicked");
                            }

                            if ((downX > viewArray[1].getX() && (downX < viewArray[1].getX() + viewArray[1].getWidth()))
                                    && (downY > viewArray[1].getY() && (downY < viewArray[1].getY() + viewArray[1].getHeight()))) {
                                artistActivity.overflowButtonClicked(viewArray[1]);
                                Log.e("ArtistActAdap", "overflow Clicked");
                            }
                            break;
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });


            // Every event is fed to the detector and true is returned, so this row consumes all of
            // its touches itself.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mDetector.onTouchEvent(event);
                    return true;
                }
            });
        }

        /**
         * Adds each ancestor's left offset until the parent is the root view. For example, a view
         * at left 20 inside a parent at left 100, whose parent is the root, gives 120.
         */
        private int getRelativeLeft(View myView) {
            if (myView.getParent() == myView.getRootView())
                return myView.getLeft();
            else
                return myView.getLeft() + getRelativeLeft((View) myView.getParent());
        }

        /**
         * The same walk as getRelativeLeft, summing top offsets instead.
         */
        private int getRelativeTop(View myView) {
            if (myView.getParent() == myView.getRootView())
                return myView.getTop();
            else
                return myView.getTop() + getRelativeTop((View) myView.getParent());
        }
    }

    /**
     * Writes the given list through appPrefs.saveOrignalList on a background thread; it keeps the
     * reference it was given rather than a copy.
     */
    private class saveOrignalList extends AsyncTask<Void, Void, Void> {
        ArrayList<MediaFiles> arrayList = new ArrayList<>();

        saveOrignalList(ArrayList<MediaFiles> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        protected Void doInBackground(Void... params) {

            appPrefs.saveOrignalList(arrayList);

            return null;
        }
    }

    /**
     * The same background-write pattern, for appPrefs.saveSongsList.
     */
    private class saveSongsList extends AsyncTask<Void, Void, Void> {
        ArrayList<MediaFiles> arrayList = new ArrayList<>();

        saveSongsList(ArrayList<MediaFiles> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        protected Void doInBackground(Void... params) {

            appPrefs.saveSongsList(arrayList);

            return null;
        }
    }

}
