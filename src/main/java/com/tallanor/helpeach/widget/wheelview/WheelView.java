/*
 * mCurrentItem and mOffset are the state shared by touch and drawing: onTouchEvent moves them,
 * onDraw places each row at its distance from the current item times the row height plus the
 * offset. The offset stays within half a row; when a drag passes that, the current index shifts
 * and the offset wraps. setAdapter and setCurrentItem reset the offset.
 */
package com.tallanor.helpeach.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scroll picker: the adapter's items in a column with the current item in the middle band.
 * Dragging moves the items (the item nearest the band becomes current, snapping on release);
 * tapping an item above or below the band makes it current.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mItemHeight;
    private final int mTouchSlop;
    private ArrayWheelAdapter<?> mAdapter;
    private int mCurrentItem;
    private float mOffset;
    private float mLastY;
    private float mDownY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 40dp rows and an 8dp tap slop, in pixels.
        mItemHeight = (int) (40 * density);
        mTouchSlop = (int) (8 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the text follow the user's font size setting.
        mPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        mCurrentItem = 0;
        mOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Out-of-range indexes go to the nearest item. */
    public void setCurrentItem(int index) {
        // 10 items and index 12 give 9, -3 gives 0; with no items min gives -1 and max lifts it to
        // 0.
        mCurrentItem = Math.max(0, Math.min(index, count() - 1));
        mOffset = 0;
        invalidate();
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of height, within what the parent allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f;
        mPaint.setColor(0xFFCCCCCC);
        canvas.drawLine(0, center - mItemHeight / 2f, getWidth(), center - mItemHeight / 2f, mPaint);
        canvas.drawLine(0, center + mItemHeight / 2f, getWidth(), center + mItemHeight / 2f, mPaint);
        // Ascent is negative and descent positive, so their mean is the baseline's distance from
        // the text's middle; subtracting it centres each text on its row line.
        float textCenter = (mPaint.descent() + mPaint.ascent()) / 2f;
        // i runs -3..3, one row beyond the five visible on each side, so rows sliding in during a
        // drag are drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = mCurrentItem + i;
            if (index < 0 || index >= count()) {
                continue;
            }
            mPaint.setColor(i == 0 ? 0xFF222222 : 0xFFAAAAAA);
            canvas.drawText(mAdapter.getItem(index), getWidth() / 2f,
                    center + i * mItemHeight + mOffset - textCenter, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel leaves touches to the default handling.
        if (count() == 0) {
            return super.onTouchEvent(event);
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mDownY = y;
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // With 40 px rows, current 3 and offset 0, a 25 px drag down gives 25 > 20, so
                // current becomes 2 and offset -15. At either end the loops stop and the clamp
                // holds the offset at ±20, so the wheel moves at most half a row past its first or
                // last item.
                mOffset += y - mLastY;
                mLastY = y;
                float half = mItemHeight / 2f;
                while (mOffset > half && mCurrentItem > 0) {
                    mCurrentItem--;
                    mOffset -= mItemHeight;
                }
                while (mOffset < -half && mCurrentItem < count() - 1) {
                    mCurrentItem++;
                    mOffset += mItemHeight;
                }
                mOffset = Math.max(-half, Math.min(half, mOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Movement under the slop is a tap: the tapped row is (y - centre) / row height
                // rounded, e.g. height 200 and y 175 give 1.875, so 2 rows below the current;
                // setCurrentItem clamps the result.
                if (Math.abs(y - mDownY) < mTouchSlop) {
                    setCurrentItem(mCurrentItem + Math.round((y - getHeight() / 2f) / mItemHeight));
                }
                // Dropping the offset on release snaps the current row into the band.
                mOffset = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                invalidate();
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
