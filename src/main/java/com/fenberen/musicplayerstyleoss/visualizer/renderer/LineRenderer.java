package com.fenberen.musicplayerstyleoss.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fenberen.musicplayerstyleoss.visualizer.AudioData;
import com.fenberen.musicplayerstyleoss.visualizer.FFTData;

/**
 * The waveform as a line across the middle of the view. While the view flashes (a song change)
 * the line is drawn with the flash paint.
 */
public class LineRenderer extends Renderer {

    private final Paint mPaint;
    private final Paint mFlashPaint;
    private final boolean mCycleColor;

    /**
     * @param paint      paint of the line
     * @param flashPaint paint of the line while the view flashes
     * @param cycleColor true to shift the line paint's colour over time
     */
    public LineRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
        super();
        mPaint = paint;
        mFlashPaint = flashPaint;
        mCycleColor = cycleColor;
    }

    @Override
    public void onRender(Canvas canvas, AudioData data, Rect rect) {
        if (mCycleColor) {
            cycleColor(mPaint);
        }
        int n = data.bytes.length;
        float midY = rect.exactCenterY();
        // The loudest sample reaches a third of the height away from the middle.
        float scale = rect.height() / 3f;
        for (int i = 0; i < n - 1; i++) {
            mPoints[i * 4] = rect.left + rect.width() * i / (float) (n - 1);
            mPoints[i * 4 + 1] = midY + ((data.bytes[i] & 0xFF) - 128) / 128f * scale;
            mPoints[i * 4 + 2] = rect.left + rect.width() * (i + 1) / (float) (n - 1);
            mPoints[i * 4 + 3] = midY + ((data.bytes[i + 1] & 0xFF) - 128) / 128f * scale;
        }
        Paint paint = (mFlashing && mFlashPaint != null) ? mFlashPaint : mPaint;
        canvas.drawLines(mPoints, 0, (n - 1) * 4, paint);
    }

    @Override
    public void onRender(Canvas canvas, FFTData data, Rect rect) {
        // The line uses the waveform only.
    }
}
