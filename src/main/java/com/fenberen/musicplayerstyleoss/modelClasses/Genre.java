/*
 * Holds a genre's id and name, both set once by the constructor and only read back through
 * getters.
 */
package com.fenberen.musicplayerstyleoss.modelClasses;

/**
 * A genre of the media store.
 */
public class Genre {
    long id;
    String name;

    public Genre(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
