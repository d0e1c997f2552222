/*
 * Reserves mSize pixels below each RecyclerView row in getItemOffsets and fills that gap in onDraw
 * with a rectangle in the divider colour, spanning the list between its left and right padding.
 * Both methods read the same mSize, so the space kept free and the line drawn in it are always the
 * same height.
 */
package com.bravavo.vaultxpm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.utils.DeviceUtils;

/**
 * Draws a 1dp line under every row, across the list's full width.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mSize;

    public SimpleDividerItemDecoration(Context context) {
        mPaint.setColor(context.getResources().getColor(R.color.main_bottom_line));
        mSize = Math.max(1, DeviceUtils.dipToPixels(context, 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, which pushes the next row down by mSize so the line has its
        // own strip and does not cover it.
        outRect.set(0, 0, 0, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY keeps the line under a row while it is animated; e.g. bottom
            // 100, margin 0, translation 12.4 puts the line at 112 to 112 + mSize.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mSize, mPaint);
        }
    }
}
