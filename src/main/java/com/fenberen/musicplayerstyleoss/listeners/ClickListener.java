/*
 * Callback for a tap or a long press on an item at a position.
 */
package com.fenberen.musicplayerstyleoss.listeners;

import android.view.View;

public interface ClickListener {

        void onClick(View view, int position);

        void onLongClick(View view, int position);
}
