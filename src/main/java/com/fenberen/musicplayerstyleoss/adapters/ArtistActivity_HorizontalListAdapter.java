/*
 * Shows up to ten of an artist's songs in a RecyclerView, each with its title, album and cover
 * art, and plays or queues a song when its row is tapped. The host context must be an
 * ArtistActivity that also implements RecyclerItemClickListener. On a tap the adapter reads or
 * replaces that activity's current song list and saves queue state through AppPrefs. It then tells
 * the listener which position and song id to play. Cover art comes from a cached file when one
 * exists, and otherwise from the media store's album-art URI.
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
import com.fenberen.musicplayerstyleoss.activities.ArtistActivity;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.views.CustomToast;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ArtistActivity_HorizontalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    Context context;
    private LayoutInflater inflater;
    RecyclerItemClickListener recyclerItemClickListener;
    private ArrayList<MediaFiles> mediaFilesArrayList;
    int mutedColor, darkMutedColor;
    AppPrefs appPrefs;
    ArtistActivity artistActivity;


    public ArtistActivity_HorizontalListAdapter(Context context, ArrayList<MediaFiles> songlist) {
        appPrefs=new AppPrefs(context);
        this.context = context;
        // Both casts throw ClassCastException unless the context passed in is an ArtistActivity
        // that implements RecyclerItemClickListener.
        artistActivity =(ArtistActivity)context;
        recyclerItemClickListener=(RecyclerItemClickListener)context;
        inflater = LayoutInflater.from(context);
        // Copies the caller's list, so later changes to it are not seen here. Taps hand this copy
        // on to addToQueue or playSongFromList.
        mediaFilesArrayList=new ArrayList<>(songlist);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder=null;
        switch (viewType) {
            case TYPE_HEADER:
                break;
            case TYPE_ITEM:
                View view = inflater.inflate(R.layout.item_music_special_list_item, parent, false);
                viewHolder = new HorizontalListItemViewHolder(view);
                break;

        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HorizontalListItemViewHolder) {
            HorizontalListItemViewHolder holderItem = (HorizontalListItemViewHolder) holder;
            MediaFiles item=mediaFilesArrayList.get(position);


            holderItem.songName.setText(item.getTitle());

            holderItem.artistName.setText(item.getAlbum());

            // Cached art is looked up by artist and album id: artist "X" with album id 7 reads
            // coverArtPath + "X_7.jpg". It is resized to a third of the screen width, so 360 px
            // square on a 1080 px wide screen.
            File f=new File(GlobalVariablesClass.coverArtPath+item.getArtist()+"_"+item.getAlbumID()+".jpg");
            if(f.exists())
                Picasso.with(context).load(f).memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).resize(GlobalVariablesClass.screenWidth/3,GlobalVariablesClass.screenWidth/3).centerCrop().placeholder(R.drawable.album_art_small).into(holderItem.albumArt);
            else {
                // With no cached file, loads the media store's art for this album id at 100 dp,
                // which is 300 px square at density 3.0. Both branches skip Picasso's memory cache
                // for reading and for storing.
                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, item.getAlbumID());

                Picasso.with(context).load(albumArtUri).memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).resize((int)(100*GlobalVariablesClass.screenDensity),(int)(100*GlobalVariablesClass.screenDensity)).centerCrop().placeholder(R.drawable.album_art_small).into(holderItem.albumArt);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Caps the row at ten songs: 25 songs show 10, 4 songs show 4, and an empty list shows
        // none.
        if(mediaFilesArrayList.size()<=10)
            return mediaFilesArrayList.size();
        else            return 10;
    }
    private boolean isPositionHeader(int position) {
        return mediaFilesArrayList.size()==0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports TYPE_ITEM, so onCreateViewHolder takes the item branch for each
        // row.
        return TYPE_ITEM;
    }
    class HorizontalListItemViewHolder extends RecyclerView.ViewHolder{

        TextView artistName,songName;
        ImageView albumArt;
        RelativeLayout darkMutedBg;
        RelativeLayout itemBack;

        public HorizontalListItemViewHolder(View itemView) {
            super(itemView);
            artistName=(TextView)itemView.findViewById(R.id.artist_name);
            songName=(TextView)itemView.findViewById(R.id.song_name);
            albumArt=(ImageView)itemView.findViewById(R.id.ra_albumart);
            itemBack=(RelativeLayout)itemView.findViewById(R.id.item_back);
            itemBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "pref_key_add_to_queue_def" setting, false when unset, decides whether a
                    // tap appends to the queue or plays at once. getAdapterPosition supplies the
                    // row's current index.
                    boolean addToQueue=PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                            "pref_key_add_to_queue_def", false);
                    if(addToQueue)
                        addToQueue(mediaFilesArrayList,getAdapterPosition(),v);
                    else
                        playSongFromList(mediaFilesArrayList,getAdapterPosition(),v);
                }
            });
        }
    }

    /**
     * Appends the tapped song to the activity's current queue and saves it. When that queue is
     * empty, it instead builds a one-song queue, records it as the last song at position 0 with
     * playing set, and asks the listener to start it.
     */
    public void addToQueue(ArrayList<MediaFiles>arrayList, int position, View view){
        // Clears the all-songs flag because the queue now comes from this artist's songs.
        appPrefs.setIsCurrentQueueAllSongs(false);
        if(artistActivity.getCurrentSongList().size()!=0){
            artistActivity.getCurrentSongList().add(arrayList.get(position));
            appPrefs.saveSongsList(artistActivity.getCurrentSongList());
            new CustomToast(context,"Added to queue",arrayList.get(position).getTitle());
        }else {
            ArrayList<MediaFiles>songsList=new ArrayList<>();
            artistActivity.setCurrentSongList(songsList);
            artistActivity.getCurrentSongList().add(arrayList.get(position));
            appPrefs.saveSongsList(songsList);
            appPrefs.setLastSongPosition(0);
            appPrefs.setLastSongPlayedId(arrayList.get(position).getSong_id());
            appPrefs.setIsPlaying(true);
            new CustomToast(context,"Added to queue",arrayList.get(position).getTitle());
            // Position 0 is passed because the new queue holds only this song.
            recyclerItemClickListener.recylerItemClicked(view,0,arrayList.get(position).getSong_id(),songsList);
        }

    }

    /**
     * Makes this adapter's songs the activity's queue and plays the tapped one. When shuffle is
     * on, the queue is shuffled first.
     */
    public void playSongFromList(ArrayList<MediaFiles>arrayList, int position, View view){
        appPrefs.setIsCurrentQueueAllSongs(false);
        artistActivity.setCurrentSongList(arrayList);
        if(appPrefs.getIsShuffle()){
            // The unshuffled list is handed to AppPrefs.saveOrignalList on a background thread
            // before the shuffle runs.
            new saveOrignalList(arrayList).execute();
            Collections.shuffle(artistActivity.getCurrentSongList());
            MediaFiles item=arrayList.get(position);
            // After shuffling, the tapped song sits at a new index, which indexOf finds. A song
            // tapped at 2 may now be at 5, and 5 is the position saved, played and passed to the
            // listener.
            position=artistActivity.getCurrentSongList().indexOf(item);
        }
        // Stores the index and song id of the song about to play, using the shuffled index when
        // shuffle is on.
        appPrefs.setLastSongPosition(position);
        appPrefs.setLastSongPlayedId(artistActivity.getCurrentSongList().get(position).getSong_id());
        appPrefs.setIsPlaying(true);
        MediaFiles currSong=artistActivity.getCurrentSongList().get(position);
        long song_id=currSong.getSong_id();
        recyclerItemClickListener.recylerItemClicked(view,position,song_id,artistActivity.getCurrentSongList());
        new CustomToast(context,"Playing now",artistActivity.getCurrentSongList().get(position).getTitle());

    }

    /**
     * Runs AppPrefs.saveOrignalList off the main thread on the list reference given to its
     * constructor.
     */
    private class saveOrignalList extends AsyncTask<Void,Void,Void>{
        ArrayList<MediaFiles>arrayList=new ArrayList<>();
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
