/*
 * Lets the user choose a colour in a dialog, built from the arguments that newInstance stores.
 * mColor is the single current colour. The swatches, the sliders and setColor all write to it, and
 * updatePreview draws it and its hex text. onCreateDialog restores it from saved state, and
 * onSaveInstanceState stores it. OK sends mColor to the host Activity's listener, which onAttach
 * casts. Every way of closing the dialog then reports onDialogDismissed.
 */
package com.fenberen.musicplayerstyleoss.colorPicker.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.R;

import java.util.Locale;

/**
 * A dialog to pick a colour: a row of preset swatches, R, G, B (and alpha) sliders and a preview.
 * OK hands the colour to the host Activity's ColorPickerDialogListener.
 */
public class ColorPickerDialogFragment extends DialogFragment {

    /**
     * Keys of the arguments Bundle. Arguments survive when the fragment is recreated, unlike
     * constructor fields.
     */
    private static final String ARG_ID = "id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_OK_TEXT = "ok_text";
    private static final String ARG_INITIAL_COLOR = "initial_color";
    private static final String ARG_SHOW_ALPHA = "show_alpha";
    /**
     * Saved-state key, so recreating the fragment keeps the colour being edited instead of going
     * back to the initial colour.
     */
    private static final String STATE_COLOR = "color";

    /**
     * Preset swatches, two rows of six.
     */
    private static final int[] PRESET_COLORS = {
            0xFFFF4081, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFFFFC107, 0xFFFF5722
    };
    /**
     * With 12 presets and 6 per row, addSwatches builds 2 rows.
     */
    private static final int SWATCHES_PER_ROW = 6;
    /**
     * Both values are converted to pixels with the screen density. At density 2, each swatch is 72
     * px with 8 px margins.
     */
    private static final int SWATCH_SIZE_DP = 36;
    private static final int SWATCH_MARGIN_DP = 4;

    /**
     * Gets the picked colour (onColorSelected) and the dialog's end (onDialogDismissed), both with
     * the dialog id given to newInstance.
     */
    public interface ColorPickerDialogListener {
        void onColorSelected(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }

    /**
     * Set in onAttach and cleared in onDetach, so both callbacks check it for null.
     */
    private ColorPickerDialogListener mListener;
    private int mDialogId;
    private boolean mShowAlpha;
    /**
     * The current colour as ARGB; its alpha is forced to 255 when the alpha slider is hidden.
     */
    private int mColor;

    private View mPreview;
    private TextView mHexText;
    private SeekBar mAlphaSeek, mRedSeek, mGreenSeek, mBlueSeek;

    /**
     * @param dialogId        returned to the listener
     * @param title           dialog title (may be null)
     * @param okButtonText    text of the OK button (null: the system's "OK")
     * @param initialColor    colour shown first
     * @param showAlphaSlider false keeps the colour opaque
     */
    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okButtonText, int initialColor, boolean showAlphaSlider) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, dialogId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_OK_TEXT, okButtonText);
        args.putInt(ARG_INITIAL_COLOR, initialColor);
        args.putBoolean(ARG_SHOW_ALPHA, showAlphaSlider);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host Activity gets the results (SettingsActivity forwards them to its fragment).
        try {
            // If the host does not implement the interface, the cast fails and is rethrown with a
            // message naming the Activity.
            mListener = (ColorPickerDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ColorPickerDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        mDialogId = args.getInt(ARG_ID);
        mShowAlpha = args.getBoolean(ARG_SHOW_ALPHA);
        mColor = args.getInt(ARG_INITIAL_COLOR);
        // A saved colour takes precedence over the initial colour from the arguments.
        if (savedInstanceState != null) {
            mColor = savedInstanceState.getInt(STATE_COLOR, mColor);
        }
        if (!mShowAlpha) {
            // Forces the alpha to 255; for example, 0x00336699 becomes 0xFF336699.
            mColor = mColor | 0xFF000000;
        }

        // There is no parent view here, because the AlertDialog supplies the container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_color_picker, null);
        mPreview = view.findViewById(R.id.cp_preview);
        mHexText = (TextView) view.findViewById(R.id.cp_hex);
        mAlphaSeek = (SeekBar) view.findViewById(R.id.cp_seek_alpha);
        mRedSeek = (SeekBar) view.findViewById(R.id.cp_seek_red);
        mGreenSeek = (SeekBar) view.findViewById(R.id.cp_seek_green);
        mBlueSeek = (SeekBar) view.findViewById(R.id.cp_seek_blue);
        view.findViewById(R.id.cp_row_alpha).setVisibility(mShowAlpha ? View.VISIBLE : View.GONE);

        addSwatches((LinearLayout) view.findViewById(R.id.cp_swatches));

        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made by setColor are already in mColor.
                if (fromUser) {
                    // When the alpha slider is hidden, its progress is ignored and the colour
                    // stays opaque. For example, red 255, green 0 and blue 128 give 0xFFFF0080.
                    int alpha = mShowAlpha ? mAlphaSeek.getProgress() : 255;
                    mColor = Color.argb(alpha, mRedSeek.getProgress(), mGreenSeek.getProgress(), mBlueSeek.getProgress());
                    updatePreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        mAlphaSeek.setOnSeekBarChangeListener(seekListener);
        mRedSeek.setOnSeekBarChangeListener(seekListener);
        mGreenSeek.setOnSeekBarChangeListener(seekListener);
        mBlueSeek.setOnSeekBarChangeListener(seekListener);
        // Runs after the listeners are attached. The setProgress calls it makes arrive with
        // fromUser false, so they do not recompute mColor.
        setColor(mColor);

        String okText = args.getString(ARG_OK_TEXT);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(okText != null ? okText : getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener can be null once the fragment is detached, so the colour is
                        // then dropped.
                        if (mListener != null) {
                            mListener.onColorSelected(mDialogId, mColor);
                        }
                        // dismiss leads to onDismiss, so OK reports onColorSelected first and then
                        // onDialogDismissed.
                        dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel sends no colour; the listener still gets onDialogDismissed
                        // through onDismiss.
                        dismiss();
                    }
                });
        String title = args.getString(ARG_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateDialog when the fragment is recreated.
        outState.putInt(STATE_COLOR, mColor);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs however the dialog closes: OK, Cancel, back or a tap outside.
        if (mListener != null) {
            mListener.onDialogDismissed(mDialogId);
        }
    }

    /**
     * Fills the container with rows of round preset swatches; a tap picks the swatch's colour.
     */
    private void addSwatches(LinearLayout container) {
        float density = getResources().getDisplayMetrics().density;
        // The casts truncate; for example, 36 dp at density 1.5 gives 54 px.
        int size = (int) (SWATCH_SIZE_DP * density);
        int margin = (int) (SWATCH_MARGIN_DP * density);
        LinearLayout row = null;
        for (int i = 0; i < PRESET_COLORS.length; i++) {
            // Starts a new row at indexes 0 and 6. Because index 0 always creates a row, row is
            // never null when a swatch is added.
            if (i % SWATCHES_PER_ROW == 0) {
                row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(row);
            }
            final int presetColor = PRESET_COLORS[i];
            View swatch = new View(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(lp);
            swatch.setBackground(makeSwatchDrawable(presetColor, density));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Presets are opaque.
                    setColor(presetColor);
                }
            });
            row.addView(swatch);
        }
    }

    private static GradientDrawable makeSwatchDrawable(int color, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        // The stroke is at least 1 px: density 0.75 still gives 1 px, while density 3 gives 3 px.
        drawable.setStroke(Math.max(1, (int) density), Color.GRAY);
        return drawable;
    }

    /**
     * Makes color the current colour and moves the sliders to it.
     */
    private void setColor(int color) {
        // With the alpha slider shown, the given colour's alpha is kept; with it hidden, the alpha
        // is forced to 255.
        mColor = mShowAlpha ? color : (color | 0xFF000000);
        // The alpha slider is moved even when hidden, so it matches mColor if shown later.
        mAlphaSeek.setProgress(Color.alpha(mColor));
        mRedSeek.setProgress(Color.red(mColor));
        mGreenSeek.setProgress(Color.green(mColor));
        mBlueSeek.setProgress(Color.blue(mColor));
        updatePreview();
    }

    private void updatePreview() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(mColor);
        drawable.setCornerRadius(4 * density);
        drawable.setStroke(Math.max(1, (int) density), Color.GRAY);
        mPreview.setBackground(drawable);
        if (mShowAlpha) {
            // Shows AARRGGBB, for example #80FF0000. Otherwise the alpha is masked off, so
            // 0xFF336699 shows as #336699.
            mHexText.setText(String.format(Locale.US, "#%08X", mColor));
        } else {
            mHexText.setText(String.format(Locale.US, "#%06X", mColor & 0xFFFFFF));
        }
    }
}
