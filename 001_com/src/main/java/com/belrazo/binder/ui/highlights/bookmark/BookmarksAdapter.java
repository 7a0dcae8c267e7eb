/*
 * Lists bookmarked feeds, newest favourite first, with one footer row after the last item. Each
 * ChatItem's feed type is mapped to a view type, and each view type gets its own
 * BookmarksViewHolder subclass built on a shared row layout. Unknown types get an empty holder
 * that is never bound. A separate id map, filled by cacheFeeds and pruned by removeFeed, answers
 * containsFeed whatever the visible list holds. Holders take the action listener when they are
 * created, so setActionListener must come before the first layout.
 */
package com.belrazo.binder.ui.highlights.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.widget.ItemViewHolder;
import com.belrazo.util.Log;

import app.binder.share.ChatItem;
import app.highlights.HighLightsEmptyViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookmarksAdapter extends RecyclerView.Adapter {
    private final static String TAG = "a";

    private static final int ITEM_VIEW_TYPE_INVALID = -1;
    private static final int ITEM_VIEW_TYPE_COMMENT = 0;
    private static final int ITEM_VIEW_TYPE_FILE = 1;
    private static final int ITEM_VIEW_TYPE_TODO = 3;
    private static final int ITEM_VIEW_TYPE_MEET = 4;
    private static final int ITEM_VIEW_TYPE_SIGNATURE = 5;
    private static final int TYPE_FOOTER = 7;

    /**
     * setItems stores the caller's list itself, so sorting, removal and clearing change that list
     * too.
     */
    private List<ChatItem> feeds = new ArrayList<>();

    // cache for current feed
    private Map<String, BinderFeed> feedsById = new HashMap<>();

    private Context context;
    private BookmarksViewHolder.OnActionListener actionListener;

    /**
     * Never changed here, so a non-empty list always ends in one footer row.
     */
    private boolean showFooter = true;

    public BookmarksAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The footer is handled before the shared row layout is inflated, because it uses its own
        // layout.
        if (viewType == TYPE_FOOTER) {
            return createFooterViewHolder(parent);
        }

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mx_bookmark_list_item_common, parent, false);
        BookmarksViewHolder itemViewHolder = null;
        switch (viewType) {
            // An invalid type gets a bare View, so every view lookup in the holder finds nothing.
            // bindViewHolder also never binds such a row.
            case ITEM_VIEW_TYPE_INVALID:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_INVALID");
                itemViewHolder = new BookmarksViewHolder(context, new View(context), this);
                break;
            case ITEM_VIEW_TYPE_COMMENT:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_COMMENT");
                itemViewHolder = new TextMessageViewHolder(context, itemView, this);
                break;
            case ITEM_VIEW_TYPE_FILE:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_PAGE");
                itemViewHolder = new FileViewHolder(context, itemView, this);
                break;
            case ITEM_VIEW_TYPE_TODO:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_TODO");
                itemViewHolder = new TodoDetailsViewHolder(context, itemView, this);
                break;
            case ITEM_VIEW_TYPE_MEET:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_SESSION");
                itemViewHolder = new MeetViewHolder(context, itemView, this);
                break;
            case ITEM_VIEW_TYPE_SIGNATURE:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_SIGNATURE");
                itemViewHolder = new SignatureViewHolder(context, itemView, this);
                break;
            default:
                itemViewHolder = new BookmarksViewHolder(context, itemView, this);
                break;
        }
        // The listener is copied into each new holder, so later calls to setActionListener do not
        // reach holders that already exist.
        itemViewHolder.setActionListener(actionListener);

        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        // The footer holder is cast to the highlights empty-view holder, which
        // createFooterViewHolder always supplies.
        if (getItemViewType(position) == TYPE_FOOTER) {
            ((HighLightsEmptyViewHolder) holder).bindItem(position);
            return;
        }

        if (getItemViewType(position) == ITEM_VIEW_TYPE_INVALID) {
            // skip invalid binder feed
            return;
        }

        holder.bindItem(position);
    }

    @Override
    public int getItemCount() {
        int itemCount = feeds.size();
        // An empty list shows nothing, not even the footer. For example, 3 feeds give 4 rows, with
        // the footer at position 3.
        if (itemCount == 0) {
            return 0;
        }
        return showFooter ? itemCount + 1 : itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check must come before getItem, which returns null at the footer position.
        if (showFooter && position == (getItemCount() - 1)) {
            return TYPE_FOOTER;
        }
        ChatItem feedItemVO = getItem(position);
        // map the feed type to the view type of its item
        switch (feedItemVO.getFeed().getType()) {
            case 102:
            case 260:
            case 605:
                return ITEM_VIEW_TYPE_COMMENT;
            case 200:
            case 201:
            case 230:
            case 240:
            case 300:
                return ITEM_VIEW_TYPE_FILE;
            case 800:
            case 801:
            case 802:
            case 803:
            case 804:
            case 805:
            case 806:
                return ITEM_VIEW_TYPE_MEET;
            case 600:
            case 601:
            case 602:
            case 604:
            case 606:
            case 608:
            case 609:
            case 610:
                return ITEM_VIEW_TYPE_TODO;
            case 1200:
                return ITEM_VIEW_TYPE_SIGNATURE;
        }
        return ITEM_VIEW_TYPE_INVALID;
    }

    /**
     * Matches by reference, not equals. Returns -1 for null or for an item not in the list.
     */
    public int indexOf(ChatItem feedItemVO) {
        int result = -1;
        synchronized (feeds) {
            for (int i = 0; i < feeds.size(); i++) {
                if (feedItemVO != null && feedItemVO == feeds.get(i)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Takes a raw list and keeps it without copying. It is sorted and redrawn at once.
     */
    public void setItems(List items) {
        this.feeds = items;
        sortItems();
    }

    /**
     * Drops the id from the cache, then removes the first list entry whose feed is the same object
     * or has the same id. It does not notify, so the caller must refresh the list.
     */
    public void removeFeed(BinderFeed binderFeed) {
        if (binderFeed != null && this.feedsById != null) {
            feedsById.remove(binderFeed.getId());
        }

        if (feeds == null) {
            feeds = new ArrayList<>();
        }

        if (feeds != null && !feeds.isEmpty() && binderFeed != null) {
            Iterator<ChatItem> iterator = feeds.iterator();
            while (iterator.hasNext()) {
                ChatItem feedItemVO = iterator.next();
                if (feedItemVO.getFeed() == binderFeed || feedItemVO.getFeed().getId().equals(binderFeed.getId())) {
                    iterator.remove();
                    break;
                }
            }
        }

    }

    /**
     * Null lists and null feeds are skipped.
     */
    public void cacheFeeds(List<BinderFeed> binderFeeds) {
        if (binderFeeds != null) {
            for (BinderFeed feed : binderFeeds) {
                if (feed != null) {
                    feedsById.put(feed.getId(), feed);
                }
            }
        }
    }

    /**
     * Clears the visible list only; the id cache keeps its entries.
     */
    public void clearItems() {
        feeds.clear();
        notifyDataSetChanged();
    }

    /**
     * Answers from the id cache, not from the visible list.
     */
    public boolean containsFeed(BinderFeed binderFeed) {
        if (binderFeed != null) {
            return feedsById.containsKey(binderFeed.getId());
        }
        return false;
    }

    /**
     * Returns null at the footer position; any other position outside the list throws.
     */
    public ChatItem getItem(int position) {

        if ( showFooter && position == (getItemCount() - 1)) {
            return null;
        }

        return feeds.get(position);
    }

    public void setActionListener(BookmarksViewHolder.OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Sorts by favourite timestamp, newest first. For example, 300, 100, 200 become 300, 200, 100.
     * Collections.sort is stable, so equal timestamps keep their current order.
     */
    private Comparator timestampComparator = new Comparator<ChatItem>() {
        @Override
        public int compare(ChatItem i1, ChatItem i2) {

            long favorite1 = i1.getFeed().getFavoriteTimestamp();
            long favorite2 = i2.getFeed().getFavoriteTimestamp();

            if (favorite1 < favorite2) {
                return 1;
            } else if (favorite1 > favorite2) {
                return -1;
            }
            return 0;
        }
    };

    public void sortItems() {
        Collections.sort(feeds, timestampComparator);
        notifyDataSetChanged();
    }

    /**
     * The footer reuses the highlights empty-view holder with its own footer layout.
     */
    protected ItemViewHolder createFooterViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_highlights_footer, parent, false);
        return new HighLightsEmptyViewHolder(v, null, 3);
    }
}
