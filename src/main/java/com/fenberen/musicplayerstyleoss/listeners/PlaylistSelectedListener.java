package com.fenberen.musicplayerstyleoss.listeners;

/**
 * The PlaylistSelectedListener interface
 */
public interface PlaylistSelectedListener {
	/**
	 * Called after a new playlist is selected
	 */
	void onPlaylistChanged();
}
