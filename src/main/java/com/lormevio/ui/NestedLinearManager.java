package com.lormevio.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout manager of a list nested in a scrolling screen.
 */
public class NestedLinearManager extends LinearLayoutManager {

    /**
     * Vertical by default, as LinearLayoutManager(Context) sets it.
     */
    public NestedLinearManager(Context context) {
        super(context);
    }
}
