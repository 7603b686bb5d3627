package com.fenberen.musicplayerstyleoss.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for the screen turning on and off and records it in isScreenOn. MusicService
 * registers it at runtime for ACTION_SCREEN_ON and ACTION_SCREEN_OFF, which cannot be received
 * through the manifest.
 */
public class LockScreenReciever extends BroadcastReceiver {

    /**
     * True until a screen-off broadcast arrives.
     */
    public static boolean isScreenOn = true;

    public LockScreenReciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            isScreenOn = false;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            isScreenOn = true;
        }
    }
}
