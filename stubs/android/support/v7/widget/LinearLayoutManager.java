// Stand-in for the support library's LinearLayoutManager: it tells the stand-in RecyclerView
// which way its rows run.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {
    int orientation = LinearLayout.VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Ignored, unlike the library's.
     */
    public void setSmoothScrollbarEnabled(boolean enabled) {
    }
}
