/*
 * setProgress clamps the value and requests a redraw; onDraw paints a full translucent white ring
 * and over it a blue arc for the progress, using one stroke paint whose colour is switched between
 * the two draws.
 */
package com.tallanor.helpeach.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress bar without a number: a pale ring filled clockwise from the top by the
 * progress (0-100).
 */
public class CircleProgressBarWithoutText extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public CircleProgressBarWithoutText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // A 3dp stroke, converted to pixels.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100: 150 becomes 100, -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the oval's edge, so the oval is inset by half its width to keep
        // the whole ring inside the view.
        float inset = mPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        mOval.set((getWidth() - size) / 2f + inset, (getHeight() - size) / 2f + inset,
                (getWidth() + size) / 2f - inset, (getHeight() + size) / 2f - inset);
        mPaint.setColor(0x66FFFFFF);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(0xFF1E88E5);
        // -90 degrees starts at the top; the sweep is 360 * progress / 100 in floats, so 25 gives
        // 90 degrees, a quarter turn clockwise.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
    }
}
