package com.fenberen.musicplayerstyleoss.visualizer;

/**
 * Simple data class to hold a new rendered FFT frame.
 */
public class FFTData {
    public FFTData(byte[] bytes) {
        // Keeps the caller's array itself, so any later changes show through here.
        this.bytes = bytes;
    }

    public byte[] bytes;
}
