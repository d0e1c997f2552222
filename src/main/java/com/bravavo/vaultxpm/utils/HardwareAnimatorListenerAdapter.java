package com.bravavo.vaultxpm.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Puts the given views on a hardware layer while the animation runs, and takes them off when it
 * ends or is cancelled.
 */
public class HardwareAnimatorListenerAdapter extends AnimatorListenerAdapter {

    private final View[] mViews;

    public HardwareAnimatorListenerAdapter(View... views) {
        mViews = views;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        setLayerType(View.LAYER_TYPE_HARDWARE);
    }

    /**
     * A cancelled animation also ends, so this one override clears the layer in both cases.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        setLayerType(View.LAYER_TYPE_NONE);
    }

    private void setLayerType(int layerType) {
        for (View view : mViews) {
            // Null entries among the views passed in are skipped.
            if (view != null) {
                view.setLayerType(layerType, null);
            }
        }
    }
}
