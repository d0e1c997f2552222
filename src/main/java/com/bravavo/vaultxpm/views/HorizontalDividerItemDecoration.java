/*
 * Reserves a gap below each row in getItemOffsets and paints the line into that gap in onDraw,
 * under the row content. The last adapter item gets neither the gap nor the line. Builder resolves
 * the colour and margin resources through its context when each setter is called, and build copies
 * the values into final fields, so they cannot change afterwards.
 */
package com.bravavo.vaultxpm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of the given colour and height under every row but the last, inset by a left and
 * right margin. Built with {@link Builder}.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mSize;
    private final int mMarginLeft;
    private final int mMarginRight;

    private HorizontalDividerItemDecoration(Builder builder) {
        mPaint.setColor(builder.mColor);
        mSize = builder.mSize;
        mMarginLeft = builder.mMarginLeft;
        mMarginRight = builder.mMarginRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so rows move apart by exactly the line height and the
        // line fills that gap.
        outRect.set(0, 0, 0, isLastRow(view, parent, state) ? 0 : mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans the padded width minus the margins; for example, width 1080, padding 16
        // on each side and margins 72 and 0 give left 88 and right 1064.
        int left = parent.getPaddingLeft() + mMarginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - mMarginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLastRow(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just below the row and its bottom margin, and follows translationY
            // so it moves with the row during item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mSize, mPaint);
        }
    }

    private boolean isLastRow(View view, RecyclerView parent, RecyclerView.State state) {
        // Compares the adapter position with the item count of the current layout; a view being
        // removed reports NO_POSITION (-1), so it counts as last only when the count is 0.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }

    public static class Builder {

        private final Context mContext;
        private int mColor;
        /**
         * Defaults to 1px; the colour defaults to 0, which is fully transparent, and both margins
         * default to 0.
         */
        private int mSize = 1;
        private int mMarginLeft;
        private int mMarginRight;

        public Builder(Context context) {
            mContext = context;
        }

        /** The line colour, as a colour resource id. */
        public Builder color(int colorResId) {
            // Resolved at once through the builder's context.
            mColor = mContext.getResources().getColor(colorResId);
            return this;
        }

        /** The line height in pixels. */
        public Builder size(int size) {
            mSize = size;
            return this;
        }

        /** The left and right insets, as dimension resource ids. */
        public Builder marginResId(int leftMarginResId, int rightMarginResId) {
            // getDimensionPixelSize rounds to whole pixels, and any non-zero dimension becomes at
            // least 1px.
            mMarginLeft = mContext.getResources().getDimensionPixelSize(leftMarginResId);
            mMarginRight = mContext.getResources().getDimensionPixelSize(rightMarginResId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
