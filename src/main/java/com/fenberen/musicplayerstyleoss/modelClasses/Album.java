package com.fenberen.musicplayerstyleoss.modelClasses;

/**
 * A row of the album list: either an album, or a letter header (isAlbum false, album null) that
 * starts each first letter. Equality is identity, so two rows of the same album stay apart.
 */
public class Album {
    String album, artist, alphabet, albumArtPath;
    long albumID;
    boolean isAlbum;

    public Album(String alphabet, boolean isAlbum) {
        this.alphabet = alphabet;
        this.isAlbum = isAlbum;
    }

    public Album(String album, String artist, Long albumID, String albumArtPath) {
        this.album = album;
        this.artist = artist;
        this.albumID = albumID;
        this.albumArtPath = albumArtPath;
        this.isAlbum = true;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public long getAlbumID() {
        return albumID;
    }

    public String getAlphabet() {
        return alphabet;
    }

    public boolean isAlbum() {
        return isAlbum;
    }
}
