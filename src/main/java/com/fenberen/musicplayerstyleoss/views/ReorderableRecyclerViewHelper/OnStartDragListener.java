/*
 * Declares one callback that receives the RecyclerView row holder a drag starts from.
 */
package com.fenberen.musicplayerstyleoss.views.ReorderableRecyclerViewHelper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
