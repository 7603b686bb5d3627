/*
 * Touch listener that never consumes events: onTouch returns false, so the view's own touch
 * handling still runs.
 */
package com.fenberen.musicplayerstyleoss.listeners;

import android.view.MotionEvent;
import android.view.View;

public class ReshuffleTouchListener implements View.OnTouchListener {


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
