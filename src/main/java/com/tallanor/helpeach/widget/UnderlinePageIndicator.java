/*
 * setViewPager makes this view the pager's page listener; onPageScrolled and onPageSelected store
 * the page and scroll fraction, redraw, and forward the event, and onDraw splits the width inside
 * the padding by the page count and places the bar at page plus fraction.
 */
package com.tallanor.helpeach.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * An underline, one page wide, that follows a ViewPager as it scrolls. It takes the pager's page
 * change listener and passes every event on to the one given with setOnPageChangeListener.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mPosition;
    private float mPositionOffset;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF1E88E5);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // This replaces the pager's page listener, so other code that needs page events must
        // register through setOnPageChangeListener here.
        viewPager.setOnPageChangeListener(this);
        mPosition = viewPager.getCurrentItem();
        mPositionOffset = 0;
        invalidate();
    }

    /**
     * Read at each event, so it can be set before or after setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        // No pager, adapter or pages means nothing to draw, which also avoids dividing by zero.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // With 300 px inside the padding and 3 pages each page is 100 px; halfway from page 0 to 1
        // (offset 0.5) the bar starts 50 px from the left padding.
        float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) adapter.getCount();
        float left = getPaddingLeft() + width * (mPosition + mPositionOffset);
        canvas.drawRect(left, getPaddingTop(), left + width, getHeight() - getPaddingBottom(), mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        // The fraction is dropped so the bar rests exactly on the selected page.
        mPositionOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
