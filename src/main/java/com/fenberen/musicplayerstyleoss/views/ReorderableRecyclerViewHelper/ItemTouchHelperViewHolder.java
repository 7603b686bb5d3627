/*
 * Declares two no-argument callbacks a row holder implements, for selection and for clearing.
 */
package com.fenberen.musicplayerstyleoss.views.ReorderableRecyclerViewHelper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();

}
