/*
 * Mutable float point plus dx, dy; toString prints only "x, y".
 */
package com.fenberen.musicplayerstyleoss.modelClasses;

public class Point {
    public float x;
    public float y;
    public float dx;
    public float dy;

    @Override
    public String toString() {
        return x + ", " + y;
    }
}
