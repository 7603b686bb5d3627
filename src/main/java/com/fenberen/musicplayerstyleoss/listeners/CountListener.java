/*
 * Callback that receives an updated count as an int.
 */
package com.fenberen.musicplayerstyleoss.listeners;

public interface CountListener {
    void updateCount(int count);
}
