/*
 * Represents a playlist by id, name, track count and total duration, with an optional Bitmap, all
 * held in plain mutable fields with getters and setters. equals matches playlists by playListID
 * alone, so List.contains or indexOf finds a playlist even when its name or counts differ.
 */
package com.fenberen.musicplayerstyleoss.modelClasses;

import android.graphics.Bitmap;

public class PlayList {
    long playListID, dateModified;
    String playListName;
    int tracksCount, totalDuration;
    /**
     * This stays null unless the five-argument constructor or setDefaultBitmap supplies one, so
     * readers of getDefaultBitmap must handle null.
     */
    Bitmap defaultBitmap = null;

    public PlayList(long playListID, String playListName, int tracksCount, int totalDuration) {
        this.playListID = playListID;
        this.playListName = playListName;
        this.tracksCount = tracksCount;
        this.totalDuration = totalDuration;
    }

    public PlayList(long playListID, String playListName, int tracksCount, int totalDuration, Bitmap defaultBitmap) {
        this.playListID = playListID;
        this.playListName = playListName;
        this.tracksCount = tracksCount;
        this.totalDuration = totalDuration;
        this.defaultBitmap = defaultBitmap;
    }

    /**
     * The same id means equal: two instances with playListID 7 are equal even if their names
     * differ, while null or another type gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof PlayList) {
                PlayList playList = (PlayList) obj;
                if (playListID == playList.playListID) {
                    return true;
                }
            }
        }

        return false;
    }

    public int getTracksCount() {
        return tracksCount;
    }

    public void setTracksCount(int tracksCount) {
        this.tracksCount = tracksCount;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public long getPlayListID() {
        return playListID;
    }

    public void setPlayListID(long playListID) {
        this.playListID = playListID;
    }

    public String getPlayListName() {
        return playListName;
    }

    public void setPlayListName(String playListName) {
        this.playListName = playListName;
    }

    public Bitmap getDefaultBitmap() {
        return defaultBitmap;
    }

    public void setDefaultBitmap(Bitmap defaultBitmap) {
        this.defaultBitmap = defaultBitmap;
    }
}
