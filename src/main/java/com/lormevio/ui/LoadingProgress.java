package com.lormevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner of a list's "load more" footer.
 */
public class LoadingProgress extends ProgressBar {

    /**
     * Only the two-argument constructor, the one used when inflating from XML.
     */
    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
