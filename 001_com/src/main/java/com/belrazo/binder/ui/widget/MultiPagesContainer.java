/*
 * Hosts a grid of page thumbnails in a RecyclerView that is looked up among the inflated children.
 * Once inflation finishes, it installs a GridLayoutManager whose column count comes from an
 * integer resource and attaches one MultiPagesAdapter. The click listener and the page list are
 * forwarded to that adapter, so they take effect only after onFinishInflate has run.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.MultiPagesAdapter;

import java.util.List;

public class MultiPagesContainer extends FrameLayout {

    private RecyclerView recyclerView;

    private MultiPagesAdapter pagesAdapter;

    public MultiPagesContainer(Context context) {
        super(context);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Needs a RecyclerView with id recycler_pages in the inflated content; without it,
        // findViewById returns null and setLayoutManager below fails.
        recyclerView = (RecyclerView) super.findViewById(R.id.recycler_pages);

        GridLayoutManager layoutManager = new GridLayoutManager(
                this.getContext(), this.getContext().getResources().getInteger(R.integer.pages_thumb_grid_columns));
        // Every item takes one column, the same as GridLayoutManager's default lookup.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        pagesAdapter = new MultiPagesAdapter();
        recyclerView.setAdapter(pagesAdapter);
    }

    public void setOnPreviewClickListener(MultiPagesAdapter.OnPreviewClickListener listener) {
        // The adapter is created only in onFinishInflate, so a call made before inflation
        // completes, or on an instance built in code, is dropped.
        if (pagesAdapter != null)
            pagesAdapter.setPreviewClickListener(listener);
    }

    public void setListItems(List<BinderPage> items) {
        if (pagesAdapter != null)
            pagesAdapter.setPages(items);
    }
}
