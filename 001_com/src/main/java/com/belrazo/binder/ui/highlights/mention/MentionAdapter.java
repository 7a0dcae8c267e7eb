/*
 * Backs the mentions RecyclerView with a list of BinderFeed items, kept newest-updated first, plus
 * one optional footer row after them. The RecyclerView callbacks at the end delegate to
 * createItemViewHolder and bindViewHolder. Mention holders read their feed back through getFeed
 * and binder titles through the tracking provider. A separate id-keyed map records registered
 * feeds for containsFeed; registerFeeds and removeFeed change it, while setFeeds and clear touch
 * only the list.
 */
package com.belrazo.binder.ui.highlights.mention;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.highlights.TrackingListProvider;
import com.belrazo.binder.ui.widget.ItemViewHolder;

import app.highlights.HighLightsEmptyViewHolder;
import app.highlights.UserBinderCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MentionAdapter extends RecyclerView.Adapter {
    private final TrackingListProvider trackingListProvider;
    /**
     * Holds the very list setFeeds received, and it is sorted in place, so the caller's list is
     * reordered too.
     */
    private List feeds = new ArrayList<>();
    private MentionViewHolder.OnActionListener actionListener;
    private Map feedsById = new HashMap<>();
    private boolean showFooter = true;

    /**
     * Orders by descending updated time. With times 5 and 9, compare returns 1, so 9 sorts first;
     * equal times return 0, and Collections.sort keeps their order.
     */
    private Comparator feedComparator = new Comparator() {
        public int compareFeeds(BinderFeed lFeed, BinderFeed rFeed) {
            long lTime = lFeed.getUpdatedTime();
            long rTime = rFeed.getUpdatedTime();
            return lTime < rTime ? 1 : (lTime > rTime ? -1 : 0);
        }

        public int compare(Object lObject, Object rObject) {
            BinderFeed lFeed = (BinderFeed)lObject;
            BinderFeed rFeed = (BinderFeed)rObject;
            return this.compareFeeds(lFeed, rFeed);
        }
    };


    public MentionAdapter() {
        // The provider is fixed for the adapter's lifetime; MentionViewHolder uses it to look up a
        // feed's UserBinder for its title.
        this.trackingListProvider = new UserBinderCache();
    }

    public TrackingListProvider getTrackingListProvider() {
        return this.trackingListProvider;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 100) {
            return this.createFooterViewHolder(parent);
        } else {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.mx_list_item_mention_me, parent, false);
            MentionViewHolder mentionViewHolder = new MentionViewHolder(itemView, this);
            // The listener current at creation time is copied into each new holder, so a later
            // setOnActionListener call reaches only holders created afterward.
            mentionViewHolder.setOnActionListener(actionListener);
            return mentionViewHolder;
        }
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        // Footer rows come from createFooterViewHolder, which builds a HighLightsEmptyViewHolder,
        // matching this cast.
        if (this.getItemViewType(position) == 100) {
            ((HighLightsEmptyViewHolder) holder).bindItem(position);
        } else {
            holder.bindItem(position);
        }
    }

    public int getItemCount() {
        int itemCount = this.feeds.size();
        // An empty list shows no rows at all, footer included. Otherwise the footer adds one row:
        // 3 feeds give 4 rows, with the footer at position 3.
        if (itemCount == 0) {
            return 0;
        } else {
            if (this.showFooter) {
                ++itemCount;
            }

            return itemCount;
        }
    }

    // 100 is the footer, 101 a mention item
    public int getItemViewType(int position) {
        return this.showFooter && position == this.getItemCount() - 1 ? 100 : 101;
    }

    public void setFeeds(List allFeeds) {
        this.feeds = allFeeds;
        this.sortFeeds();
    }

    public void clear() {
        this.feeds.clear();
        super.notifyDataSetChanged();
    }

    public BinderFeed getFeed(int index) {
        // The footer position has no feed and yields null; any other index maps directly into the
        // sorted list.
        return this.showFooter && index == this.getItemCount() - 1 ? null : (BinderFeed) this.feeds.get(index);
    }

    public void setOnActionListener(MentionViewHolder.OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void removeFeed(BinderFeed feed) {
        // The id registry entry is dropped even when the list holds no matching feed.
        if (feed != null && this.feedsById != null) {
            this.feedsById.remove(feed.getId());
        }

        if (this.feeds == null) {
            this.feeds = new ArrayList();
        }

        if (this.feeds != null && !this.feeds.isEmpty() && feed != null) {
            Iterator iterator = this.feeds.iterator();

            BinderFeed rFeed;
            // Scans for the first feed that is the same object or has an equal id, and removes
            // only that one. Without a match the method returns with the list unchanged.
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                rFeed = (BinderFeed) iterator.next();
            } while (rFeed != feed && !rFeed.getId().equals(feed.getId()));

            iterator.remove();
        }

    }

    public void sortFeeds() {
        Collections.sort(this.feeds, this.feedComparator);
        super.notifyDataSetChanged();
    }

    public void registerFeeds(List feeds) {
        // Null lists and null entries are skipped, and a feed whose id is already present replaces
        // the earlier mapping.
        if (feeds != null) {
            Iterator iterator = feeds.iterator();

            while (iterator.hasNext()) {
                BinderFeed feed = (BinderFeed) iterator.next();
                if (feed != null) {
                    this.feedsById.put(feed.getId(), feed);
                }
            }
        }

    }

    public boolean containsFeed(BinderFeed feed) {
        // Answers from the id registry, not the displayed list, so a feed counts only after
        // registerFeeds and until removeFeed.
        return feed != null ? this.feedsById.containsKey(feed.getId()) : false;
    }

    protected ItemViewHolder createFooterViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_highlights_footer, parent, false);
        return new HighLightsEmptyViewHolder(itemView, null, 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((ItemViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }
}
