package com.fenberen.musicplayerstyleoss.views.ReorderableRecyclerViewHelper;

/**
 * SimpleItemTouchHelperCallback for lists that are reordered but never swiped away: rows move up
 * and down, and onItemDismiss is never called.
 */
public class SimpleItemTouchHelperCallbackDrag extends SimpleItemTouchHelperCallback {

    public SimpleItemTouchHelperCallbackDrag(ItemTouchHelperAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    protected int getSwipeFlags() {
        return 0;
    }
}
