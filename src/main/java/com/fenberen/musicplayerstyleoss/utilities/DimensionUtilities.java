package com.fenberen.musicplayerstyleoss.utilities;

import android.content.Context;

/**
 * Converts between dp and px with the screen density.
 */
public class DimensionUtilities {

    public static int dpToPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pixelsToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
