/*
 * Describes one media library entry, either a song or, with isAlbum set, an album row, and
 * implements Serializable so instances can pass through Java serialization. Seven constructors
 * each fill a different subset of fields. Anything a constructor does not set keeps its default:
 * -1 for ids and numbers, null for strings and false for flags. The isChecked, isDeleteClicked and
 * isDeleteVisible flags hold selection and delete state that callers toggle through setters.
 * equals treats two entries as the same when their song_id matches, ignoring every other field.
 */
package com.fenberen.musicplayerstyleoss.modelClasses;

import java.io.Serializable;

public class MediaFiles implements Serializable {
    /**
     * -1 marks a value no constructor supplied, so callers should test for -1 before using
     * song_id, albumID, sNum, duration, totalTracks, trackNumber or date_added.
     */
    private long song_id = -1;
    private long albumID = -1;
    private int sNum = -1;
    private String title, artist, album, data;
    private int duration = -1, totalTracks = -1, trackNumber = -1;
    private long date_added = -1;
    /**
     * isChecked has no initializer but, as a boolean field, starts false like the others.
     */
    private boolean isAlbum = false, isChecked, isDeleteClicked = false, isDeleteVisible = false;

    public MediaFiles(long song_id, int sNum, String title, String artist, String album, int duration, long albumID) {
        this.song_id = song_id;
        this.sNum = sNum;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.albumID = albumID;
        this.album = album;
    }

    public MediaFiles(long song_id, int sNum, String title, String artist, String album, int duration, boolean isAlbum, long albumID) {
        this.song_id = song_id;
        this.sNum = sNum;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.isAlbum = isAlbum;
        this.albumID = albumID;
        this.album = album;
    }

    /**
     * albumID is a boxed Long that is unboxed on assignment, so passing null throws
     * NullPointerException; the eight-argument constructor below has the same precondition.
     */
    public MediaFiles(long song_id, Long albumID, String title, String artist, String album, int duration, String data) {
        this.song_id = song_id;
        this.albumID = albumID;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.data = data;
        this.album = album;
    }

    public MediaFiles(long song_id, Long albumID, String title, String artist, String album, int duration, String data, long date_added) {
        this.song_id = song_id;
        this.albumID = albumID;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.data = data;
        this.date_added = date_added;
    }

    /**
     * Only albumID, title, totalTracks and isAlbum are filled here, so song_id, duration and
     * trackNumber stay -1 and artist, album and data stay null.
     */
    public MediaFiles(long albumID, String title, int totalTracks, boolean isAlbum) {
        this.albumID = albumID;
        this.title = title;
        this.totalTracks = totalTracks;
        this.isAlbum = isAlbum;
    }

    public MediaFiles(long song_id, String title, String artist, String album, int duration, int trackNumber, long albumID, String data) {
        this.song_id = song_id;
        this.albumID = albumID;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.album = album;
        this.trackNumber = trackNumber;
        this.data = data;
    }

    public MediaFiles(long song_id, String title, String artist, String album, int duration, long albumID) {
        this.song_id = song_id;
        this.title = title;
        this.artist = artist;
        this.albumID = albumID;
        this.duration = duration;
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getSong_id() {
        return song_id;
    }

    public long getAlbumID() {
        return albumID;
    }

    public void setAlbumID(long albumID) {
        this.albumID = albumID;
    }

    public int getsNum() {
        return sNum;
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

    public int getDuration() {
        return duration;
    }

    public int getTotalTracks() {
        return totalTracks;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public boolean isAlbum() {
        return isAlbum;
    }

    public String getData() {
        return data;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isDeleteClicked() {
        return isDeleteClicked;
    }

    public void setIsDeleteClicked(boolean isDeleteClicked) {
        this.isDeleteClicked = isDeleteClicked;
    }

    public boolean isDeleteVisible() {
        return isDeleteVisible;
    }

    public void setIsDeleteVisible(boolean isDeleteVisible) {
        this.isDeleteVisible = isDeleteVisible;
    }

    /**
     * Only song_id is compared, so two objects with differing titles or flags but the same song_id
     * are equal: song_id 42 against 42 returns true, 42 against 43 returns false, and a null or
     * non-MediaFiles argument returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof MediaFiles) {
                MediaFiles mediaFiles = (MediaFiles) obj;
                if (song_id == mediaFiles.song_id) {
                    return true;
                }
            }
        }

        return false;
    }
}
