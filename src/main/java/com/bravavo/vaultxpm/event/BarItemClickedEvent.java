package com.bravavo.vaultxpm.event;

/**
 * A button of the browser's address bar was clicked; carries the clicked view's id.
 */
public class BarItemClickedEvent {

    private final int mViewId;

    /**
     * Holds the clicked view's id as given; its existence is not checked.
     */
    public BarItemClickedEvent(int viewId) {
        mViewId = viewId;
    }

    public int getViewId() {
        return mViewId;
    }
}
