/*
 * Measures a banner pager twice so that it gets a real height inside a list row.
 */
package com.brivirix.yxnovle.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The banner's pager. A plain ViewPager measures to zero height inside a RecyclerView row, so
 * this one takes the height of its tallest page.
 */
public class BannerViewPager extends ViewPager {

    public BannerViewPager(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets the pager create its pages.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            // An UNSPECIFIED height lets each page report its natural height rather than the
            // pager's current one.
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, page.getMeasuredHeight());
        }
        // Measuring again with EXACTLY fixes the pager at the tallest page's height; with no pages
        // the height is 0.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
