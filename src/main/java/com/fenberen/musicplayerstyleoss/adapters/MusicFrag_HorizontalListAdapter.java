/*
 * Shows up to ten songs from a private copy of the given list, reversed when listType is 1, with
 * title, artist and Picasso-loaded album art for each. Art comes from a cover file on disk if one
 * exists, else from the media store's album art URI. Tapping a row reads a shared preference on
 * each click. It then either appends the song to the LibraryActivity's current queue, or makes
 * this adapter's list the queue and starts playing the tapped song. Queue state is saved through
 * AppPrefs, and the RecyclerItemClickListener is told which song to play.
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
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.views.CustomToast;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MusicFrag_HorizontalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    LibraryActivity libraryActivity;
    RecyclerItemClickListener recyclerItemClickListener;
    Context context;
    private ArrayList<MediaFiles> mediaFilesArrayList;
    private LayoutInflater inflater;
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    int mutedColor, darkMutedColor;

    AppPrefs appPrefs;

    /**
     * The context is cast to both LibraryActivity and RecyclerItemClickListener, so any other
     * context throws ClassCastException here.
     */
    public MusicFrag_HorizontalListAdapter(Context context, ArrayList<MediaFiles> mediaFilesArrayList, int listType) {
        appPrefs = new AppPrefs(context);
        this.context = context;
        this.libraryActivity = (LibraryActivity)context;
        recyclerItemClickListener = (RecyclerItemClickListener) context;
        inflater = LayoutInflater.from(context);
        // The adapter works on its own copy, so reversing it for listType 1 leaves the caller's
        // list in its original order.
        this.mediaFilesArrayList = new ArrayList<MediaFiles>(mediaFilesArrayList);
        // Reversal works on the copy, e.g. [A, B, C] displays as C, B, A, and click positions
        // index into this same reversed order.
        if (listType==1){
            Collections.reverse(this.mediaFilesArrayList);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_ITEM gets a holder; any other view type returns null, which works only because
        // getItemViewType never returns anything else.
        RecyclerView.ViewHolder holder = null;
        if(viewType==TYPE_ITEM){
            View itemView = inflater.inflate(R.layout.item_music_special_list_item,parent,false);
            holder = new HorizontalListItemViewHolder(itemView);
        }
        return holder;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HorizontalListItemViewHolder) {

            HorizontalListItemViewHolder holderItem = (HorizontalListItemViewHolder) holder;
            MediaFiles item = mediaFilesArrayList.get(position);
            holderItem.songName.setText(item.getTitle());
            holderItem.artistName.setText(item.getArtist());

            // The cover file name joins artist and album ID, e.g. artist "X" with album 5 gives
            // coverArtPath + "X_5.jpg".
            File f = new File(GlobalVariablesClass.coverArtPath+item.getArtist()+"_"+item.getAlbumID()+".jpg");
            if(f.exists()){
                // A local cover is cropped to a square one third of the screen width; both cache
                // policies are off, so every bind reads the file again.
                Picasso.with(context)
                        .load(f)
                        .memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
                        .resize(GlobalVariablesClass.screenWidth/3,GlobalVariablesClass.screenWidth/3)
                        .centerCrop()
                        .placeholder(R.drawable.album_art_small)
                        .into(holderItem.albumArt);
            }else {
                // Fallback: the album ID is appended to the media store art URI, e.g. album 5
                // gives .../albumart/5, and the result is sized to 100 dp converted to pixels by
                // screen density.
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, item.getAlbumID());
                Picasso.with(context)
                        .load(albumArtUri)
                        .memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
                        .resize(((int) (100*GlobalVariablesClass.screenDensity)),((int) (100*GlobalVariablesClass.screenDensity)))
                        .centerCrop()
                        .placeholder(R.drawable.album_art_small)
                        .into(holderItem.albumArt);
            }
        }
    }


    @Override
    public int getItemCount() {
        // Caps the row at ten items: a 25-song list shows its first 10, while a 4-song list shows
        // all 4.
        return (mediaFilesArrayList.size()<=10)?mediaFilesArrayList.size():10;
    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position <= 0;
    }

    class HorizontalListItemViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout darkMutedBg, itemBack;

        TextView artistName, songName;

        ImageView albumArt;

        public HorizontalListItemViewHolder(View itemView) {
            super(itemView);
            artistName = (TextView) itemView.findViewById(R.id.artist_name);
            songName = (TextView) itemView.findViewById(R.id.song_name);
            albumArt = (ImageView) itemView.findViewById(R.id.ra_albumart);
            itemBack = (RelativeLayout)itemView.findViewById(R.id.item_back);

            itemBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The preference is read at click time, so changing it affects the next tap
                    // without rebinding.
                    boolean addToQueue = PreferenceManager.getDefaultSharedPreferences(context)
                            .getBoolean("pref_key_add_to_queue_def", false);
                    if (addToQueue){
                        // Both actions receive the whole copied list, not just the ten visible
                        // rows, with the holder's current adapter position as the index.
                        addToQueue(mediaFilesArrayList,getAdapterPosition(),v);
                    }else {
                        playSongFromList(mediaFilesArrayList,getAdapterPosition(),v);
                    }

                }
            });
        }
    }

    /**
     * With a non-empty queue the song is only appended and the queue saved, and playback is left
     * as it is. With an empty queue, a one-song queue is built, saved with position 0 and the
     * playing flag, and the listener is told to play index 0.
     */
    public void addToQueue(ArrayList<MediaFiles> arrayList, int position, View v){
        appPrefs.setIsCurrentQueueAllSongs(false);
        if (libraryActivity.getCurrentSongList().size()!=0){
            libraryActivity.getCurrentSongList().add(arrayList.get(position));
            appPrefs.saveSongsList(libraryActivity.getCurrentSongList());
            new CustomToast(context,"Added to queue", arrayList.get(position).getTitle());

        }else {
            ArrayList<MediaFiles> songsList = new ArrayList<MediaFiles>();
            libraryActivity.setCurrentSongList(songsList);
            libraryActivity.getCurrentSongList().add(arrayList.get(position));
            appPrefs.saveSongsList(songsList);
            appPrefs.setLastSongPosition(0);
            appPrefs.setLastSongPlayedId(arrayList.get(position).getSong_id());
            appPrefs.setIsPlaying(true);
            new CustomToast(context,"Added to queue", arrayList.get(position).getTitle());
            recyclerItemClickListener.recylerItemClicked(v,0,arrayList.get(position).getSong_id(),songsList);
        }
    }

    /**
     * Replaces the current queue with the given list and starts the song at position, saving
     * position, song ID and the playing flag before notifying the listener.
     */
    public void playSongFromList(ArrayList<MediaFiles> arrayList, int position, View v){

        appPrefs.setIsCurrentQueueAllSongs(false);

        libraryActivity.setCurrentSongList(arrayList);


        // With shuffle on, the unshuffled list is first handed to a background save, then the
        // queue is shuffled. Position is then recomputed with indexOf so it refers to the tapped
        // song's place in the shuffled order.
        if (appPrefs.getIsShuffle()){
            new saveOrignalList(arrayList).execute();
            Collections.shuffle(libraryActivity.getCurrentSongList());

            MediaFiles item = arrayList.get(position);
            position = libraryActivity.getCurrentSongList().indexOf(item);
        }

        appPrefs.setLastSongPosition(position);
        appPrefs.setLastSongPlayedId(libraryActivity.getCurrentSongList().get(position).getSong_id());
        appPrefs.setIsPlaying(true);

        // Song ID and the toast title come from the queue at the possibly remapped position, so
        // they match what was saved above.
        MediaFiles currSong = libraryActivity.getCurrentSongList().get(position);
        long song_id = currSong.getSong_id();

        recyclerItemClickListener.recylerItemClicked(v,position,song_id,libraryActivity.getCurrentSongList());
        new CustomToast(context,"Playing now", libraryActivity.getCurrentSongList().get(position).getTitle());
    }

    /**
     * Writes the given list through AppPrefs.saveOrignalList on a background thread; the
     * constructor replaces the field's initial empty list.
     */
    private class saveOrignalList extends AsyncTask<Void, Void, Void> {
        ArrayList<MediaFiles> arrayList = new ArrayList<MediaFiles>();
        saveOrignalList(ArrayList<MediaFiles> arrayList){
            this.arrayList = arrayList;
        }
        @Override
        protected Void doInBackground(Void... params) {
            appPrefs.saveOrignalList(arrayList);
            return null;
        }
    }

}
