/*
 * Backs the main song list: three fixed header rows (a recently added strip, a top rated strip and
 * a shuffle row) come first, and one row for each song in songsList follows. Song rows either play
 * the tapped song from the whole list or append it to the queue, depending on a stored preference.
 * The overflow button opens a dialog that can delete the song. Playback state is shared with
 * LibraryActivity's current song list and persisted through AppPrefs, partly on background
 * AsyncTasks. animateTo reshapes the list in place to match a filtered list, so the RecyclerView
 * can animate each change.
 */
package com.fenberen.musicplayerstyleoss.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.activities.ViewAllActivity;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogMusicOverflow;
import com.fenberen.musicplayerstyleoss.fragments.MusicFragment;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.utilities.CustomLinearLayoutManager;
import com.fenberen.musicplayerstyleoss.views.CustomToast;
import com.fenberen.musicplayerstyleoss.views.FastScrollRecyclerViewInterface;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements FastScrollRecyclerViewInterface only through getMapIndex. All adapter positions are
 * offset by 3 from songsList indices because of the header rows.
 */
public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        FastScrollRecyclerViewInterface {
    /**
     * This field is shared by the click handlers and addNextInQueue. A song-row click stores a
     * songsList index here (adapter position minus 3). The overflow dialog callback and
     * addNextInQueue later read it, so they act on whichever song was clicked last.
     */
    int position;
    MusicFrag_HorizontalListAdapter musicFragHorizontalListAdapter;
    ArrayList<MediaFiles> songsList = new ArrayList<>();
    HashMap<String, Integer> mapIndex;
    ArrayList<MediaFiles> recentlyAddedList = new ArrayList<>();
    /**
     * The top rated songs. Membership is tested with contains, so it depends on how MediaFiles
     * implements equals. It drives both the liked marker on each row and the isLiked flag passed
     * to the overflow dialog.
     */
    ArrayList<MediaFiles> topRatedList = new ArrayList<>();
    /**
     * View type codes. Adapter positions 0 and 1 are horizontal strips, position 2 is the shuffle
     * row, and positions from 3 up are songs.
     */
    private final int TYPE_HEADER_HORIZONTAL_LIST = 1;
    private final int TYPE_HEADER_SHUFFLE = 2;
    private final int TYPE_ITEM = 3;
    Context context;
    RecyclerItemClickListener recyclerItemClickListener;
    private LayoutInflater inflater;
    AppPrefs appPrefs;
    MusicFragment fragment;
    /**
     * Accent tint for icons and header text. It is read from default SharedPreferences here in the
     * constructor and again in setAccentColor.
     */
    int accentColor;
    PopupWindow popup;
    RelativeLayout popup_delete,popup_play_next,popup_add_to_queue,popup_add_to_playlist,popup_share,popup_editTag;
    private String url = "https://itunes.apple.com/search?";

    LibraryActivity libraryActivity;

    /**
     * The context must be a LibraryActivity that also implements RecyclerItemClickListener, or the
     * casts below throw ClassCastException. The lists and the map are kept by reference, so the
     * caller's lists and this adapter share the same objects.
     */
    public MusicListAdapter(Context context, ArrayList<MediaFiles> songsList, HashMap<String,
            Integer> mapIndex, ArrayList<MediaFiles> recentlyAddedList, MusicFragment fragment, ArrayList<MediaFiles>
            topRatedList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.songsList = songsList;
        this.mapIndex = mapIndex;
        recyclerItemClickListener = (RecyclerItemClickListener) context;
        appPrefs = new AppPrefs(context);
        this.recentlyAddedList = recentlyAddedList;
        this.fragment = fragment;
        libraryActivity = (LibraryActivity) context;
        this.topRatedList = topRatedList;
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the tabBarSelectedContentColor resource when the user has never picked an
        // accent colour.
        accentColor = SP.getInt("pref_key_accent_color" , context.getResources().getColor(R.color.tabBarSelectedContentColor));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_ITEM) {
            View v = inflater.inflate(R.layout.items_music, parent, false);
            holder = new MusicItemViewHolder(v);
        } else if (viewType == TYPE_HEADER_SHUFFLE) {
            View v = inflater.inflate(R.layout.item_music_header, parent, false);
            holder = new HeaderView(v);
        }

        else if (viewType == TYPE_HEADER_HORIZONTAL_LIST) {
            View v = inflater.inflate(R.layout.item_music_horizontal_list, parent, false);
            holder = new HeaderViewHorizontalListView(v);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MusicItemViewHolder) {
            MusicItemViewHolder holderItem = (MusicItemViewHolder) holder;
            // Adapter positions 0 to 2 are headers, so adapter position 3 binds songsList index 0
            // and position 10 binds index 7.
            MediaFiles songItem = songsList.get(position - 3);

            holderItem.title.setText(songItem.getTitle());
            holderItem.artist.setText(songItem.getArtist());

            holderItem.likedView.setColorFilter(accentColor);
            holderItem.overflowButton.setColorFilter(accentColor);

            // Looks for cached cover art named artist_albumID.jpg under coverArtPath. For example,
            // artist "X" with album 12 maps to coverArtPath + "X_12.jpg". When that file does not
            // exist, the MediaStore album art URI is loaded instead.
            File f = new File(GlobalVariablesClass.coverArtPath + songItem.getArtist() + "_"
                    + songItem.getAlbumID() + ".jpg");

            if (f.exists()) {
                Picasso.with(context).load(f)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize((int) GlobalVariablesClass.screenDensity * 35, (int) GlobalVariablesClass.screenDensity * 35)
                        .centerCrop()
                        .error(R.drawable.album_art_extra_small)
                        .placeholder(R.drawable.album_art_extra_small)
                        .into(holderItem.albumArt);
            } else {
                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");

                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,
                        songItem.getAlbumID());

                Picasso.with(context).load(albumArtUri)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize((int) (GlobalVariablesClass.screenDensity * 35), (int) (GlobalVariablesClass.screenDensity * 35))
                        .centerCrop()
                        .placeholder(R.drawable.album_art_extra_small)
                        .into(holderItem.albumArt);
            }

            // The heart icon is shown only when the song is in topRatedList. Every path sets its
            // visibility explicitly, because recycled holders keep whatever state their previous
            // song left.
            if (topRatedList == null || topRatedList.size() == 0) {
                if (holderItem.likedView != null)
                    holderItem.likedView.setVisibility(View.INVISIBLE);
            }
            else if (topRatedList.contains(songItem) && holderItem.likedView != null)
                holderItem.likedView.setVisibility(View.VISIBLE);
            else
                holderItem.likedView.setVisibility(View.INVISIBLE);

        } else if (holder instanceof HeaderView) {
            HeaderView holderHeader = (HeaderView) holder;
            // The header text counts the songs currently held, for example "Shuffle 120 songs". A
            // removal through removeItem does not rebind this row.
            holderHeader.title.setText("Shuffle " + songsList.size() + " songs");
            holderHeader.title.setTextColor(accentColor);
            holderHeader.header_image.setColorFilter(accentColor);

        }

        else if (holder instanceof HeaderViewHorizontalListView) {
            HeaderViewHorizontalListView holderItem = (HeaderViewHorizontalListView) holder;

            // Position 0 is the recently added strip. When that list is empty, the whole row and
            // its inner RecyclerView are hidden. Otherwise a new horizontal adapter, created with
            // kind 0, is attached on each bind.
            if(position==0){
                if(recentlyAddedList.size()==0){
                    holderItem.itemView.setVisibility(View.GONE);
                    holderItem.rv.setVisibility(View.GONE);
                }
                else{
                    holderItem.rv.setVisibility(View.VISIBLE);
                    holderItem.title.setVisibility(View.VISIBLE);
                    holderItem.allSongs.setVisibility(View.GONE);
                    holderItem.heading.setText("RECENTLY ADDED");
                    musicFragHorizontalListAdapter = new MusicFrag_HorizontalListAdapter(context,recentlyAddedList,0);
                    CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
                    holderItem.rv.setLayoutManager(layoutManager);
                    holderItem.rv.setAdapter(musicFragHorizontalListAdapter);
                }
            }
            else if(position==1){
                if(topRatedList.size()==0){
                    holderItem.title.setVisibility(View.GONE);
                    holderItem.allSongs.setVisibility(View.VISIBLE);
                    holderItem.rv.setVisibility(View.GONE);
                }
                else{
                    holderItem.allSongs.setVisibility(View.VISIBLE);
                    holderItem.title.setVisibility(View.VISIBLE);
                    holderItem.rv.setVisibility(View.VISIBLE);
                    holderItem.heading.setText("LATEST TOP 10");
                    musicFragHorizontalListAdapter = new MusicFrag_HorizontalListAdapter(context,topRatedList,1);
                    CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
                    holderItem.rv.setLayoutManager(layoutManager);
                    holderItem.rv.setAdapter(musicFragHorizontalListAdapter);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The three header rows are always counted, so an empty library still reports 3 items and
        // still shows the shuffle row.
        return songsList.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps 0 and 1 to the horizontal strip type, 2 to the shuffle header and anything above 2
        // to a song row.
        return position > 2 ? TYPE_ITEM : position == 0 || position == 1 ? TYPE_HEADER_HORIZONTAL_LIST : TYPE_HEADER_SHUFFLE;
    }

    @Override
    public HashMap<String, Integer> getMapIndex() {
        return this.mapIndex;
    }

    /**
     * Re-reads the accent preference and rebinds every row, because the tint is applied only in
     * onBindViewHolder.
     */
    public void setAccentColor() {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        accentColor = SP.getInt("pref_key_accent_color", context.getResources().getColor(R.color.tabBarSelectedContentColor));
        notifyDataSetChanged();
    }

    /**
     * A song row. Both the row background and the overflow icon route to one onClick, which tells
     * them apart by view id.
     */
    class MusicItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, artist;
        ImageView albumArt,likedView;
        RelativeLayout itemBack;
        ImageView overflowButton;

        public MusicItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title_list);
            artist = (TextView) itemView.findViewById(R.id.tv_artist_list);
            albumArt = (ImageView) itemView.findViewById(R.id.iv_art_list);
            itemBack = (RelativeLayout) itemView.findViewById(R.id.item_back);
            overflowButton = (ImageView) itemView.findViewById(R.id.overflow_music_item);
            likedView = (ImageView) itemView.findViewById(R.id.liked_music_item);
            overflowButton.setOnClickListener(this);
            itemBack.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // the first three rows are headers
            position = getAdapterPosition() - 3;
            // position has already been converted to a songsList index at this point, so the list
            // accesses below need no further offset.
            switch (v.getId()) {
                case R.id.item_back:
                    SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
                    // With the add-to-queue preference on, a tap appends the song to the current
                    // queue. With it off, the default, the whole list replaces the queue and the
                    // player opens.
                    boolean addToQueue = SP.getBoolean("pref_key_add_to_queue_def", false);

                    if (addToQueue) {
                        addToQueue(songsList, position, v);

                    } else {
                        playSongFromAllSongsList(songsList, position, v);

                    }
                    break;

                case R.id.overflow_music_item:
                    boolean isLiked = false;

                    if (topRatedList.contains(songsList.get(position)))
                        isLiked = true;
                    // The dialog receives the song, its songsList index, the fragment and whether
                    // the song is in the top rated list.
                    CustomDialogMusicOverflow cdd = new CustomDialogMusicOverflow(context,songsList.get(position), position,fragment,
                            isLiked);

                    // Clears the window's default background, so only the dialog layout's own
                    // drawing shows.
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cdd.show();

                    cdd.setOnDialogResult(new CustomDialogMusicOverflow.OnDialogResult()
                    {
                        public void dialogResult(boolean isSongDeleted)
                        {
                            if (isSongDeleted)
                            {
                                // This reads the adapter field position, set when the overflow
                                // button was clicked, at the time the dialog reports a deletion.
                                // The fragment's copy for searching loses the song too.
                                fragment.songsListCopy.remove(songsList.get(position));
                                // The song is removed from songsListCopy first because that lookup
                                // uses songsList.get(position), which must still return the same
                                // song. After songsList.remove the index would point at the next
                                // song. The notify call adds 3 to reach the adapter row.
                                songsList.remove(position);
                                notifyItemRemoved(position+3);
                            }
                        }
                    });

                    break;
            }
        }
    }

    /**
     * Holder for the two horizontal strips. The same layout serves both positions, and
     * onBindViewHolder decides which list it shows.
     */
    class HeaderViewHorizontalListView extends RecyclerView.ViewHolder  {
        RecyclerView rv;
        TextView heading;
        TextView viewAll;
        RelativeLayout allSongs;
        RelativeLayout title;

        public HeaderViewHorizontalListView(View itemView) {
            super(itemView);

            allSongs = (RelativeLayout) itemView.findViewById(R.id.rl_hl_allsongs);
            title = (RelativeLayout) itemView.findViewById(R.id.rl_title_horizontalList);
            heading = (TextView) itemView.findViewById(R.id.head_horizontal_list);
            rv = (RecyclerView) itemView.findViewById(R.id.rv_horizontal_list);
            viewAll = (TextView) itemView.findViewById(R.id.tv_horizontal_list_va);
            viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,ViewAllActivity.class);

                    // The extras depend on which strip was clicked. Row 0 opens ViewAllActivity
                    // with type 0 for recently added, and row 1 opens it with type 1 for top
                    // songs. Any other position starts nothing.
                    switch (getAdapterPosition()){
                        case 0:
                            intent.putExtra("title","Recently Added Songs");
                            intent.putExtra("type",0);
                            context.startActivity(intent);
                            break;
                        case 1:
                            intent.putExtra("title","Latest Top Songs");
                            intent.putExtra("type",1);
                            context.startActivity(intent);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Holder for a recently added block with four fixed tiles. Each tile id maps to a fixed index
     * into recentlyAddedList, rl1 to 0 through rl4 to 3, and that index is also stored in the
     * shared position field.
     */
    class HeaderViewRecentlyAdded extends RecyclerView.ViewHolder implements View.OnClickListener {
        RecyclerView rv;

        public HeaderViewRecentlyAdded(View itemView) {
            super(itemView);

            rv = (RecyclerView) itemView.findViewById(R.id.rv_recently_added);
        }

        @Override
        public void onClick(View v) {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
            switch (v.getId()) {
                case R.id.rl1:
                    position = 0;
                    // Each tile follows the same rule as a song row: queue the song if the
                    // preference is on, otherwise play it from the recently added list.
                    boolean addToQueue = SP.getBoolean("pref_key_add_to_queue_def", false);

                    if (addToQueue) {
                        addToQueue(recentlyAddedList, position, v);

                    } else playSongFromRecentlyAddedList(recentlyAddedList, position, v);


                    break;
                case R.id.rl2:
                    position = 1;
                    addToQueue = SP.getBoolean("pref_key_add_to_queue_def", false);

                    if (addToQueue) {
                        addToQueue(recentlyAddedList, position, v);

                    } else playSongFromRecentlyAddedList(recentlyAddedList, position, v);
                    break;
                case R.id.rl3:
                    position = 2;
                    addToQueue = SP.getBoolean("pref_key_add_to_queue_def", false);

                    if (addToQueue) {
                        addToQueue(recentlyAddedList, position, v);

                    } else playSongFromRecentlyAddedList(recentlyAddedList, position, v);
                    break;
                case R.id.rl4:
                    position = 3;
                    addToQueue = SP.getBoolean("pref_key_add_to_queue_def", false);

                    if (addToQueue) {
                        addToQueue(recentlyAddedList, position, v);

                    } else playSongFromRecentlyAddedList(recentlyAddedList, position, v);
                    break;
            }
        }
    }

    /**
     * The shuffle row. A tap replaces the current queue with a shuffled version of songsList and
     * starts playing its first song.
     */
    class HeaderView extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView header_image;
        RelativeLayout rl;

        public HeaderView(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.header_text);
            header_image = (ImageView) itemView.findViewById(R.id.header_image);
            rl = (RelativeLayout) itemView.findViewById(R.id.item_back);
            rl.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // An empty list only shows a toast, so nothing below ever reads index 0 of an empty
            // queue.
            if(songsList.size()!=0){
                if (!appPrefs.getIsShuffle()) {
                    // When shuffle is not already on, the unshuffled order is saved as the
                    // original list. A fresh copy is passed because the save runs on a background
                    // thread, possibly after the shuffle below, and the saved order must not be
                    // the shuffled one.
                    new saveOrignalList(new ArrayList<MediaFiles>(songsList)).execute();
                    Log.e("MLAdapter","List is being saved");

                }

                libraryActivity.setCurrentSongList(songsList);

                // Shuffles whatever list LibraryActivity now holds, in place, and then saves that
                // shuffled order as the current queue.
                Collections.shuffle(libraryActivity.getCurrentSongList());
                appPrefs.setIsCurrentQueueAllSongs(true);
                new saveSongsList(libraryActivity.getCurrentSongList()).execute();

                if(libraryActivity.getCurrentSongList()==null)
                    Log.e("MLAdapter","List is null");

                // Playback always starts at index 0 of the shuffled queue, and that song's id is
                // stored as the last one played.
                appPrefs.setLastSongPosition(0);
                appPrefs.setLastSongPlayedId(libraryActivity.getCurrentSongList().get(0).getSong_id());
                appPrefs.setIsPlaying(true);

                MediaFiles currSong = libraryActivity.getCurrentSongList().get( 0);
                long currSongId = currSong.getSong_id();

                appPrefs.setIsShuffle(true);
                Log.e("MusicLstAdap","onClickShuffle() position : " + appPrefs.getLastSongPosition());


                // The listener gets position 0, the first song's id and the shuffled queue. A
                // local broadcast then announces the shuffle of all songs.
                recyclerItemClickListener.recylerItemClicked(v, 0, currSongId, libraryActivity.getCurrentSongList());
                Intent iShuffle = new Intent("com.music.musicplayer.ShuffleMedia.AllSongs");
                LocalBroadcastManager.getInstance(context).sendBroadcast(iShuffle);

            }
            else new CustomToast(context,"Cannot Shuffle","List is empty to shuffle");

        }
    }

    /**
     * Inserts songsList.get(position), using the shared field set by the last song click, directly
     * after the stored current song. For example, if the last song position is 4, the new song
     * goes to index 5. This save is synchronous, unlike addToQueue.
     */
    public void addNextInQueue(View v) {
        appPrefs.setIsCurrentQueueAllSongs(false);

        if (libraryActivity.getCurrentSongList().size() != 0) {
            libraryActivity.getCurrentSongList().add(appPrefs.getLastSongPosition() +1, songsList.get(position));
            appPrefs.saveSongsList(libraryActivity.getCurrentSongList());
            new CustomToast(context,"Playing next",songsList.get(position).getTitle());

        }
        else {
            // With an empty queue, the song becomes a new one-song queue at position 0 and
            // playback is started through the listener.
            new CustomToast(context,"Playing next",songsList.get(position).getTitle());

            ArrayList<MediaFiles> songList = new ArrayList<>();
            libraryActivity.setCurrentSongList(songList);

            libraryActivity.getCurrentSongList().add(songsList.get(position));
            appPrefs.saveSongsList(libraryActivity.getCurrentSongList());
            appPrefs.setLastSongPosition(0);
            appPrefs.setLastSongPlayedId(libraryActivity.getCurrentSongList().get(0).getSong_id());
            appPrefs.setIsPlaying(true);
            recyclerItemClickListener.recylerItemClicked(v, 0, songList.get(0).getSong_id(), libraryActivity.getCurrentSongList());

        }
    }

    /**
     * The list parameter is whichever list was clicked, all songs or recently added. The song is
     * appended to the end of the queue, or, when the queue is empty, a new one-song queue is
     * started and played.
     */
    public void addToQueue(ArrayList<MediaFiles> clickedList, int position, View v) {
        appPrefs.setIsCurrentQueueAllSongs(false);

        if (libraryActivity.getCurrentSongList().size() != 0) {
            libraryActivity.getCurrentSongList().add(clickedList.get(position));
            // The queue is saved on a background task. The toast and return happen at once,
            // without waiting for the save.
            new saveSongsList(libraryActivity.getCurrentSongList()).execute();
            new CustomToast(context,"Added to queue",clickedList.get(position).getTitle());

        }
        else {
            ArrayList<MediaFiles> songList = new ArrayList<>();

            libraryActivity.setCurrentSongList(songList);
            libraryActivity.getCurrentSongList().add(clickedList.get(position));
            new saveSongsList(libraryActivity.getCurrentSongList()).execute();
            appPrefs.setLastSongPosition(0);
            // The stored id comes from the clicked list and not from the queue, but both hold the
            // same single song here.
            appPrefs.setLastSongPlayedId(clickedList.get(position).getSong_id());
            appPrefs.setIsPlaying(true);
            new CustomToast(context,"Added to queue",clickedList.get(position).getTitle());
            recyclerItemClickListener.recylerItemClicked(v, 0, clickedList.get(position).getSong_id(), libraryActivity.getCurrentSongList());

        }
    }

    /**
     * Replaces the queue with the recently added list. The original order is always saved first,
     * whether or not shuffle is on. Any exception is printed and swallowed, so a bad index just
     * leaves the player unopened.
     */
    public void playSongFromRecentlyAddedList(ArrayList<MediaFiles> recentlyAddedList, int position, View v) {
        try {
            new saveOrignalList(recentlyAddedList).execute();

            libraryActivity.setCurrentSongList(recentlyAddedList);

            if (appPrefs.getIsShuffle())
                Collections.shuffle(libraryActivity.getCurrentSongList());

            appPrefs.setIsCurrentQueueAllSongs(false);
            new saveSongsList(libraryActivity.getCurrentSongList()).execute();

            // When shuffle is on, the clicked index is mapped to the song's new index in the
            // shuffled queue. For example, if the tapped song at index 2 lands at index 7,
            // playback starts at 7. The lookup uses the adapter's recentlyAddedList field, not the
            // parameter.
            if (appPrefs.getIsShuffle()) {
                MediaFiles item = this.recentlyAddedList.get(position);
                position = libraryActivity.getCurrentSongList().indexOf(item);
            }

            MediaFiles currSong = libraryActivity.getCurrentSongList().get(position);
            appPrefs.setLastSongPosition( position);
            appPrefs.setLastSongPlayedId(libraryActivity.getCurrentSongList().get(position).getSong_id());
            appPrefs.setIsPlaying(true);
            long currSongId = currSong.getSong_id();

            recyclerItemClickListener.recylerItemClicked(v, position, currSongId, recentlyAddedList);
            // Opens the large player through an implicit intent action, after the listener has
            // been told which song to play.
            Intent playerIntent = new Intent("android.intent.action.LARGEPLAYER");
            context.startActivity(playerIntent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as playSongFromRecentlyAddedList, but the original order is saved only when
     * shuffle is on, and the current queue is not saved here.
     */
    public void playSongFromAllSongsList(ArrayList<MediaFiles> songsList, int position, View v) {
        try {
            libraryActivity.setCurrentSongList(songsList);

            if (appPrefs.getIsShuffle()) {
                new saveOrignalList(songsList).execute();
                Collections.shuffle(libraryActivity.getCurrentSongList());
            }

            if (appPrefs.getIsShuffle()) {
                // Reads the song through the adapter's songsList field at the unshuffled index and
                // then finds it in the shuffled queue. If the same song appears twice, indexOf
                // returns the first match.
                MediaFiles item = this.songsList.get(position);
                position = libraryActivity.getCurrentSongList().indexOf(item);
            }

            MediaFiles currSong = libraryActivity.getCurrentSongList().get(position);
            appPrefs.setLastSongPosition( position);
            appPrefs.setLastSongPlayedId(libraryActivity.getCurrentSongList().get(position).getSong_id());
            appPrefs.setIsPlaying(true);

            long currSongId = currSong.getSong_id();
            recyclerItemClickListener.recylerItemClicked(v, position, currSongId, songsList);
            Intent playerIntent = new Intent("android.intent.action.LARGEPLAYER");
            context.startActivity(playerIntent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSongsList(List<MediaFiles> models) {
        // Copies the given models into a new list, so later in-place edits do not touch the
        // caller's list. No notify is sent, so the caller must refresh the view.
        this.songsList = new ArrayList<>(models);
    }

    /**
     * Positions in these three methods are songsList indices; the notify calls add 3 for the
     * header rows above the songs.
     */
    public MediaFiles removeItem(int position) {
        final MediaFiles model = songsList.remove(position);
        notifyItemRemoved(position + 3);
        return model;
    }

    public void addItem(int position, MediaFiles model) {
        songsList.add(position, model);
        notifyItemInserted(position + 3);
    }

    /**
     * For example, moveItem(5, 2) moves songsList index 5 to index 2 and notifies a move from
     * adapter row 8 to row 5.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final MediaFiles model = songsList.remove(fromPosition);
        songsList.add(toPosition, model);
        notifyItemMoved(fromPosition + 3, toPosition + 3);
    }

    /**
     * The three passes must run in this order. Removals leave songsList as an ordered subset of
     * the new list, additions insert each missing model at its target index, and moves fix any
     * remaining order. For example, starting from A,B,C with target C,A,D: B is removed, giving
     * A,C; D is added at index 2, giving A,C,D; then A moves from index 0 to 1, giving C,A,D.
     */
    public void animateTo(List<MediaFiles> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<MediaFiles> newModels) {
        // Walks from the end, so removing index i never shifts the indices of items not yet
        // visited.
        for (int i = songsList.size() - 1; i >= 0; i--) {
            final MediaFiles model = songsList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<MediaFiles> newModels) {
        // Inserts at the model's index in the new list. Earlier indices already match the target
        // by the time i is reached, so each insert lands in place.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final MediaFiles model = newModels.get(i);
            if (!songsList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<MediaFiles> newModels) {
        // Walks target indices from the end. Each model found at another index is moved there, and
        // this sends one notifyItemMoved per change.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final MediaFiles model = newModels.get(toPosition);
            final int fromPosition = songsList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Writes the given list as the original, unshuffled order through AppPrefs on a background
     * thread. It stores the reference it is given, so any change made to that list before the task
     * runs is also written.
     */
    private class saveOrignalList extends AsyncTask<Void,Void,Void> {
        ArrayList<MediaFiles> arrayList = new ArrayList<>();
        saveOrignalList(ArrayList<MediaFiles> arrayList){
            this.arrayList = arrayList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            appPrefs.saveOrignalList(arrayList);
            return null;
        }
    }

    /**
     * Writes the given list as the current queue through AppPrefs on a background thread. Like
     * saveOrignalList, it holds the caller's list by reference rather than a copy.
     */
    private class saveSongsList extends AsyncTask<Void,Void,Void> {
        ArrayList<MediaFiles> arrayList = new ArrayList<>();

        saveSongsList(ArrayList<MediaFiles> arrayList){
            this.arrayList = arrayList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            appPrefs.saveSongsList(arrayList);

            return null;
        }
    }
}
