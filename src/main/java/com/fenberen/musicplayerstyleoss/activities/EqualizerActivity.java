/*
 * Shows and edits the app's audio effects: a five-band equalizer, bass boost, virtualizer and
 * preset reverb, all held as shared objects on GlobalVariablesClass. onCreate must run initalize,
 * setEqualizerBandsLevel and setSeekBars in that order, because each step reads fields the one
 * before it fills. Seek bars, knobs and preset dialogs write straight to the effect objects and
 * mirror the chosen values into AppPrefs so they survive restarts. A line chart follows the five
 * seek bars. Preset thumbnails are PNG files under imagePath, made once from drawables for
 * built-in presets and from a chart snapshot for user presets.
 */
package com.fenberen.musicplayerstyleoss.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.PresetReverb;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogAddPreset;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogPresetSelect;
import com.fenberen.musicplayerstyleoss.modelClasses.EqualizerPreset;
import com.fenberen.musicplayerstyleoss.modelClasses.Point;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.utilities.DimensionUtilities;
import com.fenberen.musicplayerstyleoss.views.CircularKnob;
import com.fenberen.musicplayerstyleoss.views.CircularProgressBar;
import com.fenberen.musicplayerstyleoss.views.LineChart;
import com.fenberen.musicplayerstyleoss.views.VerticalSeekBar;
import com.sabasu.A;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class EqualizerActivity extends AppCompatActivity {

	ImageView  backButton;
    /**
     * Fixed at five: every listener, setter and log below addresses bands 0 to 4 directly,
     * whatever numOfBands reports.
     */
    VerticalSeekBar[] seekBar = new VerticalSeekBar[5];
	short numOfBands;
	/**
	 * Band level range reported by the equalizer; seek bar progress is the band level minus
	 * lowerEqualizerBandLevel, so progress 0 is the lowest level.
	 */
	short lowerEqualizerBandLevel, higherEqualizerBandLevel;
	short numOfPresets;
	TextView selectedPreset, lowerBandLevel, upperBandLevel, bassBosterTV, virtualizerTV;
	/**
	 * Width of the level range, e.g. -1500 to 1500 gives 3000; set as each seek bar's max in
	 * setSeekBars.
	 */
	int seekBarMax;
	ImageView equalizerStatus;
	AppPrefs appPrefs;
	LineChart lineChart;
	/**
	 * Chart geometry set once in setLineChartAllPoints and reused by the single-point and
	 * all-point updates; until that posted runnable runs they are zero.
	 */
	float seekBarSection;
	float factor;
	int actualHeight;

	CircularProgressBar bassBostBar, virtualizerBar;
	CircularKnob bassBosterKnob, virtualizerKnob;
	RelativeLayout rlBassBooster, rlVirtualizer;

	/**
	 * Built-in presets come first in this list, in equalizer order, followed by user presets, so a
	 * list index doubles as the dialog's choice index.
	 */
	ArrayList <EqualizerPreset> presetsList = new ArrayList <> ();
	/**
	 * One point per seek bar, created once by setLineChartAllPoints; later updates only move each
	 * point's y.
	 */
	ArrayList <Point> points = new ArrayList <> ();

	LinearLayout[] linearLayouts = new LinearLayout[5];

	/**
	 * Raised while a preset is pushed into the seek bars so that their onProgressChanged callbacks
	 * neither write the band back nor relabel the preset as Custom.
	 */
	boolean isPresetBox = false;

	PresetReverb mPresetReverb;
	boolean isEqualizerOn;

	Spinner spinner;

	/**
	 * Indexed by built-in preset number in saveImages, so entry i is the thumbnail for preset i;
	 * ten entries.
	 */
	int[] bitmapIds = {R.drawable.normal, R.drawable.classical, R.drawable.dance,
								R.drawable.flat, R.drawable.folk, R.drawable.heavy_metal,
								R.drawable.hip_hop, R.drawable.jazz, R.drawable.pop,
								R.drawable.rock};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window setup must precede setContentView; the init calls then run in dependency order,
		// since setSeekBars needs the band range and circularKnobSetter needs the knobs created in
		// initalize.
		super.onCreate(savedInstanceState);
		A.f(this);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_equalizer);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		initalize();
		setEqualizerBandsLevel();
		setSeekBars();
		circularKnobSetter();

		// initPresetList must run before populatePresetsList so that a first launch has a saved
		// list to load.
		initPresetList();
		populatePresetsList();

		Log.e("EqualizerActivity", "Number of bands: " + numOfBands);
		Log.e("EqualizerActivity", "Number of Presets: " + numOfPresets);
	}

	/**
	 * Runs its body only until the saved flag is set, i.e. once per install. It empties the image
	 * folder, then stores one EqualizerPreset per built-in preset and writes its thumbnail. The
	 * list built here is local; the field is filled afterwards by populatePresetsList.
	 */
	private void initPresetList() {
		if(appPrefs.getIsPresetListSaved() == false) {
			ArrayList<EqualizerPreset> presetsList = new ArrayList<>();

			File dir = new File(GlobalVariablesClass.imagePath);
			// mkdirs makes sure the folder exists; any leftover files in it are then removed so
			// the thumbnails match this device's presets.
			dir.mkdirs();
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					new File(dir, children[i]).delete();
				}
			}

			// Index i is both the equalizer preset number and the bitmapIds index used by
			// saveImages.
			for (int i = 0; i < GlobalVariablesClass.mEqualizer.getNumberOfPresets(); i++) {
				presetsList.add(new EqualizerPreset(GlobalVariablesClass.mEqualizer.getPresetName((short) i)));
				saveImages(i, GlobalVariablesClass.mEqualizer.getPresetName((short) i));
			}
			appPrefs.savePresetList(presetsList);
			appPrefs.setIsPresetListSaved(true);
		}
	}

	/**
	 * File name is the lower-cased preset name with spaces turned to underscores, e.g. "Heavy
	 * Metal" becomes "heavy_metal.png". The image is scaled to 66 by 50 dp in pixels, e.g. 132 by
	 * 100 at density 2. Any failure, including a preset index past the ten bitmapIds, is caught
	 * and printed, so that preset simply gets no image.
	 */
	private void saveImages(int i, String name) {
		try {
			String mPath = GlobalVariablesClass.imagePath + name.replace(' ', '_').toLowerCase() + ".png";
			Bitmap image = BitmapFactory.decodeResource(getResources(), bitmapIds[i]);
			image = Bitmap.createScaledBitmap(image, (int)(66 * GlobalVariablesClass.screenDensity), (int)(50 * GlobalVariablesClass.screenDensity), true);
			File imageFile = new File(mPath);
			FileOutputStream fos = new FileOutputStream(imageFile);
			int quality = 100;
			image.compress(Bitmap.CompressFormat.PNG, quality, fos);
			fos.flush();
			fos.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void populatePresetsList() {
		presetsList =appPrefs.loadPresetList();
	}

	/**
	 * Wires both knobs the same way: a rotation above zero switches the effect on, zero switches
	 * it off, and the percentage times ten becomes the effect strength.
	 */
	private void circularKnobSetter() {
		bassBosterKnob.setListener(new CircularKnob.RoundKnobButtonListener() {
			@Override
			public void onStateChange(boolean newstate) {
				// On and off each update four places together: the knob state, the global flag,
				// the saved preference and the effect itself, plus the label colour.
				if (newstate) {
					bassBosterKnob.setState(true);
					GlobalVariablesClass.isBaseBoostEnabled = true;
					appPrefs.setIsBaseBoosterOn(true);
					GlobalVariablesClass.mBaseBoost.setEnabled(true);
					bassBosterTV.setTextColor(getResources().getColor(R.color.listPrimaryTextColor));
				} else {
					bassBosterKnob.setState(false);
					GlobalVariablesClass.isBaseBoostEnabled = false;
					appPrefs.setIsBaseBoosterOn(false);
					GlobalVariablesClass.mBaseBoost.setEnabled(false);
					bassBosterTV.setTextColor(getResources().getColor(R.color.equalizer_textcolor));

				}
			}

			@Override
			public void onRotate(int percentage) {
				// Calling onStateChange here keeps the on/off state tied to the knob position, so
				// rotating back to 0 disables the bass boost.
				if (percentage > 0) {
					onStateChange(true);
				} else {
					onStateChange(false);
				}
				bassBostBar.setProgress(percentage);
				// Percent 0..100 is stored and applied as strength 0..1000, e.g. 45% becomes 450;
				// initalize divides by ten to restore the knob.
				appPrefs.setBaseBoosterStrength((short) (percentage * 10));
				GlobalVariablesClass.mBaseBoost.setStrength((short) (percentage * 10));
			}
		});

		virtualizerKnob.setListener(new CircularKnob.RoundKnobButtonListener() {
			@Override
			public void onStateChange(boolean newstate) {

				if (newstate) {
					virtualizerKnob.setState(true);
					GlobalVariablesClass.isVirtualizationEnabled = true;
					appPrefs.setIsVirtualizerOn(true);
					GlobalVariablesClass.mVirtualizer.setEnabled(true);
					virtualizerTV.setTextColor(getResources().getColor(R.color.listPrimaryTextColor));
				} else {
					virtualizerKnob.setState(false);
					GlobalVariablesClass.isVirtualizationEnabled = false;
					appPrefs.setIsVirtualizerOn(false);
					GlobalVariablesClass.mVirtualizer.setEnabled(false);
					virtualizerTV.setTextColor(getResources().getColor(R.color.equalizer_textcolor));
				}
			}

			@Override
			public void onRotate(int percentage) {
				// Same rule as the bass boost knob: any percentage above 0 enables the
				// virtualizer, 0 disables it.
				if (percentage > 0) {
					onStateChange(true);
				} else {
					onStateChange(false);
				}
				virtualizerBar.setProgress(percentage);
				appPrefs.setVirtualizationStrength((short) (percentage * 10));
				GlobalVariablesClass.mVirtualizer.setStrength((short) (percentage * 10));
			}

		});

	}

	/**
	 * Looks up views, creates the two knobs and restores every saved state into them; appPrefs is
	 * created here, so no other method may read it before this runs.
	 */
	private void initalize(){
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		seekBar[0] = (VerticalSeekBar) findViewById(R.id.seekBar1);
		seekBar[1] = (VerticalSeekBar) findViewById(R.id.seekBar2);
		seekBar[2] = (VerticalSeekBar) findViewById(R.id.seekBar3);
		seekBar[3] = (VerticalSeekBar) findViewById(R.id.seekBar4);
		seekBar[4] = (VerticalSeekBar) findViewById(R.id.seekBar5);

	 	selectedPreset = (TextView) findViewById(R.id.tv_selectedPreset);
		equalizerStatus = (ImageView) findViewById(R.id.iv_equalizer_status);
	 	appPrefs = new AppPrefs(EqualizerActivity.this);
		selectedPreset.setText(appPrefs.getLastPreset());
		lowerBandLevel = (TextView) findViewById(R.id.tv_lowerEqualizerBandRange);
		upperBandLevel = (TextView) findViewById(R.id.tv_upperEqualizerBandRange);

		bassBosterTV = (TextView)findViewById(R.id.tv_eq_bassbooster);
		virtualizerTV = (TextView)findViewById(R.id.tv_eq_virtualizer);

		bassBostBar = (CircularProgressBar) findViewById(R.id.bassBoostCircularSeekbar);
		virtualizerBar = (CircularProgressBar) findViewById(R.id.virtualizerCircularSeekbar);

		// The two-argument getDrawable exists only from Lollipop on, hence the version branch here
		// and in the click listener.
		if(appPrefs.getIsEqualizerOn() == true) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				equalizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_on_icon, null));
			}else {
				equalizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_on_icon));
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				equalizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_off_icon, null));
			}else {
				equalizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_off_icon));
			}
		}

		equalizerStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toggle does nothing while no gapless player exists; otherwise it flips the
				// saved flag and the equalizer together and swaps the icon.
				if(GlobalVariablesClass.gaplessMediaPlayer != null) {
					if (appPrefs.getIsEqualizerOn() == false) {
						appPrefs.setIsEqualizerOn(true);
						GlobalVariablesClass.mEqualizer.setEnabled(true);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							equalizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_on_icon, null));
						}else {
							equalizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_on_icon));
						}
					} else {
						appPrefs.setIsEqualizerOn(false);
						GlobalVariablesClass.mEqualizer.setEnabled(false);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							equalizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_off_icon, null));
						}else{
							equalizerStatus.setImageDrawable(getResources().getDrawable(R.drawable.effect_off_icon));
						}
					}
				}
			}
		});

		rlBassBooster = (RelativeLayout) findViewById(R.id.rl_eq_bass_booster_knob);
		rlVirtualizer = (RelativeLayout) findViewById(R.id.rl_eq_virtualizer_knob);
		lineChart = (LineChart) findViewById(R.id.eq_line_chart);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Knob size follows density: below 2 it is 130 dp, below 3 it is 106 dp, otherwise 118 dp.
		if (GlobalVariablesClass.screenDensity < 2) {
			bassBosterKnob = new CircularKnob (this, R.drawable.stator, R.drawable.rotor_on,R.drawable.rotor_off, DimensionUtilities.dpToPixels (this, 130), DimensionUtilities.dpToPixels (this,130));
			virtualizerKnob = new CircularKnob (this, R.drawable.stator, R.drawable.rotor_on,R.drawable.rotor_off, DimensionUtilities.dpToPixels (this, 130), DimensionUtilities.dpToPixels (this,130));
		} else if(GlobalVariablesClass.screenDensity < 3) {
			bassBosterKnob = new CircularKnob (this, R.drawable.stator, R.drawable.rotor_on,R.drawable.rotor_off, DimensionUtilities.dpToPixels (this, 106), DimensionUtilities.dpToPixels (this,106));
			virtualizerKnob = new CircularKnob (this, R.drawable.stator, R.drawable.rotor_on,R.drawable.rotor_off, DimensionUtilities.dpToPixels (this, 106), DimensionUtilities.dpToPixels (this,106));
		} else {
			bassBosterKnob = new CircularKnob (this, R.drawable.stator, R.drawable.rotor_on,R.drawable.rotor_off, DimensionUtilities.dpToPixels (this, 118), DimensionUtilities.dpToPixels (this,118));
			virtualizerKnob = new CircularKnob (this, R.drawable.stator, R.drawable.rotor_on,R.drawable.rotor_off, DimensionUtilities.dpToPixels (this, 118), DimensionUtilities.dpToPixels (this,118));
		}

		rlBassBooster.addView(bassBosterKnob, params);
		rlVirtualizer.addView(virtualizerKnob, params);

		// Only index 0 is filled; setLineChartAllPoints reads its width to centre the chart points
		// under the seek bars.
		linearLayouts[0] = (LinearLayout) findViewById(R.id.ll_seek1);

		// Saved strength is 0..1000, so dividing by ten gives the 0..100 knob and bar scale, e.g.
		// 750 becomes 75.
		bassBosterKnob.setRotorPercentage(appPrefs.getBaseBoosterStrength()/10);
		virtualizerKnob.setRotorPercentage(appPrefs.getVirtualizationStrength()/10);
		bassBostBar.setMaxProgress(100);
		virtualizerBar.setMaxProgress(100);

		bassBostBar.setProgress(appPrefs.getBaseBoosterStrength()/10);
		virtualizerBar.setProgress(appPrefs.getVirtualizationStrength()/10);

		Handler mHandler = new Handler();
		// Applies the same saved progress to both bars once more 100 ms later.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bassBostBar.setProgress(appPrefs.getBaseBoosterStrength()/10);
				virtualizerBar.setProgress(appPrefs.getVirtualizationStrength()/10);
			}
		}, 100);

		if (appPrefs.getIsBaseBoosterOn()){
			bassBosterKnob.setState(true);
			bassBosterTV.setTextColor(getResources().getColor(R.color.listPrimaryTextColor));
		} else {
			bassBosterKnob.setState(false);
			bassBosterTV.setTextColor(getResources().getColor(R.color.equalizer_textcolor));

		}

		if (appPrefs.getIsVirtualizerOn()){
			virtualizerKnob.setState(true);
			virtualizerTV.setTextColor(getResources().getColor(R.color.listPrimaryTextColor));
		} else {
			virtualizerKnob.setState(false);
			virtualizerTV.setTextColor(getResources().getColor(R.color.equalizer_textcolor));
		}

		GlobalVariablesClass mGlobalVariablesClass = ((GlobalVariablesClass) getApplication());

	}

	/**
	 * Runs from lineChart.post, after layout, since it needs the chart's real width and height.
	 * Example: chart 500 by 326 px at density 1, seek column 40 px wide: seekBarSection is 100 -
	 * 20 = 80, x values are 80, 180, 280, 380, 480; actualHeight is 300, factor 0.1, and progress
	 * 1500 gives y = 300 + 13 - 150 = 163.
	 */
	private void setLineChartAllPoints() {
		seekBarSection = (lineChart.getWidth()/5) - (linearLayouts[0].getWidth()/2);

		actualHeight = lineChart.getHeight() - DimensionUtilities.dpToPixels(this,26);
		// Divides by 3000, so a full seek bar spans actualHeight only when seekBarMax is 3000; the
		// 13 dp added to y keeps a margin below the lowest point.
		factor = (actualHeight / 3000f);

		for (int i = 0; i < 5; i++){
			Point mPoint = new Point();
			mPoint.x = seekBarSection + (lineChart.getWidth()/5)*i;
			mPoint.y = actualHeight+DimensionUtilities.dpToPixels(this,13) - (factor * seekBar[i].getProgress());
			points.add(mPoint);
		}
		lineChart.setPoints(points);
	}

	/**
	 * Moves one existing point; points must already hold five entries, so it relies on
	 * setLineChartAllPoints having run.
	 */
	private void setLineChartPoint(int i){
		points.get(i).y = (actualHeight+DimensionUtilities.dpToPixels(this,13)) - (factor * seekBar[i].getProgress());
		lineChart.setPoints(points);
	}

	private void updateAllLineChartPoints(){
		for (int i = 0; i < 5; i++) {
			points.get(i).y = (actualHeight+DimensionUtilities.dpToPixels(this,13)) - (factor * seekBar[i].getProgress());
		}
		lineChart.setPoints(points);
	}
	
	/**
	 * Levels are in millibels, so dividing by 100 gives the dB labels; the integer division drops
	 * fractions, e.g. -1500 gives "-15 dB" and 1250 gives "12 dB".
	 */
	private void setEqualizerBandsLevel() {
		numOfBands = GlobalVariablesClass.mEqualizer.getNumberOfBands();
		numOfPresets = GlobalVariablesClass.mEqualizer.getNumberOfPresets();
		lowerEqualizerBandLevel = GlobalVariablesClass.mEqualizer.getBandLevelRange()[0];
		higherEqualizerBandLevel = GlobalVariablesClass.mEqualizer.getBandLevelRange()[1];
		
		lowerBandLevel.setText(lowerEqualizerBandLevel/100 + " dB");
		upperBandLevel.setText(higherEqualizerBandLevel/100 + " dB");
	}

	private void setSeekBars() {
		// Shifts the range to start at zero because seek bars only take non-negative progress;
		// e.g. -1500..1500 gives max 3000, and band level 0 becomes progress 1500.
		seekBarMax = higherEqualizerBandLevel - lowerEqualizerBandLevel;
		seekBar[0].setMax(seekBarMax);
		seekBar[1].setMax(seekBarMax);
		seekBar[2].setMax(seekBarMax);
		seekBar[3].setMax(seekBarMax);
		seekBar[4].setMax(seekBarMax);

		// Loads the equalizer's current levels into the bars before listeners are attached, so
		// this first setProgress does not write back or mark the preset Custom.
		seekBar[0].setProgress(GlobalVariablesClass.mEqualizer.getBandLevel((short) 0) - lowerEqualizerBandLevel);
		seekBar[1].setProgress(GlobalVariablesClass.mEqualizer.getBandLevel((short) 1) - lowerEqualizerBandLevel);
		seekBar[2].setProgress(GlobalVariablesClass.mEqualizer.getBandLevel((short) 2) - lowerEqualizerBandLevel);
		seekBar[3].setProgress(GlobalVariablesClass.mEqualizer.getBandLevel((short) 3) - lowerEqualizerBandLevel);
		seekBar[4].setProgress(GlobalVariablesClass.mEqualizer.getBandLevel((short) 4) - lowerEqualizerBandLevel);

		seekBar[0].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Runs only when a user finishes dragging, so programmatic preset changes leave
				// the saved preset name alone; -1 marks Custom.
				appPrefs.setLastPreset("Custom");
				appPrefs.setLastPresetNumber(-1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress maps back to a level by adding the lower bound, e.g. progress 1800 with
				// lower -1500 sets 300 mB.
				if (isPresetBox == false) {
					GlobalVariablesClass.mEqualizer.setBandLevel((short) 0, (short) (lowerEqualizerBandLevel + progress));
					setLineChartPoint(0);

					selectedPreset.setText("Custom");
				}
			}
		});

		seekBar[1].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				appPrefs.setLastPreset("Custom");
				appPrefs.setLastPresetNumber(-1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (isPresetBox == false) {
					GlobalVariablesClass.mEqualizer.setBandLevel((short) 1, (short) (lowerEqualizerBandLevel + progress));
					setLineChartPoint(1);

					selectedPreset.setText("Custom");
				}
			}
		});

		seekBar[2].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				appPrefs.setLastPreset("Custom");
				appPrefs.setLastPresetNumber(-1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (isPresetBox == false) {
					GlobalVariablesClass.mEqualizer.setBandLevel((short) 2, (short) (lowerEqualizerBandLevel + progress));
					setLineChartPoint(2);

					selectedPreset.setText("Custom");
				}
			}
		});

		seekBar[3].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				appPrefs.setLastPreset("Custom");
				appPrefs.setLastPresetNumber(-1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (isPresetBox == false) {
					GlobalVariablesClass.mEqualizer.setBandLevel((short) 3, (short) (lowerEqualizerBandLevel + progress));
					setLineChartPoint(3);

					selectedPreset.setText("Custom");
				}
			}
		});

		seekBar[4].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				appPrefs.setLastPreset("Custom");
				appPrefs.setLastPresetNumber(-1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (isPresetBox == false) {
					GlobalVariablesClass.mEqualizer.setBandLevel((short) 4, (short) (lowerEqualizerBandLevel + progress));
					setLineChartPoint(4);

					selectedPreset.setText("Custom");
				}
			}
		});

		// Deferred until the chart has been laid out, because setLineChartAllPoints needs its
		// width and height.
		lineChart.post(new Runnable() {
			@Override
			public void run()
			{
				setLineChartAllPoints();
			}
		});
	}

	/**
	 * Each matching view id selects a reverb preset; an id matching no case leaves the current
	 * preset unchanged. Afterwards the reverb is enabled and attached as an aux effect to the
	 * current media player at full send level 1.0, and the equalizer's enabled state is reapplied
	 * from preferences.
	 */
	public void reverbPresetClicked(View v) {
		switch (v.getId()) {
			case R.id.none_preset:
				GlobalVariablesClass.mPresetReverb.setPreset(PresetReverb.PRESET_NONE);
				break;
			case R.id.plate_preset:
				GlobalVariablesClass.mPresetReverb.setPreset(PresetReverb.PRESET_PLATE);
				break;
			case R.id.small_room_preset:
				GlobalVariablesClass.mPresetReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
				break;
			case R.id.medium_room_preset:
				GlobalVariablesClass.mPresetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
				break;
			case R.id.large_room_preset:
				try {
					GlobalVariablesClass.mPresetReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.medium_hall_preset:
				GlobalVariablesClass.mPresetReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
				break;
			case R.id.large_hall_preset:
				GlobalVariablesClass.mPresetReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
				break;
		}
		Log.e("Equalizer", "Preset Reverb : " + GlobalVariablesClass.mPresetReverb.getPreset());

		GlobalVariablesClass.mPresetReverb.setEnabled(true);
		// Aux effects are attached per player by effect id, so this needs gaplessMediaPlayer and
		// its current player to exist.
		GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer().attachAuxEffect(GlobalVariablesClass.mPresetReverb.getId());
		GlobalVariablesClass.gaplessMediaPlayer.getCurrentMediaPlayer().setAuxEffectSendLevel(1.0f);

		GlobalVariablesClass.mEqualizer.setEnabled(appPrefs.getIsEqualizerOn());
	}

	/**
	 * Opens the preset picker. A choice below numOfPresets is a built-in preset applied with
	 * usePreset; a higher choice indexes presetsList, whose built-ins come first, and its five
	 * stored levels are written one by one. A deletion result reverts the label and saved preset
	 * to Custom.
	 */
	public void presetMenuClicked(View v) {
		Log.e("EqAct", "Preset Menu clicked");
		final CustomDialogPresetSelect cdd = new CustomDialogPresetSelect(EqualizerActivity.this);
		cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		cdd.show();
		Log.e("EqAct", "Custom dialog shown");
		cdd.setOnDialogResult(new CustomDialogPresetSelect.OnDialogResult() {
			@Override
			public void dialogResult(int choice, boolean isDeleted) {
				if(isDeleted == false) {
					// Reloaded, since presets deleted in the dialog shift the later ones' indices.
					presetsList = appPrefs.loadPresetList();
					// Raised before the seek bars are moved so their listeners ignore these
					// programmatic changes; lowered again after the chart is redrawn.
					isPresetBox = true;
					if (choice < numOfPresets) {
						GlobalVariablesClass.mEqualizer.usePreset((short) choice);

						Log.e("EqualizerActivity", "60Hz: " + (GlobalVariablesClass.mEqualizer.getBandLevel((short) 0) - lowerEqualizerBandLevel) + " db");
						Log.e("EqualizerActivity", "230Hz: " + (GlobalVariablesClass.mEqualizer.getBandLevel((short) 1) - lowerEqualizerBandLevel) + " db");
						Log.e("EqualizerActivity", "910Hz: " + (GlobalVariablesClass.mEqualizer.getBandLevel((short) 2) - lowerEqualizerBandLevel) + " db");
						Log.e("EqualizerActivity", "3600Hz: " + (GlobalVariablesClass.mEqualizer.getBandLevel((short) 3) - lowerEqualizerBandLevel) + " db");
						Log.e("EqualizerActivity", "14000Hz: " + (GlobalVariablesClass.mEqualizer.getBandLevel((short) 4) - lowerEqualizerBandLevel) + " db");

						// Bars are read back from the equalizer after the preset is applied, using
						// the same level-minus-lower offset as setSeekBars.
						seekBar[0].setProgress(GlobalVariablesClass.mEqualizer.getBandLevel((short) 0) - lowerEqualizerBandLevel);
						seekBar[1].setProgress(GlobalVariablesClass.mEqualizer.getBandLevel((short) 1) - lowerEqualizerBandLevel);
						seekBar[2].setProgress(GlobalVariablesClass.mEqualizer.getBandLevel((short) 2) - lowerEqualizerBandLevel);
						seekBar[3].setProgress(GlobalVariablesClass.mEqualizer.getBandLevel((short) 3) - lowerEqualizerBandLevel);
						seekBar[4].setProgress(GlobalVariablesClass.mEqualizer.getBandLevel((short) 4) - lowerEqualizerBandLevel);

						seekBar[0].updateThumb();
						seekBar[1].updateThumb();
						seekBar[2].updateThumb();
						seekBar[3].updateThumb();
						seekBar[4].updateThumb();

						selectedPreset.setText(GlobalVariablesClass.mEqualizer.getPresetName((short) choice));

						appPrefs.setLastPreset(GlobalVariablesClass.mEqualizer.getPresetName((short) choice));
						appPrefs.setLastPresetNumber(choice);
					} else {
						// An empty or missing list skips the update, but the chart refresh and
						// flag reset below still run.
						if (presetsList != null && presetsList.size() > 0) {
							GlobalVariablesClass.mEqualizer.setBandLevel((short) 0, (short) presetsList.get(choice).getBandLevel1());
							GlobalVariablesClass.mEqualizer.setBandLevel((short) 1, (short) presetsList.get(choice).getBandLevel2());
							GlobalVariablesClass.mEqualizer.setBandLevel((short) 2, (short) presetsList.get(choice).getBandLevel3());
							GlobalVariablesClass.mEqualizer.setBandLevel((short) 3, (short) presetsList.get(choice).getBandLevel4());
							GlobalVariablesClass.mEqualizer.setBandLevel((short) 4, (short) presetsList.get(choice).getBandLevel5());

							seekBar[0].setProgress(GlobalVariablesClass.mEqualizer.getBandLevel((short) 0) - lowerEqualizerBandLevel);
							seekBar[1].setProgress(GlobalVariablesClass.mEqualizer.getBandLevel((short) 1) - lowerEqualizerBandLevel);
							seekBar[2].setProgress(GlobalVariablesClass.mEqualizer.getBandLevel((short) 2) - lowerEqualizerBandLevel);
							seekBar[3].setProgress(GlobalVariablesClass.mEqualizer.getBandLevel((short) 3) - lowerEqualizerBandLevel);
							seekBar[4].setProgress(GlobalVariablesClass.mEqualizer.getBandLevel((short) 4) - lowerEqualizerBandLevel);

							seekBar[0].updateThumb();
							seekBar[1].updateThumb();
							seekBar[2].updateThumb();
							seekBar[3].updateThumb();
							seekBar[4].updateThumb();

							selectedPreset.setText(presetsList.get(choice).getTitle());

							appPrefs.setLastPreset(presetsList.get(choice).getTitle());
							appPrefs.setLastPresetNumber(choice);
						}
					}
					// Redraws all five points at once because the listeners skipped
					// setLineChartPoint while isPresetBox was true.
					updateAllLineChartPoints();
					isPresetBox = false;
				} else {
					selectedPreset.setText("Custom");
					appPrefs.setLastPreset("Custom");
					appPrefs.setLastPresetNumber(-1);

					presetsList = appPrefs.loadPresetList();
				}
			}
		});

	}

	/**
	 * Saves the current chart as the preset's thumbnail, with the same name scheme and 66 by 50 dp
	 * size as saveImages, so user presets and built-ins share one folder. The drawing cache is
	 * enabled only for the copy, and any failure is caught and printed.
	 */
	private void takeScreenshot(String presetName) {
		try {
			String mPath = GlobalVariablesClass.imagePath + presetName.replace(' ', '_').toLowerCase() + ".png";
			View v = lineChart;
			v.setDrawingCacheEnabled(true);
			Bitmap image = Bitmap.createBitmap(v.getDrawingCache());
			image = Bitmap.createScaledBitmap(image, (int)(66 * GlobalVariablesClass.screenDensity), (int)(50 * GlobalVariablesClass.screenDensity), true);
			v.setDrawingCacheEnabled(false);
			File imageFile = new File(mPath);
			FileOutputStream fos = new FileOutputStream(imageFile);
			int quality = 100;
			image.compress(Bitmap.CompressFormat.PNG, quality, fos);
			fos.flush();
			fos.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the list and hands it to the add dialog. On success it snapshots the chart under the
	 * new name and selects the list's last entry, saving its title and index size - 1.
	 */
	public void addNewPreset(View v) {
		presetsList = appPrefs.loadPresetList();

		final CustomDialogAddPreset cdd=new CustomDialogAddPreset(EqualizerActivity.this, presetsList);
		cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		cdd.show();
		cdd.setOnDialogResult(new CustomDialogAddPreset.OnDialogResult(){
			@Override
			public void dialogResult(boolean result, String presetName){
				if(result) {
					takeScreenshot(presetName);

					// Select new Preset //
					selectedPreset.setText(presetsList.get(presetsList.size() - 1).getTitle());
					appPrefs.setLastPreset(presetsList.get(presetsList.size() - 1).getTitle());
					appPrefs.setLastPresetNumber(presetsList.size() - 1);

				}
			}
		});
	}
}
