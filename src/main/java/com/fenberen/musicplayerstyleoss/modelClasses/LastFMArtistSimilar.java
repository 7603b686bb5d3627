/*
 * Holds a similar artist's name, page URL and image URL, assigned once in the constructor and read
 * through getters; LastFMArtistDetails keeps a list of these.
 */
package com.fenberen.musicplayerstyleoss.modelClasses;

public class LastFMArtistSimilar {
    String artistName, artistURL, artistImageURL;

    public LastFMArtistSimilar(String artistName, String artistURL, String artistImageURL) {
        this.artistName = artistName;
        this.artistURL = artistURL;
        this.artistImageURL = artistImageURL;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getArtistURL() {
        return artistURL;
    }

    public String getArtistImageURL() {
        return artistImageURL;
    }
}
