/*
 * Fits the text to one line of the available width by lowering the size in 1px steps, starting
 * from the size set at inflation. The fit is worked out again on every measure pass, and each text
 * change requests a new layout so that this happens.
 */
package com.bravavo.vaultxpm.views;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits on one line of its width (down to a
 * small minimum), and grows it back up to the size it was given when the text gets shorter.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    private final float mMaxTextSize;
    private final float mMinTextSize;
    private final TextPaint mMeasurePaint = new TextPaint();

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size from the layout becomes the ceiling, and a size set later from outside is
        // replaced on the next measure with a bounded width.
        mMaxTextSize = getTextSize();
        // 8sp in pixels, for example 24px at a scaled density of 3.
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width has no limit to fit against, so the current size stays.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int available = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft()
                    - getCompoundPaddingRight();
            float size = fittingTextSize(getText().toString(), available);
            // Comparing first avoids a setTextSize call, and the layout it triggers, when the size
            // is already right.
            if (size != getTextSize()) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A longer or shorter text has to be fitted again even when the view's width stays the
        // same.
        requestLayout();
    }

    private float fittingTextSize(String text, int available) {
        float size = mMaxTextSize;
        // Before the first layout the width can be zero or less, and then the full size is kept.
        if (available <= 0) {
            return size;
        }
        mMeasurePaint.set(getPaint());
        mMeasurePaint.setTextSize(size);
        // Example: with a 20px maximum, an 8px minimum and text 150px wide at 20px in 120px of
        // room, the size steps down 19, 18, 17, 16 and stops at 16, where the text is about 120px;
        // text that never fits ends at 8px.
        while (size > mMinTextSize && mMeasurePaint.measureText(text) > available) {
            size = Math.max(mMinTextSize, size - 1f);
            mMeasurePaint.setTextSize(size);
        }
        return size;
    }
}
