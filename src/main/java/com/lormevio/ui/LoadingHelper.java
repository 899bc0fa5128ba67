package com.lormevio.ui;

import android.app.Activity;

/**
 * Loading state helper of a screen.
 */
public class LoadingHelper {
    /**
     * Takes the activity but keeps no reference to it.
     */
    public LoadingHelper(Activity activity) {
    }
}
