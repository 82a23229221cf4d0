/*
 * Builds one tab view per ViewPager page inside an inner LinearLayout strip and keeps the strip
 * and the pager in step both ways. Tapping a tab sets the pager's current item, and the pager's
 * page-selected callback marks that tab selected, scrolls to it and redraws the underline. The tab
 * layout and its title view come from setCustomTabView, and setDistributeEvenly decides whether
 * the tabs share the width equally. Both must be set before setViewPager, which inflates the tabs
 * once from the adapter. The strip draws the indicator itself, from the selected position it is
 * given.
 */
package com.daldeto.doctoreleks.widgets.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one per page of a ViewPager, titled by the adapter's page titles. Tapping a tab
 * selects its page; the selected tab is underlined in the indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int INDICATOR_HEIGHT_DP = 3;

    private final TabStrip mTabStrip;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the scroll view's width, which lets evenly
        // distributed tabs span the whole view.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only the first colour is used, for every tab; an empty argument list throws
        // ArrayIndexOutOfBoundsException.
        mTabStrip.mIndicatorPaint.setColor(colors[0]);
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are dropped first, so a second call, or a call with null, leaves none of the
        // previous pager's tabs.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectTab(position);
                }
            });
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager must already hold its adapter. The tab count and titles are read from it once
        // here, so later adapter changes do not reach the tabs.
        PagerAdapter adapter = mViewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
            TextView tabTitle = (TextView) tabView.findViewById(mTabViewTextViewId);
            tabTitle.setText(adapter.getPageTitle(i));
            if (mDistributeEvenly) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // Width 0 with weight 1 makes the strip split its width equally between all tabs.
                // For example, three tabs on a 900 px strip get 300 px each.
                params.width = 0;
                params.weight = 1;
            }
            // The loop index is copied into a final local so each click listener keeps its own
            // page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
        }
        // Marks the pager's current page once here, since onPageSelected only fires on later
        // changes.
        selectTab(mViewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        mTabStrip.mSelectedPosition = position;
        mTabStrip.invalidate();
        // An out-of-range position has no child, so nothing scrolls; onDraw likewise draws no
        // underline then.
        View selected = mTabStrip.getChildAt(position);
        if (selected != null) {
            // Scrolls so the selected tab's left edge sits at the start of the visible area, as
            // far as the scroll range allows.
            smoothScrollTo(selected.getLeft(), 0);
        }
    }

    private static class TabStrip extends LinearLayout {

        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorHeight;
        private int mSelectedPosition;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the indicator would never be
            // drawn.
            setWillNotDraw(false);
            // Converts the 3 dp height to pixels, for example 6 px at density 2.0; the cast drops
            // any fraction.
            mIndicatorHeight = (int) (INDICATOR_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(mSelectedPosition);
            if (selected != null) {
                // The bar runs from the selected tab's left edge to its right edge, along the
                // bottom mIndicatorHeight pixels of the strip.
                canvas.drawRect(selected.getLeft(), getHeight() - mIndicatorHeight, selected.getRight(), getHeight(), mIndicatorPaint);
            }
        }
    }
}
