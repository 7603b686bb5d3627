package com.fenberen.musicplayerstyleoss.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

/**
 * SeekBar drawn upright, with progress 0 at the bottom and getMax() at the top. The parent class
 * is handed swapped sizes, so it lays out a horizontal bar that onDraw turns by -90 degrees.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * Kept here as well as in the parent, so touch handling can report user changes itself.
     */
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent places the track and thumb along its width, which here is the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // After these two steps, x along the horizontal bar becomes height - y on screen, so the
        // left end (progress 0) sits at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * Places the thumb again for the current progress. The parent positions it from getWidth(),
     * which is the short side here, so this is needed after every setProgress.
     */
    public void updateThumb() {
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking the drag over.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getY());
                break;

            case MotionEvent.ACTION_UP:
                trackTouch(event.getY());
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    /**
     * Maps a y position to progress and reports it with fromUser true. The track runs from
     * getPaddingLeft() above the bottom edge to getPaddingRight() below the top edge, because the
     * parent applies its left and right padding along the rotated length.
     */
    private void trackTouch(float y) {
        int max = getMax();
        int available = getHeight() - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            return;
        }
        float scale = (getHeight() - getPaddingLeft() - y) / available;
        int progress = Math.round(scale * max);
        if (progress < 0) {
            progress = 0;
        } else if (progress > max) {
            progress = max;
        }
        if (progress == getProgress()) {
            return;
        }

        // The parent's listener is detached for the call, or it would also report the change
        // with fromUser false.
        super.setOnSeekBarChangeListener(null);
        setProgress(progress);
        super.setOnSeekBarChangeListener(mListener);

        updateThumb();
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress(), true);
        }
    }
}
