package com.fenberen.musicplayerstyleoss.activities;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogSelectAlbumArt;
import com.fenberen.musicplayerstyleoss.views.CustomToast;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Edits the title, artist and album of one song in MediaStore and picks a new cover through
 * CustomDialogSelectAlbumArt. Opened by CustomDialogMusicOverflow with "path", "albumID" (String)
 * and "position"; MusicFragment reads the result.
 */
public class TagEditActivty extends AppCompatActivity {

    /** MusicFragment's result code for a new cover without saved tags. */
    private static final int ONLY_ART_CHANGED = 1011;

    private ImageView cover;
    private EditText etTitle, etArtist, etAlbum;

    private String path;
    private String albumID;
    private int position;
    // The stored values; the cover file is named after the stored artist.
    private String title = "", artist = "", album = "";

    private Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private String selection = MediaStore.Audio.Media.DATA + "=?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tag_edit);

        cover = (ImageView) findViewById(R.id.iv_te_cover);
        etTitle = (EditText) findViewById(R.id.et_te_title);
        etArtist = (EditText) findViewById(R.id.et_te_artist);
        etAlbum = (EditText) findViewById(R.id.et_te_album);

        path = getIntent().getStringExtra("path");
        albumID = getIntent().getStringExtra("albumID");
        position = getIntent().getIntExtra("position", 0);

        readTags();
        etTitle.setText(title);
        etArtist.setText(artist);
        etAlbum.setText(album);
        loadCover();
    }

    private void readTags() {
        Cursor cursor = getContentResolver().query(mediaUri,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID},
                selection, new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            title = nonNull(cursor.getString(0));
            artist = nonNull(cursor.getString(1));
            album = nonNull(cursor.getString(2));
            albumID = Long.toString(cursor.getLong(3));
        }
        if (cursor != null)
            cursor.close();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Called by SelectArtAdapter once the new cover is saved: reloads it and tells MusicFragment
     * that the art changed (a later save replaces this with RESULT_OK).
     */
    public void setAlbumArtView() {
        loadCover();
        Intent data = new Intent();
        data.putExtra("position", position);
        setResult(ONLY_ART_CHANGED, data);
    }

    /**
     * Loads the cover file saved under artist_albumID, else the MediaStore album art, bypassing
     * Picasso's memory cache so a rewritten file shows.
     */
    private void loadCover() {
        File f = new File(GlobalVariablesClass.coverArtPath + artist + "_" + albumID + ".jpg");
        int size = (int) (GlobalVariablesClass.screenDensity * 200);
        RequestCreator request = f.exists() ? Picasso.with(this).load(f) : Picasso.with(this).load(
                ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), parseAlbumId()));
        request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(size, size)
                .centerCrop()
                .placeholder(R.drawable.album_art_small)
                .error(R.drawable.album_art_small)
                .into(cover);
    }

    private long parseAlbumId() {
        try {
            return Long.parseLong(albumID);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void coverClicked(View v) {
        new CustomDialogSelectAlbumArt(this, title, artist, album, albumID).show();
    }

    public void saveClicked(View v) {
        String newTitle = etTitle.getText().toString();
        String newArtist = etArtist.getText().toString();
        String newAlbum = etAlbum.getText().toString();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, newTitle);
        values.put(MediaStore.Audio.Media.ARTIST, newArtist);
        values.put(MediaStore.Audio.Media.ALBUM, newAlbum);
        int rows;
        try {
            // A blank title is refused: the Music tab indexes each song by its title's first letter.
            rows = newTitle.trim().isEmpty() ? 0 : getContentResolver().update(mediaUri, values, selection, new String[]{path});
        } catch (Exception e) {
            // e.g. a SecurityException when the system refuses to change another app's media
            e.printStackTrace();
            rows = 0;
        }
        if (rows == 0) {
            new CustomToast(this, "Tags not saved", null);
            return;
        }

        // The album id may change with the album name, so it is read back.
        readTags();
        Intent data = new Intent();
        data.putExtra("position", position);
        data.putExtra("title", newTitle);
        data.putExtra("artist", newArtist);
        data.putExtra("album", newAlbum);
        data.putExtra("albumID", parseAlbumId());
        setResult(RESULT_OK, data);
        new CustomToast(this, "Tags saved", newTitle);
        finish();
    }
}
