// Stand-in for the support library's RecyclerView: a scrollable list that asks its adapter for
// a holder per row and rebuilds its rows when the adapter's data set changes.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {
    private final LinearLayout rows;
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        rows.setOrientation(layoutManager.orientation);
    }

    /**
     * The animator is ignored here, unlike the library, which animates item changes with it.
     */
    public void setItemAnimator(DefaultItemAnimator animator) {
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.list = null;
        }
        this.adapter = adapter;
        adapter.list = this;
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setLayoutAnimation(LayoutAnimationController controller) {
        rows.setLayoutAnimation(controller);
    }

    @Override
    public void startLayoutAnimation() {
        rows.startLayoutAnimation();
    }

    void rebuild() {
        rows.removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every row gets a fresh holder with view type 0; the library asks getItemViewType and
            // reuses holders.
            ViewHolder holder = adapter.onCreateViewHolder(rows, 0);
            adapter.onBindViewHolder(holder, i);
            rows.addView(holder.itemView);
        }
    }

    public abstract static class Adapter {
        RecyclerView list;

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return View.NO_ID;
        }

        public final void notifyDataSetChanged() {
            if (list != null) {
                list.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
