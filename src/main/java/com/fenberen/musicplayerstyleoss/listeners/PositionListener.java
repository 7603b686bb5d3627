/*
 * Callback that receives a position together with the size of its list.
 */
package com.fenberen.musicplayerstyleoss.listeners;

public interface PositionListener {

	void setPosition(int position, int listSize);

}
