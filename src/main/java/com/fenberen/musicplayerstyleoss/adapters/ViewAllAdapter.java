/*
 * Lists songs for the view-all screen with title, artist and album art, and plays or queues a song
 * when its row is tapped. Art comes from a saved cover file named artist_albumID.jpg when one
 * exists, otherwise from the MediaStore album art for the song's album. A tap reads a
 * default-preference switch: when on, the song is appended to the current queue held by
 * ViewAllActivity. When off, the whole list becomes the queue, shuffled if shuffle is set, and
 * playback starts at the tapped song. The context must be a ViewAllActivity that also implements
 * RecyclerItemClickListener.
 */
package com.fenberen.musicplayerstyleoss.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.ViewAllActivity;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.views.CustomToast;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ViewAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<MediaFiles> songsList = new ArrayList<>();
    AppPrefs appPrefs;
    Context context;

    int mutedColor, darkMutedColor;

    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;


    RecyclerItemClickListener recyclerItemClickListener;
    ViewAllActivity viewAllActivity;

    public ViewAllAdapter(Context context, ArrayList<MediaFiles> songsList, int type) {

        appPrefs = new AppPrefs(context);
        this.context = context;
        recyclerItemClickListener = (RecyclerItemClickListener) context;
        viewAllActivity = (ViewAllActivity) context;
        inflater = LayoutInflater.from(context);

        // The list is copied, so reversing it leaves the caller's list in order; type 1 shows the
        // songs reversed, any other type keeps the given order.
        this.songsList = new ArrayList<>(songsList);
        if (type == 1)
            Collections.reverse(this.songsList);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Returns null for any type other than TYPE_ITEM; getItemViewType always returns
        // TYPE_ITEM, so a holder is always built.
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.item_album, parent, false);
            holder = new ItemViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof ItemViewHolder) {
            ItemViewHolder holderItem = (ItemViewHolder) holder;
            MediaFiles mediaFiles = songsList.get(position);

            holderItem.songName.setText(mediaFiles.getTitle());
            holderItem.artistName.setText(mediaFiles.getArtist());

            // The name matches the file SelectArtAdapter writes after downloading new art, so a
            // chosen cover takes precedence over the media store's.
            File f = new File(GlobalVariablesClass.coverArtPath
                    + mediaFiles.getArtist()
                    + "_" + mediaFiles.getAlbumID() + ".jpg");

            if (f.exists()) {

                // Memory caching is off in both directions, so a cover file rewritten under the
                // same path is read again instead of being served from Picasso's memory cache.
                // Here the product is cast, so a density of 2.625 gives a 262-pixel square.
                Picasso.with(context)
                        .load(f)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize((int) (GlobalVariablesClass.screenDensity * 100), (int) (GlobalVariablesClass.screenDensity * 100))
                        .centerCrop()
                        .error(R.drawable.album_art_small)
                        .placeholder(R.drawable.album_art_small)
                        .into(holderItem.albumArt);

            } else {
                // Appends the album ID to the album-art content URI, giving .../albumart/<id>; the
                // placeholder shows if the media store has no art for it.
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, mediaFiles.getAlbumID());

                Picasso.with(context)
                        .load(albumArtUri)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize((int) (GlobalVariablesClass.screenDensity * 100), (int) (GlobalVariablesClass.screenDensity * 100))
                        .centerCrop()
                        .error(R.drawable.album_art_small)
                        .placeholder(R.drawable.album_art_small)
                        .into(holderItem.albumArt);
            }


        }

    }

    @Override
    public int getItemCount() {
        return songsList.size();
    }

    @Override
    public int getItemViewType(int position) {

        return TYPE_ITEM;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView artistName, songName;
        ImageView albumArt;
        RelativeLayout darkMutedBg;
        RelativeLayout lightMutedBg;

        public ItemViewHolder(View itemView) {
            super(itemView);
            artistName = (TextView) itemView.findViewById(R.id.al_artist_name);
            songName = (TextView) itemView.findViewById(R.id.al_album_name);
            albumArt = (ImageView) itemView.findViewById(R.id.al_album_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Read on every tap, so changing the setting affects the next tap without
                    // rebuilding the adapter; an unset value means play rather than queue.
                    boolean addToQueue = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_add_to_queue_def", false);

                    if (addToQueue) {
                        addToQueue(songsList, getAdapterPosition(), v);
                    } else {

                        playSongFromList(songsList, getAdapterPosition(), v);
                    }
                }
            });

        }
    }

    /**
     * Queues one song. With a non-empty current queue the song is appended, the list is saved and
     * playback is left alone. With an empty one a new single-song queue is made, saved, and handed
     * to the listener at index 0.
     */
    public void addToQueue(ArrayList<MediaFiles> arrayList, int position, View v) {

        appPrefs.setIsCurrentQueueAllSongs(false);
        if (viewAllActivity.getCurrentSongList().size() != 0) {
            viewAllActivity.getCurrentSongList().add(arrayList.get(position));
            appPrefs.saveSongsList(viewAllActivity.getCurrentSongList());

            new CustomToast(context, "Added to queue", arrayList.get(position).getTitle());

        } else {
            // A fresh list is set as the activity's queue first, so the add on the next line and
            // the save below both act on this same list.
            ArrayList<MediaFiles> songsList = new ArrayList<>();

            viewAllActivity.setCurrentSongList(songsList);
            viewAllActivity.getCurrentSongList().add(arrayList.get(position));
            appPrefs.saveSongsList(songsList);
            appPrefs.setLastSongPosition(0);
            appPrefs.setLastSongPlayedId(arrayList.get(position).getSong_id());
            appPrefs.setIsPlaying(true);

            new CustomToast(context, "Added to queue", arrayList.get(position).getTitle());
            recyclerItemClickListener.recylerItemClicked(v, 0, arrayList.get(position).getSong_id(), songsList);
        }
    }

    public void playSongFromList(ArrayList<MediaFiles> arrayList, int position, View v) {

        appPrefs.setIsCurrentQueueAllSongs(false);

        // The passed list becomes the current queue; the stored position and song ID below refer
        // to the activity's list from here on.
        viewAllActivity.setCurrentSongList(arrayList);

        if (appPrefs.getIsShuffle()) {

            // The order before shuffling is written to preferences by a background task, while the
            // shuffle runs here on the UI thread.
            new saveOrignalList(arrayList).execute();
            Collections.shuffle(viewAllActivity.getCurrentSongList());
            // The tapped song is found again by indexOf after the shuffle, so the stored position
            // points at it in the new order; indexOf uses equals and returns the first match.
            MediaFiles item = arrayList.get(position);
            position = viewAllActivity.getCurrentSongList().indexOf(item);

        }

        // Position, song ID and playing flag are stored before the listener is called with the
        // current list and that position.
        appPrefs.setLastSongPosition(position);
        appPrefs.setLastSongPlayedId(viewAllActivity.getCurrentSongList().get(position).getSong_id());
        appPrefs.setIsPlaying(true);
        MediaFiles currSong = viewAllActivity.getCurrentSongList().get(position);
        long song_id = currSong.getSong_id();

        recyclerItemClickListener.recylerItemClicked(v, position, song_id, viewAllActivity.getCurrentSongList());
        new CustomToast(context, "Playing now", viewAllActivity.getCurrentSongList().get(position).getTitle());
    }

    /**
     * Writes the list through AppPrefs.saveOrignalList off the UI thread, holding the reference it
     * was given rather than its own copy.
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
}
