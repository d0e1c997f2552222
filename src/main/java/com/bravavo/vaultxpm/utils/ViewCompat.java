/*
 * Returns a view's position on screen as a pair of integers.
 */
package com.bravavo.vaultxpm.utils;

import android.support.v4.util.Pair;
import android.view.View;

public class ViewCompat {

    /**
     * The view's (x, y) position on screen.
     */
    public static Pair<Integer, Integer> getLocationOnScreen(View view) {
        // getLocationOnScreen fills x at index 0 and y at index 1, in pixels.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return Pair.create(location[0], location[1]);
    }
}
