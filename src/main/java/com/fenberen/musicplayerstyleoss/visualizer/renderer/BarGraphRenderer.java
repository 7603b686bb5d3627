package com.fenberen.musicplayerstyleoss.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fenberen.musicplayerstyleoss.visualizer.AudioData;
import com.fenberen.musicplayerstyleoss.visualizer.FFTData;

/**
 * FFT bars: one bar for every divisions-th frequency bin, from the lowest up, 4 * divisions
 * pixels apart, hanging from the top edge or standing on the bottom edge.
 */
public class BarGraphRenderer extends Renderer {

    /**
     * The loudest bin, about 10 * log10(2 * 128 * 128) dB.
     */
    private static final float MAX_DB = 45f;

    private final int mDivisions;
    private final Paint mPaint;
    private final boolean mTop;

    /**
     * @param divisions bin step between bars (and bar spacing / 4, in pixels)
     * @param paint     paint of the bars (its stroke width is the bar width)
     * @param top       true: bars hang from the top; false: they stand on the bottom
     */
    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        super();
        mDivisions = Math.max(1, divisions);
        mPaint = paint;
        mTop = top;
    }

    @Override
    public void onRender(Canvas canvas, AudioData data, Rect rect) {
        // Bars use the FFT only.
    }

    @Override
    public void onRender(Canvas canvas, FFTData data, Rect rect) {
        int bins = data.bytes.length / 2;
        int spacing = 4 * mDivisions;
        int bars = Math.min((bins - 1) / mDivisions, rect.width() / spacing + 1);
        int count = 0;
        for (int i = 0; i < bars; i++) {
            int k = 1 + i * mDivisions;
            float db = binDb(data.bytes, k);
            float barHeight = db / MAX_DB * rect.height();
            float x = rect.left + i * spacing + spacing / 2f;
            mFFTPoints[count * 4] = x;
            mFFTPoints[count * 4 + 2] = x;
            if (mTop) {
                mFFTPoints[count * 4 + 1] = rect.top;
                mFFTPoints[count * 4 + 3] = rect.top + barHeight;
            } else {
                mFFTPoints[count * 4 + 1] = rect.bottom;
                mFFTPoints[count * 4 + 3] = rect.bottom - barHeight;
            }
            count++;
        }
        if (count > 0) {
            canvas.drawLines(mFFTPoints, 0, count * 4, mPaint);
        }
    }
}
