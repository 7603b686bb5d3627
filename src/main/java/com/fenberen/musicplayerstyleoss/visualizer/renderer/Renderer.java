package com.fenberen.musicplayerstyleoss.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fenberen.musicplayerstyleoss.visualizer.AudioData;
import com.fenberen.musicplayerstyleoss.visualizer.FFTData;

/**
 * Draws one frame of audio data. VisualizerView calls render for each waveform and each FFT
 * frame; subclasses draw in onRender, using mPoints / mFFTPoints as line buffers (4 floats a line).
 */
public abstract class Renderer {

    /**
     * Line buffers, at least 4 floats for each byte of the latest data.
     */
    protected float[] mPoints;
    protected float[] mFFTPoints;

    /**
     * Set by VisualizerView while its flash (after a song change) lasts.
     */
    protected boolean mFlashing;

    private float mColorCounter = 0;

    public Renderer() {
    }

    /**
     * Draws a waveform frame (unsigned 8-bit samples, 128 is silence).
     */
    public final void render(Canvas canvas, AudioData data, Rect rect) {
        if (data == null || data.bytes == null || data.bytes.length < 2) {
            return;
        }
        if (mPoints == null || mPoints.length < data.bytes.length * 4) {
            mPoints = new float[data.bytes.length * 4];
        }
        onRender(canvas, data, rect);
    }

    /**
     * Draws an FFT frame (bytes 0 and 1 the real parts of DC and Nyquist, then re/im pairs).
     */
    public final void render(Canvas canvas, FFTData data, Rect rect) {
        if (data == null || data.bytes == null || data.bytes.length < 4) {
            return;
        }
        if (mFFTPoints == null || mFFTPoints.length < data.bytes.length * 4) {
            mFFTPoints = new float[data.bytes.length * 4];
        }
        onRender(canvas, data, rect);
    }

    /**
     * Tells the renderer whether the view is flashing (VisualizerView.flash).
     */
    public void setFlashing(boolean flashing) {
        mFlashing = flashing;
    }

    public abstract void onRender(Canvas canvas, AudioData data, Rect rect);

    public abstract void onRender(Canvas canvas, FFTData data, Rect rect);

    /**
     * Magnitude in dB (0 to about 45) of FFT bin k, 1 <= k < bytes.length / 2.
     */
    protected static float binDb(byte[] fft, int k) {
        float re = fft[2 * k];
        float im = fft[2 * k + 1];
        float magnitude = re * re + im * im;
        if (magnitude < 1f) {
            return 0f;
        }
        return (float) (10 * Math.log10(magnitude));
    }

    /**
     * Moves the paint's colour a step along a slow sine cycle, keeping its alpha.
     */
    protected void cycleColor(Paint paint) {
        int r = (int) (127.5 * (Math.sin(mColorCounter) + 1));
        int g = (int) (127.5 * (Math.sin(mColorCounter + 2) + 1));
        int b = (int) (127.5 * (Math.sin(mColorCounter + 4) + 1));
        paint.setColor(Color.argb(Color.alpha(paint.getColor()), r, g, b));
        mColorCounter += 0.03f;
    }
}
