/*
 * Feeds a RecyclerView of the user's playlists: adapter position 0 is a header with three fixed
 * entries and up to three recently added playlists, position 1 is an add-playlist row, and every
 * later position shows playList entry position - 2. Taps on a playlist row or a header slot open
 * PlayListActivity with that playlist's details, while a row's overflow button opens a popup whose
 * rename and delete actions run through custom dialogs and then update the lists and the view. The
 * lists given to the constructor are kept by reference and edited in place, so the fragment and
 * the dialogs work on the same data. animateTo reshapes playList toward a new list with per-row
 * remove, insert and move notifications, and rows are tinted with an accent color read from
 * default shared preferences.
 */
package com.fenberen.musicplayerstyleoss.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.PlayListActivity;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogAddPlaylist;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogDelete;
import com.fenberen.musicplayerstyleoss.fragments.PlaylistFragment;
import com.fenberen.musicplayerstyleoss.listeners.PositionListener;
import com.fenberen.musicplayerstyleoss.modelClasses.PlayList;
import com.fenberen.musicplayerstyleoss.utilities.DimensionUtilities;
import com.fenberen.musicplayerstyleoss.utilities.ImageUtilties;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder gives any value other than
     * TYPE_ITEM and TYPE_HEADER the add-playlist layout.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_HEADER = 1;
    private final int TYPE_HEADER_ADD = 2;
    /**
     * Request codes for startActivityForResult: recent-header slot taps use requestRecentPlaylist
     * and playlist-row taps use requestPlaylist, which keeps results from the two paths apart.
     */
    private final int requestRecentPlaylist = 100;
    private final int requestPlaylist = 102;
    /**
     * The most recently opened overflow popup; each overflow tap replaces it, and
     * popupListListener dismisses whichever one is stored here.
     */
    PopupWindow popup;
    PositionListener positionListener;
    ArrayList<PlayList> playList = new ArrayList<>();
    Context context;
    /**
     * playList index of the row last tapped, set in PlayListItemViewHolder.onClick. The popup
     * actions and both dialog callbacks read it later, so they act on whichever row was tapped
     * last before they run.
     */
    int position;
    int accentColor;
    PlaylistFragment playlistFragment;
    private LayoutInflater inflater;
    private ArrayList<PlayList> playListsRecentlyAdded = new ArrayList<>();
    /**
     * Handles the popup's rename and delete entries; the popup is dismissed first, then the switch
     * picks the action by the tapped view's id.
     */
    View.OnClickListener popupListListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent serviceIntent = new Intent("com.music.musicplayer.PlayPauseMedia");
            popup.dismiss();
            switch (v.getId()) {
                case R.id.popup_rename_item:
                    // The rename dialog receives the playlist's ID and both lists; the callback
                    // below writes the new name into the local model objects.
                    CustomDialogAddPlaylist cdd = new CustomDialogAddPlaylist(context, playlistFragment, null, "rename", playList.get(position).getPlayListID(), playListsRecentlyAdded, playList);
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cdd.show();
                    cdd.setOnDialogResult(new CustomDialogAddPlaylist.OnDialogResult() {
                        @Override
                        public void dialogResult(String newName) {
                            // The same playlist can appear in both lists, so the new name is
                            // written into each list that holds it.
                            int recentIndex = playListsRecentlyAdded.indexOf(playList.get(position));
                            if (recentIndex >= 0)
                                playListsRecentlyAdded.get(recentIndex).setPlayListName(newName);
                            playList.get(position).setPlayListName(newName);
                            // Adapter position is list index + 2; row 0 is rebound too because the
                            // recent header may show this playlist's name.
                            notifyItemChanged(position + 2);
                            notifyItemChanged(0);
                        }
                    });
                    break;
                case R.id.popup_delete_item:
                    CustomDialogDelete delete = new CustomDialogDelete(context, playList.get(position).getPlayListName(), "playlist");
                    // Above KITKAT_WATCH the dialog background is a screenshot of the activity
                    // blurred with radius 25; lower levels get a transparent background. The cast
                    // requires the context to be an Activity.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                        Bitmap bmpbg = ImageUtilties.takeScreenShot((Activity) context);
                        bmpbg = ImageUtilties.blurBitmap(bmpbg, context, 25f);
                        Drawable dbg = new BitmapDrawable(context.getResources(), bmpbg);
                        delete.getWindow().setBackgroundDrawable(dbg);
                    } else {
                        delete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    delete.show();
                    delete.setOnDialogResult(new CustomDialogDelete.OnDialogResult() {
                        @Override
                        public void dialogResult(boolean result) {
                            if (result) {
                                // The MediaStore row and the recent-list and search-copy
                                // entries are removed while playList.get(position) still points
                                // at this playlist. Once playList.remove runs, that index points
                                // at the next one.
                                deletePlaylist(playList.get(position).getPlayListName(), playList.get(position).getPlayListID());
                                playListsRecentlyAdded.remove(playList.get(position));
                                playlistFragment.playListsCopy.remove(playList.get(position));
                                playList.remove(position);
                                // Row 0 is rebound so the recent header matches the shorter recent
                                // list, hiding the strip if that list is now empty.
                                notifyItemRemoved(position + 2);
                                notifyItemChanged(0);
                            }
                        }
                    });
                    break;

            }
        }
    };

    /**
     * Stores the caller's lists themselves, so edits here show in the fragment and the reverse.
     * The fragment also serves as the PositionListener. The accent color falls back to the
     * tabBarSelectedContentColor resource when no preference is stored.
     */
    public PlaylistAdapter(Context context, ArrayList<PlayList> playList, ArrayList<PlayList> playListsRecentlyAdded, PlaylistFragment playlistFragment) {
        this.context = context;
        this.playList = playList;
        inflater = LayoutInflater.from(context);
        this.playListsRecentlyAdded = playListsRecentlyAdded;
        positionListener = playlistFragment;
        this.playlistFragment = playlistFragment;
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        accentColor = SP.getInt("pref_key_accent_color", context.getResources().getColor(R.color.tabBarSelectedContentColor));

    }

    /**
     * Inflates one of three layouts by view type and wraps it in the matching holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.items_playlist, parent, false);
            holder = new PlayListItemViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_playlist_header_recently_added, parent, false);
            holder = new HeaderViewRecentlyAdded(view);
        } else {
            View view = inflater.inflate(R.layout.item_header_playlist_add, parent, false);
            holder = new PlayListHeaderAddPlaylistHolder(view);
        }
        return holder;
    }

    /**
     * Binds by holder class rather than by view type. Item rows read playList at position - 2, so
     * adapter position 2 shows playList.get(0).
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlayListItemViewHolder) {
            PlayListItemViewHolder holderItem = (PlayListItemViewHolder) holder;
            PlayList playListItem = playList.get(position - 2);
            holderItem.title.setText(playListItem.getPlayListName());
            holderItem.count.setText(playListItem.getTracksCount() + " tracks");
            holderItem.ll_bg_image.setBackgroundColor(accentColor);
            holderItem.overflowButton.setColorFilter(accentColor);
            int min;
            int sec;
            // Total duration is in milliseconds, cut to whole seconds, then split into minutes and
            // seconds with a leading zero under 10. Example: 754000 ms gives 754 s, min 12, sec
            // 34, shown "12:34"; 65000 ms gives 65 s, min 1, sec 5, shown "01:05". Minutes are not
            // capped at 59, so 3700 s shows "61:40".
            int dur = playListItem.getTotalDuration() / 1000;
            min = dur / 60;
            sec = dur % 60;
            if (min < 10) {
                if (sec < 10)
                    holderItem.duration.setText("0" + min + ":0" + sec);
                else
                    holderItem.duration.setText("0" + min + ":" + sec);
            } else {
                if (sec < 10)
                    holderItem.duration.setText(min + ":0" + sec);
                else
                    holderItem.duration.setText(min + ":" + sec);
            }
        } else if (holder instanceof HeaderViewRecentlyAdded) {
            HeaderViewRecentlyAdded holderItem = (HeaderViewRecentlyAdded) holder;
            holderItem.ll_bg_mtr.setBackgroundColor(accentColor);
            holderItem.ll_bg_rp.setBackgroundColor(accentColor);
            holderItem.ll_bg_ra.setBackgroundColor(accentColor);
            holderItem.head_ap.setTextColor(accentColor);
            holderItem.head_ra.setTextColor(accentColor);
            holderItem.head_mp.setTextColor(accentColor);
            // A null or empty recent list hides both the recent title and the strip of slots;
            // otherwise the number of visible slots follows the list size.
            if (playListsRecentlyAdded == null || playListsRecentlyAdded.size() == 0) {
                holderItem.rl_title.setVisibility(View.GONE);
                holderItem.ll_rec_added.setVisibility(View.GONE);
            } else {
                holderItem.rl_title.setVisibility(View.VISIBLE);
                holderItem.ll_rec_added.setVisibility(View.VISIBLE);
                // With more than two recent playlists only the first three are shown; with two,
                // rl1 and rl2 are filled; the last branch is exactly one, since the empty case was
                // handled above.
                if (playListsRecentlyAdded.size() > 2) {
                    holderItem.rl1.setVisibility(View.VISIBLE);
                    holderItem.rl2.setVisibility(View.VISIBLE);
                    holderItem.rl3.setVisibility(View.VISIBLE);
                    holderItem.title1.setText(playListsRecentlyAdded.get(0).getPlayListName());
                    holderItem.title2.setText(playListsRecentlyAdded.get(1).getPlayListName());
                    holderItem.title3.setText(playListsRecentlyAdded.get(2).getPlayListName());
                    holderItem.album_art1.setImageBitmap(playListsRecentlyAdded.get(0).getDefaultBitmap());
                    holderItem.album_art2.setImageBitmap(playListsRecentlyAdded.get(1).getDefaultBitmap());
                    holderItem.album_art3.setImageBitmap(playListsRecentlyAdded.get(2).getDefaultBitmap());
                } else if (playListsRecentlyAdded.size() == 2) {
                    holderItem.rl1.setVisibility(View.VISIBLE);
                    holderItem.rl2.setVisibility(View.VISIBLE);
                    holderItem.rl3.setVisibility(View.GONE);
                    holderItem.title1.setText(playListsRecentlyAdded.get(0).getPlayListName());
                    holderItem.title2.setText(playListsRecentlyAdded.get(1).getPlayListName());
                    holderItem.album_art1.setImageBitmap(playListsRecentlyAdded.get(0).getDefaultBitmap());
                    holderItem.album_art2.setImageBitmap(playListsRecentlyAdded.get(1).getDefaultBitmap());
                } else {
                    // Hidden slots keep the text and image they last had; only their visibility
                    // changes.
                    holderItem.rl1.setVisibility(View.VISIBLE);
                    holderItem.rl2.setVisibility(View.GONE);
                    holderItem.rl3.setVisibility(View.GONE);
                    holderItem.title1.setText(playListsRecentlyAdded.get(0).getPlayListName());
                    holderItem.album_art1.setImageBitmap(playListsRecentlyAdded.get(0).getDefaultBitmap());
                }
            }
        } else if (holder instanceof PlayListHeaderAddPlaylistHolder) {
            PlayListHeaderAddPlaylistHolder holderItem = (PlayListHeaderAddPlaylistHolder) holder;
            holderItem.text.setTextColor(accentColor);
            holderItem.image.setColorFilter(accentColor);
        }
    }

    @Override
    public int getItemCount() {
        // two header rows precede the playlist items
        return playList.size() + 2;
    }

    /**
     * Position 0 is the recent header, position 1 the add-playlist row, and each position above 1
     * a playlist item; the starting TYPE_ITEM value is always replaced by one of the three
     * branches.
     */
    @Override
    public int getItemViewType(int position) {
        int ViewType = TYPE_ITEM;
        if (position > 1)
            ViewType = TYPE_ITEM;
        else if (position == 0)
            ViewType = TYPE_HEADER;
        else
            ViewType = TYPE_HEADER_ADD;
        return ViewType;
    }

    /**
     * Re-reads the accent color with the same key and fallback as the constructor, then rebinds
     * every row so the new tint appears.
     */
    public void setAccentColor() {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        accentColor = SP.getInt("pref_key_accent_color", context.getResources().getColor(R.color.tabBarSelectedContentColor));
        notifyDataSetChanged();
    }

    /**
     * Positions in these three methods are playList indices; the notify calls add 2 for the
     * header rows above the playlists.
     */
    public PlayList removeItem(int position) {
        final PlayList model = playList.remove(position);
        notifyItemRemoved(position + 2);
        return model;
    }

    public void addItem(int position, PlayList model) {
        playList.add(position, model);
        notifyItemInserted(position + 2);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final PlayList model = playList.remove(fromPosition);
        playList.add(toPosition, model);
        // Example: moving index 3 to 0 removes that element, reinserts it at 0, and reports a move
        // of adapter row 5 to row 2.
        notifyItemMoved(fromPosition + 2, toPosition + 2);
    }

    /**
     * Turns playList into the contents and order of models in three passes. Removals run first so
     * the later passes see only entries that stay; moves run last to fix any order left after
     * insertion. Membership tests use contains and indexOf, so they rely on PlayList's equality.
     */
    public void animateTo(List<PlayList> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<PlayList> newModels) {
        // Walks from the end so each removal shifts only indices already checked. Example: with
        // [A, B, C] and B absent, C is checked first, then B at index 1 is removed, leaving A at
        // index 0 still to check.
        for (int i = playList.size() - 1; i >= 0; i--) {
            final PlayList model = playList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<PlayList> newModels) {
        // Each model missing from playList is inserted at its index in newModels. Example: current
        // [A, B] and new [A, X, B] inserts X at index 1, giving [A, X, B].
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final PlayList model = newModels.get(i);
            if (!playList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<PlayList> newModels) {
        // Walks target slots from last to first and moves any model whose current index differs.
        // Example: current [B, A], new [A, B]: slot 1 wants B, found at index 0, so B moves to 1
        // giving [A, B]; slot 0 then already holds A.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final PlayList model = newModels.get(toPosition);
            final int fromPosition = playList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Deletes the external MediaStore audio playlist row whose _ID equals playlistID; the ID is
     * bound as a selection argument instead of being concatenated into the where clause.
     */
    private void deletePlaylist(String playListName, long playlistID) {
        ContentResolver resolver = context.getContentResolver();
        String where = MediaStore.Audio.Playlists._ID + "=?";
        String[] whereVal = {String.valueOf(playlistID)};
        resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, whereVal);
    }

    /**
     * Holder for a playlist row: a tap on the row body opens the playlist, a tap on the overflow
     * icon opens the rename/delete popup.
     */
    class PlayListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, count, duration;
        ImageView overflowButton;
        RelativeLayout rl;
        LinearLayout ll_bg_image;

        public PlayListItemViewHolder(View itemView) {
            super(itemView);
            ll_bg_image = (LinearLayout) itemView.findViewById(R.id.ll_pf_playlistItem);
            title = (TextView) itemView.findViewById(R.id.tv_playlist_title);
            count = (TextView) itemView.findViewById(R.id.tv_playlist_track_count);
            duration = (TextView) itemView.findViewById(R.id.tv_playlist_duration);
            overflowButton = (ImageView) itemView.findViewById(R.id.overflow_playlist_item);
            rl = (RelativeLayout) itemView.findViewById(R.id.item_back);

            rl.setOnClickListener(this);
            overflowButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Written to the adapter-wide field before either branch runs, so the popup actions
            // later find this row. Example: adapter position 5 gives playList index 3.
            position = getAdapterPosition() - 2;
            switch (v.getId()) {
                case R.id.item_back:
                    // The listener gets the adapter position (list index + 2) and -1, whereas
                    // header taps pass 0 and a slot number.
                    positionListener.setPosition(getAdapterPosition(), -1);
                    long playlistId = playList.get(position).getPlayListID();
                    Intent intent = new Intent(context, PlayListActivity.class);
                    intent.putExtra("playlist_type", "my_playlist");
                    intent.putExtra("playListId", playlistId);
                    intent.putExtra("title", playList.get(position).getPlayListName());
                    intent.putExtra("count", playList.get(position).getTracksCount());
                    intent.putExtra("duration", playList.get(position).getTotalDuration());
                    // Here position is the playList index and positionInList the index in the
                    // recent list, -1 if this playlist is not among the recents; the header slot
                    // taps use these two extras the other way round.
                    intent.putExtra("position", position);
                    int index = playListsRecentlyAdded.indexOf(playList.get(position));
                    intent.putExtra("positionInList", index);
                    playlistFragment.startActivityForResult(intent, requestPlaylist);
                    break;


                case R.id.overflow_playlist_item:
                    // A new popup is built on every overflow tap and stored in the field that
                    // popupListListener dismisses.
                    popup = new PopupWindow(context);
                    View layout = inflater.inflate(R.layout.popup_music_item, null);
                    popup.setContentView(layout);
                    popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    // Width is a fixed 170 dp converted to pixels for this screen; the height
                    // wraps the content.
                    popup.setWidth(DimensionUtilities.dpToPixels(context, 170));
                    popup.setOutsideTouchable(true);
                    popup.setFocusable(true);
                    // An empty background together with outside-touchable and focusable lets a tap
                    // outside the popup close it.
                    popup.setBackgroundDrawable(new BitmapDrawable());
                    popup.showAsDropDown(v);
                    popup.setClippingEnabled(true);
                    RelativeLayout rename = (RelativeLayout) layout.findViewById(R.id.popup_rename_item);
                    RelativeLayout delete = (RelativeLayout) layout.findViewById(R.id.popup_delete_item);
                    // Both entries share popupListListener, which tells them apart by view id.
                    rename.setOnClickListener(popupListListener);
                    delete.setOnClickListener(popupListListener);
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Holder for header row 0: three fixed entries (item_back1 to item_back3) and three
     * recent-playlist slots rl1 to rl3, tinted and filled in onBindViewHolder.
     */
    class HeaderViewRecentlyAdded extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout ll_rec_added, ll_bg_mtr, ll_bg_rp, ll_bg_ra;
        RelativeLayout rl_title;
        TextView title1, title2, title3, head_ra, head_ap, head_mp;
        ImageView album_art1, album_art2, album_art3;
        RelativeLayout rl1, rl2, rl3, rl_top, rl_rec_play, rl_rec_add;

        public HeaderViewRecentlyAdded(View itemView) {
            super(itemView);
            ll_rec_added = (LinearLayout) itemView.findViewById(R.id.ll_recently_added_playlist);
            ll_bg_mtr = (LinearLayout) itemView.findViewById(R.id.ll_pf_mtr);
            ll_bg_rp = (LinearLayout) itemView.findViewById(R.id.ll_pf_rp);
            ll_bg_ra = (LinearLayout) itemView.findViewById(R.id.ll_pf_ra);
            rl_title = (RelativeLayout) itemView.findViewById(R.id.rl_title_horizontalList);
            title1 = (TextView) itemView.findViewById(R.id.tv_music_title_recentlyadded1);
            title2 = (TextView) itemView.findViewById(R.id.tv_music_title_recentlyadded2);
            title3 = (TextView) itemView.findViewById(R.id.tv_music_title_recentlyadded3);
            head_ra = (TextView) itemView.findViewById(R.id.tv_ra_pf);
            head_ap = (TextView) itemView.findViewById(R.id.tv_ap_pf);
            head_mp = (TextView) itemView.findViewById(R.id.tv_mp_pf);
            album_art1 = (ImageView) itemView.findViewById(R.id.iv_music_albumart_recentlyadded1);
            album_art2 = (ImageView) itemView.findViewById(R.id.iv_music_albumart_recentlyadded2);
            album_art3 = (ImageView) itemView.findViewById(R.id.iv_music_albumart_recentlyadded3);
            rl1 = (RelativeLayout) itemView.findViewById(R.id.rl1);
            rl2 = (RelativeLayout) itemView.findViewById(R.id.rl2);
            rl3 = (RelativeLayout) itemView.findViewById(R.id.rl3);
            rl_top = (RelativeLayout) itemView.findViewById(R.id.item_back1);
            rl_rec_play = (RelativeLayout) itemView.findViewById(R.id.item_back2);
            rl_rec_add = (RelativeLayout) itemView.findViewById(R.id.item_back3);
            rl1.setOnClickListener(this);
            rl2.setOnClickListener(this);
            rl3.setOnClickListener(this);
            rl_top.setOnClickListener(this);
            rl_rec_play.setOnClickListener(this);
            rl_rec_add.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Slot taps open recent playlist 0, 1 or 2 with requestRecentPlaylist; the fixed
            // entries start the activity with only a playlist_type extra and ask for no result. A
            // slot is visible only when onBindViewHolder found a recent playlist for it.
            switch (v.getId()) {
                case R.id.rl1:
                    // The listener gets 0 for the header row and the slot index as its second
                    // value.
                    positionListener.setPosition(0, 0);
                    Intent intent = new Intent(context, PlayListActivity.class);
                    intent.putExtra("playlist_type", "my_playlist");
                    intent.putExtra("isRecent", true);
                    intent.putExtra("playListId", playListsRecentlyAdded.get(0).getPlayListID());
                    intent.putExtra("title", playListsRecentlyAdded.get(0).getPlayListName());
                    intent.putExtra("count", playListsRecentlyAdded.get(0).getTracksCount());
                    intent.putExtra("duration", playListsRecentlyAdded.get(0).getTotalDuration());
                    // position is the slot index in the recent list and positionInList the
                    // playlist's index in playList, or -1 if it is not found there.
                    intent.putExtra("position", 0);
                    intent.putExtra("positionInList", playList.indexOf(playListsRecentlyAdded.get(0)));
                    playlistFragment.startActivityForResult(intent, requestRecentPlaylist);
                    break;
                case R.id.rl2:
                    positionListener.setPosition(0, 1);
                    Intent intent2 = new Intent(context, PlayListActivity.class);
                    intent2.putExtra("playlist_type", "my_playlist");
                    intent2.putExtra("isRecent", true);
                    intent2.putExtra("playListId", playListsRecentlyAdded.get(1).getPlayListID());
                    intent2.putExtra("title", playListsRecentlyAdded.get(1).getPlayListName());
                    intent2.putExtra("count", playListsRecentlyAdded.get(1).getTracksCount());
                    intent2.putExtra("duration", playListsRecentlyAdded.get(1).getTotalDuration());
                    intent2.putExtra("position", 1);
                    intent2.putExtra("positionInList", playList.indexOf(playListsRecentlyAdded.get(1)));
                    playlistFragment.startActivityForResult(intent2, requestRecentPlaylist);
                    break;
                case R.id.rl3:
                    positionListener.setPosition(0, 2);
                    Intent intent3 = new Intent(context, PlayListActivity.class);
                    intent3.putExtra("playlist_type", "my_playlist");
                    intent3.putExtra("isRecent", true);
                    intent3.putExtra("playListId", playListsRecentlyAdded.get(2).getPlayListID());
                    intent3.putExtra("title", playListsRecentlyAdded.get(2).getPlayListName());
                    intent3.putExtra("count", playListsRecentlyAdded.get(2).getTracksCount());
                    intent3.putExtra("duration", playListsRecentlyAdded.get(2).getTotalDuration());
                    intent3.putExtra("position", 2);
                    int index = playList.indexOf(playListsRecentlyAdded.get(2));
                    // The playList index found for slot 3 is also written to the error log under
                    // the tag AdapterPlaylist.
                    Log.e("AdapterPlaylist", index + "");
                    intent3.putExtra("positionInList", index);
                    playlistFragment.startActivityForResult(intent3, requestRecentPlaylist);
                    break;
                case R.id.item_back1:
                    // Fixed entries pass -1 as the second value, as playlist rows do, since no
                    // recent slot is involved.
                    positionListener.setPosition(0, -1);
                    Intent intent1 = new Intent(context, PlayListActivity.class);
                    intent1.putExtra("playlist_type", "my_top_rated");
                    playlistFragment.startActivity(intent1);
                    break;
                case R.id.item_back2:
                    positionListener.setPosition(0, -1);
                    Intent intent4 = new Intent(context, PlayListActivity.class);
                    intent4.putExtra("playlist_type", "recently_played");
                    playlistFragment.startActivity(intent4);
                    break;
                case R.id.item_back3:
                    positionListener.setPosition(0, -1);
                    Intent intent5 = new Intent(context, PlayListActivity.class);
                    intent5.putExtra("playlist_type", "recently_added");
                    playlistFragment.startActivity(intent5);
                    break;
            }
        }
    }

    /**
     * Holder for row 1, tinted with the accent color in onBindViewHolder.
     */
    class PlayListHeaderAddPlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView text;
        ImageView image;
        RelativeLayout rl;

        public PlayListHeaderAddPlaylistHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_add_playlist);
            image = (ImageView) itemView.findViewById(R.id.iv_add_playlist);
            rl = (RelativeLayout) itemView.findViewById(R.id.item_back);
            rl.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap opens the playlist dialog in "new" mode with ID -1 and both lists, showing it
            // over a transparent window background.
            CustomDialogAddPlaylist cdd = new CustomDialogAddPlaylist(context, playlistFragment, null, "new", -1L, playListsRecentlyAdded, playList);
            cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cdd.show();
        }
    }
}
