/*
 * Feeds a RecyclerView from an untyped list of MeetEvent objects. getItemViewType sorts rows into
 * view type 100 for events with a user binder, drawn by MeetViewHolder through the shared click
 * listener, and 101 for everything else, drawn as a plain empty layout. setItems only swaps the
 * list reference and sends no change notification. isEmpty reports whether any real meet row
 * exists.
 */
package app.meet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;

import app.binder.share.MeetEvent;

import java.util.List;

public class MeetListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List items;

    private View.OnClickListener clickListener;

    public MeetListAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 100 inflates the empty layout, so 101 is not checked explicitly.
        if (viewType == 100) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.mx_meet_list_item, parent, false);
            return new MeetViewHolder(context, itemView, clickListener);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.mx_meet_list_item_empty, parent, false);
            return new EmptyViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        // Empty rows have nothing to bind.
        if (itemViewType == 100) {
            ((MeetViewHolder) holder).bind(items.get(position));
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View viewItem) {
            super(viewItem);
        }
    }

    @Override
    public int getItemCount() {
        // An unset list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null event and an event without a binder both become type 101.
        return getItem(position) != null && getItem(position).getUserBinder() != null ? 100 : 101;
    }

    /**
     * Returns true for an unset list, an empty list, or a list holding only binder-less events.
     */
    public boolean isEmpty() {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) == 100) {
                return false;
            }
        }
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes.
        return position;
    }

    public MeetEvent getItem(int position) {
        return items != null ? (MeetEvent) items.get(position) : null;
    }

    public void setItems(List items) {
        this.items = items;
    }
}
