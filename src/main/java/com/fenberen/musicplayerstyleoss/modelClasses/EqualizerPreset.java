/*
 * Holds a named equalizer preset with five integer band levels, kept as plain mutable fields that
 * are set through a constructor or setters and read back through getters.
 */
package com.fenberen.musicplayerstyleoss.modelClasses;

import android.graphics.Bitmap;

public class EqualizerPreset {
    String title;
    int bandLevel1, bandLevel2, bandLevel3, bandLevel4, bandLevel5;

    /**
     * Band levels stay 0, Java's int default, when only a title is given.
     */
    public EqualizerPreset(String title) {
        this.title = title;

    }

    /**
     * Like the title-only constructor, this leaves all five band levels at 0.
     */
    public EqualizerPreset(String title, Bitmap lineChartSmall) {
        this.title = title;
    }

    /**
     * Arguments map one-to-one in order, so the first int becomes bandLevel1 and the fifth
     * bandLevel5; there is no range check, so any int value is stored as given.
     */
    public EqualizerPreset(String title,
                           int bandLevel1, int bandLevel2, int bandLevel3, int bandLevel4, int bandLevel5) {
        this.title = title;
        this.bandLevel1 = bandLevel1;
        this.bandLevel2 = bandLevel2;
        this.bandLevel3 = bandLevel3;
        this.bandLevel4 = bandLevel4;
        this.bandLevel5 = bandLevel5;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBandLevel1() {
        return bandLevel1;
    }

    public void setBandLevel1(int bandLevel1) {
        this.bandLevel1 = bandLevel1;
    }

    public int getBandLevel2() {
        return bandLevel2;
    }

    public void setBandLevel2(int bandLevel2) {
        this.bandLevel2 = bandLevel2;
    }

    public int getBandLevel3() {
        return bandLevel3;
    }

    public void setBandLevel3(int bandLevel3) {
        this.bandLevel3 = bandLevel3;
    }

    public int getBandLevel4() {
        return bandLevel4;
    }

    public void setBandLevel4(int bandLevel4) {
        this.bandLevel4 = bandLevel4;
    }

    public int getBandLevel5() {
        return bandLevel5;
    }

    public void setBandLevel5(int bandLevel5) {
        this.bandLevel5 = bandLevel5;
    }
}
