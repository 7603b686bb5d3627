package com.fenberen.musicplayerstyleoss.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontally scrolling tab bar for a ViewPager. Each page gets a tab with its icon (and its
 * page title when the adapter gives one); a strip under the selected tab shows the accent colour
 * and follows the pager while it scrolls. Tapping a tab switches the pager to that page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 12;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private final int mTitleOffset;
    private final SlidingTabStrip mTabStrip;

    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private int mTabViewIconViewId;
    private boolean mDistributeEvenly;
    private int[] mImageIds;

    private ViewPager mViewPager;
    private final InternalViewPagerListener mPageChangeListener = new InternalViewPagerListener();

    /**
     * Colour of the selected tab's icon and text. Set with the indicator colours and by changeColor.
     */
    private int mSelectedContentColor = Color.WHITE;
    private int mSelectedPosition = 0;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the whole width, so evenly distributed tabs share it.
        setFillViewport(true);
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Colours of the indicator, used in turn for the tabs (one colour = the same for every tab).
     * The first one also colours the selected tab's icon and text.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
        if (colors != null && colors.length > 0) {
            mSelectedContentColor = colors[0];
            updateTabColors();
        }
    }

    /**
     * Called when the accent colour changes: the indicator moves under the tab at position and it
     * and that tab's content take the new colour; the other tabs go back to their own colours.
     */
    public void changeColor(int color, int position) {
        mSelectedContentColor = color;
        mTabStrip.setSelectedIndicatorColors(color);
        if (position >= 0 && position < mTabStrip.getChildCount()) {
            mSelectedPosition = position;
            mTabStrip.onViewPagerPageChanged(position, 0f);
        }
        updateTabColors();
    }

    /**
     * Layout inflated for each tab, with the ids of its TextView (title) and ImageView (icon).
     */
    public void setCustomTabView(int layoutResId, int textViewId, int iconViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
        mTabViewIconViewId = iconViewId;
    }

    /**
     * Icons of the tabs, in page order.
     */
    public void setImageId(int[] drawableIds) {
        mImageIds = drawableIds;
        // Tabs made before this call get their icons now.
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ImageView icon = findIconView(mTabStrip.getChildAt(i));
            if (icon != null && mImageIds != null && i < mImageIds.length) {
                icon.setImageResource(mImageIds[i]);
            }
        }
    }

    /**
     * When true every tab gets the same share of the bar's width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Builds a tab for each page of the pager's adapter and follows its page changes. The pager
     * needs its adapter before this call.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        final OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView;
            ImageView tabIconView;

            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
                tabIconView = (ImageView) tabView.findViewById(mTabViewIconViewId);
            } else {
                tabTitleView = createDefaultTabView(getContext());
                tabView = tabTitleView;
                tabIconView = null;
            }

            if (tabTitleView != null) {
                // The layout's own colour is kept for the tab while it is not selected.
                tabTitleView.setTag(tabTitleView.getTextColors());
                CharSequence title = adapter.getPageTitle(i);
                if (TextUtils.isEmpty(title) && tabTitleView != tabView) {
                    tabTitleView.setVisibility(View.GONE);
                } else {
                    tabTitleView.setText(title);
                }
            }
            if (tabIconView != null && mImageIds != null && i < mImageIds.length) {
                tabIconView.setImageResource(mImageIds[i]);
            }

            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                tabView.setLayoutParams(lp);
            }

            tabView.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabView);
        }

        // The pager may already be on another page (LibraryActivity picks the default page first).
        mSelectedPosition = mViewPager.getCurrentItem();
        mTabStrip.onViewPagerPageChanged(mSelectedPosition, 0f);
        updateTabColors();
    }

    /**
     * A plain TextView tab, used when no custom tab layout was given.
     */
    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private ImageView findIconView(View tabView) {
        if (tabView == null || mTabViewIconViewId == 0) {
            return null;
        }
        View view = tabView.findViewById(mTabViewIconViewId);
        return (view instanceof ImageView) ? (ImageView) view : null;
    }

    private TextView findTitleView(View tabView) {
        if (tabView instanceof TextView) {
            return (TextView) tabView;
        }
        if (tabView == null || mTabViewTextViewId == 0) {
            return null;
        }
        View view = tabView.findViewById(mTabViewTextViewId);
        return (view instanceof TextView) ? (TextView) view : null;
    }

    /**
     * Tints the selected tab's icon and title with the accent colour and gives the other tabs their
     * own colours back.
     */
    private void updateTabColors() {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tabView = mTabStrip.getChildAt(i);
            boolean selected = (i == mSelectedPosition);
            tabView.setSelected(selected);

            ImageView icon = findIconView(tabView);
            if (icon != null) {
                if (selected) {
                    icon.setColorFilter(mSelectedContentColor, PorterDuff.Mode.SRC_IN);
                } else {
                    icon.clearColorFilter();
                }
            }

            TextView title = findTitleView(tabView);
            if (title != null) {
                if (selected) {
                    title.setTextColor(mSelectedContentColor);
                } else if (title.getTag() instanceof ColorStateList) {
                    title.setTextColor((ColorStateList) title.getTag());
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls the bar so the tab at tabIndex (moved on by positionOffset pixels) is in view, with
     * a small margin on its left.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            // The indicator slides between the two tabs as the pager moves.
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // Without a drag (a tap or setCurrentItem) no onPageScrolled moves the indicator.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            mSelectedPosition = position;
            updateTabColors();
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Row of tabs that draws the selection indicator under the selected tab.
     */
    private static class SlidingTabStrip extends LinearLayout {

        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

        private final int mSelectedIndicatorThickness;
        private final Paint mSelectedIndicatorPaint;

        private int[] mIndicatorColors = {Color.WHITE};
        private int mSelectedPosition;
        private float mSelectionOffset;

        SlidingTabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless told otherwise.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
            mSelectedIndicatorPaint = new Paint();
        }

        void setSelectedIndicatorColors(int... colors) {
            if (colors != null && colors.length > 0) {
                mIndicatorColors = colors;
            }
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        private int getIndicatorColor(int position) {
            return mIndicatorColors[position % mIndicatorColors.length];
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            final int height = getHeight();
            final int childCount = getChildCount();
            if (childCount == 0 || mSelectedPosition < 0 || mSelectedPosition >= childCount) {
                return;
            }

            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = getIndicatorColor(mSelectedPosition);

            if (mSelectionOffset > 0f && mSelectedPosition < (childCount - 1)) {
                // Between two tabs: the bounds and the colour move toward the next tab.
                int nextColor = getIndicatorColor(mSelectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, mSelectionOffset);
                }
                View nextTitle = getChildAt(mSelectedPosition + 1);
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
            }

            mSelectedIndicatorPaint.setColor(color);
            canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);
        }

        /**
         * Mixes two colours: ratio 1 gives color1, 0 gives color2.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            final float inverseRatio = 1f - ratio;
            float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
            return Color.argb((int) a, (int) r, (int) g, (int) b);
        }
    }
}
