/*
 * Shows a playlist's songs in a RecyclerView, using a draggable row with a delete icon when the
 * list name is "my_top_rated" or "my_playlist", and a plain row otherwise. Dragging swaps entries
 * in the song list, and for "my_playlist" it also moves the member in the MediaStore playlist.
 * While deletion mode is on, tapping an orderable row marks or unmarks it in songsToDelete, which
 * getDeletableList hands out. Otherwise a tap passes the list to PlayListActivity, shuffles it if
 * the preference is set, stores the position and song id in AppPrefs, notifies the click listener
 * and starts the player activity.
 */
package com.fenberen.musicplayerstyleoss.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.PlayListActivity;
import com.fenberen.musicplayerstyleoss.listeners.OrderChangeListener;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.views.ReorderableRecyclerViewHelper.ItemTouchHelperAdapter;
import com.fenberen.musicplayerstyleoss.views.ReorderableRecyclerViewHelper.ItemTouchHelperViewHolder;
import com.fenberen.musicplayerstyleoss.views.ReorderableRecyclerViewHelper.OnStartDragListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PlayListActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    /*
    *
    * DATA
    *
    * */
    private final int TYPE_ITEM1 = 0;
    /**
     * TYPE_ITEM1 (0) picks the orderable layout with drag handle and delete icon; this value (1)
     * picks the plain layout.
     */
    private final int TYPE_ITEM2 = 1;
    private final OnStartDragListener mDragStartListener;
    /**
     * The constructor replaces this list with the caller's instance, so swaps and delete flags
     * made here change the caller's list too.
     */
    ArrayList<MediaFiles> playListSongsArrayList = new ArrayList<>();
    /**
     * Songs marked while deletion mode is on; the row click handler keeps this list in step with
     * each item's delete-clicked flag.
     */
    ArrayList<MediaFiles> songsToDelete = new ArrayList<>();
    AppPrefs appPrefs;
    Context context;
    private LayoutInflater inflater;
    OrderChangeListener orderChangeListener;
    RecyclerItemClickListener recyclerItemClickListener;
    PlayListActivity playListActivity;
    /**
     * MediaStore playlist id, used only when a "my_playlist" item is moved.
     */
    long playlistID = -1;
    /**
     * When true, taps on orderable rows toggle deletion marks instead of starting playback.
     */
    boolean deletorOn = false;
    String listName;
    /**
     * A mutedColor of 0 means no tint, and the view holders keep the layout's own colours.
     */
    int mutedColor, lightMutedColor;

    /*
    *
    * CONSTRUCTOR
    *
    * */

    public PlayListActivityAdapter(Context context, ArrayList playListSongsArrayList, String listName, long playlistID, OnStartDragListener dragStartListener, int mutedColor, int lightMutedColor) {
        this.context = context;
        mDragStartListener = dragStartListener;
        inflater = LayoutInflater.from(context);
        this.playListSongsArrayList = playListSongsArrayList;
        appPrefs = new AppPrefs(context);
        this.listName = listName;
        this.playlistID = playlistID;
        // The same context is cast three times, so it must be a PlayListActivity that implements
        // both listener interfaces, or the constructor throws ClassCastException.
        this.orderChangeListener = (OrderChangeListener) context;
        this.recyclerItemClickListener = (RecyclerItemClickListener) context;
        this.playListActivity = (PlayListActivity) context;
        this.mutedColor = mutedColor;
        this.lightMutedColor = lightMutedColor;
    }

    /*
    *
    * PUBLIC METHODS
    *
    * */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        RecyclerView.ViewHolder holder;

        // viewType comes from getItemViewType, which depends only on listName.
        if (viewType == TYPE_ITEM1) {
            view = inflater.inflate(R.layout.item_playlist_song_orderable, parent, false);
            holder = new PlayListSongViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_playlist_song, parent, false);
            holder = new PlayListSongViewHolder2(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binding branches on the holder class; only the orderable holder has a delete icon to
        // set.
        if (holder instanceof PlayListSongViewHolder) {
            PlayListSongViewHolder holderItem = (PlayListSongViewHolder) holder;

            // The icon is hidden unless the item's delete flag is visible, and it is red when the
            // item is marked and divider-coloured when it is not.
            if (playListSongsArrayList.get(position).isDeleteVisible()) {
                holderItem.delete_icon.setVisibility(View.VISIBLE);
                if (playListSongsArrayList.get(position).isDeleteClicked())
                    holderItem.delete_icon.setColorFilter(Color.RED);
                else holderItem.delete_icon.setColorFilter(context.getResources().getColor(R.color.dividerMinor));
            } else {
                holderItem.delete_icon.setVisibility(View.GONE);
            }

            MediaFiles albumSongsListItem = playListSongsArrayList.get(position);

            holderItem.songName.setText(albumSongsListItem.getTitle());
            holderItem.artistName.setText(albumSongsListItem.getArtist());
            // Milliseconds become whole seconds, then zero-padded mm:ss, e.g. 185000 ms gives 185
            // s, min 3, sec 5, "03:05"; 725000 ms gives 12 min 5 s, "12:05".
            int duration = albumSongsListItem.getDuration() / 1000;
            int min = duration / 60;
            int sec = duration % 60;
            if (min < 10) {
                if (sec < 10) {
                    holderItem.songDuration.setText("0" + min + ":0" + sec);
                } else {
                    holderItem.songDuration.setText("0" + min + ":" + sec);
                }
            } else {
                if (sec < 10) {
                    holderItem.songDuration.setText(min + ":0" + sec);
                } else {
                    holderItem.songDuration.setText(min + ":" + sec);
                }
            }

            // A cached cover named artist_albumID.jpg under coverArtPath is preferred; without it,
            // the MediaStore album-art URI is used.
            File f = new File(GlobalVariablesClass.coverArtPath + albumSongsListItem.getArtist() + "_" + albumSongsListItem.getAlbumID() + ".jpg");

            if (f.exists()) {
                // Picasso neither reads nor writes its memory cache here, and the image is cropped
                // to 45 dp square; screenDensity is truncated to int first, so a density of 2.625
                // gives 45*2 = 90 px.
                Picasso.with(context)
                        .load(f)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize(45 *(int)GlobalVariablesClass.screenDensity, 45*(int)GlobalVariablesClass.screenDensity)
                        .centerCrop()
                        .error(R.drawable.album_art_extra_small_dark)
                        .placeholder(R.drawable.album_art_extra_small_dark)
                        .into(holderItem.imageView);
            } else {
                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");

                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumSongsListItem.getAlbumID());

                Picasso.with(context)
                        .load(albumArtUri)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize(45 * (int)GlobalVariablesClass.screenDensity, 45*(int)GlobalVariablesClass.screenDensity)
                        .centerCrop()
                        .placeholder(R.drawable.album_art_extra_small_dark)
                        .into(holderItem.imageView);
            }
        } else {
            // Plain row: it gets the same title, artist, duration format and cover lookup, but no
            // delete icon.
            PlayListSongViewHolder2 holderItem = (PlayListSongViewHolder2) holder;
            MediaFiles albumSongsListItem = playListSongsArrayList.get(position);
            holderItem.songName.setText(albumSongsListItem.getTitle());
            int duration = albumSongsListItem.getDuration() / 1000;
            holderItem.artistName.setText(albumSongsListItem.getArtist());
            int min = duration / 60;
            int sec = duration % 60;
            if (min < 10) {
                if (sec < 10) {
                    holderItem.songDuration.setText("0" + min + ":0" + sec);
                } else {
                    holderItem.songDuration.setText("0" + min + ":" + sec);
                }
            } else {
                if (sec < 10) {
                    holderItem.songDuration.setText(min + ":0" + sec);
                } else {
                    holderItem.songDuration.setText(min + ":" + sec);
                }
            }

            File f = new File(GlobalVariablesClass.coverArtPath + albumSongsListItem.getArtist() + "_" + albumSongsListItem.getAlbumID() + ".jpg");
            if (f.exists()) {
                Picasso.with(context)
                        .load(f).resize(45 * (int)GlobalVariablesClass.screenDensity, 45*(int)GlobalVariablesClass.screenDensity)
                        .centerCrop()
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .error(R.drawable.album_art_extra_small_dark)
                        .placeholder(R.drawable.album_art_extra_small_dark)
                        .into(holderItem.imageView);
            } else {
                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");

                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumSongsListItem.getAlbumID());

                Picasso.with(context)
                        .load(albumArtUri)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize(45 * (int)GlobalVariablesClass.screenDensity, 45*(int)GlobalVariablesClass.screenDensity)
                        .centerCrop()
                        .error(R.drawable.album_art_extra_small_dark)
                        .placeholder(R.drawable.album_art_extra_small_dark)
                        .into(holderItem.imageView);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return playListSongsArrayList == null ? 0 : playListSongsArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row of one adapter gets the same type, because the choice depends only on
        // listName.
        if (listName.contentEquals("my_top_rated") || listName.contentEquals("my_playlist"))
            return TYPE_ITEM1;
        else return TYPE_ITEM2;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode, so it follows the song rather than its position
        // after swaps.
        return playListSongsArrayList.get(position).hashCode();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Global flag recording that the order changed.
        GlobalVariablesClass.hasChangesOccured = true;
        // Swap exchanges only the two positions; for adjacent positions this gives the same order
        // as moving one item.
        Collections.swap(playListSongsArrayList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Only "my_playlist" is written back to MediaStore; "my_top_rated" is reordered in memory
        // only.
        if (listName.contentEquals("my_playlist")) rearrangePlaylist(fromPosition, toPosition);
        return true;
    }

    private void rearrangePlaylist(int fromPosition, int toPosition) {
        // Moves the playlist member between the same two indices through the ContentResolver, on
        // the calling thread.
        MediaStore.Audio.Playlists.Members.moveItem(context.getContentResolver(), playlistID, fromPosition, toPosition);
    }

    /**
     * Swipe-to-dismiss does nothing in this adapter.
     */
    @Override
    public void onItemDismiss(int position) {

    }

    public void setDeletorOn() {
        deletorOn = true;
    }

    public void setDeletorOff() {
        deletorOn = false;
    }

    /**
     * Returns null instead of an empty list when nothing is marked, so callers must check for
     * null.
     */
    public ArrayList<MediaFiles> getDeletableList() {
        return songsToDelete.size() != 0 ? songsToDelete : null;
    }


    /*
    *
    * INNER VIEW HOLDERS
    *
    * */
    class PlayListSongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder {
        TextView songName, songDuration, artistName;
        ImageView imageView, delete_icon;
        RelativeLayout item_back;
        /**
         * Drag handle; touching it starts a reorder drag.
         */
        public final ImageView handleView;

        public PlayListSongViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_playlist_item);
            songName = (TextView) itemView.findViewById(R.id.tv_playlist_song_title);
            songDuration = (TextView) itemView.findViewById(R.id.tv_playlist_song_duration);
            item_back = (RelativeLayout) itemView.findViewById(R.id.item_back);
            delete_icon = (ImageView) itemView.findViewById(R.id.iv_delete);
            handleView = (ImageView) itemView.findViewById(R.id.handle);
            item_back.setOnClickListener(this);
            artistName = (TextView) itemView.findViewById(R.id.tv_playlist_song_artist);
            // ACTION_DOWN on the handle starts the drag at once; returning false lets the event
            // continue to other handlers.
            handleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(PlayListSongViewHolder.this);
                    }
                    return false;
                }
            });
            // Tint only when a palette colour was supplied; 0 keeps the layout defaults.
            if (mutedColor != 0){
                songName.setTextColor(mutedColor);
                artistName.setTextColor(lightMutedColor);
                handleView.setColorFilter(mutedColor);
            }
        }


        @Override
        public void onClick(View v) {
            // The item's delete flag and its membership in songsToDelete are toggled together so
            // the two stay in step. notifyItemChanged redraws the icon colour.
            if (deletorOn) {
                // remove finds the entry by equals, and it is given the same object that add
                // stored, so it matches.
                if (playListSongsArrayList.get(getAdapterPosition()).isDeleteClicked()) {
                    playListSongsArrayList.get(getAdapterPosition()).setIsDeleteClicked(false);
                    songsToDelete.remove(playListSongsArrayList.get(getAdapterPosition()));
                    notifyItemChanged(getAdapterPosition());
                } else {
                    playListSongsArrayList.get(getAdapterPosition()).setIsDeleteClicked(true);
                    songsToDelete.add(playListSongsArrayList.get(getAdapterPosition()));
                    notifyItemChanged(getAdapterPosition());
                }
            } else {
                // Playback branch; getAdapterPosition is -1 if the row is no longer bound, and the
                // resulting get(-1) failure ends in the catch below.
                int position = getAdapterPosition();
                try {
                    playListActivity.setCurrentSongList(playListSongsArrayList);

                    // The pre-shuffle order is saved in the background only when shuffle is on,
                    // before the current list is shuffled.
                    if (appPrefs.getIsShuffle()) {

                        new saveOrignalList(playListSongsArrayList).execute();

                        Collections.shuffle(playListActivity.getCurrentSongList());
                    }
                    appPrefs.setIsCurrentQueueAllSongs(false);

                    // After a shuffle, the tapped song's index in the shuffled list replaces the
                    // row position, e.g. tapped row 2 may become index 7, so playback starts at
                    // the tapped song.
                    if (appPrefs.getIsShuffle()) {
                        MediaFiles item = playListSongsArrayList.get(position);
                        position = playListActivity.getCurrentSongList().indexOf(item);
                    }


                    MediaFiles currSong = playListActivity.getCurrentSongList().get(position);

                    // Position and id are stored so playback state can be restored from
                    // preferences.
                    appPrefs.setLastSongPosition(position);
                    appPrefs.setLastSongPlayedId(playListActivity.getCurrentSongList().get(position).getSong_id());
                    appPrefs.setIsPlaying(true);

                    long song_id = currSong.getSong_id();

                    // The listener gets the possibly shuffled position together with the adapter's
                    // list.
                    recyclerItemClickListener.recylerItemClicked(v, position, song_id, playListSongsArrayList);

                    // The player screen is opened by its action string, resolved through an intent
                    // filter.
                    Intent intent = new Intent("android.intent.action.LARGEPLAYER");
                    context.startActivity(intent);

                } catch (Exception e) {
                    // Any failure in this sequence is only printed, so the tap does nothing
                    // further.
                    e.printStackTrace();
                }
            }

        }

        /**
         * No visual change when a drag starts or ends.
         */
        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }


    /**
     * Row without handle or delete icon; taps always start playback and ignore deletion mode.
     */
    class PlayListSongViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView songName, songDuration, artistName;
        ImageView imageView;
        RelativeLayout item_back;

        public PlayListSongViewHolder2(View itemView) {
            super(itemView);
            artistName = (TextView) itemView.findViewById(R.id.tv_playlist_song_artist);
            imageView = (ImageView) itemView.findViewById(R.id.iv_playlist_item);
            songName = (TextView) itemView.findViewById(R.id.tv_playlist_song_title);
            songDuration = (TextView) itemView.findViewById(R.id.tv_playlist_song_duration);
            item_back = (RelativeLayout) itemView.findViewById(R.id.item_back);
            if (mutedColor != 0){
                songName.setTextColor(mutedColor);
                artistName.setTextColor(lightMutedColor);
            }
            item_back.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();

            try {
                // Unlike the orderable row, this saves the original list whether or not shuffle is
                // on.
                new saveOrignalList(playListSongsArrayList).execute();

                playListActivity.setCurrentSongList(playListSongsArrayList);

                if (appPrefs.getIsShuffle())
                    Collections.shuffle(playListActivity.getCurrentSongList());

                appPrefs.setIsCurrentQueueAllSongs(false);

                // Persists the queue after any shuffle, so the saved queue matches playback order.
                new saveSongsList(playListActivity.getCurrentSongList()).execute();

                if (appPrefs.getIsShuffle()) {
                    MediaFiles item = playListSongsArrayList.get(position);
                    position = playListActivity.getCurrentSongList().indexOf(item);
                }

                MediaFiles currSong = playListActivity.getCurrentSongList().get(position);

                appPrefs.setLastSongPosition(position);
                appPrefs.setLastSongPlayedId(playListActivity.getCurrentSongList().get(position).getSong_id());
                appPrefs.setIsPlaying(true);

                long song_id = currSong.getSong_id();

                recyclerItemClickListener.recylerItemClicked(v, position, song_id, playListSongsArrayList);

                Intent intent = new Intent("android.intent.action.LARGEPLAYER");
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /*
    *
    * BACKGROUND TASKS
    *
    * */
    private class saveOrignalList extends AsyncTask<Void, Void, Void> {

        /**
         * The default empty list is replaced by the constructor argument.
         */
        ArrayList<MediaFiles> arrayList = new ArrayList<>();

        saveOrignalList(ArrayList<MediaFiles> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Writes the list through AppPrefs off the main thread; nothing reports completion.
            appPrefs.saveOrignalList(arrayList);
            return null;
        }
    }

    private class saveSongsList extends AsyncTask<Void, Void, Void> {

        ArrayList<MediaFiles> arrayList = new ArrayList<>();

        saveSongsList(ArrayList<MediaFiles> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Writes the current queue through AppPrefs in the background; there is no completion
            // callback.
            appPrefs.saveSongsList(arrayList);
            return null;
        }
    }

}
