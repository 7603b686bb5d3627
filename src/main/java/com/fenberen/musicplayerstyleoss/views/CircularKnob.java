package com.fenberen.musicplayerstyleoss.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Rotary knob built from a fixed stator image and a rotor image on top of it. Dragging turns the
 * rotor through 300 degrees, from -150 (0%) through the top (50%) to +150 (100%); the 60 degrees
 * at the bottom are a dead zone. A tap toggles the on/off state, which swaps the rotor image.
 */
public class CircularKnob extends RelativeLayout {

    /**
     * Degrees of rotation per percent: 300 degrees of travel for 0 to 100.
     */
    private static final float DEGREES_PER_PERCENT = 3f;
    private static final float MAX_ANGLE = 150f;

    public interface RoundKnobButtonListener {
        void onStateChange(boolean newstate);

        void onRotate(int percentage);
    }

    private RoundKnobButtonListener mListener;
    private GestureDetector mGestureDetector;
    private ImageView mRotor;
    private Bitmap mRotorOn, mRotorOff;
    private boolean mState = false;
    private int mPercentage = 0;

    /**
     * All three images are decoded and scaled to w x h pixels, and the knob takes that size.
     */
    public CircularKnob(Context context, int statorRes, int rotorOnRes, int rotorOffRes, int w, int h) {
        super(context);

        ImageView stator = new ImageView(context);
        stator.setImageBitmap(decodeScaled(statorRes, w, h));
        RelativeLayout.LayoutParams statorParams = new RelativeLayout.LayoutParams(w, h);
        statorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(stator, statorParams);

        mRotorOn = decodeScaled(rotorOnRes, w, h);
        mRotorOff = decodeScaled(rotorOffRes, w, h);
        mRotor = new ImageView(context);
        RelativeLayout.LayoutParams rotorParams = new RelativeLayout.LayoutParams(w, h);
        rotorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mRotor, rotorParams);

        setState(mState);
        setRotorPercentage(mPercentage);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                setState(!mState);
                if (mListener != null) {
                    mListener.onStateChange(mState);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                int percentage = percentageAt(e2.getX(), e2.getY());
                if (percentage != mPercentage) {
                    setRotorPercentage(percentage);
                    if (mListener != null) {
                        mListener.onRotate(percentage);
                    }
                }
                return true;
            }
        });
    }

    private Bitmap decodeScaled(int res, int w, int h) {
        Bitmap src = BitmapFactory.decodeResource(getResources(), res);
        if (src == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(src, w, h, true);
    }

    public void setListener(RoundKnobButtonListener l) {
        mListener = l;
    }

    /**
     * Shows the rotor for the given state. The listener is not called.
     */
    public void setState(boolean state) {
        mState = state;
        mRotor.setImageBitmap(state ? mRotorOn : mRotorOff);
    }

    /**
     * Turns the rotor to a value from 0 to 100; values outside are clamped. The listener is not
     * called.
     */
    public void setRotorPercentage(int percentage) {
        if (percentage < 0) {
            percentage = 0;
        } else if (percentage > 100) {
            percentage = 100;
        }
        mPercentage = percentage;
        mRotor.setRotation(percentage * DEGREES_PER_PERCENT - MAX_ANGLE);
    }

    /**
     * Angle of the touch around the centre, 0 at the top and growing clockwise. A touch in the
     * dead zone at the bottom stays at the end nearer the current value, so the knob cannot jump
     * from 100 to 0 across it.
     */
    private int percentageAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float angle = (float) Math.toDegrees(Math.atan2(dx, -dy));
        if (angle > MAX_ANGLE || angle < -MAX_ANGLE) {
            return mPercentage >= 50 ? 100 : 0;
        }
        return Math.round((angle + MAX_ANGLE) / DEGREES_PER_PERCENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
