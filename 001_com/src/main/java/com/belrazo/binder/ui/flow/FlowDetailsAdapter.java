/*
 * Adapts a list of binder feeds into RecyclerView rows for a flow's detail screen, with an
 * optional header row at position 0. addAll turns accepted feeds into ChatItems and appends them.
 * getItemViewType maps each item's feed type to a row code through getDataViewType, and
 * createItemViewHolder inflates the matching layout for that code. Every data position is shifted
 * by headerCount, as it stands when each call runs. Attachment and audio clicks from the holders
 * are forwarded to the FlowDetailsAdapterNotification.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.widget.ItemViewHolder;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.binder.share.ChatItem;

public class FlowDetailsAdapter extends RecyclerView.Adapter implements FlowItemsViewHolder.OnFlowItemListener {

    protected static final String TAG = "FlowDetailsAdapter";
    private final boolean showAvatar;
    private FlowDetailsAdapterNotification listener;
    /**
     * Either 0 or 1, set by setHeaderHolder; added to every data index to get its adapter
     * position.
     */
    private int headerCount = 0;
    /**
     * Only changes the header offset given to newly created holders; it does not change
     * getItemCount or the index mapping.
     */
    private boolean headerVisible = true;
    /**
     * Raw list whose elements getItem casts to ChatItem, so setItems must be given ChatItems, not
     * feeds.
     */
    private List items;
    private ItemViewHolder headerHolder;
    private boolean hasHeader = false;

    private Object clickData;

    private TextUtils.TruncateAt ellipsize;
    private int textColor;

    public FlowDetailsAdapter(FlowDetailsAdapterNotification l) {
        this(l, false);
    }

    public FlowDetailsAdapter(FlowDetailsAdapterNotification l, boolean showAvatar) {
        // Ids are not stable, so RecyclerView tracks rows by position; the notify calls in addAll,
        // updateFeed and removeFeed supply those positions.
        super.setHasStableIds(false);
        listener = l;
        this.showAvatar = showAvatar;
    }

    /**
     * View types: 102 text, 103 audio, 104 attachment, 105 operation, 106 clip, 107 text layout.
     */
    public static int getDataViewType(BinderFeed feed) {
        // The row code comes from the feed type, and some types also depend on the feed's own
        // comment. For example, type 102 with a media binder comment gives 103 (audio), and
        // without one gives 102 (text). Types 606 and 640 to 647 give 105 (operation) when their
        // attachment is deleted; otherwise they break out to the final return 104 (attachment).
        int feedType = feed.getType();
        Log.i(TAG, "getDataViewType: feedType = " + feedType);
        switch (feedType) {
            case 102:
                if (hasMediaComment(feed.getBinderComment())) {
                    return 103;
                }
                return 102;
            case 104:
            case 230:
            case 240:
            case 250:
            case 262:
            case 270:
            case 271:
            case 272:
            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 607:
            case 608:
            case 609:
            case 610:
            case 622:
            case 623:
            case 624:
            case 625:
            case 626:
            case 627:
            case 628:
            case 638:
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
            case 660:
            case 661:
            case 662:
            case 666:
            case 667:
            case 670:
            case 671:
            case 672:
            case 676:
            case 677:
            case 680:
            case 681:
            case 682:
            case 684:
            case 687:
            case 690:
            case 691:
            case 692:
            case 694:
            case 697:
            case 710:
            case 711:
            case 712:
            case 714:
            case 717:
            case 780:
            case 781:
            case 800:
            case 801:
            case 802:
            case 803:
            case 804:
            case 805:
            case 806:
            case 1200:
            case 1201:
            case 1202:
                return 105;
            case 260:
                if (hasMediaComment(feed.getPageComment())) {
                    return 103;
                }
                return 102;
            case 605:
                if (hasMediaComment(feed.getTodoComment())) {
                    return 103;
                }
                return 102;
            case 606:
                if (feed.isTodoAttachmentDeleted()) {
                    return 105;
                }
                break;
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
                if (hasMediaComment(feed.getFlowComment())) {
                    return 103;
                }
                return 102;
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                if (feed.isFlowAttachmentDeleted()) {
                    return 105;
                }
                break;
            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                return 106;
            case 1222:
            case 1225:
            case 1227:
                return 107;
            // Unlisted feed types still render, as plain text rows.
            default:
                return 102;
        }
        return 104;
    }

    /**
     * A null comment counts as having no media, so the feed falls back to the text row.
     */
    private static boolean hasMediaComment(BinderComment comment) {
        if (comment != null && comment.hasMedia()) {
            return true;
        }
        return false;
    }

    /**
     * Passing null removes the header and sets the offset to 0; the RecyclerView is not notified
     * of the change.
     */
    public void setHeaderHolder(BaseFlowDetailsViewHolder holder) {
        hasHeader = (holder != null);
        headerCount = hasHeader ? 1 : 0;
        headerHolder = holder;
    }

    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
    }

    /**
     * For code 101 the single header holder instance is returned as is; every other code gets a
     * new FlowItemsViewHolder built around the inflated layout.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        int hCount = 0;
        if (viewType == 101)
            return headerHolder;

        // When the header is hidden, holders are created with an offset of 0 even though
        // headerCount still shifts positions here.
        if (headerVisible)
            hCount = headerCount;
        View view = null;
        switch (viewType) {
            case 104:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_attachment, parent, false);
                return new FlowItemsViewHolder(view, this, this, viewType, hCount, showAvatar);
            // Codes 102 and 107 share the text message layout.
            case 102:
            case 107:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_text_message, parent, false);
                return new FlowItemsViewHolder(view, this, this, viewType, hCount, showAvatar);
            case 103:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_audio_message, parent, false);
                return new FlowItemsViewHolder(view, this, this, viewType, hCount, showAvatar);
            case 105:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_operation, parent, false);
                return new FlowItemsViewHolder(view, this, this, viewType, hCount, showAvatar);
            case 106:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_clip, parent, false);
                return new FlowItemsViewHolder(view, this, this, viewType, hCount, showAvatar);
        }

        return new FlowItemsViewHolder(view, this, this, viewType, hCount, showAvatar);
    }

    @Override
    public void onAttachmentClick(View view, ChatItem item) {
        // With no listener the click is dropped.
        if (listener != null) {
            listener.onItemClick(ItemAction.ATTACHMENT, item, view, clickData);
        }
    }

    @Override
    public void onAudioCommentClick(View view, ChatItem item) {
        if (listener != null) {
            listener.onItemClick(ItemAction.AUDIO, item, view, clickData);
        }
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        // A textColor of 0 means none has been set, so the holder keeps its own color; a null
        // ellipsize is treated the same way.
        if (textColor != 0) {
            ((FlowItemsViewHolder) holder).setTextColor(textColor);
        }
        if (ellipsize != null) {
            ((FlowItemsViewHolder) holder).setEllipsize(ellipsize);
        }
        holder.bindItem(position);
    }

    @Override
    public int getItemCount() {
        return getTotalCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with a header: position 0 gives 101, and position 1 uses items[0].
        if (hasHeader && position == 0) {
            return 101;
        }
        if (getItem(position) != null) {
            return getDataViewType(getItem(position).getFeed());
        }
        // Positions with no item, such as before any items exist, fall back to the text row.
        return 102;
    }

    protected ChatItem getItem(int index) {
        // Valid indices run from headerCount up to headerCount + size - 1. With a header and 3
        // items, indices 1 to 3 map to items[0] to items[2], while 0 and 4 give null.
        if (items != null && !items.isEmpty()
                && index >= headerCount
                && index < (headerCount + items.size())) {
            return (ChatItem) items.get(index - headerCount);
        }
        return null;
    }

    protected int getTotalCount() {
        // The header is counted even with no items, so it can show on its own.
        return (items != null) ? (items.size() + headerCount) : headerCount;
    }

    /**
     * Stores the given list reference itself and sends no change notification.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public void addAll(List newItems) {
        if (items == null) {
            items = new ArrayList();
        }
        if (newItems != null) {
            // prev is the first feed of the batch and is passed with every feed to the signature
            // check.
            BinderFeed prev = null;
            if (!newItems.isEmpty()) {
                prev = (BinderFeed) newItems.get(0);
            }
            Iterator iterator = newItems.iterator();
            while (iterator.hasNext()) {
                BinderFeed feed = (BinderFeed) iterator.next();
                // Skipped feeds are only logged; no row is added and nothing is notified.
                if (BinderFeedUtil.isSupportedFlowActivity(feed) == false) {
                    Log.w(TAG, "addAll: not supported feed type: {}", feed.getType());
                    continue;
                }
                if (BinderFeedUtil.isCreatedSignatureActivity(prev, feed)) {
                    Log.w(TAG, "addAll: signature created feed is not supported!");
                    continue;
                }
                // Appends at the end. With a header and 2 existing items, the new item goes to
                // index 2 and is announced at adapter position 3.
                int pos = items.size();
                ChatItem chatItem = ChatItem.fromFeed(feed);
                items.add(pos, chatItem);
                notifyItemInserted(pos + headerCount);
            }
        }
    }


    /**
     * The stored ChatItem is not replaced; only the first item with the same id is rebound, at its
     * adapter position.
     */
    public void updateFeed(BinderFeed feed) {
        if (items == null) {
            items = new ArrayList();
        }
        if (feed != null) {
            for (int i = 0; i < items.size(); i++) {
                // equals is called on the stored feed's id, so stored ids must be non-null.
                if (((ChatItem) items.get(i)).getFeed().getId().equals(feed.getId())) {
                    notifyItemChanged(i + headerCount);
                    break;
                }
            }
        }
    }

    public void removeFeed(BinderFeed feed) {
        if (items == null) {
            items = new ArrayList();
        }
        if (feed != null) {
            for (int i = 0; i < items.size(); i++) {
                ChatItem chatItem = (ChatItem) items.get(i);
                if (chatItem.getFeed().getId().equals(feed.getId())) {
                    // chatItem is an object reference, so this uses remove(Object), not removal by
                    // index; the first match is removed, then the loop stops.
                    items.remove(chatItem);
                    notifyItemRemoved(i + headerCount);
                    break;
                }
            }
        }
    }

    /**
     * Compares by identity only and returns the next item in the data list, ignoring the header.
     * It returns null for the last item, for an item not in the list, or for an empty list.
     */
    public ChatItem getNextItem(ChatItem item) {
        if (items == null || items.size() == 0) {
            return null;
        }
        if (item == null) {
            return null;
        }

        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            if (item == items.get(i)) {
                if (i < itemCount - 1) {
                    return (ChatItem) items.get(i + 1);
                } else {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Matches by identity or by equal feed id, and returns the adapter position including the
     * header offset, or -1 when there is no match.
     */
    public int indexOfItem(ChatItem item) {
        if (item == null || items == null) {
            return -1;
        }

        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i) == item || TextUtils.equals(((ChatItem) items.get(i)).getFeed().getId(), item.getFeed().getId())) {
                return i + headerCount;
            }
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Kinds of click passed to the listener; only ATTACHMENT and AUDIO are sent from this adapter.
     */
    public enum ItemAction {
        AUDIO,
        MXBUTTON,
        ATTACHMENT,
        DECLINE_SIGN,
        SIGN
    }

    /**
     * Implemented by the host to handle clicks; data is the adapter's clickData field.
     */
    public interface FlowDetailsAdapterNotification {
        void onItemClick(ItemAction action, ChatItem item, View view, Object data);
    }
}
