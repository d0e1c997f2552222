/*
 * Holds one progress value, clamps it to 0..100 and redraws on each change. onDraw first paints a
 * rounded track across the whole content area. When progress is above zero, it then paints a
 * second rounded rectangle cut to that fraction of the width. Both use a corner radius of half the
 * content height.
 */
package com.bravavo.vaultxpm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar from 0 to 100 drawn with round ends: a grey track and, over it, the progress in
 * its colour.
 */
public class RoundCornerProgressBar extends View {

    private static final float MAX = 100f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One rectangle is reused for both shapes so that onDraw allocates nothing; it is reset before
     * the track is drawn.
     */
    private final RectF mRect = new RectF();
    private float mProgress;

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        mProgressPaint.setColor(Color.GRAY);
    }

    public float getProgress() {
        return mProgress;
    }

    /** Values outside 0..100 are clamped. */
    public void setProgress(float progress) {
        // Example: 130 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0f, Math.min(MAX, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A radius of half the height makes both ends semicircles.
        float radius = height / 2f;

        mRect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);

        // At zero progress the second draw is skipped, so only the track shows.
        if (mProgress > 0f) {
            // Example: a content width of 400 and progress 25 give a right edge of left + 100.
            mRect.right = left + width * mProgress / MAX;
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
    }
}
