/*
 * Shows a bottom dialog of actions for one song: like, edit tags, add to playlist, share, play
 * next, add to queue and delete. The constructor checks the context's type to choose whether the
 * queue actions edit the library screen's queue or the album screen's queue. The same context must
 * implement RecyclerItemClickListener, which starts playback when a song goes into an empty queue.
 * Queue changes are written to AppPrefs, either at once or on a background AsyncTask, and
 * LocalBroadcastManager broadcasts follow. The dialog binds to MusicService in onStart so that
 * like and delete can edit the service's top-rated list, and onStop unbinds and writes that list
 * back to AppPrefs.
 */
package com.fenberen.musicplayerstyleoss.customDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.SQLProviders.FavoritesStore;
import com.fenberen.musicplayerstyleoss.SQLProviders.RecentStore;
import com.fenberen.musicplayerstyleoss.activities.AlbumActivity;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.activities.TagEditActivty;
import com.fenberen.musicplayerstyleoss.fragments.MusicFragment;
import com.fenberen.musicplayerstyleoss.listeners.RecyclerItemClickListener;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;
import com.fenberen.musicplayerstyleoss.services.MusicService;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.utilities.ImageUtilties;
import com.fenberen.musicplayerstyleoss.views.CustomToast;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The dialog handles clicks from all its action views itself, and onClick picks the action by view
 * id.
 */
public class CustomDialogMusicOverflow extends Dialog implements
        View.OnClickListener {

    ImageView albumArt, edit, addToPaylist, share, like;
    /**
     * Null unless setOnDialogResult was called, and every place that calls it checks for null
     * first.
     */
    OnDialogResult onDialogResult;
    private TextView tv_addToQueue;
    private Context context;
    private TextView tv_delete;
    private TextView tv_playNext;
    private TextView tv_title;
    private TextView tv_artist;
    MediaFiles songItem;
    /**
     * At most one of these two is set, chosen by the constructor's type test. Queue actions use
     * the library one when it is set and the album one otherwise.
     */
    LibraryActivity libraryActivity = null;
    AlbumActivity albumActivity = null;
    /**
     * Index of songItem in the caller's list. It is passed to the tag editor, with 2 added when a
     * fragment is present.
     */
    int position;
    AppPrefs appPrefs;
    RecyclerItemClickListener recyclerItemClickListener;
    MusicFragment fragment;
    /**
     * Liked state shown by the heart icon. It starts from the constructor argument and flips on
     * each tap that is handled.
     */
    boolean isLiked = false;
    FavoritesStore favoritesStore;
    private Intent playIntent;

    /**
     * The context is tested against LibraryActivity and AlbumActivity to choose the queue owner.
     * It is cast to RecyclerItemClickListener, which throws ClassCastException if it does not
     * implement that interface, and it is kept for views, prefs and starting activities. fragment
     * may be null, in which case edit starts the tag editor from the context.
     */
    public CustomDialogMusicOverflow(Context context, MediaFiles songItem,
                                     int position, MusicFragment fragment, boolean liked) {
        super(context);
        this.context = context;
        this.songItem = songItem;
        this.position = position;
        appPrefs = new AppPrefs(context);
        if (context instanceof LibraryActivity) {
            libraryActivity = (LibraryActivity) context;
        } else if (context instanceof AlbumActivity) {
            albumActivity = ((AlbumActivity) context);
        }
        recyclerItemClickListener = (RecyclerItemClickListener) context;
        this.fragment = fragment;
        this.isLiked = liked;
        favoritesStore = new FavoritesStore(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView below, because Android
        // throws if it is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().setGravity(Gravity.BOTTOM);

        setContentView(R.layout.dialog_overflow);
        // A listener set before show() gets false here each time the content is created, before
        // any delete result can arrive.
        if (onDialogResult != null) {
            onDialogResult.dialogResult(false);
        }
        SharedPreferences SP = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The accent color is read from the default shared preferences and falls back to the tab
        // bar color resource when the key is missing. It tints the three text actions and the four
        // icons.
        int accentColor = SP.getInt("pref_key_accent_color", context
                .getResources().getColor(R.color.tabBarSelectedContentColor));

        tv_title = (TextView) findViewById(R.id.overflow_tv_songName);
        tv_artist = (TextView) findViewById(R.id.overflow_tv_artistName);
        tv_playNext = (TextView) findViewById(R.id.overflow_tv_playNext);
        tv_addToQueue = (TextView) findViewById(R.id.overflow_tv_addToQueue);
        tv_delete = (TextView) findViewById(R.id.overflow_tv_delete);
        tv_playNext.setTextColor(accentColor);
        tv_addToQueue.setTextColor(accentColor);
        tv_delete.setTextColor(accentColor);
        albumArt = (ImageView) findViewById(R.id.overflow_iv_albumArt);
        edit = (ImageView) findViewById(R.id.iv_button_edit);
        addToPaylist = (ImageView) findViewById(R.id.iv_button_add_to_playlist);
        share = (ImageView) findViewById(R.id.iv_button_share);
        like = (ImageView) findViewById(R.id.iv_button_like);

        edit.setColorFilter(accentColor);
        addToPaylist.setColorFilter(accentColor);
        share.setColorFilter(accentColor);
        like.setColorFilter(accentColor);

        // App-cached cover art is looked up by a name built from artist and album id. For example,
        // artist "X" with album id 12 gives "X_12.jpg" under coverArtPath.
        File f = new File(GlobalVariablesClass.coverArtPath + songItem.getArtist() + "_" + songItem.getAlbumID() + ".jpg");

        if (f.exists()) {
            // With NO_CACHE and NO_STORE the image is neither read from nor written to Picasso's
            // memory cache, so each opening decodes it again. The small album drawable shows while
            // loading and also on error.
            Picasso.with(context).load(f).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .resize((int) GlobalVariablesClass.screenDensity * 100, (int) GlobalVariablesClass.screenDensity * 100)
                    .noFade()
                    .centerCrop()
                    .error(R.drawable.album_art_small)
                    .placeholder(R.drawable.album_art_small)
                    .into(albumArt);
        } else {
            // When no cached file exists, the image comes from the media store's album art content
            // URI with the song's album id appended.
            Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");
            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,
                    songItem.getAlbumID());
            Picasso.with(context).load(albumArtUri).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .resize((int) (GlobalVariablesClass.screenDensity * 100), (int) (GlobalVariablesClass.screenDensity * 100))
                    .noFade()
                    .centerCrop()
                    .error(R.drawable.album_art_small)
                    .placeholder(R.drawable.album_art_small)
                    .into(albumArt);
        }

        tv_title.setText(songItem.getTitle());
        tv_artist.setText(songItem.getArtist());

        // The heart icon starts from the state passed in, and later taps change it in onClick.
        if (isLiked) {
            like.setImageResource(R.drawable.heart_selected);
        } else {
            like.setImageResource(R.drawable.heart);
        }

        edit.setOnClickListener(this);
        addToPaylist.setOnClickListener(this);
        share.setOnClickListener(this);
        like.setOnClickListener(this);
        addToPaylist.setOnClickListener(this);
        tv_playNext.setOnClickListener(this);
        tv_addToQueue.setOnClickListener(this);
        tv_delete.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // This intent is sent with no extras after the play-next and add-to-queue actions. The
        // other cases ignore it.
        Intent i = new Intent("com.music.musicplayer.PlayPauseMedia");
        switch (v.getId()) {
            case R.id.iv_button_like:
                // Until the binding started in onStart has connected, a tap does nothing, so the
                // service's list and the favorites store stay in step.
                if (musicSrv == null)
                    break;
                // Each tap flips isLiked and adds the song to or removes it from the service list.
                // The icon swap waits 300 ms, so the liked or disliked animation begins on the old
                // icon.
                if (isLiked) {
                    isLiked = false;
                    musicSrv.topRatedList.remove(songItem);
                    like.startAnimation(AnimationUtils.loadAnimation(context, R.anim.like_button_disliked));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            like.setImageResource(R.drawable.heart);
                        }
                    }, 300);
                } else {
                    isLiked = true;
                    musicSrv.topRatedList.add(songItem);
                    like.startAnimation(AnimationUtils.loadAnimation(context, R.anim.like_button_liked));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            like.setImageResource(R.drawable.heart_selected);
                        }
                    }, 300);
                }
                // toggleSong runs in both branches, so the store follows the same flip as the
                // service list above.
                favoritesStore.toggleSong(songItem);
                break;

            case R.id.iv_button_edit:
                Intent editTagActivity = new Intent(context,
                        TagEditActivty.class);
                // The tag editor receives the file path, and the album id as a string.
                editTagActivity.putExtra("path", songItem.getData());
                editTagActivity.putExtra("albumID",
                        Long.toString(songItem.getAlbumID()));
                // With a fragment, the result goes back to that fragment with request code 0 and
                // the position is sent plus 2. Without one, the activity starts with no result
                // expected and gets the plain position.
                if (fragment != null) {
                    editTagActivity.putExtra("position", position + 2);
                    fragment.startActivityForResult(editTagActivity, 0);
                } else {
                    editTagActivity.putExtra("position", position);
                    context.startActivity(editTagActivity);
                }
                dismiss();
                break;

            case R.id.iv_button_add_to_playlist:
                CustomDialogAddToPlaylist cdd = new CustomDialogAddToPlaylist(
                        context, songItem.getTitle(), songItem.getSong_id());
                // From API 21 on, the dialog gets a blurred screenshot, which needs the context
                // to be an Activity, or the cast throws.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                    Bitmap bmp = ImageUtilties.takeScreenShot((Activity) context);
                    // The screenshot is blurred with radius 25 and set as the window background of
                    // the new dialog.
                    bmp = ImageUtilties.blurBitmap(bmp, context, 25);
                    Drawable bg = new BitmapDrawable(context.getResources(), bmp);
                    cdd.getWindow().setBackgroundDrawable(bg);
                } else {
                    cdd.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                }
                cdd.show();
                dismiss();
                break;

            case R.id.iv_button_share:
                // The song is shared as a file URI with an audio MIME type. Any exception from
                // startActivity, such as no app handling the intent, is printed, and the dialog
                // still closes.
                File audioFile = new File(songItem.getData());
                Uri uri = Uri.fromFile(audioFile);
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("audio/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;

            case R.id.overflow_tv_playNext:
                // The album branch runs whenever the library activity is absent, so it depends on
                // the context having been an AlbumActivity.
                if (libraryActivity != null) {
                    addNextInQueueLib(v);
                } else {
                    addNextInQueueAlb(v);
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                dismiss();
                break;

            case R.id.overflow_tv_addToQueue:
                if (libraryActivity != null) {
                    addToQueueLib(songItem, position, v);
                } else {
                    addToQueueAlb(songItem, position, v);
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                dismiss();
                break;

            case R.id.overflow_tv_delete:
                // The confirm dialog gets the same blurred or transparent background as the
                // add-to-playlist dialog.
                CustomDialogDelete delete = new CustomDialogDelete(context,
                        songItem.getTitle(), "media");
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                    Bitmap bmpbg = ImageUtilties.takeScreenShot((Activity) context);
                    bmpbg = ImageUtilties.blurBitmap(bmpbg, context, 25);
                    Drawable dbg = new BitmapDrawable(context.getResources(),
                            bmpbg);
                    delete.getWindow().setBackgroundDrawable(dbg);
                } else {
                    delete.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                }
                delete.show();
                // The listener is attached after show() but fires only when the user chooses. This
                // dialog is dismissed just below, so the callback runs after dismissal, using the
                // fields it still holds.
                delete.setOnDialogResult(new CustomDialogDelete.OnDialogResult() {
                    @Override
                    public void dialogResult(boolean result) {
                        // A false result does nothing.
                        if (result) {
                            // Only the library queue is adjusted. From an AlbumActivity the queue
                            // stays as it is, and only the steps after this block run.
                            if (libraryActivity != null && libraryActivity.getCurrentSongList().contains(songItem)) {
                                // The index is taken before removal so it can be compared with the
                                // saved playing position.
                                int queuePosition = libraryActivity.getCurrentSongList().indexOf(songItem);
                                libraryActivity.getCurrentSongList().remove(
                                        songItem);
                                appPrefs.saveSongsList(libraryActivity
                                        .getCurrentSongList());
                                // There are three cases: the playing song itself was deleted, a
                                // song before it was deleted so its index shifts down, or a song
                                // after it was deleted and nothing changes.
                                if (appPrefs.getLastSongPosition() == queuePosition) {
                                    appPrefs.setLastSongProgress(0);// reset
                                    // The check uses the size after removal. With 5 songs and the
                                    // playing song at index 3 deleted, the size is 4 and 3 < 4, so
                                    // the position stays 3, which now holds the song that
                                    // followed. At index 4 the test 4 >= 4 holds and playback
                                    // goes back to 0.
                                    if (appPrefs.getLastSongPosition() >= libraryActivity
                                            .getCurrentSongList().size()) {
                                        appPrefs.setLastSongPosition(0);
                                    } else {
                                        appPrefs.setLastSongPosition(appPrefs
                                                .getLastSongPosition());// remains
                                        // the
                                        // same
                                    }
                                    // The deleted song is also removed from the recent list by its
                                    // id.
                                    RecentStore recentStore = new RecentStore(
                                           context);
                                    recentStore.removeItem(songItem.getSong_id());
                                    // ChangeContent is broadcast with the position that was just
                                    // settled above.
                                    Intent i = new Intent(
                                            "com.music.musicplayer.ChangeContent");
                                    i.putExtra("Position",
                                            appPrefs.getLastSongPosition());
                                    LocalBroadcastManager.getInstance(context)
                                            .sendBroadcast(i);
                                    // Playback restarts at the saved position of the shortened
                                    // list: LibraryActivity plays from the prefs, not from the 0
                                    // passed here. Then a PlayPauseMedia broadcast with state 1
                                    // follows.
                                    if (appPrefs.getIsPlaying()) {
                                        recyclerItemClickListener
                                                .recylerItemClicked(
                                                        v,
                                                        0,
                                                        songItem.getSong_id(),
                                                        libraryActivity
                                                                .getCurrentSongList());
                                        appPrefs.setIsPlaying(true);
                                        Intent playPauseIntent = new Intent(
                                                "com.music.musicplayer.PlayPauseMedia");
                                        playPauseIntent.putExtra("state", 1);
                                        LocalBroadcastManager.getInstance(
                                                context).sendBroadcast(playPauseIntent);
                                    }
                                } else if (queuePosition < appPrefs.getLastSongPosition()) {
                                    // A song before the playing one is gone, so the playing one
                                    // moved down by one.
                                    appPrefs.setLastSongPosition(appPrefs.getLastSongPosition() - 1);
                                }
                            }
                            // Favorites are dropped from the service list whether or not the
                            // deleted song was in the current queue, once the binding has
                            // connected (Delete may be tapped before it has).
                            if (musicSrv != null && musicSrv.topRatedList.contains(songItem)) {
                                musicSrv.topRatedList.remove(songItem);
                            }
                            // The file is removed from storage only if it is there. The toast and
                            // the media store removal run either way.
                            File file = new File(songItem.getData());
                            if(file.exists())
                                file.delete();
                            new CustomToast(context, "Song deleted",
                                    songItem.getTitle());
                            // Removing the media store row stops the song from showing up in later
                            // audio library queries.
                            deleteMP3FromMediaStore(context, songItem.getData());
                            // The caller is told true only after the file, the store row and the
                            // lists have been handled.
                            if (onDialogResult != null) {
                                onDialogResult.dialogResult(true);
                            }
                        }
                    }
                });
                dismiss();
                break;

            default:
                break;
        }

    }

    /**
     * getContentUriForPath chooses the internal or external audio table from the path. The row
     * whose DATA column equals fullName is deleted, and the path is passed as a selection argument
     * rather than built into the query text.
     */
    public void deleteMP3FromMediaStore(Context context, String fullName) {
        Uri rootUri = MediaStore.Audio.Media.getContentUriForPath(fullName);
        context.getContentResolver().delete(rootUri,
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[] { fullName });
    }

    /**
     * Inserts the song right after the playing one. With 4 songs and saved position 1, it goes in
     * at index 2 and the old index 2 moves to 3. With position 3, it goes in at index 4, the end.
     * The saved position must be no greater than the last index, or add throws
     * IndexOutOfBoundsException. The queue is saved synchronously here.
     */
    public void addNextInQueueLib(View v) {
        // In both branches the queue is marked as a custom one rather than all songs.
        appPrefs.setIsCurrentQueueAllSongs(false);
        if (libraryActivity.getCurrentSongList().size() != 0) {
            libraryActivity.getCurrentSongList().add(
                    appPrefs.getLastSongPosition() + 1, songItem);
            appPrefs.saveSongsList(libraryActivity.getCurrentSongList());
            new CustomToast(context, "Playing next", songItem.getTitle());
        } else {
            // An empty queue is replaced by a new one-song list. The song is stored as position 0,
            // last played and playing, and playback starts through the click listener.
            new CustomToast(context, "Playing next", songItem.getTitle());
            ArrayList<MediaFiles> songsList = new ArrayList<MediaFiles>();
            libraryActivity.setCurrentSongList(songsList);
            libraryActivity.getCurrentSongList().add(songItem);
            appPrefs.saveSongsList(libraryActivity.getCurrentSongList());
            appPrefs.setLastSongPosition(0);
            appPrefs.setLastSongPlayedId(libraryActivity.getCurrentSongList()
                    .get(0).getSong_id());
            appPrefs.setIsPlaying(true);
            recyclerItemClickListener.recylerItemClicked(v, 0,
                    songItem.getSong_id(), libraryActivity.getCurrentSongList());
        }
    }

    /**
     * Appends the song at the end, whatever the playing position is. Unlike play next, the save
     * runs on the background task. With an empty queue it starts playback of the single song the
     * same way addNextInQueueLib does.
     */
    public void addToQueueLib(MediaFiles songItem, int position, View v) {
        appPrefs.setIsCurrentQueueAllSongs(false);
        if (libraryActivity.getCurrentSongList().size() != 0) {
            libraryActivity.getCurrentSongList().add(songItem);
            new saveSongsList(libraryActivity.getCurrentSongList()).execute();
            new CustomToast(context, "Added to queue", songItem.getTitle());
        } else {
            ArrayList<MediaFiles> songsList = new ArrayList<MediaFiles>();
            libraryActivity.setCurrentSongList(songsList);
            libraryActivity.getCurrentSongList().add(songItem);
            new saveSongsList(libraryActivity.getCurrentSongList()).execute();
            appPrefs.setLastSongPosition(0);
            appPrefs.setLastSongPlayedId(songItem.getSong_id());
            appPrefs.setIsPlaying(true);
            new CustomToast(context, "Added to queue", songItem.getTitle());
            recyclerItemClickListener.recylerItemClicked(v, 0,
                    songItem.getSong_id(), libraryActivity.getCurrentSongList());
        }
    }

    /**
     * Same steps as addNextInQueueLib but on AlbumActivity's queue. albumActivity must be
     * non-null, which onClick assumes whenever libraryActivity is null.
     */
    public void addNextInQueueAlb(View v) {
        appPrefs.setIsCurrentQueueAllSongs(false);
        if (albumActivity.getCurrentSongList().size() != 0) {
            albumActivity.getCurrentSongList().add(appPrefs.getLastSongPosition() + 1,
                    songItem);
            appPrefs.saveSongsList(albumActivity
                    .getCurrentSongList());
            new CustomToast(context, "Playing next", songItem.getTitle());
        } else {
            new CustomToast(context, "Playing next", songItem.getTitle());
            ArrayList<MediaFiles> songsList = new ArrayList<MediaFiles>();
            albumActivity.setCurrentSongList(songsList);
            albumActivity.getCurrentSongList().add(songItem);
            appPrefs.saveSongsList(albumActivity
                    .getCurrentSongList());
            appPrefs.setLastSongPosition(0);
            appPrefs.setLastSongPlayedId(albumActivity
                    .getCurrentSongList().get(0).getSong_id());
            appPrefs.setIsPlaying(true);
            recyclerItemClickListener.recylerItemClicked(v, 0,
                    songItem.getSong_id(), albumActivity
                            .getCurrentSongList());
        }
    }

    /**
     * Album counterpart of addToQueueLib, appending the song and saving on the background task.
     */
    public void addToQueueAlb(MediaFiles songItem, int position, View v) {
        appPrefs.setIsCurrentQueueAllSongs(false);
        if (albumActivity.getCurrentSongList().size() != 0) {
            albumActivity.getCurrentSongList().add(songItem);
            new saveSongsList(albumActivity.getCurrentSongList()).execute();
            new CustomToast(context, "Added to queue", songItem.getTitle());
        } else {
            ArrayList<MediaFiles> songsList = new ArrayList<MediaFiles>();
            albumActivity.setCurrentSongList(songsList);
            albumActivity.getCurrentSongList().add(songItem);
            new saveSongsList(albumActivity.getCurrentSongList()).execute();
            appPrefs.setLastSongPosition(0);
            appPrefs.setLastSongPlayedId(songItem.getSong_id());
            appPrefs.setIsPlaying(true);
            new CustomToast(context, "Added to queue", songItem.getTitle());
            recyclerItemClickListener.recylerItemClicked(v, 0,
                    songItem.getSong_id(), albumActivity.getCurrentSongList());
        }
    }

    /**
     * Writes a queue to AppPrefs off the main thread. It keeps the list it is given rather than a
     * copy, so the save writes whatever the list holds when doInBackground runs.
     */
    private class saveSongsList extends AsyncTask<Void, Void, Void> {
        ArrayList<MediaFiles> arrayList = new ArrayList<>();

        saveSongsList(ArrayList<MediaFiles> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            appPrefs.saveSongsList(arrayList);
            return null;
        }
    }

    /**
     * Called with false when the dialog content is created, and with true after a confirmed delete
     * has been carried out.
     */
    public interface OnDialogResult {
        void dialogResult(boolean result);
    }

    /**
     * Replaces any earlier listener. It must be set before show() for the call from onCreate to
     * arrive.
     */
    public void setOnDialogResult(OnDialogResult OnDialogResult) {
        onDialogResult = OnDialogResult;
    }

    /**
     * Null until the bound service connects. Like and delete check it before touching
     * topRatedList.
     */
    private MusicService musicSrv;
    /**
     * Set on connect and cleared on disconnect, while musicSrv keeps its last value.
     */
    private boolean musicBound = false;

    // connect to the service
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // getService returns the service object whose topRatedList this dialog edits.
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            // get service
            musicSrv = binder.getService();
            musicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // playIntent is created only on the first start, so the bind happens once per dialog
        // instance. BIND_AUTO_CREATE creates the service if it is not running.
        if(playIntent==null){
            playIntent = new Intent(context, MusicService.class);
            context.bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding here and saving the service's top-rated list to AppPrefs makes like toggles
        // made while the dialog was open persist. The save is skipped if the service never
        // connected.
        context.unbindService(musicConnection);
        if(musicSrv!=null && appPrefs!=null)
            appPrefs.saveTopRatedList(musicSrv.topRatedList);
    }
}
