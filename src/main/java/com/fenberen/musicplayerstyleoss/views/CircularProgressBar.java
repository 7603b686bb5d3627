/*
 * Draws a ring-shaped progress indicator. It paints a background wedge, a secondary-progress wedge
 * and a gradient primary wedge into an off-screen bitmap, then cuts out the inner circle so only a
 * band of the set thickness remains. XML attributes supply radius, thickness, colors and angles,
 * and onMeasure derives the geometry and the degrees per progress unit. setProgress and
 * setSecondaryProgress turn progress into sweep angles, so they give a zero angle if called before
 * the first measure.
 */
package com.fenberen.musicplayerstyleoss.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.utilities.DimensionUtilities;

public class CircularProgressBar extends View {

    public static String TAG = "CircularProgressBar";

    Paint mBackgroundPaint;
    Paint mSeondaryPaint;
    Paint mPrimaryPaint;
    Paint mMaskPaint;

    float mRadius;
    float mThickness;
    int mBGColor;
    int mSecondaryProgressColor;
    int mPrimaryProgressColor;

    float mStartAngle;
    float mEndAngle;
    float mCurrentProgressAngle;
    /**
     * Sweep angles in degrees, measured from mStartAngle.
     */
    float mSecondaryProgressAngle;

    float mCurrentProgress;
    float mSeondaryProgress;
    float mMaxProgress;
    /**
     * Degrees per unit of progress, for example 360 / 100 = 3.6.
     */
    float mProgressStepAngle;

    float mCircleOuterRadius;
    float mCircleInnerRadius;

    int mViewWidth;
    int mViewHeight;

    /**
     * The square bounding the ring's outer edge, centered in the view and recomputed in onMeasure.
     */
    final RectF oval = new RectF();

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBackgroundPaint = new Paint();
        mSeondaryPaint = new Paint();
        mPrimaryPaint = new Paint();
        mMaskPaint = new Paint();
        // Sets the progress state, including the maximum of 100, before the attributes are read.
        initProgressBar();
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CircularProgressBar, defStyle, 0);
        // getDimension returns pixels, so the defaults are 100 px for the radius and 20 px for the
        // thickness.
        mRadius = a.getDimension(R.styleable.CircularProgressBar_cpb_radius, 100);
        mThickness = a.getDimension(R.styleable.CircularProgressBar_cpb_thickness, 20);
        mBGColor = a.getColor(R.styleable.CircularProgressBar_cpb_backgroundColor,
                Color.parseColor("#803F51B5"));
        mSecondaryProgressColor = a.getColor(R.styleable.CircularProgressBar_cpb_secondaryColor,
                Color.parseColor("#aa303F9F"));
        mPrimaryProgressColor = a.getColor(R.styleable.CircularProgressBar_cpb_primaryColor,
                Color.parseColor("#eeFF4081"));
        // Canvas angles run clockwise from the 3 o'clock direction, so 270 starts the ring at the
        // top.
        mStartAngle = a.getFloat(R.styleable.CircularProgressBar_cpb_startAngle, 270);
        mEndAngle = a.getFloat(R.styleable.CircularProgressBar_cpb_sweepAngle, 360);


        paintInit();

    }

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void paintInit() {

        // The gradient center is fixed at half of 120dp on each axis, so its sweep is centered on
        // the ring only when the view measures 120dp square.
        Shader gradient= new SweepGradient(DimensionUtilities.dpToPixels(getContext(), 120) / 2, DimensionUtilities.dpToPixels(getContext(), 120) / 2, new int[] {
            getResources().getColor(R.color.seekBarColor3),
                getResources().getColor(R.color.seekBarColor4),
                getResources().getColor(R.color.seekBarColor1),
           getResources().getColor(R.color.seekBarColor5),
                getResources().getColor(R.color.seekBarColor2)},new float[] {0f,(float)8/9,(float)5/18,(float)11/18,1f});

        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(mBGColor);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        mSeondaryPaint.setAntiAlias(true);
        mSeondaryPaint.setColor(mSecondaryProgressColor);
        mSeondaryPaint.setStyle(Paint.Style.FILL);

        mPrimaryPaint.setAntiAlias(true);
        mPrimaryPaint.setShader(gradient);
        mPrimaryPaint.setStyle(Paint.Style.FILL);

        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setStyle(Paint.Style.FILL);
    }

    private void initProgressBar() {
        mCurrentProgressAngle = 0;
        mCurrentProgress = 0;
        mSeondaryProgress=0;
        mSecondaryProgressAngle=0;
        mMaxProgress = 100f;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // This shrinks the radius to the smaller side minus 10; for example, an 80x120 view with
        // radius 100 gets radius 70.
        if (mViewWidth < mRadius || mViewHeight < mRadius) {
            Log.w(TAG, "Radius is larger than view's height or width");
            mRadius = (mViewHeight < mViewWidth) ? mViewHeight - 10 : mViewWidth - 10;
            Log.w(TAG, "New Radius : " + mRadius);
        }

        // Example: with an end angle of 360 and a maximum of 100, the step is 3.6, so progress 25
        // sweeps 90 degrees.
        mProgressStepAngle = mEndAngle / mMaxProgress;
        // Example: radius 100 and thickness 20 give an outer radius of 110 and an inner radius of
        // 90.
        mCircleOuterRadius = mRadius + mThickness / 2;
        mCircleInnerRadius = mRadius - mThickness / 2;

        // Example: a 300-wide view with radius 100 and thickness 20 spans 40 to 260 on that axis.
        oval.set(mViewWidth / 2 - mRadius - mThickness / 2,
                mViewHeight / 2 - mRadius - mThickness / 2,
                mViewWidth / 2 + mRadius + mThickness / 2,
                mViewHeight / 2 + mRadius + mThickness / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new bitmap is made on every draw, and the DST_OUT cut-out below erases only what was
        // drawn into this bitmap.
        Bitmap tempBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);

        // useCenter=true draws filled wedges, which are layered background, then secondary, then
        // primary; the ring shape comes from the mask.
        tempCanvas.drawArc(oval,mStartAngle, mEndAngle, true, mBackgroundPaint);
        tempCanvas.drawArc(oval,mStartAngle, mSecondaryProgressAngle, true, mSeondaryPaint);
        tempCanvas.drawArc(oval,mStartAngle, mCurrentProgressAngle, true, mPrimaryPaint);
        // DST_OUT clears existing pixels wherever the circle is drawn, which leaves the center
        // transparent.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        tempCanvas.drawCircle(mViewWidth / 2,mViewHeight / 2,mCircleInnerRadius,mMaskPaint);
        canvas.drawBitmap(tempBitmap, 0, 0, null);
    }


    public void setProgress(float prog) {
        // Example with the step at 3.6: progress 40 gives 144 degrees. A value at or above the
        // maximum stores the maximum but leaves the angle at its last value.
        if(prog<mMaxProgress)
        {
            mCurrentProgress = prog;
            mCurrentProgressAngle = mProgressStepAngle * mCurrentProgress;
        }
        else
        {
            mCurrentProgress = mMaxProgress;
        }
        invalidate();
    }

    /**
     * This follows the same rule as setProgress for the secondary wedge.
     */
    public void setSecondaryProgress(float prog) {
        if(prog<mMaxProgress)
        {
            mSeondaryProgress = prog;
            mSecondaryProgressAngle = mProgressStepAngle * mSeondaryProgress;
        }
        else
        {
            mSeondaryProgress = mMaxProgress;
        }
        invalidate();
    }

    public int getBGColor() {
        return mBGColor;
    }

    public void setBGColor(int mBGColor) {
        this.mBGColor = mBGColor;
        mBackgroundPaint.setColor(mBGColor);
        invalidate();
    }

    public int getSecondaryProgressColor() {
        return mSecondaryProgressColor;
    }

    public void setSecondaryProgressColor(int mSecondaryProgressColor) {
        this.mSecondaryProgressColor = mSecondaryProgressColor;
        mSeondaryPaint.setColor(mSecondaryProgressColor);
        invalidate();
    }

    public int getPrimaryProgressColor() {
        return mPrimaryProgressColor;
    }

    public void setPrimaryProgressColor(int mPrimaryProgressColor) {
        this.mPrimaryProgressColor = mPrimaryProgressColor;
        invalidate();
    }

    public float getSecondaryProgressAngle() {
        return mSecondaryProgressAngle;
    }

    /**
     * This sets the wedge directly; the next setSecondaryProgress call replaces it.
     */
    public void setSecondaryProgressAngle(float mSecondaryProgressAngle) {
        this.mSecondaryProgressAngle = mSecondaryProgressAngle;
        invalidate();
    }

    public float getCurrentProgressAngle() {
        return mCurrentProgressAngle;
    }

    /**
     * There is no invalidate here, so the new angle shows at the next redraw.
     */
    public void setCurrentProgressAngle(float mCurrentProgressAngle) {
        this.mCurrentProgressAngle = mCurrentProgressAngle;
    }


    public float getEndAngle() {
        return mEndAngle;
    }

    public float getStartAngle() {
        return mStartAngle;
    }


    public void setStartAngle(float mStartAngle) {
        this.mStartAngle = mStartAngle;
        invalidate();
    }
    
    public void setEndAngle(float mEndAngle) {
        this.mEndAngle = mEndAngle;
        invalidate();
    }

    public float getCurrentProgress() {
        return mCurrentProgress;
    }

    /**
     * Only the stored value changes; the drawn wedge follows mCurrentProgressAngle, which is not
     * recomputed here.
     */
    public void setCurrentProgress(float mCurrentProgress) {
        this.mCurrentProgress = mCurrentProgress;
        invalidate();
    }

    public float getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * requestLayout makes onMeasure recompute mProgressStepAngle, while the current angles keep
     * their old values until progress is set again.
     */
    public void setMaxProgress(float mMaxProgress) {
        this.mMaxProgress = mMaxProgress;
        invalidate();
        requestLayout();
    }

    public float getRadius() {
        return mRadius;
    }

    /**
     * The oval and the inner radius are derived in onMeasure, so a new radius or thickness reaches
     * the ring once layout runs again.
     */
    public void setRadius(float mRadius) {
        this.mRadius = mRadius;
        invalidate();
    }

    public float getThickness() {
        return mThickness;
    }

    public void setThickness(float mThickness) {
        this.mThickness = mThickness;
        invalidate();
    }
}
