/*
 * Declares callbacks for moving an item between two list positions and dismissing one.
 */
package com.fenberen.musicplayerstyleoss.views.ReorderableRecyclerViewHelper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
