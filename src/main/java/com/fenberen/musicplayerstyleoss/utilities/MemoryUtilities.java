/*
 * Asks the activity service for a memory snapshot and turns its total byte count into whole
 * megabytes.
 */
package com.fenberen.musicplayerstyleoss.utilities;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Reads the device's memory figures.
 */
public class MemoryUtilities {

    /**
     * The total RAM in MB.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Integer division drops the remainder: 3,000,000,000 bytes / 1,048,576 gives 2861.
        return memoryInfo.totalMem / (1024 * 1024);
    }
}
