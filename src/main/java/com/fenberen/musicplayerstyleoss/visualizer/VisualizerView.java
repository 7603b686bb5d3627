package com.fenberen.musicplayerstyleoss.visualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fenberen.musicplayerstyleoss.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a MediaPlayer's sound. link attaches an audiofx Visualizer to the player's audio session;
 * each waveform and FFT frame it captures is handed to the added renderers, which draw into an
 * offscreen bitmap that slowly fades, so earlier frames leave a trail.
 */
public class VisualizerView extends View {

    private static final String TAG = "VisualizerView";
    /**
     * How long a flash (after a song change) lasts.
     */
    private static final long FLASH_DURATION_MS = 400;

    private byte[] mBytes;
    private byte[] mFFTBytes;
    private final Rect mRect = new Rect();
    private Visualizer mVisualizer;
    private final List<Renderer> mRenderers = new ArrayList<Renderer>();

    private final Paint mFadePaint = new Paint();
    private long mFlashUntil = 0;

    private Bitmap mCanvasBitmap;
    private Canvas mCanvas;

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Multiplying by a nearly opaque white keeps about 93% of the last frame each draw.
        mFadePaint.setColor(Color.argb(238, 255, 255, 255));
        mFadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    /**
     * Attaches a Visualizer to the player's audio session and starts capturing the waveform and
     * the FFT. The player's own listeners are left alone.
     */
    public void link(MediaPlayer player) {
        if (player == null) {
            Log.e(TAG, "Cannot link to a null MediaPlayer");
            return;
        }
        // Only one Visualizer at a time.
        releaseVisualizer();
        try {
            mVisualizer = new Visualizer(player.getAudioSessionId());
            mVisualizer.setEnabled(false);
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

            Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    updateVisualizer(bytes);
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    updateVisualizerFFT(bytes);
                }
            };
            // Callbacks come on the looper of the thread that sets the listener (the UI thread).
            mVisualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, true);
            mVisualizer.setEnabled(true);
        } catch (RuntimeException e) {
            // No audio session, the RECORD_AUDIO permission missing, or the effect busy.
            Log.e(TAG, "Cannot create a Visualizer for this player", e);
            releaseVisualizer();
        }
    }

    public void addRenderer(Renderer renderer) {
        if (renderer != null) {
            mRenderers.add(renderer);
        }
    }

    public void clearRenderers() {
        mRenderers.clear();
    }

    /**
     * Stops capturing, frees the Visualizer and blanks the view.
     */
    public void release() {
        releaseVisualizer();
        mBytes = null;
        mFFTBytes = null;
        if (mCanvasBitmap != null) {
            mCanvasBitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    private void releaseVisualizer() {
        if (mVisualizer != null) {
            try {
                mVisualizer.setEnabled(false);
            } catch (RuntimeException e) {
                Log.e(TAG, "Visualizer could not be disabled", e);
            }
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    /**
     * Stores a waveform frame and redraws.
     */
    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    /**
     * Stores an FFT frame and redraws.
     */
    public void updateVisualizerFFT(byte[] bytes) {
        mFFTBytes = bytes;
        invalidate();
    }

    /**
     * Starts a short flash, shown by the renderers that use it (LineRenderer's flash paint).
     */
    public void flash() {
        mFlashUntil = SystemClock.uptimeMillis() + FLASH_DURATION_MS;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The offscreen bitmap is made again at the new size on the next draw.
        if (mCanvasBitmap != null) {
            mCanvasBitmap.recycle();
        }
        mCanvasBitmap = null;
        mCanvas = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        if (mCanvasBitmap == null) {
            mCanvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mCanvasBitmap);
        }

        boolean flashing = SystemClock.uptimeMillis() < mFlashUntil;
        for (Renderer renderer : mRenderers) {
            renderer.setFlashing(flashing);
        }

        if (mBytes != null) {
            AudioData audioData = new AudioData(mBytes);
            for (Renderer renderer : mRenderers) {
                renderer.render(mCanvas, audioData, mRect);
            }
        }
        if (mFFTBytes != null) {
            FFTData fftData = new FFTData(mFFTBytes);
            for (Renderer renderer : mRenderers) {
                renderer.render(mCanvas, fftData, mRect);
            }
        }

        // Fade the old frames out.
        mCanvas.drawPaint(mFadePaint);
        canvas.drawBitmap(mCanvasBitmap, 0, 0, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The audio effect is a system resource: it goes with the view.
        releaseVisualizer();
    }
}
