/*
 * Shows a dialog that searches a web service for album artwork matching a song and lists the found
 * images in a two-column grid. Check boxes choose which of the song's title, artist and album go
 * into the search term, and the text field adds free text. Each change starts a new
 * GetMissingArtsURL task, which builds the query and collects distinct artwork URLs off the UI
 * thread. The task resizes those URLs to a density-based thumbnail size and then, on the UI
 * thread, copies them into the shared list the adapter reads. The adapter is created on the first
 * completed fetch, and later fetches only notify it. A separate quality panel picks the download
 * size, which reaches the adapter when Done is pressed.
 */
package com.fenberen.musicplayerstyleoss.customDialogs;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.adapters.SelectArtAdapter;
import com.fenberen.musicplayerstyleoss.utilities.ServiceHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomDialogSelectAlbumArt extends Dialog {

    TextView close, songNameTV, quality,done;
    RelativeLayout qualitySelectorLayout;
    RadioGroup radioGroup;
    CheckBox cb_title, cb_artist, cb_album;
    ImageView searchArt;
    EditText etSearch;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    ArrayList<String> list = new ArrayList<>();
    SelectArtAdapter adapter;
    String songName, songArtist, songAlbum,albumID;
    private Context context;
    GridLayoutManager gridLayoutManager;

    private Uri playListUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

    private String url = GlobalVariablesClass.webAddress("https://itunes.apple.com/search?");

    /**
     * Initial search flags: title and artist are included, album is not, matching the first fetch
     * started in onCreate.
     */
    boolean bTitle = true;
    boolean bArtist = true;
    boolean bAlbum = false;
    boolean bSearch = false;
    boolean isFetchingList = true;
    /**
     * Thumbnail size token chosen from the screen density in initialize; it stays null for a
     * density the switch does not list.
     */
    String size = null;

    /**
     * Download size token picked in the quality panel; "Auto" until another radio button is
     * checked.
     */
    String downloadSize = "Auto";

    public CustomDialogSelectAlbumArt(Context context, String songName, String songArtist, String songAlbum,String albumID) {
        super(context);
        this.context = context;
        this.songName = songName;
        this.songArtist = songArtist;
        this.songAlbum = songAlbum;
        this.albumID = albumID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_select_art);

        initialize();
        // The first fetch uses the default flags plus whatever text the search field already
        // holds.
        new GetMissingArtsURL().execute(bTitle, bArtist, bAlbum);

    }

    private void initialize() {
        progressBar = (ProgressBar) findViewById(R.id.pb_loadingArtss);
        close = (TextView) findViewById(R.id.tv_close);
        quality = (TextView) findViewById(R.id.tv_quality);
        done = (TextView) findViewById(R.id.tv_done);
        qualitySelectorLayout = (RelativeLayout)findViewById(R.id.rl_quality_selector);
        radioGroup = (RadioGroup)findViewById(R.id.rg_quality_selector);
        cb_title = (CheckBox) findViewById(R.id.cb_title);
        cb_artist = (CheckBox) findViewById(R.id.cb_artist);
        cb_album = (CheckBox) findViewById(R.id.cb_album);
        etSearch = (EditText) findViewById(R.id.et_search_query);
        recyclerView = (RecyclerView) findViewById(R.id.rv_artslist);

        // Two columns per row in the artwork grid.
        gridLayoutManager = new GridLayoutManager(context, 2);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogSelectAlbumArt.this.dismiss();
            }
        });

        searchArt = (ImageView) findViewById(R.id.iv_search_art);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio button to a width x height token. The value is only stored here;
                // it reaches an existing adapter when Done is pressed.
                switch (checkedId){
                    case R.id.rb_auto:
                        downloadSize = "Auto";
                        break;

                    case R.id.rb_low:
                        downloadSize = "300x300";
                        break;

                    case R.id.rb_medium:
                        downloadSize = "400x400";
                        break;

                    case R.id.rb_high:
                        downloadSize = "600x600";
                        break;

                    case R.id.rb_x_high:
                        downloadSize = "800x800";
                        break;

                    case R.id.rb_xx_high:
                        downloadSize = "1000x1000";
                        break;

                    case R.id.rb_xxx_high:
                        downloadSize = "1200x1200";
                        break;

                    default:
                        break;
                }
            }
        });

        // Both branches store the new state and refetch with all three current flags. The task
        // receives the flags as parameters, so it uses the values at launch time. Quick changes
        // can start several tasks, and each one's onPostExecute replaces the list, so the last
        // task to finish is the one shown.
        cb_title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bTitle = true;
                    new GetMissingArtsURL().execute(bTitle, bArtist, bAlbum);
                } else {
                    bTitle = false;
                    new GetMissingArtsURL().execute(bTitle, bArtist, bAlbum);
                }
            }
        });

        cb_artist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bArtist = true;
                    new GetMissingArtsURL().execute(bTitle, bArtist, bAlbum);
                } else {
                    bArtist = false;
                    new GetMissingArtsURL().execute(bTitle, bArtist, bAlbum);
                }
            }
        });

        cb_album.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bAlbum = true;
                    new GetMissingArtsURL().execute(bTitle, bArtist, bAlbum);
                } else {
                    bAlbum = false;
                    new GetMissingArtsURL().execute(bTitle, bArtist, bAlbum);
                }
            }
        });

        searchArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty field starts a search; the task reads the text again in its
                // onPreExecute.
                if (etSearch.getText().toString() != null && !etSearch.getText().toString().isEmpty()) {
                    new GetMissingArtsURL().execute(bTitle, bArtist, bAlbum);
                }
            }
        });

        quality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quality panel and the grid take turns on screen; Done reverses this.
                qualitySelectorLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qualitySelectorLayout.setVisibility(View.GONE);
                // Before the first fetch finishes there is no adapter. The chosen size then
                // reaches the adapter through its constructor in updateRecyclerView, which reads
                // downloadSize.
                if(adapter != null){
                    adapter.setDownloadSize(downloadSize);
                }
                recyclerView.setVisibility(View.VISIBLE);
            }
        });

        // Picks the size that replaces 100x100 in every artwork URL; for example DENSITY_HIGH
        // gives 170x170. An unmatched value leaves size null.
        switch (GlobalVariablesClass.screenDensityType){
            case "DENSITY_LOW":
                size = "70x70";
                break;

            case "DENSITY_MEDIUM":
                size = "120x120";
                break;

            case "DENSITY_HIGH":
                size = "170x170";
                break;

            case "DENSITY_XHIGH":
                size = "200x200";
                break;

            case "DENSITY_XXHIGH":
                size = "400x400";
                break;

            case "DENSITY_XXXHIGH":
                size = "500x500";
                break;

            case "DENSITY_TV":
                size = "800x800";
                break;


            default:
                break;
        }
    }

    /**
     * Runs one search. onPreExecute shows the progress bar, doInBackground builds the term and
     * fetches, and onPostExecute publishes the results. The Boolean parameters are, in order,
     * include title, include artist and include album.
     */
    class GetMissingArtsURL extends AsyncTask<Boolean, Void, Void> {

        int num = 0;
        String searchString;
        /**
         * This fetch's own results. Only onPostExecute, on the UI thread, copies them into the
         * shared list, so a fetch still running never writes to the list the adapter reads.
         */
        ArrayList<String> urls = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isFetchingList = true;
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            // The shared list is cleared on the UI thread, and onPostExecute refills it; the
            // adapter keeps the same list object. searchString is read here because the EditText
            // belongs to the UI thread.
            list.clear();
            searchString = etSearch.getText().toString();
        }

        @Override
        protected Void doInBackground(Boolean... params) {

            // Each included part is appended after term=, with one space before every part except
            // the first. Comparing against the bare "term=" tells whether anything has been added
            // yet.
            String qString = "term=";
            if (params[0]) {
                if (qString.contentEquals("term=")) {
                    qString = qString + songName;
                } else {
                    qString = qString + " " + songName;
                }
            }

            if (params[1]) {
                if (qString.contentEquals("term=")) {
                    qString = qString + songArtist;
                } else {
                    qString = qString + " " + songArtist;
                }

            }

            if (params[2]) {
                if (qString.contentEquals("term=")) {
                    qString = qString + songAlbum;
                } else {
                    qString = qString + " " + songAlbum;
                }

            }

            // The free text from the field is always appended last, after the song fields.
            if (searchString != null && !searchString.isEmpty()) {
                if (qString.contentEquals("term=")) {
                    qString = qString + searchString;
                } else {
                    qString = qString + " " + searchString;
                }
            }

            Log.e("Custom", qString + "");

            // When no field is included and the text is empty, no request is made and
            // onPostExecute publishes an empty list.
            if (!qString.contentEquals("term=")) {
                // keep only letters, digits, spaces and '=', then join the words with '+'
                qString = qString.replace("<unknown>", "Unknown").replaceAll("[^A-Za-z0-9 =]", "").replace(" ", "+").replace("+&+", "+").replace("++", "+");

                // A "<unknown>" placeholder becomes "Unknown" before the character filter.
                // Example: title "Hello, World" and artist "Adele" give term=Hello, World Adele,
                // the comma is stripped, giving term=Hello+World+Adele, and the request goes to
                // url plus that plus &limit=70.
                String queryString = "&limit=70";
                String urlPlace = url + qString + queryString;

                ServiceHandler serviceHandler = new ServiceHandler();
                String jsonStr = serviceHandler.makeServiceCall(url + qString + queryString, ServiceHandler.GET);

                // A null reply skips parsing and leaves urls empty.
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        JSONArray resultsArray = jsonObject.getJSONArray("results");
                        int j = 0;
                        // The do-while reads index 0 before checking the length. With an empty
                        // results array, getJSONObject(0) throws JSONException, which the catch
                        // logs, leaving urls empty.
                        do {
                            String url = resultsArray.getJSONObject(j).getString("artworkUrl100");
                            // Turns the 100x100 thumbnail address into the density size, so on
                            // DENSITY_HIGH a URL containing 100x100 then contains 170x170.
                            url = url.replace("100x100", size);
                            // URLs that are equal after resizing are kept once, so results sharing
                            // the same artwork show a single tile.
                            if (!urls.contains(url)) {
                                urls.add(url);
                            }
                            j++;
                        } while (j < resultsArray.length());

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("Exception: ", "> " + e.getLocalizedMessage());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            list.clear();
            list.addAll(urls);
            // The first completed fetch builds the adapter through updateRecyclerView, and later
            // fetches reuse it, so notifyDataSetChanged always has an adapter here.
            if (adapter == null) {
                updateRecyclerView();
            }
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the grid adapter over the shared list. It passes this dialog, the artist, the album
     * ID, the thumbnail size and the download size current at this moment, then attaches the
     * two-column layout manager. It also clears isFetchingList, and only the first completed fetch
     * reaches this method.
     */
    private void updateRecyclerView() {
        if (list != null) {
            isFetchingList = false;
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new SelectArtAdapter(context, list, this,songArtist,albumID,size,downloadSize);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

}
