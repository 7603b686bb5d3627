/*
 * Runs the first-launch screen that offers to download missing album art through
 * AlbumArtDownloadService, lets the user pick an art size and preview it, and shows the download's
 * progress. onCreate starts the service and wires the click listeners. onStart binds to the
 * service; once the ServiceConnection fires, the listeners can call the bound service and the
 * activity registers itself as its DownloadProgressListener. Progress then comes back through
 * onProgressUpdate and onDownloadFinish, which drive the circular and linear bars. On destroy the
 * activity either stops the service or, if a download is still running, moves it to the foreground
 * before unbinding.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.listeners.DownloadProgressListener;
import com.fenberen.musicplayerstyleoss.services.AlbumArtDownloadService;
import com.fenberen.musicplayerstyleoss.views.CircularProgressBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class FirstUseSetupActivity extends AppCompatActivity implements DownloadProgressListener {


    TextView info, yes, cancel, quality, done, progress, test, head, currentSong, currentProgress;
    LinearLayout ll_yes, ll_quality, ll_test, ll_done, ll_cancel;
    RelativeLayout qualitySelectorLayout, testArtLayout, currentProgressLL;
    ImageView test_art;
    ProgressBar currentBar;
    CircularProgressBar circularProgressBar;
    RadioGroup radioGroup;
    Handler mHandler = new Handler();
    boolean isDownloadOngoing = false;
    private AlbumArtDownloadService artDownloadService;
    /**
     * True from onServiceConnected until onServiceDisconnected; onDestroy checks it before
     * touching artDownloadService.
     */
    private boolean downloadbound = false;
    /**
     * Either "Auto" or a "WxH" string chosen in the radio group; it is handed to the service on
     * Done and substituted into the preview URL on Test.
     */
    String size = "Auto";
    /**
     * isTestingOngoing lets the back key close the preview first; isCancelled turns the quality
     * button into a button that closes the activity.
     */
    boolean isTestingOngoing = false, isCancelled = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_setup);

        // The service is started as well as bound, so it is not tied to this activity's binding;
        // onDestroy relies on this to leave a running download alive after unbinding.
        startService(new Intent(getApplicationContext(), AlbumArtDownloadService.class));

        info = (TextView) findViewById(R.id.info);

        yes = (TextView) findViewById(R.id.tv_yes);
        cancel = (TextView) findViewById(R.id.tv_cancel);
        quality = (TextView) findViewById(R.id.tv_quality);
        test = (TextView) findViewById(R.id.tv_test_quality);
        done = (TextView) findViewById(R.id.tv_done);

        ll_test = (LinearLayout) findViewById(R.id.ll_test_quality);
        ll_done = (LinearLayout) findViewById(R.id.ll_done);
        ll_yes = (LinearLayout) findViewById(R.id.ll_yes);
        ll_quality = (LinearLayout) findViewById(R.id.ll_quality);
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);

        head = (TextView) findViewById(R.id.tv_ques_head);

        progress = (TextView) findViewById(R.id.progress_percentage);
        circularProgressBar = (CircularProgressBar) findViewById(R.id.albumArtProgressBarOverall);
        // Later setProgress values, including the service's circularBarProgress, are measured
        // against this maximum of 300.
        circularProgressBar.setMaxProgress(300);

        currentBar = (ProgressBar) findViewById(R.id.progressCurrent);
        currentSong = (TextView) findViewById(R.id.infoCurrentSong);
        currentProgress = (TextView) findViewById(R.id.infoCurrentProgress);

        radioGroup = (RadioGroup) findViewById(R.id.rg_quality_selector);

        test_art = (ImageView) findViewById(R.id.iv_test_art);
        // Makes the preview square at screen width, which matches the width-by-width resize
        // Picasso applies below.
        test_art.getLayoutParams().height = GlobalVariablesClass.screenWidth;

        currentProgressLL = (RelativeLayout) findViewById(R.id.ll_currentProgressInfo);
        qualitySelectorLayout = (RelativeLayout) findViewById(R.id.rl_quality_selector);
        testArtLayout = (RelativeLayout) findViewById(R.id.rl_test_layout);

        final GlobalVariablesClass application = (GlobalVariablesClass) getApplication();

        // Creates the cover art folder, along with any missing parent folders, before any art is
        // fetched.
        File file = new File(GlobalVariablesClass.coverArtPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        quality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After a cancel or a finished download this button reads "Done" and isCancelled
                // is true, so a tap closes the screen instead of opening the size picker.
                if (isCancelled) {
                    finish();
                } else {
                    qualitySelectorLayout.setVisibility(View.VISIBLE);

                    // The views are set GONE only after 300 ms, so the fade-out animations started
                    // below can play while the views are still visible.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            yes.setVisibility(View.GONE);
                            quality.setVisibility(View.GONE);
                            ll_yes.setVisibility(View.GONE);
                            ll_quality.setVisibility(View.GONE);
                        }
                    }, 300);

                    yes.startAnimation(AnimationUtils.loadAnimation(FirstUseSetupActivity.this, R.anim.fade_out));
                    quality.startAnimation(AnimationUtils.loadAnimation(FirstUseSetupActivity.this, R.anim.fade_out));
                    ll_yes.startAnimation(AnimationUtils.loadAnimation(FirstUseSetupActivity.this, R.anim.fade_out));
                    ll_quality.startAnimation(AnimationUtils.loadAnimation(FirstUseSetupActivity.this, R.anim.fade_out));
                }
            }
        });

        //        Listener for albumArt size picker.

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio button to the size string the service and preview use; an
                // unmatched id leaves size unchanged.
                switch (checkedId) {
                    case R.id.rb_auto:
                        size = "Auto";
                        break;
                    case R.id.rb_low:
                        size = "300x300";
                        break;
                    case R.id.rb_medium:
                        size = "400x400";
                        break;
                    case R.id.rb_high:
                        size = "600x600";
                        break;
                    case R.id.rb_x_high:
                        size = "800x800";
                        break;
                    case R.id.rb_xx_high:
                        size = "1000x1000";
                        break;
                    case R.id.rb_xxx_high:
                        size = "1200x1200";
                        break;
                }
            }
        });

//        Done button on AlbumArt picker;

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs artDownloadService, which is only set once onServiceConnected has run.
                artDownloadService.setAlbumArtSize(size);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        qualitySelectorLayout.setVisibility(View.GONE);
                        yes.setVisibility(View.VISIBLE);
                        ll_yes.setVisibility(View.VISIBLE);
                        quality.setVisibility(View.VISIBLE);
                        ll_quality.setVisibility(View.VISIBLE);

                    }
                }, 300);

                qualitySelectorLayout.startAnimation(AnimationUtils.loadAnimation(FirstUseSetupActivity.this, R.anim.fade_out));

            }
        });

//        Test AlbumArt size listener

        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set so that onBackPressed hides this preview rather than leaving the activity.
                isTestingOngoing = true;
                testArtLayout.setVisibility(View.VISIBLE);
                String url = GlobalVariablesClass.webAddress("http://is5.mzstatic.com/image/thumb/Music7/v4/9d/02/6d/9d026dbc-29fe-7c75-fba4-9d2554ffb43c/source/800x800bb.jpg");

                // "Auto" is resolved from the screen density category, for example DENSITY_HIGH
                // gives "600x600" and DENSITY_TV gives "800x800". The result is written back into
                // size, so a later Done sends the resolved size rather than "Auto".
                if (size.contentEquals("Auto")) {
                    switch (GlobalVariablesClass.screenDensityType) {
                        case "DENSITY_LOW":
                            size = "300x300";
                            break;
                        case "DENSITY_MEDIUM":
                            size = "400x400";
                            break;
                        case "DENSITY_HIGH":
                            size = "600x600";
                            break;
                        case "DENSITY_XHIGH":
                            size = "800x800";
                            break;
                        case "DENSITY_XXHIGH":
                            size = "1000x1000";
                            break;
                        case "DENSITY_XXXHIGH":
                            size = "1200x1200";
                            break;
                        case "DENSITY_TV":
                            size = "800x800";
                            break;
                    }
                }

                // The template URL carries an "800x800" segment, and swapping it for the chosen
                // size requests that size from the same path, for example "400x400".
                url = url.replace("800x800", size);

                Log.e("ArtService", "url : " + url);

                // The memory cache is neither read nor written, so each test fetches the image
                // again at the chosen size instead of showing an earlier result; the default art
                // shows while it loads and if it fails.
                Picasso.with(FirstUseSetupActivity.this)
                        .load(url)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize(GlobalVariablesClass.screenWidth, GlobalVariablesClass.screenWidth)
                        .error(R.drawable.album_art_large)
                        .placeholder(R.drawable.album_art_large)
                        .into(test_art);
            }
        });

//        Start Downloading cover arts, for user who selected "yes".

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isDownloadOngoing = true;
                // From here the service reports back through onProgressUpdate and
                // onDownloadFinish, the callbacks registered in onServiceConnected.
                artDownloadService.startDownloadingArts();

                // The header slides out first; its new text and the progress layout appear in the
                // delayed block below, after 300 ms.
                head.startAnimation(AnimationUtils.loadAnimation(FirstUseSetupActivity.this, R.anim.slideup_fadeout_fadein));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        head.setText("Sit back and relax while we download missing album arts !");
                        info.setVisibility(View.VISIBLE);
                        yes.setVisibility(View.GONE);
                        quality.setVisibility(View.GONE);
                        ll_yes.setVisibility(View.GONE);
                        ll_quality.setVisibility(View.GONE);
                        currentProgressLL.setVisibility(View.VISIBLE);


                    }
                }, 300);
                yes.startAnimation(AnimationUtils.loadAnimation(FirstUseSetupActivity.this, R.anim.fade_out));
                quality.startAnimation(AnimationUtils.loadAnimation(FirstUseSetupActivity.this, R.anim.fade_out));
                ll_yes.startAnimation(AnimationUtils.loadAnimation(FirstUseSetupActivity.this, R.anim.fade_out));
                ll_quality.startAnimation(AnimationUtils.loadAnimation(FirstUseSetupActivity.this, R.anim.fade_out));
            }
        });

//        Cancel button, invoked while downloading.

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Makes the quality button, relabelled "Done" below, close the activity on its
                // next tap.
                isCancelled = true;

                // The download is cancelled before the service is stopped, and the visible
                // progress is reset to zero.
                artDownloadService.cancelDownlaodingArts();

                circularProgressBar.setProgress(0f);
                progress.setText("0%");
                info.setText("Cancelled");

                head.setText("Would you like iMusic to fetch album arts for your songs?");
                isDownloadOngoing = false;

                // Ends the service's started state; the binding made in onStart stays until
                // onDestroy unbinds it.
                stopService(new Intent(FirstUseSetupActivity.this, AlbumArtDownloadService.class));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentProgressLL.setVisibility(View.GONE);
                        quality.setVisibility(View.VISIBLE);
                        ll_quality.setVisibility(View.VISIBLE);
                        quality.setText("Done");
                    }
                }, 300);

                currentProgressLL.startAnimation(AnimationUtils.loadAnimation(FirstUseSetupActivity.this, R.anim.fade_out));
            }
        });
    }


    @Override
    public void onBackPressed() {
        // While the art preview is open, back only hides it; otherwise the normal back handling
        // runs.
        if (isTestingOngoing) {
            isTestingOngoing = false;
            testArtLayout.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    /**
     * Also marks whether binding has been done: onStart binds only while this is null, so the
     * binding happens once per activity instance even though onStart runs each time the activity
     * returns to view.
     */
    private Intent downloadServiceIntent;


    private ServiceConnection albumArtServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder is cast to the service's own binder type, whose getService gives direct
            // access to the service object.
            AlbumArtDownloadService.ArtDownloaderBinder binder = (AlbumArtDownloadService.ArtDownloaderBinder) service;

            artDownloadService = binder.getService();

            downloadbound = true;

            // Registers this activity as the listener, so later download progress reaches
            // onProgressUpdate and onDownloadFinish.
            artDownloadService.initiateCallback(FirstUseSetupActivity.this);

            Log.e("ArtService", "artDownloadService.circularBarProgress : " + artDownloadService.circularBarProgress);

            // If a download is already running, for example when the screen is reopened during a
            // foreground download, the service's stored progress values are copied into the views
            // and the layout is switched to the same progress state the yes button sets.
            if (artDownloadService.isDownloadOngoing) {

                head.setText("Sit back and relax while we download missing album arts !");
                circularProgressBar.setProgress(artDownloadService.circularBarProgress);
                progress.setText(artDownloadService.overallProgress);

                currentBar.setProgress(artDownloadService.currentBarProgress);
                currentProgress.setText(artDownloadService.currentProgress);
                currentSong.setText(artDownloadService.currentSong);
                info.setText(artDownloadService.infoText);

                info.setVisibility(View.VISIBLE);
                yes.setVisibility(View.GONE);
                quality.setVisibility(View.GONE);
                ll_yes.setVisibility(View.GONE);
                ll_quality.setVisibility(View.GONE);
                currentProgressLL.setVisibility(View.VISIBLE);

            }
            Log.e("ArtService", "connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("ArtService", "disconnected");
            // Keeps onDestroy from calling into a service connection that has been lost.
            downloadbound = false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        if (downloadServiceIntent == null) {
            downloadServiceIntent = new Intent(getApplicationContext(), AlbumArtDownloadService.class);
            bindService(downloadServiceIntent, albumArtServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Track if download is going on. if yes, it will be continued in foreground, else stopped.

        if (downloadbound) {
            // A finished or idle download lets the service stop. A running download is kept alive
            // by moving the service to the foreground with notification id 2 and the service's own
            // notification.
            if (!artDownloadService.isDownloadOngoing) {
                Log.e("ArtService", "disconnartDownloadService.isDownloadOngoingected");

                stopService(new Intent(getApplicationContext(), AlbumArtDownloadService.class));
            } else artDownloadService.startForeground(2, artDownloadService.notification);
        }

        // Unbinds on every destroy; together with the earlier stopService or startForeground, this
        // decides whether the service outlives the activity.
        unbindService(albumArtServiceConnection);
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onProgressUpdate(float setProgressFloat, int currentBar, String progressText, String currentProgress, String currentSong, String infoText, int albumArtsAdded, Integer totalAlbumArtsToBeAdded) {

        // The float is shown against the maximum of 300 set in onCreate, and the text is shown as
        // given.
        circularProgressBar.setProgress(setProgressFloat);
        progress.setText(progressText);

        this.currentBar.setProgress(currentBar);
        this.currentProgress.setText(currentProgress);
        this.currentSong.setText(currentSong);

        info.setText(infoText);

    }

    @Override
    public void onDownloadFinish(float progressFloat, String progressText, String infoText) {

        // Shows the final values sent by the service, and sets isCancelled so the "Done" button
        // shown below closes the activity.
        circularProgressBar.setProgress(progressFloat);
        progress.setText(progressText);

        info.setText(infoText);
        isDownloadOngoing = false;
        isCancelled = true;

        // As with cancel, the progress layout fades out first and the "Done" button appears after
        // 300 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                currentProgressLL.setVisibility(View.GONE);
                quality.setText("Done");
                quality.setVisibility(View.VISIBLE);
                ll_quality.setVisibility(View.VISIBLE);
            }
        }, 300);

        currentProgressLL.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
    }
}
