/*
 * Base holder for RecyclerView items. Subclasses bind data by position and handle clicks. By
 * default it makes the item view long-clickable. On a long press it tags the view with a marker
 * and its adapter position and returns false, so the press is not consumed and other long-press
 * handling can read those tags. A plain click is forwarded to onItemClick with the current adapter
 * position. Passing false for registerListener sets up neither listener.
 */
package com.belrazo.binder.ui.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(final View itemView) {
        this(itemView, true);
    }

    public ItemViewHolder(final View itemView, boolean registerListener) {
        super(itemView);
        if (registerListener) {
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.setTag(R.id.tag_key_1, "item_view");
                    // The position is read at press time, so it reflects moves made since the item
                    // was bound.
                    v.setTag(R.id.tag_key_2, getAdapterPosition());
                    return false;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pos can be RecyclerView.NO_POSITION (-1) when the item was removed or a
                    // layout is pending, and it is passed on unchecked.
                    onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    public abstract void bindItem(int pos);

    public abstract void onItemClick(final View v, final int pos);

}
