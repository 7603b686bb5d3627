/*
 * Shows the device's playlists as rows in a dialog, and tapping a row adds one fixed song to that
 * playlist and closes the dialog. Each row's holder listens for clicks on its background layout.
 * The click passes the adapter's song id (cast to int) and the tapped playlist's id to
 * addToPlaylist, which writes a new member row through the MediaStore content provider. After that
 * the click dismisses the dialog that owns this adapter.
 */
package com.fenberen.musicplayerstyleoss.adapters;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogAddToPlaylist;
import com.fenberen.musicplayerstyleoss.modelClasses.PlayList;

import java.util.ArrayList;

public class DialogAddToPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<PlayList> playList = new ArrayList<>();
    Context context;
    private LayoutInflater inflater;
    /**
     * The song that is added to whichever playlist gets tapped; the same id is used for every row.
     */
    long songId;
    /**
     * The dialog that hosts this list; it is dismissed right after a successful tap, so at most
     * one playlist is picked per dialog.
     */
    CustomDialogAddToPlaylist customDialogAddToPlaylist;

    public DialogAddToPlaylistAdapter(Context context, ArrayList playList, long songId,
                                      CustomDialogAddToPlaylist customDialogAddToPlaylist) {
        this.context = context;
        this.playList = playList;
        inflater = LayoutInflater.from(context);
        this.songId = songId;
        this.customDialogAddToPlaylist = customDialogAddToPlaylist;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_dialog_addtoplaylist, parent, false);
        return new PlayListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlayListItemViewHolder holderItem = (PlayListItemViewHolder) holder;

        PlayList playListItem = playList.get(position);
        holderItem.title.setText(playListItem.getPlayListName());
    }

    @Override
    public int getItemCount() {
        return playList.size();
    }

    /**
     * Appends the song at the end of the playlist by counting its current members and using count
     * + 1 as the play order. For example, a playlist with 3 members gets the new song with
     * PLAY_ORDER 4.
     */
    public void addToPlaylist(ContentResolver resolver, int audioItem, long playlistID) {

        String[] cols = new String[]{
                "count(*)"
        };
        // The same members URI is used both for counting and for the insert, so the count always
        // refers to the playlist being written.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
        Cursor cur = resolver.query(uri, cols, null, null, null);
        cur.moveToFirst();
        final int base = cur.getInt(0);
        cur.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base + 1));
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioItem);

        resolver.insert(uri, values);

    }

    class PlayListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        RelativeLayout rl;

        public PlayListItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_playlist_name);
            rl = itemView.findViewById(R.id.item_back);
            // The listener is set on the row background layout rather than on the whole item view,
            // so only that layout reacts to taps.
            rl.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            addToPlaylist(context.getContentResolver(), (int) songId, playList.get(getAdapterPosition()).getPlayListID());
            customDialogAddToPlaylist.dismiss();
        }
    }
}
