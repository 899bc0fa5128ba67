/*
 * Touches go to the child until a downward move passes the touch slop while the child can scroll
 * no further up. From then the layout owns the gesture, scales the zoom view by the pulled
 * distance, and on release or cancel decides whether to refresh. refreshing blocks new pulls until
 * resetState or setRefreshing(false) clears it.
 */
package com.lormevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.lormevio.utils.DimenUtil;

/**
 * Holds one scrolling child. Pulling down while the child is at its top zooms the zoom view,
 * and a pull of more than 64dp starts a refresh when released.
 */
public class PullZoomRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private View zoomView;
    private boolean refreshing;
    private float startY;
    private float pulled;
    private final int touchSlop;

    public PullZoomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /** Starts a refresh as if the user had pulled. */
    public void autoRefresh() {
        setRefreshing(true);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** Leaves the refreshing state, puts the zoom back and then runs onReset, if given. */
    public void resetState(Runnable onReset) {
        refreshing = false;
        pulled = 0;
        zoom(0);
        if (onReset != null) {
            onReset.run();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, disabled or empty, no gesture is taken and the child scrolls as usual.
        if (!isEnabled() || refreshing || getChildCount() == 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Distances in onTouchEvent are measured from this down position.
            startY = ev.getY();
            pulled = 0;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - startY > touchSlop
                && !getChildAt(0).canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pulled = Math.max(0, ev.getY() - startY);
                zoom(pulled);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // At a density of 2, 64dp becomes (int)(128 + 0.5) = 128 px, so a pull of 129 px
                // refreshes and one of 128 px does not.
                boolean refresh = pulled > DimenUtil.dip2px(getContext(), 64F);
                pulled = 0;
                zoom(0);
                if (refresh) {
                    autoRefresh();
                }
                break;
        }
        return true;
    }

    private void zoom(float pull) {
        if (zoomView != null) {
            // A 100 px pull on a 200 px view gives a scale of 1.5, and with the pivot at the top
            // the view grows downward. Math.max keeps an unmeasured height of 0 from dividing by
            // zero.
            float scale = 1F + pull / Math.max(1, zoomView.getHeight());
            zoomView.setPivotY(0);
            zoomView.setScaleX(scale);
            zoomView.setScaleY(scale);
        }
    }
}
