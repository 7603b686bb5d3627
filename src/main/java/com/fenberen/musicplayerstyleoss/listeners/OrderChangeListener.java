package com.fenberen.musicplayerstyleoss.listeners;

/**
 * The Interface OrderChangeListener
 */
public interface OrderChangeListener {

	/**
	 * Called on change in playlist ordering
	 */
	void onPlaylistOrderChange();
}
