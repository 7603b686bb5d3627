package com.fenberen.musicplayerstyleoss.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fenberen.musicplayerstyleoss.visualizer.AudioData;
import com.fenberen.musicplayerstyleoss.visualizer.FFTData;

/**
 * The waveform bent around a pulsing circle: each sample moves the line in or out from the
 * circle's radius.
 */
public class CircleRenderer extends Renderer {

    /**
     * Share of the radius that the waveform can move.
     */
    private static final float AGGRESSIVE = 0.33f;

    private final Paint mPaint;
    private final boolean mCycleColor;

    private float mModulation = 0;

    /**
     * @param paint      paint of the line
     * @param cycleColor true to shift the paint's colour over time
     */
    public CircleRenderer(Paint paint, boolean cycleColor) {
        super();
        mPaint = paint;
        mCycleColor = cycleColor;
    }

    @Override
    public void onRender(Canvas canvas, AudioData data, Rect rect) {
        if (mCycleColor) {
            cycleColor(mPaint);
        }
        int n = data.bytes.length;
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        float maxRadius = Math.min(rect.width(), rect.height()) / 2f;
        // Pulses between about 50% and 100% of the room.
        float pulse = (float) (1.2 + Math.sin(mModulation)) / 2.2f;

        for (int i = 0; i < n - 1; i++) {
            setPolar(i, n, data.bytes[i], cx, cy, maxRadius, pulse, i * 4);
            setPolar(i + 1, n, data.bytes[i + 1], cx, cy, maxRadius, pulse, i * 4 + 2);
        }
        canvas.drawLines(mPoints, 0, (n - 1) * 4, mPaint);

        // Pulse rate.
        mModulation += 0.04f;
    }

    @Override
    public void onRender(Canvas canvas, FFTData data, Rect rect) {
        // The circle uses the waveform only.
    }

    /**
     * Writes the point of sample i (of n) into mPoints at offset.
     */
    private void setPolar(int i, int n, byte sample, float cx, float cy, float maxRadius, float pulse, int offset) {
        // Unsigned 8-bit sample to -1..1.
        float value = ((sample & 0xFF) - 128) / 128f;
        double angle = 2 * Math.PI * i / (n - 1);
        float radius = maxRadius * ((1 - AGGRESSIVE) + AGGRESSIVE * value) * pulse;
        mPoints[offset] = cx + radius * (float) Math.sin(angle);
        mPoints[offset + 1] = cy + radius * (float) Math.cos(angle);
    }
}
