package com.fenberen.musicplayerstyleoss.visualizer;

/**
 * Simple data class to represent a variable-length unit of audio.
 */
public class AudioData {
    public AudioData(byte[] bytes) {
        // The array is kept as passed, not copied, so later writes are visible.
        this.bytes = bytes;
    }

    public byte[] bytes;
}
