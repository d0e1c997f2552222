/*
 * Callbacks for a scrollable view: position changes, touch down, and touch release with its
 * direction.
 */
package com.bravavo.vaultxpm.views;

public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
    void onDownMotionEvent();
    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
