package com.fenberen.musicplayerstyleoss.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.utilities.DimensionUtilities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws an index strip down the right edge of the list, one entry per key of the adapter's
 * getMapIndex() in map order, and scrolls to an entry's row when it is touched or dragged over.
 * The adapter must implement FastScrollRecyclerViewInterface; otherwise nothing is drawn.
 * A map value v is one past a song's index ("#" is 0), and songs start at adapter row 3 after
 * the three header rows, so v leads to row v + 2.
 */
public class FastScrollRecyclerViewItemDecoration extends RecyclerView.ItemDecoration
        implements RecyclerView.OnItemTouchListener {

    private static final int HEADER_ROWS = 3;

    private Context context;
    private RecyclerView recyclerView;
    private ArrayList<String> sections = new ArrayList<>();
    private HashMap<String, Integer> mapIndex;

    private Paint textPaint, backgroundPaint;
    private final RectF stripRect = new RectF();
    private float stripWidth, margin, maxTextSize;
    private boolean isTouching = false;
    private int currentSection = -1;
    private int accentColor;

    public FastScrollRecyclerViewItemDecoration(Context context) {
        this.context = context;
        stripWidth = DimensionUtilities.dpToPixels(context, 20);
        margin = DimensionUtilities.dpToPixels(context, 4);
        maxTextSize = DimensionUtilities.dpToPixels(context, 12);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.argb(90, 0, 0, 0));
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        // Touches are needed too: the first draw registers this as a touch listener of the list.
        if (recyclerView != parent) {
            if (recyclerView != null) {
                recyclerView.removeOnItemTouchListener(this);
            }
            recyclerView = parent;
            parent.addOnItemTouchListener(this);
        }

        if (!readSections(parent) || !measureStrip(parent)) {
            return;
        }

        if (isTouching) {
            float radius = stripWidth / 2;
            canvas.drawRoundRect(stripRect, radius, radius, backgroundPaint);
        }

        float sectionHeight = stripRect.height() / sections.size();
        textPaint.setTextSize(Math.min(maxTextSize, sectionHeight * 0.8f));
        // Baseline offset that centres a line of text on a y position.
        float centreOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
        for (int i = 0; i < sections.size(); i++) {
            textPaint.setColor(isTouching && i == currentSection ? accentColor : Color.argb(200, 255, 255, 255));
            float y = stripRect.top + sectionHeight * i + sectionHeight / 2 + centreOffset;
            canvas.drawText(sections.get(i), stripRect.centerX(), y, textPaint);
        }
    }

    /**
     * Copies the keys of the adapter's index map. Returns false when there is nothing to show.
     */
    private boolean readSections(RecyclerView parent) {
        sections.clear();
        mapIndex = null;
        if (!(parent.getAdapter() instanceof FastScrollRecyclerViewInterface)) {
            return false;
        }
        mapIndex = ((FastScrollRecyclerViewInterface) parent.getAdapter()).getMapIndex();
        if (mapIndex == null || mapIndex.isEmpty()) {
            return false;
        }
        sections.addAll(mapIndex.keySet());
        return true;
    }

    /**
     * The strip is stripWidth wide at the right edge, inside the list's padding, with a small
     * margin all round.
     */
    private boolean measureStrip(RecyclerView parent) {
        float right = parent.getWidth() - parent.getPaddingRight() - margin;
        float top = parent.getPaddingTop() + margin;
        float bottom = parent.getHeight() - parent.getPaddingBottom() - margin;
        stripRect.set(right - stripWidth, top, right, bottom);
        return stripRect.height() > 0 && stripRect.width() > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Only a touch that starts on the strip is taken; everything else reaches the list.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            isTouching = false;
        }
        if (e.getAction() == MotionEvent.ACTION_DOWN && !sections.isEmpty()
                && e.getX() >= stripRect.left - margin && e.getX() <= stripRect.right + margin
                && e.getY() >= stripRect.top && e.getY() <= stripRect.bottom) {
            isTouching = true;
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
            accentColor = SP.getInt("pref_key_accent_color",
                    context.getResources().getColor(R.color.tabBarSelectedContentColor));
            currentSection = -1;
            // Keeps the pager around the list from turning a drag on the strip into a page swipe.
            if (rv.getParent() != null) {
                rv.getParent().requestDisallowInterceptTouchEvent(true);
            }
            scrollToSectionAt(rv, e.getY());
            return true;
        }
        // RecyclerView 28 forgets a listener that took the down event as soon as it handles that
        // down itself, and asks again on the next event; the rest of the gesture is taken here.
        if (isTouching && e.getAction() != MotionEvent.ACTION_DOWN) {
            onTouchEvent(rv, e);
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                scrollToSectionAt(rv, e.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                currentSection = -1;
                rv.invalidate();
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Finds the entry under y (clamped to the first and last) and scrolls its row to the top.
     * Rows past the end, as when the list is filtered, are clamped to the last row.
     */
    private void scrollToSectionAt(RecyclerView rv, float y) {
        if (sections.isEmpty() || mapIndex == null || rv.getAdapter() == null) {
            return;
        }
        int section = (int) ((y - stripRect.top) / (stripRect.height() / sections.size()));
        section = Math.max(0, Math.min(sections.size() - 1, section));
        if (section == currentSection) {
            return;
        }
        currentSection = section;

        Integer value = mapIndex.get(sections.get(section));
        if (value != null) {
            int row = value + HEADER_ROWS - 1;
            row = Math.max(0, Math.min(rv.getAdapter().getItemCount() - 1, row));
            if (rv.getLayoutManager() instanceof LinearLayoutManager) {
                rv.stopScroll();
                ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(row, 0);
            } else {
                rv.scrollToPosition(row);
            }
        }
        rv.invalidate();
    }
}
