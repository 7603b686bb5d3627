package com.fenberen.musicplayerstyleoss.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fenberen.musicplayerstyleoss.visualizer.AudioData;
import com.fenberen.musicplayerstyleoss.visualizer.FFTData;

/**
 * FFT bars arranged around a circle that slowly pulses and turns: each bar points outward
 * from the circle, as long as the loudness of its frequency bin.
 */
public class CircleBarRenderer extends Renderer {

    private static final float MAX_DB = 45f;

    private final Paint mPaint;
    private final int mDivisions;
    private final boolean mCycleColor;

    private float mModulation = 0;
    private float mAngleModulation = 0;

    /**
     * @param paint      paint of the bars
     * @param divisions  bin step between bars (the bars are spread over the whole circle)
     * @param cycleColor true to shift the paint's colour over time
     */
    public CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
        super();
        mPaint = paint;
        mDivisions = Math.max(1, divisions);
        mCycleColor = cycleColor;
    }

    @Override
    public void onRender(Canvas canvas, AudioData data, Rect rect) {
        // Bars use the FFT only.
    }

    @Override
    public void onRender(Canvas canvas, FFTData data, Rect rect) {
        if (mCycleColor) {
            cycleColor(mPaint);
        }
        int bins = data.bytes.length / 2;
        int bars = (bins - 1) / mDivisions;
        if (bars <= 0) {
            return;
        }
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        float maxRadius = Math.min(rect.width(), rect.height()) / 2f;
        // The inner circle pulses between 45% and 60% of the room.
        float radius = maxRadius * (0.45f + 0.15f * (float) (1 + Math.sin(mModulation)) / 2f);
        float room = maxRadius - radius;

        for (int i = 0; i < bars; i++) {
            float db = binDb(data.bytes, 1 + i * mDivisions);
            float length = db / MAX_DB * room;
            double angle = 2 * Math.PI * i / bars + mAngleModulation;
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            mFFTPoints[i * 4] = cx + radius * sin;
            mFFTPoints[i * 4 + 1] = cy + radius * cos;
            mFFTPoints[i * 4 + 2] = cx + (radius + length) * sin;
            mFFTPoints[i * 4 + 3] = cy + (radius + length) * cos;
        }
        canvas.drawLines(mFFTPoints, 0, bars * 4, mPaint);

        // Pulse and turning speed.
        mModulation += 0.13f;
        mAngleModulation += 0.02f;
    }
}
