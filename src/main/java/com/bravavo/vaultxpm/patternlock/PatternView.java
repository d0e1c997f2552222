package com.bravavo.vaultxpm.patternlock;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pattern grid of the lock screens: the patternlock library's view under this package, so its
 * Cell, DisplayMode and OnPatternListener are reached as PatternView.Cell and so on.
 */
public class PatternView extends me.zhanghai.android.patternlock.PatternView {

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
