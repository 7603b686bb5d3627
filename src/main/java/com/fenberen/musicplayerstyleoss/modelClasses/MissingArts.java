package com.fenberen.musicplayerstyleoss.modelClasses;

/**
 * A song whose album has no cover file yet. url stays null until a search finds artwork.
 */
public class MissingArts {
    Long albumID;
    String title, artist, album, url = null;

    public MissingArts(Long albumID, String title, String artist, String album) {
        this.albumID = albumID;
        this.title = title;
        this.artist = artist;
        this.album = album;
    }

    public Long getAlbumID() {
        return albumID;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
