/*
 * Tells a subclass to hide or show controls as a RecyclerView scrolls, based on the distance
 * scrolled in one direction since the last switch.
 */
package com.fenberen.musicplayerstyleoss.listeners;

import android.support.v7.widget.RecyclerView;

public abstract class LibraryRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private final int HIDE_THRESHOLD = 30;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The threshold is checked before dy is added. With controls visible and dy values of 10,
        // 10 and 15, the total reaches 35, and onHide fires on the call after that.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible)
        {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        }
        else if(scrolledDistance < -HIDE_THRESHOLD && !controlsVisible)
        {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        if((controlsVisible && dy>0) || (!controlsVisible && dy<0))
        {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();
    public abstract void onShow();
}
