/*
 * Backs the now-playing queue list, letting the user tap a row to play it, drag rows by their
 * handle to reorder them, and swipe rows away. The index of the playing song lives in AppPrefs as
 * the last song position. Binding reads that index to highlight its row, and swipe removal keeps
 * it in step with the list. Album entries get an empty placeholder view instead of a song row.
 * Drag and swipe raise two static flags, and the first drag move records the playing song; taps
 * and removals of the playing song hand the list to the context, which must implement
 * RecyclerItemClickListener.
 */
package com.fenberen.musicplayerstyleoss.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.views.CustomToast;
import com.fenberen.musicplayerstyleoss.views.ReorderableRecyclerViewHelper.ItemTouchHelperAdapter;
import com.fenberen.musicplayerstyleoss.views.ReorderableRecyclerViewHelper.ItemTouchHelperViewHolder;
import com.fenberen.musicplayerstyleoss.views.ReorderableRecyclerViewHelper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;

public class UpNextListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    Context context;
    ArrayList<MediaFiles> upNextList = new ArrayList<>();
    private LayoutInflater inflater;
    int currentPosition, playingItemPosition = 0;
    /**
     * Static, so they are shared by every instance and stay set until other code clears them; this
     * adapter only ever sets them to true.
     */
    public static boolean hasChangesOccuredDrag = false, hasChangesOccuredSwipe = false;
    AppPrefs appPrefs;
    private final OnStartDragListener mDragStartListener;
    /**
     * The song at the stored playing position when the first swap of a drag ran; swaps move rows
     * but never update that stored position.
     */
    public static MediaFiles songPlayingAtDragStart;
    private final int TYPE_ITEM_PLAYING = 1;
    private final int TYPE_ITEM = 2;
    private final int TYPE_NULL = 0;


    RecyclerItemClickListener recyclerItemClickListener;

    public UpNextListAdapter(Context context, int position, ArrayList<MediaFiles> upNextList, OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
        this.context = context;
        inflater = LayoutInflater.from(context);

        currentPosition = position;
        this.upNextList = upNextList;
        appPrefs = new AppPrefs(context);
        recyclerItemClickListener = (RecyclerItemClickListener) context;
        this.playingItemPosition = appPrefs.getLastSongPosition();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // Any view type other than TYPE_ITEM, which getItemViewType returns for album entries,
        // gets a bare empty View that onBindViewHolder leaves alone.
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.item_nowplaying, parent, false);
            holder = new ItemViewHolder(view);
        } else {

            View view = new View(context);
            holder = new NullViewHolder(view);
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder inHolder, int position) {

        if (inHolder instanceof ItemViewHolder) {

            ItemViewHolder holder = (ItemViewHolder) inHolder;
            MediaFiles songItem = upNextList.get(position);
            holder.title.setText(songItem.getTitle());
            holder.artist.setText(songItem.getArtist());

            // The stored playing position is read on every bind, so notifying a row as changed is
            // enough to move the highlight.
            if (position == appPrefs.getLastSongPosition()) {

                holder.title.setTextColor(Color.parseColor("#ffffff"));
                holder.artist.setTextColor(Color.parseColor("#ffffff"));
                holder.title.setTypeface(null, Typeface.BOLD);
                holder.artist.setTypeface(null, Typeface.BOLD);

            } else {
                holder.title.setTextColor(Color.parseColor("#cdccc8"));
                holder.artist.setTextColor(Color.parseColor("#cdccc8"));
                holder.title.setTypeface(null, Typeface.NORMAL);
                holder.artist.setTypeface(null, Typeface.NORMAL);
            }

        }


    }

    @Override
    public int getItemCount() {
        return upNextList.size();
    }

    @Override
    public int getItemViewType(int position) {

        MediaFiles songItem = upNextList.get(position);

        if (songItem.isAlbum()) {
            return TYPE_NULL;
        } else
            return TYPE_ITEM;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // The playing song is captured only on the first move after the flag was cleared, so later
        // swaps in the drag cannot overwrite it with whichever song has slid into that index.
        if (!hasChangesOccuredDrag)
            songPlayingAtDragStart = upNextList.get(appPrefs.getLastSongPosition());

        hasChangesOccuredDrag = true;
        // Exchanges only the two given entries, so the list keeps its size and every other index
        // keeps its song.
        Collections.swap(upNextList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        return true;

    }

    @Override
    public void onItemDismiss(int position) {

        hasChangesOccuredSwipe = true;

        //Remove current or last playing song from list

        if (position == appPrefs.getLastSongPosition()) {

            // The queue may not become empty: the swipe is refused and notifyDataSetChanged
            // redraws the row the gesture hid. The swipe flag is already set by then, and the
            // queue-all-songs flag is left as it was.
            if (upNextList.size() == 1) {

                new CustomToast(context, "Cannot Remove", "Now playing list cannot be empty");
                notifyDataSetChanged();
                return;
            }
            else {
                //Remove this position
                upNextList.remove(position);

                notifyItemRemoved(position);
                // After removal the next song has slid into this index, so it is redrawn to take
                // the highlight while the stored position stays the same.
                notifyItemChanged(position);

                // If the removed song was not last, the one after it now sits at the same index
                // and is handed to the listener. If it was last, playback wraps to index 0: with
                // five songs and index 4 playing, removing it leaves four and restarts at 0.
                if (position != upNextList.size()) {

                    appPrefs.setIsPlaying(true);
                    recyclerItemClickListener.recylerItemClicked(new View(context), position, 1, upNextList);
                } else {
                    appPrefs.setIsPlaying(true);
                    appPrefs.setLastSongPosition(0);
                    recyclerItemClickListener.recylerItemClicked(new View(context), 0, 1, upNextList);
                }


            }

        } else if (position < appPrefs.getLastSongPosition()) {

            // Removing a row above the playing song shifts that song up by one, so the stored
            // position follows: playing 3 and removing 1 gives 2. Rows below need no change.
            appPrefs.setLastSongPosition(appPrefs.getLastSongPosition() - 1);

            //Remove this position
            upNextList.remove(position);
            notifyItemRemoved(position);

        } else {

            //Remove this position
            upNextList.remove(position);
            notifyItemRemoved(position);

        }

        Log.e("UpNextListAdapter", "onItemDismiss, Position : " + position);

        // Every removal that gets past the single-song check marks the queue as no longer the full
        // song library.
        appPrefs.setIsCurrentQueueAllSongs(false);

    }

    //Empty holder for album entries
    class NullViewHolder extends RecyclerView.ViewHolder {

        public NullViewHolder(View itemView) {
            super(itemView);
        }
    }

    //Item view list
    class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        TextView title, artist;
        ImageView handleView;
        RelativeLayout itemBack;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title_list);
            artist = (TextView) itemView.findViewById(R.id.tv_artist_list);
            handleView = (ImageView) itemView.findViewById(R.id.handle);

            itemBack = (RelativeLayout) itemView.findViewById(R.id.item_back);

            itemBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // getAdapterPosition can return -1 while an update is pending; the catch
                        // absorbs the resulting index error, and the tap is dropped.
                        appPrefs.setLastSongPosition(getAdapterPosition());
                        appPrefs.setLastSongPlayedId(upNextList.get(getAdapterPosition()).getSong_id());
                        appPrefs.setIsPlaying(true);
                        MediaFiles currSong = upNextList.get(getAdapterPosition());
                        long song_id = currSong.getSong_id();
                        // The listener receives this adapter's own list object as the queue.
                        recyclerItemClickListener.recylerItemClicked(v, getAdapterPosition(), song_id, upNextList);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            handleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Touching the handle starts a drag at once, without a long press;
                            // returning false leaves the event unconsumed.
                            mDragStartListener.onStartDrag(ItemViewHolder.this);
                            break;
                    }

                    return false;
                }
            });
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {
            Log.e("ItemViewHolder", "onItemClear, Position : " + getAdapterPosition());
        }
    }


}
