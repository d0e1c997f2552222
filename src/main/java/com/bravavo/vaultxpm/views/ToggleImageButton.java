package com.bravavo.vaultxpm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton with a checked state, kept as its selected state (so a state_selected drawable
 * shows it). A click toggles the state before the click listener runs.
 */
public class ToggleImageButton extends ImageButton {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleImageButton buttonView, boolean isChecked);
    }

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public ToggleImageButton(Context context) {
        super(context);
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so the click listener already sees the new
        // checked state.
        setChecked(!isChecked());
        return super.performClick();
    }

    public boolean isChecked() {
        return isSelected();
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    @Override
    public void setSelected(boolean selected) {
        // This compares before super.setSelected changes the state. The listener fires only on a
        // real change, so setting the same state twice calls it once.
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        if (changed && mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, selected);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }
}
