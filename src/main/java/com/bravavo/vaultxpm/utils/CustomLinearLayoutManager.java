package com.bravavo.vaultxpm.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout for the search screen's two stacked lists; like every LinearLayoutManager
 * it measures its rows, so a RecyclerView set to wrap_content is as tall as its rows.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    /**
     * Vertical, top to bottom, as LinearLayoutManager's one-argument constructor sets it.
     */
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
