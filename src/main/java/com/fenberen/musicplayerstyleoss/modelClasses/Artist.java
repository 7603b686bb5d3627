package com.fenberen.musicplayerstyleoss.modelClasses;

import java.util.ArrayList;

/**
 * An artist with its track and album counts, and the text size in px that its name is drawn
 * with in the grid.
 */
public class Artist {
    long id;
    String artistName;
    int totalTracks, totalAlbums, textSize;
    ArrayList<?> albums;

    public Artist(long id, String artistName, int totalTracks, int totalAlbums, int textSize, ArrayList<?> albums) {
        this.id = id;
        this.artistName = artistName;
        this.totalTracks = totalTracks;
        this.totalAlbums = totalAlbums;
        this.textSize = textSize;
        this.albums = albums;
    }

    public long getId() {
        return id;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getTotalTracks() {
        return totalTracks;
    }

    public int getTotalAlbums() {
        return totalAlbums;
    }

    public int getTextSize() {
        return textSize;
    }
}
