package com.fenberen.musicplayerstyleoss.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.modelClasses.Point;
import com.fenberen.musicplayerstyleoss.utilities.DimensionUtilities;

import java.util.ArrayList;

/**
 * Draws a smooth curve through points given in this view's pixel coordinates, with the area
 * under it lightly filled and a dot on each point. Drawing uses only plain canvas calls, so the
 * drawing cache (the preset thumbnail) shows the same picture.
 */
public class LineChart extends View {

    private ArrayList<Point> points = new ArrayList<>();
    private final Path curvePath = new Path();
    private final Path fillPath = new Path();
    private Paint linePaint, fillPaint, dotPaint;
    private float dotRadius;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The curve takes the accent colour chosen in the settings.
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        int color = SP.getInt("pref_key_accent_color",
                context.getResources().getColor(R.color.tabBarSelectedContentColor));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DimensionUtilities.dpToPixels(context, 2));
        linePaint.setColor(color);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(60, Color.red(color), Color.green(color), Color.blue(color)));

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(color);

        dotRadius = DimensionUtilities.dpToPixels(context, 3);
    }

    /**
     * Keeps the list itself, not a copy, so a caller that changes a point's y and calls this
     * again redraws with the new value. dx and dy of each point are overwritten while drawing.
     */
    public void setPoints(ArrayList<Point> points) {
        this.points = points;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null || points.isEmpty()) {
            return;
        }
        int size = points.size();

        if (size > 1) {
            // Each point's dx, dy is a third of its tangent, the control-point offset of a cubic
            // Bezier segment. Inner points use half the span between their neighbours, end points
            // the span to their only neighbour.
            for (int i = 0; i < size; i++) {
                Point point = points.get(i);
                Point prev = points.get(i == 0 ? 0 : i - 1);
                Point next = points.get(i == size - 1 ? i : i + 1);
                float span = (i == 0 || i == size - 1) ? 3f : 6f;
                point.dx = (next.x - prev.x) / span;
                point.dy = (next.y - prev.y) / span;
            }

            curvePath.reset();
            Point first = points.get(0);
            curvePath.moveTo(first.x, first.y);
            for (int i = 1; i < size; i++) {
                Point prev = points.get(i - 1);
                Point point = points.get(i);
                curvePath.cubicTo(prev.x + prev.dx, prev.y + prev.dy,
                        point.x - point.dx, point.y - point.dy, point.x, point.y);
            }

            // The fill closes the curve down to the bottom edge.
            Point last = points.get(size - 1);
            fillPath.set(curvePath);
            fillPath.lineTo(last.x, getHeight());
            fillPath.lineTo(first.x, getHeight());
            fillPath.close();

            canvas.drawPath(fillPath, fillPaint);
            canvas.drawPath(curvePath, linePaint);
        }

        for (int i = 0; i < size; i++) {
            canvas.drawCircle(points.get(i).x, points.get(i).y, dotRadius, dotPaint);
        }
    }
}
