/*
 * Shows pages in a RecyclerView grid, choosing one of four item layouts from each page's type and
 * giving every row a fixed height scaled by density. getItemViewType picks the layout,
 * onCreateViewHolder inflates it and builds a BinderPageViewHolder, and onBindViewHolder binds the
 * page at that position. Every holder gets the adapter's single SelectionManager, and the preview
 * listener is passed in when each holder is created.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.List;

import app.binder.files.SelectableViewHolder;
import app.binder.files.SelectionManager;

public class MultiPagesAdapter extends RecyclerView.Adapter {

    /**
     * Raw list, cast to BinderPage on each read; null is allowed and counts as zero items.
     */
    private List pages;
    /**
     * One instance handed to every holder this adapter creates, so all rows share it.
     */
    private SelectionManager viewPool = new SelectionManager();
    private OnPreviewClickListener previewClickListener;

    public MultiPagesAdapter(List pages) {
        this.pages = pages;
    }

    public MultiPagesAdapter() {
        this(null);
    }

    // Maps a page type to one of the four item layouts.
    private int resolveViewType(BinderPage page) {
        // For example, type 60 returns 3, the same as type 20, and any type not listed here falls
        // through to 2.
        switch (page.getType()) {
            case 0:
                return 4;
            case 20:
                return 3;
            case 30:
            case 40:
            case 70:
                return 1;
            case 60:
                return 3;
            default:
                return 2;
        }
    }

    /**
     * Height is 240 density-independent units on tablets and 200 elsewhere; at density 2.0 that
     * gives 480 or 400 pixels, truncated to int, and the width fills the parent.
     */
    private void applyItemLayoutParams(Context context, View view) {
        int height;
        if (AndroidUtils.isTablet(context)) {
            height = (int) (240.f * UIDevice.getDensity(context));
        } else {
            height = (int) (200.f * UIDevice.getDensity(context));
        }
        view.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Keeps the caller's list reference instead of a copy and redraws every item, since no finer
     * change is reported.
     */
    public void setPages(List pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    /**
     * Only holders created after this call get the new listener, because each holder receives the
     * reference in its constructor.
     */
    public void setPreviewClickListener(OnPreviewClickListener mOnPreviewClickListener) {
        this.previewClickListener = mOnPreviewClickListener;
    }

    public BinderPageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        switch (viewType) {
            case 1:
                itemView =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_page_group_media, parent, false);
                break;
            case 2:
                itemView =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_page_group_image, parent, false);
                break;
            case 3:
                itemView =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_page_group_web, parent, false);
                break;
            case 4:
                itemView =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_page_group_whiteboard, parent, false);
                break;
            default:
                break;
        }
        applyItemLayoutParams(parent.getContext(), itemView);
        return new BinderPageViewHolder(itemView, viewPool, previewClickListener);
    }

    public void bindPageHolder(BinderPageViewHolder holder, int position) {
        // reportRebind follows every bind, including when a recycled holder is given a new
        // position.
        holder.bind((BinderPage) pages.get(position));
        ((SelectableViewHolder) holder).reportRebind();
    }

    @Override
    public int getItemViewType(int position) {
        BinderPage page = (BinderPage) pages.get(position);
        // A null entry uses view type 2, the same layout as an unlisted page type, so it never
        // reaches resolveViewType.
        if (page == null) {
            return 2;
        }
        return resolveViewType(page);
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPageHolder((BinderPageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public interface OnPreviewClickListener {

        void onPreviewClick(BinderPage page);

        void onPreviewSelected(BinderPage page, boolean b);

    }
}
