/*
 * Shows the songs of one playlist, picked by the "playlist_type" intent extra. Recently played and
 * recently added lists load at once from RecentStore and AppPrefs, a MediaStore playlist is
 * queried on a background task, and the top rated list comes from MusicService once the bound
 * connection arrives. After each load, reorder, add or delete, a background task builds a cover
 * from up to four songs' artwork and Palette colors from it tint two header gradients. Edits to a
 * MediaStore playlist are written to its members table. For that type, a result intent with code
 * 201 carries the new count, duration and cover back to the caller.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.SQLProviders.FavoritesStore;
import com.fenberen.musicplayerstyleoss.SQLProviders.RecentStore;
import com.fenberen.musicplayerstyleoss.adapters.PlayListActivityAdapter;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogMainMenu;
import com.fenberen.musicplayerstyleoss.listeners.OrderChangeListener;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.services.MusicService;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.utilities.ImageUtilties;
import com.fenberen.musicplayerstyleoss.views.CustomToast;
import com.fenberen.musicplayerstyleoss.views.ReorderableRecyclerViewHelper.OnStartDragListener;
import com.fenberen.musicplayerstyleoss.views.ReorderableRecyclerViewHelper.SimpleItemTouchHelperCallbackDrag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Passes itself to each adapter it builds, so the adapter can call onPlaylistOrderChange,
 * recylerItemClicked and onStartDrag on it. It also binds to MusicService between onStart and
 * onDestroy.
 */
public class PlayListActivity extends AppCompatActivity implements OrderChangeListener,RecyclerItemClickListener, OnStartDragListener {
    private AppPrefs appPrefs;

    private RecyclerView playlistSongListRecyclerView;
    private LinearLayoutManager layoutManager;
    private PlayListActivityAdapter adapter;
    /**
     * Backs the adapter. It is replaced in initialize, LoadRecyclerView and onServiceConnected,
     * and changed in place by the done and add handlers, which then notify the adapter of the
     * change.
     */
    private ArrayList<MediaFiles> playListSongsList;
    private TextView playlistName, totalTracks, totalDuration;
    private ImageView playlistCover;
    private TextView done, add, remove, edit;

    /**
     * Holds the current playlist cover, not just a placeholder. The cover tasks and
     * getAllSongsFromPlayList write it, and the header, the result intent and the add screen read
     * it.
     */
    private Bitmap defaultBitmap = null;

    /**
     * Volume name used only to build the members URI in initialize; addToPlaylist and
     * removeFromPlaylist spell out "external" themselves.
     */
    private String volumeName = "external";
    /**
     * Set only for "my_playlist", defaulting to 0L if the extra is missing, yet it is handed to
     * the adapter in every mode.
     */
    private long playListId;
    private Uri playListUri;
    /**
     * Columns read from the playlist members table; getAllSongsFromPlayList finds each by name, so
     * their order here does not matter.
     */
    private String[] projectionPlaylist = new String[]{
            MediaStore.Audio.Playlists.Members.PLAY_ORDER,
            MediaStore.Audio.Playlists.Members.AUDIO_ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID
    };
    /**
     * Total playlist length in whole seconds, refreshed by updateCountAndDuration and multiplied
     * by 1000 when returned to the caller.
     */
    private int duration;

    //Muzok variables
    private MusicService musicSrv;
    private Intent playIntent;
    private boolean musicBound = false;
    /**
     * Handles taps on the overflow popup rows: it toggles the repeat or shuffle preference and
     * broadcasts the matching local intent, or opens another activity. It reads appPrefs and
     * musicSrv only on a tap, so they need not exist when the constructor runs.
     */
    View.OnClickListener popupListListener;

    private RelativeLayout popup_muzok, popup_equalizer, popup_settings,
            playListHead2, playListHead3;
    private TextView repeatValue, shuffleValue;
    private RelativeLayout popup_repeat, popup_shuffle;
    private ImageView overflow;
    private PopupWindow popup;
    //Drag and drop reordering
    private ItemTouchHelper.Callback callback;
    private ItemTouchHelper mItemTouchHelper;

    //Intent for putting data back to the caller
    private Intent data;

    //Favorites Data base
    FavoritesStore favoritesStore;

    /**
     * Creates the song list before onCreate so that no field access can see a null list.
     */
    public PlayListActivity() {
        playListSongsList = new ArrayList<MediaFiles>();
        popupListListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both intents are built on every tap, but only the repeat and shuffle branches
                // send one.
                Intent iRepeat = new Intent("com.music.musicplayer.RepeatMedia");
                Intent iShuffle = new Intent("com.music.musicplayer.ShuffleMedia");
                switch (v.getId()) {
                    case R.id.popup_repeat_item:
                        // The repeat preference flips and its broadcast is sent whether or not any
                        // songs are queued.
                        if (appPrefs.getIsRepeat()) {
                            appPrefs.setIsRepeat(false);
                            new CustomToast(PlayListActivity.this, "Repeat", "Off");
                        } else {
                            appPrefs.setIsRepeat(true);
                            new CustomToast(PlayListActivity.this, "Repeat", "On");
                        }
                        LocalBroadcastManager.getInstance(PlayListActivity.this).sendBroadcast(iRepeat);
                        popup.dismiss();
                        break;
                    case R.id.popup_shuffle_item:
                        if (appPrefs.getIsShuffle()) {
                            appPrefs.setIsShuffle(false);
                            new CustomToast(PlayListActivity.this, "Shuffle", "Off");
                        } else {
                            appPrefs.setIsShuffle(true);
                            new CustomToast(PlayListActivity.this, "Shuffle", "On");
                        }
                        // The shuffle preference flips every time, but the broadcast goes out only
                        // when the service has a non-empty queue.
                        if (musicSrv.songs != null && musicSrv.songs.size() > 0)
                            LocalBroadcastManager.getInstance(PlayListActivity.this).sendBroadcast(iShuffle);
                        popup.dismiss();
                        break;
                    case R.id.popup_muzok_item:
                        // The large player opens only if preferences record that media was loaded;
                        // otherwise the tap just closes the popup.
                        if (appPrefs.getIsMediaLoaded()) {
                            Intent intent = new Intent(PlayListActivity.this, LargePlayer.class);
                            startActivity(intent);
                        }
                        popup.dismiss();
                        break;
                    case R.id.popup_equallizer_item:
                        // The equalizer also needs the global prepared flag, so a loaded but
                        // unprepared player leaves it closed.
                        if (appPrefs.getIsMediaLoaded() && GlobalVariablesClass.isMediaPlayerPrepared) {
                            Intent intent = new Intent(PlayListActivity.this, EqualizerActivity.class);
                            startActivity(intent);
                        }
                        popup.dismiss();
                        break;
                    case R.id.popup_settings_item:
                        Intent intent = new Intent(PlayListActivity.this, SettingsActivity.class);
                        startActivity(intent);
                        popup.dismiss();
                        break;
                }

            }
        };
    }


    /**
     * Saves the current order only for "my_top_rated"; for every other type this does nothing. It
     * is called from the touch listener after a drag.
     */
    public void saveList() {
        if (getIntent().getStringExtra("playlist_type").contentEquals("my_top_rated"))
            appPrefs.saveTopRatedList(playListSongsList);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_playlist);
        // Must run before the switch below, because it finds the views and fills playListSongsList
        // for the two recent types.
        initialize();
        playlistSongListRecyclerView.setHasFixedSize(true);

        // The two recent types already have their list, so the adapter is set at once.
        // "my_playlist" waits for a background query. "my_top_rated" has no case here;
        // onServiceConnected handles it. An empty list keeps the "No Tracks" placeholders and gets
        // no cover task.
        switch (getIntent().getStringExtra("playlist_type")) {
            case "recently_played":
                updateRecyclerView(playListSongsList, "recently_played", 0, 0);
                playlistSongListRecyclerView.setLayoutManager(layoutManager);
                if (playListSongsList != null && playListSongsList.size() != 0) {
                    // LoadCoverforPlaylist copies the list when it is constructed, so it must be
                    // created after playListSongsList is set.
                    new LoadCoverforPlaylist().execute();
                    updateCountAndDuration();
                }
                break;
            case "recently_added":
                updateRecyclerView(playListSongsList, "recently_added", 0, 0);
                playlistSongListRecyclerView.setLayoutManager(layoutManager);
                if (playListSongsList != null && playListSongsList.size() != 0) {
                    new LoadCoverforPlaylist().execute();
                    updateCountAndDuration();
                }
                break;

            case "my_playlist":
                new LoadRecyclerView().execute();
                break;

        }

        // When a gesture ends with ACTION_UP or ACTION_CANCEL and the shared changed flag is set,
        // the order is saved and the cover rebuilt. Clearing the flag stops the next gesture from
        // doing it again. Returning false lets the RecyclerView handle the touch itself, so
        // scrolling and dragging still work.
        playlistSongListRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (GlobalVariablesClass.hasChangesOccured && (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    saveList();
                    GlobalVariablesClass.hasChangesOccured = false;
                    onPlaylistOrderChange();

                }
                return false;
            }
        });
    }

    private void initialize() {
        // Result intent that the cover task and doneButtonClicked fill before calling setResult.
        data = new Intent();
        playlistSongListRecyclerView = (RecyclerView) findViewById(R.id.rv_playlist_songs);
        layoutManager = new LinearLayoutManager(this);
        appPrefs = new AppPrefs(this);
        playlistName = (TextView) findViewById(R.id.tv_playlist_act_title);
        totalTracks = (TextView) findViewById(R.id.tv_playlist_act_total_count);
        totalDuration = (TextView) findViewById(R.id.tv_playlist_act_duration);
        playlistCover = (ImageView) findViewById(R.id.iv_playlist_cover);

        done = (TextView) findViewById(R.id.b_tv_playlist_done);
        add = (TextView) findViewById(R.id.b_tv_playlist_add);
        remove = (TextView) findViewById(R.id.b_tv_playlist_remove);
        overflow = (ImageView) findViewById(R.id.b_overflow);
        edit = (TextView) findViewById(R.id.b_tv_playlist_edit);

        playListHead2 = (RelativeLayout) findViewById(R.id.ll_playlist_head2);
        playListHead3 = (RelativeLayout) findViewById(R.id.ll_playlist_head3);

        // Placeholder text that stays until updateCountAndDuration runs, which happens only for a
        // non-empty or edited list.
        totalTracks.setText("No Tracks");
        totalDuration.setText("00:00 mins");

        favoritesStore = new FavoritesStore(PlayListActivity.this);

        // "my_top_rated" falls to default here; its name, list and adapter are set in
        // onServiceConnected.
        switch (getIntent().getStringExtra("playlist_type")) {
            case "recently_played":
                // The recent lists hide the edit button, so add and remove cannot be reached for
                // them.
                edit.setVisibility(View.GONE);
                RecentStore recentStore = new RecentStore(this);
                playListSongsList = recentStore.getMostRecentSongsPlayed();
                playlistName.setText("Recently Played");
                break;
            case "recently_added":
                edit.setVisibility(View.GONE);
                playListSongsList = appPrefs.loadRecentlyAddedList();
                playlistName.setText("Recently Added");
                break;
            case "my_playlist":
                // The members URI is built from this id. With the 0L default it points at playlist
                // 0.
                playListId = getIntent().getLongExtra("playListId", 0L);
                playListUri = MediaStore.Audio.Playlists.Members.getContentUri(volumeName, playListId);
                playlistName.setText(getIntent().getStringExtra("title"));

                break;
            default:
                break;
        }
    }

    /**
     * Runs the MediaStore query on a worker thread. getAllSongsFromPlayList also sets
     * defaultBitmap there, and onPostExecute shows it. This path sets no result; only a later
     * cover rebuild or doneButtonClicked does.
     */
    class LoadRecyclerView extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Written on the worker thread; the UI side reads it only in onPostExecute, after the
            // task finishes.
            playListSongsList = getAllSongsFromPlayList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            updateCountAndDuration();
            playlistCover.setImageBitmap(defaultBitmap);
            // Palette returns the given default 0 when a swatch is missing, so a gradient stop can
            // end up fully transparent.
            Palette palette = Palette.from(defaultBitmap).generate();
            int dull_color = palette.getDarkMutedColor(0);
            int bright_color = palette.getVibrantColor(0);
            int black = Color.argb(255, 13, 12, 17);
            // A radial vibrant-to-dark-muted gradient goes on head2, and a linear
            // dark-muted-to-fixed-dark gradient goes on head3. The same steps appear in
            // LoadCoverforPlaylist and doneButtonClicked, so changes must be made in all three.
            GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{bright_color, dull_color});
            g.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            g.setGradientRadius(400);
            g.setGradientCenter(0.5f, 0.2f);
            g.setAlpha(185);

            GradientDrawable g2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{dull_color, black});
            g2.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            g2.setAlpha(200);
            // Below JELLY_BEAN_MR2 the older setBackgroundDrawable call is used instead of
            // setBackground.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                playListHead2.setBackgroundDrawable(g);
                playListHead3.setBackgroundDrawable(g2);
            } else {
                playListHead2.setBackground(g);
                playListHead3.setBackground(g2);
            }
            // The RecyclerView has no adapter until the query finishes.
            updateRecyclerView(playListSongsList, "my_playlist", 0, 0);
            playlistSongListRecyclerView.setLayoutManager(layoutManager);

            // Drag reordering is attached only for "my_playlist" here and "my_top_rated" in
            // onServiceConnected, so mItemTouchHelper stays null for the recent lists.
            callback = new SimpleItemTouchHelperCallbackDrag(adapter);
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(playlistSongListRecyclerView);
        }
    }

    /**
     * Rebuilds the cover from a snapshot of the list and applies it. For "my_playlist" it also
     * stores the result for the caller.
     */
    private class LoadCoverforPlaylist extends AsyncTask<Void, Void, Void> {
        // Copied when the task is made, on the UI thread, so that removals and drags there do
        // not change the list under the loop.
        ArrayList<MediaFiles> songsList = new ArrayList<MediaFiles>(playListSongsList);

        @Override
        protected Void doInBackground(Void... voids) {
            // Slot j counts covers found and i indexes songs. The loop ends once four covers are
            // found or the songs run out. It needs a non-empty list, because get(0) runs before
            // any size check; the callers in onCreate, doneButtonClicked and onServiceConnected
            // check for that first.
            Bitmap[] bitmap = new Bitmap[4];
            int i = 0, j = 0;
            Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");
            do {
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, songsList.get(i).getAlbumID());
                if (j < 4) {
                    try {
                        // A cached file named artist_albumId.jpg under coverArtPath takes priority
                        // over MediaStore album art.
                        String path = GlobalVariablesClass.coverArtPath + songsList.get(i).getArtist() + "_" + songsList.get(i).getAlbumID() + ".jpg";
                        File f = new File(path);
                        if (f.exists()) {
                            bitmap[j] = ImageUtilties.decodeSampledBitmapFromFile(path, 125, 125);
                            bitmap[j] = Bitmap.createScaledBitmap(bitmap[j], 125, 125, false);
                        } else {
                            // Without a cached file, the MediaStore album art URI is read. A
                            // FileNotFoundException here means the album has no art.
                            bitmap[j] = MediaStore.Images.Media.getBitmap(getContentResolver(), albumArtUri);
                            bitmap[j] = Bitmap.createScaledBitmap(bitmap[j], 125, 125, false);
                        }
                        // j moves on only after a successful decode, so a song without art leaves
                        // its slot for the next song. For example, with songs A (art), B (none), C
                        // (art), A fills slot 0, B is skipped, C fills slot 1 and j ends at 2.
                        j++;
                    } catch (FileNotFoundException exception) {
                        // No artwork for this song, try the next one
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                i++;
            } while (j < 4 && i < songsList.size());
            // A small album-art resource scaled to 125x125 fills the empty slots below.
            defaultBitmap = BitmapFactory.decodeResource(PlayListActivity.this.getResources(), R.drawable.album_art_extra_small);
            defaultBitmap = Bitmap.createScaledBitmap(defaultBitmap, 125, 125, false);
            // Fill the empty slots of the 2x2 cover grid
            switch (j) {
                // Continuing the A, B, C example, j is 2, so slot 2 repeats C and slot 3 repeats
                // A. With only one cover, it fills slots 0 and 3 and the placeholder fills slots 1
                // and 2.
                case 0:
                    bitmap[0] = bitmap[1] = bitmap[2] = bitmap[3] = defaultBitmap;
                    break;
                case 1:
                    bitmap[3] = bitmap[0];
                    bitmap[1] = bitmap[2] = defaultBitmap;
                    break;
                case 2:
                    bitmap[3] = bitmap[0];
                    bitmap[2] = bitmap[1];
                    break;
                case 3:
                    bitmap[3] = bitmap[0];
                    break;

            }
            // When no artwork is found, the filled slots are dropped and a fixed dark playlist
            // image is used. Otherwise the four slots are merged into one bitmap.
            if (j == 0)
                defaultBitmap = BitmapFactory.decodeResource(PlayListActivity.this.getResources(), R.drawable.playlist_cover_small_dark);
            else
                defaultBitmap = ImageUtilties.overlay(bitmap[0], bitmap[1], bitmap[2], bitmap[3]);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread. It shows the new cover and recolors both headers from it.
            playlistCover.setImageBitmap(defaultBitmap);
            Palette palette = Palette.from(defaultBitmap).generate();
            int dull_color = palette.getDarkMutedColor(0);
            int bright_color = palette.getVibrantColor(0);
            int black = Color.argb(255, 13, 12, 17);
            GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{bright_color, dull_color});
            g.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            g.setGradientRadius(400);
            g.setGradientCenter(0.5f, 0.2f);
            g.setAlpha(185);

            GradientDrawable g2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{dull_color, black});
            g2.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            g2.setAlpha(200);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                playListHead2.setBackgroundDrawable(g);
                playListHead3.setBackgroundDrawable(g2);
            } else {
                playListHead2.setBackground(g);
                playListHead3.setBackground(g2);
            }
            // The duration field is current here, because every caller runs updateCountAndDuration
            // on the UI thread before this callback does. Whole seconds times 1000 gives
            // milliseconds with the fractions dropped. The caller's position extras are echoed
            // back, defaulting to 0.
            if (getIntent().getStringExtra("playlist_type").contentEquals("my_playlist")) {
                data.putExtra("count", playListSongsList.size());
                data.putExtra("duration", duration * 1000);
                data.putExtra("position", getIntent().getIntExtra("position", 0));
                data.putExtra("positionInList", getIntent().getIntExtra("positionInList", 0));
                data.putExtra("playlistCover", defaultBitmap);
                setResult(201, data);
            }

        }
    }

    /**
     * The view is the edit button. It swaps the toolbar into edit mode, hiding edit and overflow
     * and showing done, add and remove.
     */
    public void editButtonClicked(View view) {
        view.setVisibility(View.GONE);
        overflow.setVisibility(View.GONE);
        done.setVisibility(View.VISIBLE);
        add.setVisibility(View.VISIBLE);
        remove.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves edit mode, turns off the adapter's delete mode and applies the deletions marked while
     * it was on.
     */
    public void doneButtonClicked(View view) {

        view.setVisibility(View.GONE);
        overflow.setVisibility(View.VISIBLE);
        edit.setVisibility(View.VISIBLE);
        add.setVisibility(View.GONE);
        remove.setVisibility(View.GONE);
        adapter.setDeletorOff();

        // A null list means nothing was marked, so the counts are not refreshed.
        ArrayList<MediaFiles> list = adapter.getDeletableList();

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Each song is deleted from the MediaStore playlist by its audio id, then removed
                // from the in-memory list. The adapter is told its position, which is found before
                // the removal.
                removeFromPlaylist(getContentResolver(), (int) list.get(i).getSong_id(), playListId);
                int pos = playListSongsList.indexOf(list.get(i));

                playListSongsList.remove(list.get(i));

                adapter.notifyItemRemoved(pos);
            }
            // If songs remain, the cover task rebuilds the cover and sets the result. If the
            // playlist is empty, the result is set here with count 0 and the light cover resource,
            // while the screen shows the dark one.
            if (playListSongsList != null && playListSongsList.size() != 0) {
                new LoadCoverforPlaylist().execute();
            } else {
                defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playlist_cover_small);
                if (getIntent().getStringExtra("playlist_type").contentEquals("my_playlist")) {
                    data.putExtra("count", 0);
                    data.putExtra("duration", 0);
                    data.putExtra("position", getIntent().getIntExtra("position", 0));
                    data.putExtra("positionInList", getIntent().getIntExtra("positionInList", 0));
                    data.putExtra("playlistCover", defaultBitmap);
                    setResult(201, data);
                }
                // The screen uses the dark variant, and the headers are tinted from it with the
                // same gradient steps as the cover task.
                defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playlist_cover_small_dark);
                playlistCover.setImageBitmap(defaultBitmap);
                Palette palette = Palette.from(defaultBitmap).generate();
                int dull_color = palette.getDarkMutedColor(0);
                int bright_color = palette.getVibrantColor(0);
                int black = Color.argb(255, 13, 12, 17);
                GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{bright_color, dull_color});
                g.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                g.setGradientRadius(400);
                g.setGradientCenter(0.5f, 0.2f);
                g.setAlpha(185);

                GradientDrawable g2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{dull_color, black});
                g2.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                g2.setAlpha(200);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    playListHead2.setBackgroundDrawable(g);
                    playListHead3.setBackgroundDrawable(g2);
                } else {
                    playListHead2.setBackground(g);
                    playListHead3.setBackground(g2);
                }
            }

            updateCountAndDuration();
        }
        // Clears the delete marker on every row, whether or not anything was deleted.
        for (int i = 0; i < playListSongsList.size(); i++) {
            playListSongsList.get(i).setIsDeleteVisible(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the song picker with the playlist title and current cover, using request code 0. The
     * chosen songs come back through onActivityResult.
     */
    public void addButtonClicked(View view) {
        Intent intent = new Intent(this, PlaylistSongAddActivity.class);
        intent.putExtra("name", getIntent().getStringExtra("title"));
        Log.e("PlaylistActivity", "Before putting bitmap");
        intent.putExtra("BitmapImage", defaultBitmap);
        Log.e("PlaylistActivity", "Starting activity for result");
        startActivityForResult(intent, 0);
    }

    /**
     * Turns on the adapter's delete mode and shows the delete marker on every row;
     * doneButtonClicked reverses both.
     */
    public void removeButtonClicked(View view) {
        adapter.setDeletorOn();
        for (int i = 0; i < playListSongsList.size(); i++) {
            playListSongsList.get(i).setIsDeleteVisible(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the LoadRecyclerView worker thread. It reads the members in ascending PLAY_ORDER and
     * adds every row, with or without artwork. It also sets defaultBitmap from up to four covers,
     * using the same slot logic as LoadCoverforPlaylist, where i counts covers found.
     */
    private ArrayList<MediaFiles> getAllSongsFromPlayList() {
        ContentResolver contentResolver = getContentResolver();
        // If the query returns null or no rows, the list stays empty, i stays 0 and the dark
        // playlist image becomes the cover.
        Cursor musicCursor = contentResolver.query(playListUri, projectionPlaylist, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");
        ArrayList<MediaFiles> list = new ArrayList<>();
        Bitmap[] bitmap = new Bitmap[4];
        Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");
        // i counts covers found; j is a running number starting at 1, so the third row gets 3.
        int i = 0, j = 1;
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Playlists.Members.AUDIO_ID);
            int durationColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DURATION);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            int albumColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM);
            int albumIdColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM_ID);
            do {
                long thisId = musicCursor.getLong(idColumn);
                long album_id = musicCursor.getLong(albumIdColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                int duration = musicCursor.getInt(durationColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String thisAlbum = musicCursor.getString(albumColumn);
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, album_id);
                if (i < 4) {
                    try {
                        String path = GlobalVariablesClass.coverArtPath + thisArtist + "_" + album_id + ".jpg";
                        File f = new File(path);
                        if (f.exists()) {
                            bitmap[i] = ImageUtilties.decodeSampledBitmapFromFile(path, 125, 125);
                            bitmap[i] = Bitmap.createScaledBitmap(bitmap[i], 125, 125, false);
                        } else {
                            bitmap[i] = MediaStore.Images.Media.getBitmap(getContentResolver(), albumArtUri);
                            bitmap[i] = Bitmap.createScaledBitmap(bitmap[i], 125, 125, false);
                        }
                        i++;
                    } catch (FileNotFoundException exception) {
                        // No artwork for this song, try the next one
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Each row is added whatever happened with its artwork above, so the list matches
                // the cursor row for row.
                list.add(new MediaFiles(thisId, j, thisTitle, thisArtist, thisAlbum, duration, album_id));
                j++;
            } while (musicCursor.moveToNext());
            defaultBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.album_art_extra_small);
            defaultBitmap = Bitmap.createScaledBitmap(defaultBitmap, 125, 125, false);
            // Fill the empty slots of the 2x2 cover grid
            switch (i) {
                case 0:
                    bitmap[3] = bitmap[2] =
                            bitmap[1] = bitmap[0] = defaultBitmap;
                    break;
                case 1:
                    bitmap[3] = bitmap[0];
                    bitmap[2] = bitmap[1] = defaultBitmap;
                    break;
                case 2:
                    bitmap[3] = bitmap[0];
                    bitmap[2] = bitmap[1];
                    break;
                case 3:
                    bitmap[3] = bitmap[0];
                    break;

            }
        }
        // This sits outside the cursor block so that a null or empty cursor still gets a cover.
        if (i == 0)
            defaultBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.playlist_cover_small_dark);
        else
            defaultBitmap = ImageUtilties.overlay(bitmap[0], bitmap[1], bitmap[2], bitmap[3]);
        // The cursor is closed after all rows and artwork are read, and only if the query returned
        // one.
        if (musicCursor != null)
            musicCursor.close();
        return list;
    }

    @Override
    public void onPlaylistOrderChange() {
        new LoadCoverforPlaylist().execute();
    }

    /**
     * Each song's milliseconds are divided by 1000 before summing, so fractions are lost per
     * track. For example, 1500 ms and 2500 ms give 1 + 2 = 3 seconds, not 4.
     */
    public int getDuration() {
        int dur = 0;
        for (int i = 0; i < playListSongsList.size(); i++) {
            dur += (playListSongsList.get(i).getDuration() / 1000);
        }
        return dur;
    }

    @Override
    public void recylerItemClicked(View v, int position, long id, ArrayList<MediaFiles> songList) {
        //Song selected
        musicSrv.setSong();
        musicSrv.playSong();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * A new adapter is built on each call around the given list reference, the type name,
     * playListId, this activity as listener and the two colors.
     */
    private void updateRecyclerView(ArrayList<MediaFiles> playListSongsList, String Name, int mutedColor, int lightMutedColor) {
        adapter = new PlayListActivityAdapter(PlayListActivity.this, playListSongsList, Name, playListId, this,
                mutedColor, lightMutedColor);
        // Stable ids must be set before setAdapter, because RecyclerView rejects the change once
        // the adapter has observers.
        adapter.setHasStableIds(true);
        playlistSongListRecyclerView.setAdapter(adapter);
    }

    //Methods for muzok views
    public void overflowButtonClicked(View view) {
        // The menu gets the song at the last saved position when the service queue is non-empty,
        // otherwise null, along with the repeat and shuffle flags. Above KITKAT_WATCH, its
        // background is a screenshot scaled to 360x480, blurred at 25 and scaled back to the
        // screen size. Any exception falls back to a transparent background.
        CustomDialogMainMenu  mainMenu = new CustomDialogMainMenu(this,(musicSrv.songs!=null && musicSrv.songs.size()>0)?musicSrv.songs.get(appPrefs.getLastSongPosition()):null,appPrefs.getIsRepeat(),appPrefs.getIsShuffle());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            Bitmap bmpbg = null;
            try {
                bmpbg = ImageUtilties.takeScreenShot(PlayListActivity.this);
                bmpbg = Bitmap.createScaledBitmap(bmpbg, 360, 480, true);
                bmpbg = ImageUtilties.blurBitmap(bmpbg, PlayListActivity.this, 25f);
                bmpbg = Bitmap.createScaledBitmap(bmpbg, GlobalVariablesClass.screenWidth, GlobalVariablesClass.screenHeight, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bmpbg != null) {
                Drawable dbg = new BitmapDrawable(getResources(), bmpbg);
                mainMenu.getWindow().setBackgroundDrawable(dbg);
            } else
                mainMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else
            mainMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mainMenu.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every RESULT_OK is treated as a picker result. Songs already in the list, by equals, are
        // skipped. Each new song is inserted with PLAY_ORDER size+1 and appended, so with 5 songs
        // the next one gets play order 6 and adapter position 5.
        if (resultCode == RESULT_OK) {
            ArrayList<MediaFiles> list = (ArrayList<MediaFiles>) data.getExtras().getSerializable("list");
            if (list != null && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (!playListSongsList.contains(list.get(i))) {
                        addToPlaylist(getContentResolver(), list.get(i), playListId, playListSongsList.size());
                        playListSongsList.add(list.get(i));
                        adapter.notifyItemInserted(playListSongsList.size() - 1);
                    }
                }
                // Count, duration and cover are refreshed only when the picker returned at least
                // one song, even if every one was skipped.
                updateCountAndDuration();
                new LoadCoverforPlaylist().execute();
            }
        }
    }

    /**
     * Uses "track" for 0 or 1 and "tracks" above that, so the labels read "0 track", "1 track" and
     * "2 tracks".
     */
    private void updateCountAndDuration() {
        duration = getDuration();
        totalDuration.setText(getDurationString(duration));
        if (playListSongsList.size() > 1)
            totalTracks.setText(playListSongsList.size() + " tracks");
        else
            totalTracks.setText(playListSongsList.size() + " track");
    }

    /**
     * Takes whole seconds. Under an hour, minutes are padded to two digits, so 65 gives "01:05
     * mins". From an hour on, hours are not padded, so 3725 gives 1 h, 2 min, 5 s, shown as
     * "1:02:05 hrs".
     */
    private String getDurationString(int duration) {
        int hrs = (duration / 3600);
        int min = (duration / 60) % 60;
        int sec = (duration) % 60;
        String dur = "";

        if (hrs < 1) {
            if (min < 10) {
                if (sec < 10) dur = "0" + min + ":0" + sec + " mins";
                else dur = "0" + min + ":" + sec + " mins";
            } else {
                if (sec < 10) dur = min + ":0" + sec + " mins";
                else dur = min + ":" + sec + " mins";
            }
        } else {
            if (min < 10) {
                if (sec < 10)
                    dur = hrs + ":0" + min + ":0" + sec + " hrs";
                else
                    dur = hrs + ":0" + min + ":" + sec + " hrs";
            } else {
                if (sec < 10) dur = hrs + ":" + min + ":0" + sec + " hrs";
                else dur = hrs + ":" + min + ":" + sec + " hrs";
            }
        }

        return dur;
    }

    /**
     * position is the 0-based list index, so the stored PLAY_ORDER is 1-based.
     */
    public void addToPlaylist(ContentResolver resolver, MediaFiles audioItem, long playlistID, int position) {
        String[] cols = new String[]{"count(*)"};
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
        Cursor cur = resolver.query(uri, cols, null, null, null);
        cur.moveToFirst();
        cur.getInt(0);
        cur.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, (position + 1));
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioItem.getSong_id());
        resolver.insert(uri, values);
    }

    /**
     * Deletes every member row with this audio id, so a song listed twice loses both entries.
     */
    public void removeFromPlaylist(ContentResolver resolver, int audioId, long playlistID) {
        Log.v("made it to add", "" + audioId);
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
        resolver.delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID +
                " = " + audioId, null);
    }

    /**
     * On connect it stores the service. For "my_top_rated", the list field then refers to the
     * service's topRatedList object, and the adapter, drag helper, cover and counts are set up
     * from it.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            musicSrv = binder.getService();

            musicBound = true;
            switch (getIntent().getStringExtra("playlist_type")) {
                case "my_top_rated":
                    edit.setVisibility(View.GONE);

                    playListSongsList = musicSrv.topRatedList;
                    playlistName.setText("My Top Rated");
                    updateRecyclerView(playListSongsList, "my_top_rated", 0, 0);
                    playlistSongListRecyclerView.setLayoutManager(layoutManager);
                    callback = new SimpleItemTouchHelperCallbackDrag(adapter);
                    mItemTouchHelper = new ItemTouchHelper(callback);
                    mItemTouchHelper.attachToRecyclerView(playlistSongListRecyclerView);
                    if (playListSongsList != null && playListSongsList.size() != 0) {
                        new LoadCoverforPlaylist().execute();
                        updateCountAndDuration();
                    }
                    break;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; musicSrv keeps its old reference.
            musicBound = false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        if (playIntent == null) {
            playIntent = new Intent(getApplicationContext(), MusicService.class);
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bind in onStart.
        super.onDestroy();
        unbindService(musicConnection);
    }

    /**
     * Returns the service's own queue list; the service must be bound.
     */
    public ArrayList<MediaFiles> getCurrentSongList() {
        return musicSrv.songs;
    }

    /**
     * Gives the service a new ArrayList holding the same MediaFiles objects, so later adds or
     * removes on the caller's list do not change the queue.
     */
    public void setCurrentSongList(ArrayList<MediaFiles> songsList) {
        musicSrv.songs = new ArrayList<MediaFiles>(songsList);
    }
}
