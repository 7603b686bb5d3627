/*
 * Carries one artist's details: a name, links, tags, a summary, a publication date string and a
 * list of similar artists. Fields are assigned only in the constructor and exposed through
 * getters, with no setters. The two lists are returned as the same instances that were passed in,
 * so changes a caller makes to them show up here.
 */
package com.fenberen.musicplayerstyleoss.modelClasses;

import java.util.ArrayList;

public class LastFMArtistDetails {
    String artistName, artistURL, artistImageURL, artistSummary,artistBioPublishedDate;
    ArrayList<String> artistTagsList;
    ArrayList<LastFMArtistSimilar> similarArtistList;

    /**
     * Arguments are stored as given, without null checks, so any getter may return null if the
     * caller passed null; the parameter order puts the tags list before the summary.
     */
    public LastFMArtistDetails(String artistName,
                               String artistURL,
                               String artistImageURL,
                               ArrayList<String> artistTagsList,
                               String artistSummary,
                               String artistBioPublishedDate,
                               ArrayList<LastFMArtistSimilar> similarArtistList) {
        this.artistName = artistName;
        this.artistURL = artistURL;
        this.artistImageURL = artistImageURL;
        this.artistTagsList = artistTagsList;
        this.artistSummary = artistSummary;
        this.artistBioPublishedDate = artistBioPublishedDate;
        this.similarArtistList = similarArtistList;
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

    public ArrayList<String> getArtistTagsList() {
        return artistTagsList;
    }

    public String getArtistSummary() {
        return artistSummary;
    }

    public String getArtistBioPublishedDate() {
        return artistBioPublishedDate;
    }

    public ArrayList<LastFMArtistSimilar> getSimilarArtistList() {
        return similarArtistList;
    }
}
