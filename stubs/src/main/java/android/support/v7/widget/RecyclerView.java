/*
 * Stand-in for the old support library (com.android.support is not served), only as far as
 * materialdatetimepicker 3.6.4's date picker calls it: the support names over androidx.
 * The support layout manager is androidx's LinearLayoutManager (the only one the picker uses);
 * adapters, holders and scroll listeners bridge the support types to androidx's.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
    }

    @Override
    public LayoutManager getLayoutManager() {
        androidx.recyclerview.widget.RecyclerView.LayoutManager lm = super.getLayoutManager();
        return lm instanceof LayoutManager ? (LayoutManager) lm : null;
    }

    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        super.addOnScrollListener(listener);
    }

    /** A layout manager: a linear one, the only kind the picker lays out with. */
    public abstract static class LayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {
        public LayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }
    }

    public static class LayoutParams extends androidx.recyclerview.widget.RecyclerView.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public abstract static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Redeclares the holder methods with the support holder, so androidx calls reach them. */
    public abstract static class Adapter<VH extends ViewHolder> extends androidx.recyclerview.widget.RecyclerView.Adapter<VH> {
        @Override
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        @Override
        public abstract void onBindViewHolder(VH holder, int position);
    }

    public abstract static class OnScrollListener extends androidx.recyclerview.widget.RecyclerView.OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrollStateChanged(androidx.recyclerview.widget.RecyclerView recyclerView, int newState) {
            if (recyclerView instanceof RecyclerView) {
                onScrollStateChanged((RecyclerView) recyclerView, newState);
            }
        }
    }
}
