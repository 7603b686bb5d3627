/*
 * Lists the songs of one genre as rows with cover art, and handles a tap by either queueing that
 * song or playing the whole list. The choice between the two depends on the boolean preference
 * "pref_key_add_to_queue_def", which is read on each tap. The play queue lives in the hosting
 * GenreActivity's current song list and is saved through AppPrefs. Playback starts through the
 * RecyclerItemClickListener callback. The constructor casts the context to both GenreActivity and
 * RecyclerItemClickListener, so the context must be an activity of that class that implements the
 * listener.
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
import com.fenberen.musicplayerstyleoss.activities.GenreActivity;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.views.CustomToast;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GenreActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    AppPrefs appPrefs;
    int mutedColor, darkMutedColor;
    GenreActivity genreActivity;
    private ArrayList<MediaFiles> songsList = new ArrayList<>();
    private LayoutInflater inflater;

    Context context;
    RecyclerItemClickListener recyclerItemClickListener;

    /**
     * The song list is copied, so reversing it (when type is 1) or reordering it here leaves the
     * caller's list untouched.
     */
    public GenreActivityAdapter(Context context, ArrayList<MediaFiles> songsList, int type) {
        appPrefs = new AppPrefs(context);
        this.context = context;
        recyclerItemClickListener = (RecyclerItemClickListener) context;
        genreActivity=(GenreActivity)context;
        inflater = LayoutInflater.from(context);
        this.songsList = new ArrayList<MediaFiles>(songsList);
        if (type == 1)
            Collections.reverse(this.songsList);
    }

    /**
     * A holder is created only for TYPE_ITEM; getItemViewType returns TYPE_ITEM for every
     * position, so a holder is always made.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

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
            // A cached cover file is looked for at coverArtPath + artist + "_" + albumID + ".jpg".
            // When it exists it is loaded from disk; otherwise the MediaStore album art is used.
            // Both paths bypass Picasso's memory cache and resize to 100 dp square, e.g. density
            // 2.0 gives 200x200 px, then center-crop.
            File f=new File(GlobalVariablesClass.coverArtPath+mediaFiles.getArtist()+"_"+ mediaFiles.getAlbumID()+".jpg");
            if(f.exists()){
                Picasso.with(context)
                        .load(f)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize((int) (100*GlobalVariablesClass.screenDensity), (int) (100*GlobalVariablesClass.screenDensity))
                        .centerCrop()
                        .error(R.drawable.album_art_small)
                        .placeholder(R.drawable.album_art_small)
                        .into(holderItem.albumArt);
            }
            else {
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, mediaFiles.getAlbumID());
                Picasso.with(context)
                        .load(albumArtUri)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize((int) (100*GlobalVariablesClass.screenDensity), (int) (100*GlobalVariablesClass.screenDensity))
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

    /**
     * If a queue already exists, the song is appended and the queue is saved, without changing
     * what is playing. If the queue is empty, a new one-song queue is created and saved, position
     * 0 and the song id are stored, the playing flag is set, and playback of that song is started
     * through the listener.
     */
    public void addToQueue(ArrayList<MediaFiles> arrayList, int position, View v) {
        appPrefs.setIsCurrentQueueAllSongs(false);
        if (genreActivity.getCurrentSongList().size() != 0) {
            genreActivity.getCurrentSongList().add(arrayList.get(position));
            appPrefs.saveSongsList(genreActivity.getCurrentSongList());
            new CustomToast(context, "Added to queue", arrayList.get(position).getTitle());
        } else {
            ArrayList<MediaFiles> songsList =new ArrayList<>();
            // The same list object is set on the activity and then saved, so the saved queue holds
            // the one added song.
            genreActivity.setCurrentSongList(songsList);
            genreActivity.getCurrentSongList().add(arrayList.get(position));
            appPrefs.saveSongsList(songsList);
            appPrefs.setLastSongPosition(0);
            appPrefs.setLastSongPlayedId(arrayList.get(position).getSong_id());
            appPrefs.setIsPlaying(true);
            new CustomToast(context, "Added to queue", arrayList.get(position).getTitle());
            recyclerItemClickListener.recylerItemClicked(v, 0, arrayList.get(position).getSong_id(), songsList);

        }

    }

    /**
     * Makes the adapter's list the current queue and plays the song at position. With shuffle on,
     * the unshuffled list is saved in the background, the queue is shuffled, and position is
     * remapped to the index that arrayList.get(position) now has in the shuffled queue. The stored
     * position, song id, listener call and toast all then use the queue's entry at that index.
     */
    public void playSongFromList(ArrayList<MediaFiles> arrayList, int position, View v) {
        appPrefs.setIsCurrentQueueAllSongs(false);
        genreActivity.setCurrentSongList(arrayList);
        if (appPrefs.getIsShuffle()) {

            new saveOrignalList(arrayList).execute();
            Collections.shuffle(genreActivity.getCurrentSongList());
            MediaFiles item = arrayList.get(position);
            position = genreActivity.getCurrentSongList().indexOf(item);
        }
        appPrefs.setLastSongPosition(position);
        appPrefs.setLastSongPlayedId(genreActivity.getCurrentSongList().get(position).getSong_id());
        appPrefs.setIsPlaying(true);
        MediaFiles currSong=genreActivity.getCurrentSongList().get(position);
        long song_id=currSong.getSong_id();
        recyclerItemClickListener.recylerItemClicked(v, position, song_id, genreActivity.getCurrentSongList());
        new CustomToast(context, "Playing now", genreActivity.getCurrentSongList().get(position).getTitle());
    }

    /**
     * Writes the list passed to it through AppPrefs.saveOrignalList on a background thread via
     * AsyncTask, keeping that write off the UI thread.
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

    class ItemViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout darkMutedBg, lightMutedBg;
        TextView artistName, songName;
        ImageView albumArt;

        public ItemViewHolder(View itemView) {
            super(itemView);
            artistName = itemView.findViewById(R.id.al_artist_name);
            songName = itemView.findViewById(R.id.al_album_name);
            albumArt = itemView.findViewById(R.id.al_album_image);

            // The whole row is clickable, and getAdapterPosition picks the song in the adapter's
            // own (possibly reversed) list.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean addToQueue= PreferenceManager.getDefaultSharedPreferences(context)
                            .getBoolean("pref_key_add_to_queue_def",false);
                    if(addToQueue)
                        addToQueue(songsList,getAdapterPosition(),v);
                    else
                        playSongFromList(songsList,getAdapterPosition(),v);
                }
            });
        }


    }
}
