package com.bravavo.vaultxpm.views;

import android.view.ViewGroup;

/**
 * Contract for views whose vertical scroll position can be observed and set in pixels.
 */
public interface Scrollable {

    /**
     * Set {@link ObservableScrollViewCallbacks} that gets notified when scroll position
     * is changed.
     *
     * @param callbacks {@link ObservableScrollViewCallbacks}.
     */
    void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks);

    /**
     * Scrolls the view to the given position.
     *
     * @param scrollY The target position in pixel units.
     */
    void scrollVerticallyTo(int scrollY);

    /**
     * Returns current vertical scroll position in pixels.
     *
     * @return Current vertical scroll position in pixels.
     */
    int getCurrentScrollY();

    /**
     * Set the specified {@link ViewGroup} as a touch-interception view that takes a chance to
     * detect touch events before its children do.
     *
     * @param viewGroup The {@link ViewGroup} that intercepts touch events.
     */
    void setTouchInterceptionViewGroup(ViewGroup viewGroup);
}
