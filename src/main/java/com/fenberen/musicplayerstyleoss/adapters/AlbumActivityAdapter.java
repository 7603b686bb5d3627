/*
 * Lists the songs of one album with their title, duration and track number, and turns taps into
 * changes to the playback queue. Tapping a row either plays the album from that song or appends
 * the song to the queue, depending on a boolean preference. Tapping the overflow icon opens a song
 * dialog, and when the dialog reports back the row is dropped. The context must be the
 * AlbumActivity, which also acts as the click listener. Queue changes go into that activity's
 * current song list and are saved through AppPrefs. The adapter's position field is written on
 * each click and read by the dialog callback and by addNextInQueue.
 */
package com.fenberen.musicplayerstyleoss.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.AlbumActivity;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogMusicOverflow;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.views.CustomToast;

import java.util.ArrayList;
import java.util.Collections;

public class AlbumActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    /**
     * Backing list for the rows; the constructor replaces this empty list with the caller's list,
     * so removals here also change the caller's list.
     */
    ArrayList<MediaFiles> albumSongsArrayList = new ArrayList<>();
    private LayoutInflater inflater;

    Context context;
    AlbumActivity albumActivity;
    RecyclerItemClickListener recyclerItemClickListener;
    /**
     * Adapter position of the most recent click, set in onClick and read later by the dialog
     * callback and addNextInQueue.
     */
    int position;
    int accentColor;
    AppPrefs appPrefs;
    /**
     * Songs checked with contains() to decide whether the overflow dialog opens in its liked
     * state.
     */
    ArrayList<MediaFiles> topRatedList;

    PopupWindow popup;
    RelativeLayout popup_add_to_playlist;
    RelativeLayout popup_add_to_queue;
    RelativeLayout popup_play_next;
    RelativeLayout popup_share;
    RelativeLayout popup_delete;

    /**
     * Both casts of context throw ClassCastException unless the context is an AlbumActivity that
     * also implements RecyclerItemClickListener.
     */
    public AlbumActivityAdapter(Context context, ArrayList<MediaFiles> albumSongsArrayList, ArrayList<MediaFiles> topRatedList){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.albumSongsArrayList = albumSongsArrayList;
        recyclerItemClickListener = (RecyclerItemClickListener)context;
        appPrefs = new AppPrefs(context);
        albumActivity = (AlbumActivity)context;
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the tab bar colour resource when no accent colour has been saved.
        accentColor =SP.getInt("pref_key_accent_color",context.getResources().getColor(R.color.tabBarSelectedContentColor));
        this.topRatedList = topRatedList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_album_song, parent, false);
        return new AlbumSongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AlbumSongViewHolder holderItem = (AlbumSongViewHolder)holder;
        MediaFiles albumSongsListItem = albumSongsArrayList.get(position);
        holderItem.songName.setText(albumSongsListItem.getTitle());
        // The division by 1000 treats the stored duration as milliseconds; for example 245000
        // becomes 245 seconds.
        int duration = albumSongsListItem.getDuration()/1000;
        holderItem.overflow.setColorFilter(accentColor);

        // Splits the seconds into minutes and seconds and zero-pads each part below 10, so 245 s
        // gives "04:05" and 754 s gives "12:34"; 100 minutes or more prints three minute digits.
        int min = duration/60;
        int sec = (duration - (min*60));
        if(min < 10) {
            if(sec < 10) {
                holderItem.songDuration.setText("0" + min + ":" + "0" + sec);
            }else {
                holderItem.songDuration.setText("0" + min + ":" + sec);
            }
        }else {
            if(sec < 10) {
                holderItem.songDuration.setText(min + ":" + "0" + sec);
            }else {
                holderItem.songDuration.setText(min + ":" + sec);
            }
        }

        // Concatenating with an empty string turns the int track number into text for setText.
        holderItem.songTrackNumber.setText(""+albumSongsListItem.getTrackNumber());
    }

    @Override
    public int getItemCount() {
        return albumSongsArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single song layout, so onCreateViewHolder ignores viewType.
        return this.TYPE_ITEM;
    }

    /**
     * Re-reads the accent preference and rebinds every row, so each overflow icon is tinted again
     * in onBindViewHolder.
     */
    public void setAccentColor() {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        accentColor =SP.getInt("pref_key_accent_color",context.getResources().getColor(R.color.tabBarSelectedContentColor));
        notifyDataSetChanged();
    }


    class AlbumSongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView songName;
        TextView songDuration;
        TextView songTrackNumber;
        RelativeLayout itemBack;
        ImageView overflow;


        public AlbumSongViewHolder(View itemView) {
            super(itemView);
            songName = (TextView)itemView.findViewById(R.id.tv_album_song_title);
            songDuration = (TextView)itemView.findViewById(R.id.tv_album_song_duration);
            songTrackNumber = (TextView)itemView.findViewById(R.id.tv_album_song_s_num);
            itemBack = (RelativeLayout)itemView.findViewById(R.id.item_back);
            overflow = (ImageView)itemView.findViewById(R.id.overflow_item);

            itemBack.setOnClickListener(this);
            overflow.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // The click's adapter position is stored in the shared field so the dialog callback
            // below can use it after the dialog closes.
            position = getAdapterPosition();
            switch(v.getId()) {
                case R.id.item_back:
                    boolean addToQueue = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_add_to_queue_def",false);
                    if(addToQueue) {
                        addToQueue(albumSongsArrayList,position,v);
                    }else {
                        playSongFromList(albumSongsArrayList,position,v);
                    }
                    break;
                case R.id.overflow_item:

                    boolean isLiked = false;

                    // Uses MediaFiles equality through contains(), so the liked state depends on
                    // how MediaFiles defines equals.
                    if(topRatedList.contains(albumSongsArrayList.get(position))) {
                        isLiked = true;
                    }

                    CustomDialogMusicOverflow cdd=new CustomDialogMusicOverflow(context,albumSongsArrayList.get(position),position,null,isLiked);
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cdd.show();
                    cdd.setOnDialogResult(new CustomDialogMusicOverflow.OnDialogResult() {
                        @Override
                        public void dialogResult(boolean isSongDeleted) {
                            // The row is removed whatever value isSongDeleted carries, using the
                            // position stored at click time.
                            albumSongsArrayList.remove(position);
                            notifyItemRemoved(position);

                            // An empty album list leaves nothing to show, so the hosting activity
                            // is closed.
                            if(albumSongsArrayList.size() < 1) {
                                albumActivity.finish();
                            }
                        }
                    });
                    break;
            }

        }
    }

    /**
     * Reads the song from the position field rather than from a parameter, so it acts on the row
     * clicked last.
     */
    public void addNextInQueue(ArrayList<MediaFiles> arrayList,View v){
        appPrefs.setIsCurrentQueueAllSongs(false);

        if(albumActivity.getCurrentSongList().size()!=0){
            // Inserting at the saved last-played index plus one places the song right after the
            // current song; for example, with the last position at 3 it lands at index 4.
            albumActivity.getCurrentSongList().add(appPrefs.getLastSongPosition()+1,arrayList.get(position));
            appPrefs.saveSongsList(albumActivity.getCurrentSongList());
            new CustomToast(context,"Playing next", arrayList.get(position).getTitle());
        }
        else{
            new CustomToast(context,"Playing next", arrayList.get(position).getTitle());
            ArrayList<MediaFiles> songsList = new ArrayList<>();
            songsList.add(arrayList.get(position));
            albumActivity.setCurrentSongList(songsList);
            appPrefs.saveSongsList(songsList);
            appPrefs.setLastSongPosition(0);
            appPrefs.setLastSongPlayedId(songsList.get(0).getSong_id());
            appPrefs.setIsPlaying(true);
            recyclerItemClickListener.recylerItemClicked(v,0, songsList.get(0).getSong_id(),songsList);

        }

    }

    /**
     * Appends the song to the end of the activity's current queue, or starts a new one-song queue
     * and plays it when the queue is empty.
     */
    public void addToQueue(ArrayList<MediaFiles> arrayList,int position,View v){
        appPrefs.setIsCurrentQueueAllSongs(false);

        if(albumActivity.getCurrentSongList().size()!=0){
            albumActivity.getCurrentSongList().add(arrayList.get(position));
            appPrefs.saveSongsList(albumActivity.getCurrentSongList());
            new CustomToast(context,"Added to queue", arrayList.get(position).getTitle());
        }
        else{
            ArrayList<MediaFiles> songsList = new ArrayList<>();
            albumActivity.setCurrentSongList(songsList);
            // The song is added through getCurrentSongList after setCurrentSongList, and songsList
            // is saved afterwards.
            albumActivity.getCurrentSongList().add(arrayList.get(position));
            appPrefs.saveSongsList(songsList);
            appPrefs.setLastSongPosition(0);
            appPrefs.setLastSongPlayedId(arrayList.get(position).getSong_id());
            appPrefs.setIsPlaying(true);
            new CustomToast(context,"Added to queue", arrayList.get(position).getTitle());
            recyclerItemClickListener.recylerItemClicked(v, 0, arrayList.get(position).getSong_id(),songsList);
        }

    }

    public void playSongFromList(ArrayList<MediaFiles> arrayList, int position, View v ) {
        appPrefs.setIsCurrentQueueAllSongs(false);

        // The album list becomes the current queue before any shuffling, so the tapped position
        // refers to album order at this point.
        albumActivity.setCurrentSongList(arrayList);

        if(appPrefs.getIsShuffle()){
            // The list is handed to a background task for saving as the unshuffled order before it
            // is shuffled.
            new saveOrignalList(arrayList).execute();
            Collections.shuffle(albumActivity.getCurrentSongList());

            MediaFiles item = arrayList.get(position);
            // The position is remapped to the index, in the shuffled current list, of the entry
            // that arrayList holds at the tapped index; this index is saved and played.
            position = albumActivity.getCurrentSongList().indexOf(item);
        }

        appPrefs.setLastSongPosition(position);
        appPrefs.setLastSongPlayedId(albumActivity.getCurrentSongList().get(position).getSong_id());
        appPrefs.setIsPlaying(true);

        MediaFiles currSong = albumActivity.getCurrentSongList().get(position);
        long song_id = currSong.getSong_id();

        recyclerItemClickListener.recylerItemClicked(v,position,song_id,albumActivity.getCurrentSongList());

        new CustomToast(context,"Playing now", albumActivity.getCurrentSongList().get(position).getTitle());
    }

    /**
     * Deletes MediaStore audio rows whose DATA column equals path, using the content URI that
     * MediaStore picks for that path.
     */
    public void deleteMP3FromMediaStore(Context context, String path)
    {
        Uri rootUri = MediaStore.Audio.Media.getContentUriForPath(path);
        context.getContentResolver().delete(rootUri,  MediaStore.MediaColumns.DATA + "=?", new String[] { path } );
    }

    /**
     * Saves the given list through appPrefs.saveOrignalList off the UI thread.
     */
    private class saveOrignalList extends AsyncTask<Void,Void,Void> {

        ArrayList<MediaFiles> arrayList = new ArrayList<>();

        saveOrignalList(ArrayList<MediaFiles> arrayList){
            this.arrayList = arrayList;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            appPrefs.saveOrignalList(arrayList);
            return null;
        }
    }

    private class saveSongsList extends AsyncTask<Void,Void,Void> {

        ArrayList<MediaFiles> arrayList = new ArrayList<>();

        saveSongsList(ArrayList<MediaFiles> arrayList){
            this.arrayList = arrayList;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            appPrefs.saveSongsList(arrayList);
            return null;
        }
    }



}
