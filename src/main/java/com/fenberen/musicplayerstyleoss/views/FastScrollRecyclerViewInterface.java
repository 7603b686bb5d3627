/*
 * Requires implementers to supply a map from String keys to Integer values through getMapIndex.
 */
package com.fenberen.musicplayerstyleoss.views;

import java.util.HashMap;

public interface FastScrollRecyclerViewInterface {
    public HashMap<String,Integer> getMapIndex();
}
