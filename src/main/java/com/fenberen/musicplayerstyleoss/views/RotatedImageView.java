/*
 * An ImageView that draws itself scaled to 90% and rotated by a set angle around a pivot given in
 * dp. The pivot and angle come from XML attributes or setters, and onMeasure and the pivot setters
 * convert the dp pivot into the pixel values that draw uses.
 */
package com.fenberen.musicplayerstyleoss.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.utilities.DimensionUtilities;

public class RotatedImageView extends ImageView {

	
	/**
	 * pivotX and pivotY are in dp, and pxPivotX and pxPivotY hold their pixel values used when
	 * drawing.
	 */
	int pivotX,pivotY,pxPivotX,pxPivotY;
	float rotationAngle;
	
	public RotatedImageView(Context context) {
		this(context, null);
	}
	 
	public RotatedImageView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	
	public RotatedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			 final TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.RotatedImageView,0, 0);
		     try {
		    	 pivotX =a.getInteger(R.styleable.RotatedImageView_riv_pivotX, 0);
		    	 pivotY =a.getInteger(R.styleable.RotatedImageView_riv_pivotY, 0);
		    	 rotationAngle = a.getFloat(R.styleable.RotatedImageView_riv_rotation, 0.0f);
		     }
		     finally
		     {
		    	 a.recycle();
		     }
		 }
	

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The pivot is recomputed from dp on every measure, using the context's display density.
        pxPivotX =  DimensionUtilities.dpToPixels(getContext(), pivotX);
        pxPivotY =  DimensionUtilities.dpToPixels(getContext(), pivotY);
	}
	 
	
	@Override
	public void draw(Canvas canvas) {
	    canvas.save();
	    // The content is scaled toward the top-left corner first, then rotated about the pixel
	    // pivot.
	    canvas.rotate(rotationAngle,pxPivotX,pxPivotY);
	    canvas.scale(0.9f, 0.9f);
	   
	    super.draw(canvas);
	    // This undoes both transforms so drawing after this view is unaffected.
	    canvas.restore();
	}
	
	/**
	 * Returns the pivot in dp as set, not the pixel value used for drawing.
	 */
	public int getCardPivotX() {
		return pivotX;
	}

	/**
	 * Overloads View.setPivotX(float) with an int dp value used only by draw; postInvalidate
	 * allows calls from any thread.
	 */
	public void setPivotX(int pivotX) {
		this.pivotX = pivotX;
		pxPivotX = DimensionUtilities.dpToPixels(getContext(), pivotX);
		postInvalidate();
	}

	public int getCardPivotY() {
		return pivotY;
	}

	public void setPivotY(int pivotY) {
		this.pivotY = pivotY;
		pxPivotY = DimensionUtilities.dpToPixels(getContext(), pivotY);
		postInvalidate();
	}

	public float getRotationAngle() {
		return rotationAngle;
	}

	public void setRotationAngle(float rotationAngle) {
		this.rotationAngle = rotationAngle;
		postInvalidate();
	}

}
