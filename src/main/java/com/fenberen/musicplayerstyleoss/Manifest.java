/*
 * Defines the custom C2D_MESSAGE permission name as a constant.
 */
package com.fenberen.musicplayerstyleoss;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="com.fenberen.musicplayerstyleoss.permission.C2D_MESSAGE";
    }
}
