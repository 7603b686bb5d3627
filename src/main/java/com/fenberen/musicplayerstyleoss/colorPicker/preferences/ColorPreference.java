package com.fenberen.musicplayerstyleoss.colorPicker.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.fenberen.musicplayerstyleoss.R;

/**
 * A preference that stores a colour as an int and shows it in a round swatch. A click asks the
 * OnShowDialogListener to show a picker; the picked colour comes back through saveValue.
 */
public class ColorPreference extends Preference {

    /**
     * Shows the picker for this preference (SettingsFragment opens ColorPickerDialogFragment).
     */
    public interface OnShowDialogListener {
        void onShowColorPickerDialog(String title, int currentColor);
    }

    private OnShowDialogListener mOnShowDialogListener;
    private int mColor = Color.BLACK;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWidgetLayoutResource(R.layout.pref_color_swatch);
    }

    public void setOnShowDialogListener(OnShowDialogListener listener) {
        mOnShowDialogListener = listener;
    }

    /**
     * Stores the colour, shows it in the swatch and tells the change listener.
     */
    public void saveValue(int color) {
        mColor = color;
        persistInt(color);
        notifyChanged();
        callChangeListener(color);
    }

    @Override
    protected void onClick() {
        super.onClick();
        if (mOnShowDialogListener != null) {
            CharSequence title = getTitle();
            mOnShowDialogListener.onShowColorPickerDialog(title != null ? title.toString() : null, mColor);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View swatch = view.findViewById(R.id.pref_color_swatch);
        if (swatch != null) {
            float density = getContext().getResources().getDisplayMetrics().density;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(mColor);
            drawable.setStroke(Math.max(1, (int) density), Color.GRAY);
            swatch.setBackground(drawable);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The xml default is a colour reference (@color/tabBarSelectedContentColor).
        return a.getColor(index, Color.BLACK);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            mColor = getPersistedInt(mColor);
        } else if (defaultValue instanceof Integer) {
            mColor = (Integer) defaultValue;
            persistInt(mColor);
        }
    }
}
