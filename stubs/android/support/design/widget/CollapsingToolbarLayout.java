// Stand-in for the design library's CollapsingToolbarLayout: a frame that holds the top
// background and the toolbar.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike the library's, nothing here collapses the toolbar or fades a scrim as the page scrolls.
 */
public class CollapsingToolbarLayout extends FrameLayout {

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
