package com.bravavo.vaultxpm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * WebView that reports its scroll position and the touch down / up-or-cancel of a drag to
 * {@link ObservableScrollViewCallbacks}. The direction of the last scroll change is handed over
 * on up or cancel as {@link ScrollState#UP} (page moved up, further into the content) or
 * {@link ScrollState#DOWN} (back towards the top); a touch without scrolling gives STOP.
 */
public class ObservableWebView extends WebView implements Scrollable {

    private ObservableScrollViewCallbacks mCallbacks;
    private int mPrevScrollY;
    /**
     * True from touch down until the first scroll change of that drag.
     */
    private boolean mFirstScroll;
    private boolean mDragging;
    private ScrollState mScrollState = ScrollState.STOP;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks != null) {
            // The callback gets mFirstScroll before it is cleared, so only the first change of a
            // drag reports true.
            mCallbacks.onScrollChanged(t, mFirstScroll, mDragging);
            if (mDragging) {
                mFirstScroll = false;
            }
            // An unchanged position keeps the last direction; e.g. a scroll from 100 to 250 gives
            // UP.
            if (mPrevScrollY < t) {
                mScrollState = ScrollState.UP;
            } else if (t < mPrevScrollY) {
                mScrollState = ScrollState.DOWN;
            }
        }
        // Updated even without callbacks, so the first direction after they are set is measured
        // from the real position.
        mPrevScrollY = t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mFirstScroll = true;
                    mDragging = true;
                    // Reset on each touch down, so a tap without scrolling reports STOP.
                    mScrollState = ScrollState.STOP;
                    mCallbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    mCallbacks.onUpOrCancelMotionEvent(mScrollState);
                    break;
            }
        }
        // The callbacks run before the WebView handles the event, and the event is always passed
        // on.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void scrollVerticallyTo(int scrollY) {
        scrollTo(0, scrollY);
    }

    @Override
    public int getCurrentScrollY() {
        return getScrollY();
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
    }
}
