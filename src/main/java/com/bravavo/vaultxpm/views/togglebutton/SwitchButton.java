package com.bravavo.vaultxpm.views.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.bravavo.vaultxpm.utils.DeviceUtils;

/**
 * An on/off switch: a click toggles it and reports the change to its OnCheckedChangeListener.
 * Drawn as a rounded track, green when on and grey when off, with a white knob at the right
 * when on and at the left when off.
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = Color.rgb(0x43, 0xA0, 0x47);
    private static final int COLOR_OFF = Color.rgb(0xBD, 0xBD, 0xBD);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the view take clicks and focus even when the layout doesn't set them.
        // CompoundButton's click is what toggles the state.
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws the track and knob for the new state.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 48x28dp plus padding. resolveSize lets an exact or smaller size from
        // the parent win over it.
        int width = DeviceUtils.dipToPixels(getContext(), 48) + getPaddingLeft() + getPaddingRight();
        int height = DeviceUtils.dipToPixels(getContext(), 28) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // A radius of half the height makes the track ends semicircles. For example, a 28px track
        // with no padding gets a radius of 14.
        float radius = (bottom - top) / 2f;

        mRect.set(left, top, right, bottom);
        mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // With radius 14 the knob radius is 14 - 14/6 ≈ 11.7, which leaves a ring of about 2.3px
        // of track colour around it.
        float inset = radius / 6f;
        // The knob centre sits one radius in from the end, so the circle fills the rounded end of
        // the track.
        float knobX = isChecked() ? right - radius : left + radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(knobX, top + radius, radius - inset, mPaint);
    }
}
