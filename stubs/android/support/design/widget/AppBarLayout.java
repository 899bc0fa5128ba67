// Stand-in for the design library's AppBarLayout: a vertical layout that tells its offset
// listeners how far it has been scrolled up (0 when fully out, down to minus its height).
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {
    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replaces each ancestor's scroll listener. The design library's AppBarLayout takes its
        // offset from its CoordinatorLayout behavior and sets no listeners on ancestors.
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            ((View) parent).setOnScrollChangeListener((view, x, y, oldX, oldY) -> dispatchOffset());
        }
    }

    private void dispatchOffset() {
        int offset = 0;
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            offset -= ((View) parent).getScrollY();
        }
        offset = Math.max(offset, -getHeight());
        for (OnOffsetChangedListener listener : listeners) {
            listener.onOffsetChanged(this, offset);
        }
    }
}
