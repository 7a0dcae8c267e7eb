package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;

import java.util.ArrayList;
import java.util.List;

import app.binder.share.ChatItem;

/**
 * A view adapter for feed list view
 */
public class ChatFeedAdapter extends ChatListViewAdapter {
    static public BinderFeed historyMarker = new BinderFeed();
    private List feeds;
    private BinderMemberPrivileges memberPrivileges;
    private boolean historyLimitNotified = false;
    private long processedCount = 0;

    public ChatFeedAdapter(Context context, BinderChatProvider binderChatProvider) {
        super(context, binderChatProvider);
        feeds = new ArrayList<BinderFeed>();
    }

    private ChatItem toFeedItem(BinderFeed feed) {
        if (feed == historyMarker) {
            return ChatItem.create(historyMarker, 16);
        }
        return ChatItem.fromFeed(feed);
    }

    /**
     * Rebuild feed item from processed feeds to avoid overwhelming loading.
     */
    private void rebuildItems() {
        super.clear();
        processedCount = 0;
        historyLimitNotified = false;
        super.updateDateSeparators();
        int oldCount = feeds.size();
        long permissionTS = UserCapUtil.getBoardHistoryMax();
        if ((feeds.size() > 0) && (feeds.size() < 31)) {
            for (BinderFeed feed : (List<BinderFeed>) feeds) {
                processedCount++;
                if (isHidden(feed)) continue;
                if (isBeyondHistoryLimit(feed, permissionTS)) {
                    long orig = UserCapUtil.getOriginalBoardHistoryMaxValue();
                    // notify only once.
                    if (!historyLimitNotified) {
                        if (super.chatController != null && super.chatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
                            super.chatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(orig / (24 * 60 * 60));
                        }

                        if (MXUICustomizer.getUserActionExceededCallback() != null) {
                            MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(orig);
                        }
                        historyLimitNotified = true;
                    }
                } else {
                    ChatItem item = toFeedItem(feed);
                    super.add(item);
                }
            }
        } else if (feeds.size() > 30) {
            for (int i = oldCount - 30; i < oldCount; i++) {
                processedCount++;
                BinderFeed feed = (BinderFeed) feeds.get(i);
                if (!isHidden(feed)) {
                    if (isBeyondHistoryLimit(feed, permissionTS)) {
                        long orig = UserCapUtil.getOriginalBoardHistoryMaxValue();
                        // notify only once.
                        if (!historyLimitNotified) {
                            if (super.chatController != null && super.chatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
                                super.chatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(orig / (24 * 60 * 60));
                            }
                            if (MXUICustomizer.getUserActionExceededCallback() != null) {
                                MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(orig);
                            }
                            historyLimitNotified = true;
                        }
                    } else {
                        ChatItem item = toFeedItem(feed);
                        super.add(item);
                    }
                }
            }
        }

        if (historyLimitNotified && processedCount < oldCount) {
            // if we have not processed all feeds, we need append the top create binder feed.
            BinderFeed chatFeed = (BinderFeed) feeds.get(0);
            if (chatFeed.getType() == 100) {
                ChatItem histdetail = toFeedItem(chatFeed);
                super.insert(histdetail, 0);
            }
            processedCount = feeds.size();
        }
        super.updateDateSeparators();
    }

    private boolean isHidden(BinderFeed feed) {
        if (feed == null) return true;
        int feedType = feed.getType();
        if (toFeedItem(feed).getIndex() == -1) {
            return true;
        }
        if (feedType == 100
                || feedType == 804
                || ((feedType >= 800)
                && (feedType <= 806))) {

            ChatConfig chatConfig = null;
            boolean isCreationFeedEnabled = true;
            // check if config says we should hide create binder feed.
            if (super.chatController != null && (chatConfig = super.chatController.getChatConfig()) != null) {
                isCreationFeedEnabled = chatConfig.isChatCreationFeedEnabled();
            }

            if (!isCreationFeedEnabled && (feedType == 100)) {
                return true;
            }

            if (!Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording_feed)
                    && (feedType == 804)) {
                return true;
            }

            if (!Flaggr.getInstance().isEnabled(R.bool.enable_other_meet_feeds)
                    && (feedType >= 800) && (feedType <= 806)) {
                if (!ChatItem.isMeetFeed(feed)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isOlderThan(BinderFeed feed, long permissionTS) {
        return feed != null && feed != historyMarker && feed.getTimestamp() > 0 && feed.getTimestamp() < permissionTS;
    }

    private boolean isBeyondHistoryLimit(BinderFeed feed, long permissionTS) {
        return isOlderThan(feed, permissionTS) && feed.getType() != 100;
    }

    /**
     * Insert the marker feed based on the server returned feed list
     *
     * @param readTS the time of the last-read feed
     */
    private void insertHistoryMarker(long readTS) {
        if (readTS == 0) {
            // no read time, no marker
            return;
        }
        long permissionTS = UserCapUtil.getBoardHistoryMax();
        if (permissionTS > readTS) {
            readTS = permissionTS;
        }
        int i;
        for (i = feeds.size() - 1; i >= 0; i--) {
            BinderFeed feed = (BinderFeed) feeds.get(i);
            if (feed == null || feed.getTimestamp() < readTS) {
                break;
            }
        }
        // when the newest feed is already read, do not insert marker
        if (i < feeds.size() - 1) {
            feeds.add(i + 1, historyMarker);
        }
    }

    /**
     * Set the feeds as the adapter source feeds
     *
     * @param feeds  The feeds to show
     * @param readTS The last-read feed time stamp
     */
    public void setFeeds(List feeds, long readTS) {
        if (feeds == null) {
            return;
        }
        clearFeeds();
        // directly set before adding
        this.feeds = feeds;
        if (readTS > 0) {
            insertHistoryMarker(readTS);
        }
        rebuildItems();
    }

    /**
     * Add new feeds to the adapter source feeds
     *
     * @param feeds Feeds to be added
     */
    public void addFeeds(List feeds) {
        if (feeds == null) {
            return;
        }

        for (BinderFeed feed : (List<BinderFeed>) feeds) {
            if (isHidden(feed)) {
                continue;
            }
            if (!containsFeed(feed)) {
                addItem(ChatItem.fromFeed(feed));
                processedCount++;
            }
        }
    }

    /**
     * Removes the feed from the adapter source feeds,
     *
     * @param feed The feed to be removed
     */
    public void removeFeed(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        this.feeds.remove(feed);
        rebuildItems();
    }

    public void clearFeeds() {
        processedCount = 0;
        if (feeds != null) {
            feeds.clear();
        }
        super.clear();
        super.updateDateSeparators();
    }

    /**
     * @param feed The feed to be checked
     * @return true if the feed source contains the feed, false otherwise
     */
    public boolean containsFeed(BinderFeed feed) {
        if (feeds != null) {
            return feeds.contains(feed);
        }
        return false;
    }

    /**
     * Get the item index from the given Todo
     *
     * @param todo The todo to be checked
     * @return The index of the found item
     */
    public int indexOfTodo(BinderTodo todo) {
        int index = getCount() - 1;
        if (todo == null) {
            return index;
        }
        //            (1) for the existing ChatItems
        for (int i = 0; i < getCount(); i++) {
            ChatItem chatitem = (ChatItem) getItem(i);
            BinderFeed item = chatitem.getFeed();
            if (item != null && item.getTodo() != null) {
                if (TextUtils.equals(todo.getId(), item.getTodo().getId())) {
                    return i;
                }
            }
        }
        // (2) locate in the feed list
        for (int i = 0; i < feeds.size(); i++) {
            BinderFeed feed = (BinderFeed) feeds.get(i);
            if (feed.getTodo() != null) {
                if (TextUtils.equals(todo.getId(), feed.getTodo().getId())) {
                    index = i;
                    break;
                }
            }
        }
        // (3) locate after loading more feeds
        // load more items until found
        int totalCount = feeds.size();
        int loadCount = (int) Math.ceil((totalCount - super.getCount() - index) / 30.0);
        while (loadCount > 0) {
            loadCount--;
            loadMoreItems();
        }
        this.notifyDataSetChanged();
        for (int i = 0; i < getCount(); i++) {
            ChatItem chatitem = (ChatItem) getItem(i);
            BinderFeed item = chatitem.getFeed();
            if (item != null && item.getTodo() != null) {
                if (TextUtils.equals(todo.getId(), item.getTodo().getId())) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Get the item index from the given flow
     *
     * @param flow The flow to be checked
     * @return The index of the found item
     */
    public int indexOfFlow(BinderFlow flow) {
        int index = getCount() - 1;
        // (1) for the existing ChatItems
        if (flow == null) {
            return index;
        }
        for (int i = 0; i < getCount(); i++) {
            ChatItem chatitem = (ChatItem) getItem(i);
            BinderFeed item = chatitem.getFeed();
            if (item != null && item.getFlow() != null) {
                if (TextUtils.equals(flow.getId(), item.getFlow().getId())) {
                    return i;
                }
            }
        }
        // (2) locate in the feed list
        for (int i = 0; i < feeds.size(); i++) {
            BinderFeed feed = (BinderFeed) feeds.get(i);
            if (feed.getFlow() != null) {
                if (TextUtils.equals(flow.getId(), feed.getFlow().getId())) {
                    index = i;
                    break;
                }
            }
        }
        // (3) locate after loading more feeds
        // load more items until found
        int totalCount = feeds.size();
        int loadCount = (int) Math.ceil((totalCount - super.getCount() - index) / 30.0);
        while (loadCount > 0) {
            loadCount--;
            loadMoreItems();
        }
        this.notifyDataSetChanged();
        for (int i = 0; i < getCount(); i++) {
            ChatItem chatitem = (ChatItem) getItem(i);
            BinderFeed item = chatitem.getFeed();
            if (item != null && item.getFlow() != null) {
                if (TextUtils.equals(flow.getId(), item.getFlow().getId())) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public int indexOfFeedId(String feedId) {
        for (int i = 0; i < getCount(); i++) {
            ChatItem chatitem = (ChatItem) getItem(i);
            BinderFeed item = chatitem.getFeed();
            if (item != null) {
                if (TextUtils.equals(item.getId(), feedId)) {
                    // found the matching item
                    return i;
                }
            }
        }

        return -1;
    }

    public int indexOfMarker() {
        for (int i = 0; i < getCount(); i++) {
            ChatItem chatitem = (ChatItem) getItem(i);
            if (chatitem.getFeed() == historyMarker) {
                return i;
            }
        }
        return -1;
    }

    public int loadUntilMarker() {
        int index = indexOfMarker();
        if (index != -1) {
            return index;
        }
        int size = feeds.size();
        for (int i = 0; i < size; i++) {
            BinderFeed feed = (BinderFeed) feeds.get(i);
            if (feed == historyMarker) {
                index = i;
            }
        }
        // load more items until found
        int totalCount = feeds.size();
        int loadCount = (int) Math.ceil((totalCount - super.getCount() - index) / 30.0);
        while (loadCount > 0) {
            loadCount--;
            loadMoreItems();
        }
        this.notifyDataSetChanged();
        return indexOfMarker();
    }

    /**
     * Get the item index from the given feed
     *
     * @param feed The feed to be checked
     * @return The index of the found item
     */
    public int indexOfFeed(BinderFeed feed) {
        int index = getCount() - 1;
        // (1) for the existing ChatItems
        if (feed == null) {
            return index;
        }
        for (int i = 0; i < getCount(); i++) {
            ChatItem chatitem = (ChatItem) getItem(i);
            BinderFeed item = chatitem.getFeed();
            if (TextUtils.equals(feed.getId(), item.getId())) {
                return i;
            }
        }
        // (2) locate in the feed list
        for (int i = 0; i < feeds.size(); i++) {
            BinderFeed matchedFeed = (BinderFeed) feeds.get(i);
            if (TextUtils.equals(feed.getId(), matchedFeed.getId())) {
                index = i;
                break;
            }
        }
        // (3) locate after loading more feeds
        // load more items until found
        int totalCount = feeds.size();
        int loadCount = (int) Math.ceil((totalCount - super.getCount() - index) / 30.0);
        while (loadCount > 0) {
            loadCount--;
            loadMoreItems();
        }
        this.notifyDataSetChanged();
        for (int i = 0; i < getCount(); i++) {
            ChatItem chatitem = (ChatItem) getItem(i);
            BinderFeed item = chatitem.getFeed();
            if (TextUtils.equals(feed.getId(), item.getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Load 30 more items (NOTE: this method fakes 30 new items for the Parent ChatListViewAdapter
     * class from processed feeds saved in the feeds list)
     */
    public void loadMoreItems() {
        int oldChatlen = (int) processedCount;
        int oldCount = feeds.size();
        boolean flagNotify = false;
        long permissionTS = UserCapUtil.getBoardHistoryMax();
        int realIndex = 0;
        if (oldCount <= processedCount) {
            // no more feeds to be processed,
            // notify if the oldest feed is beyond the permitted history time
            boolean shouldFlag = oldCount > 1 && isOlderThan((BinderFeed) feeds.get(0), permissionTS);
            long orig = UserCapUtil.getOriginalBoardHistoryMaxValue();

            if (shouldFlag) {
                //Checking to see an instance of chatController exists before returning any callbacks
                if (super.chatController != null && super.chatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
                    super.chatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(orig / (24 * 60 * 60));
                }
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(orig);
                }
            }
            return;
        } else if (oldCount < oldChatlen + 30) {
            // fewer than 30 items left to be unfolded
            int i;
            for (i = 0; i < oldCount - oldChatlen; i++) {
                //processedCount should be incremented even while skipping items
                processedCount++;
                BinderFeed feed = (BinderFeed) feeds.get(i);
                if (isHidden(feed)) continue;
                if (isBeyondHistoryLimit(feed, permissionTS)) {
                    if (!flagNotify) {
                        long orig = UserCapUtil.getOriginalBoardHistoryMaxValue();
                        // notify only once.
                        //Checking to see an instance of chatController exists before returning any callbacks
                        if (super.chatController != null && super.chatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
                            super.chatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(orig / (24 * 60 * 60));
                        }
                        if (MXUICustomizer.getUserActionExceededCallback() != null) {
                            MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(orig);
                        }
                        flagNotify = true;
                    }
                } else {
                    ChatItem item = toFeedItem(feed);
                    super.insert(item, realIndex++);
                }
            }
        } else {
            // at least 30 items left, unfold 30 of them
            int i;
            for (i = 0; i < 30; i++) {
                processedCount++;
                BinderFeed feed = (BinderFeed) feeds.get(oldCount - oldChatlen - 30 + i);
                if (isHidden(feed)) continue;
                if (isBeyondHistoryLimit(feed, permissionTS)) {
                    long orig = UserCapUtil.getOriginalBoardHistoryMaxValue();
                    if (!flagNotify) {
                        //Checking to see an instance of chatController exists before returning any callbacks
                        if (super.chatController != null && super.chatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
                            super.chatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(orig / (24 * 60 * 60));
                        }
                        if (MXUICustomizer.getUserActionExceededCallback() != null) {
                            MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(orig);
                        }
                        flagNotify = true;
                    }
                } else {
                    ChatItem item = toFeedItem(feed);
                    super.insert(item, realIndex++);
                }
            }
        }
        if (flagNotify && (processedCount < oldCount)) {
            // if we have not processed all feeds, we need append the top create binder feed.
            BinderFeed lastFeed = (BinderFeed) feeds.get(0);
            if (lastFeed.getType() == 100) {
                ChatItem createdetail = toFeedItem(lastFeed);
                super.insert(createdetail, 0);
            }
            processedCount = feeds.size();
        }
        super.updateDateSeparators();
    }

    /**
     * Unfold processed feeds until the adapter holds the given number of items
     *
     * @param targetCount The item count to reach, -1 to do nothing
     */
    public void loadItemsUpTo(int targetCount) {
        if (targetCount == -1) {
            return;
        }
        int oldChatlen = super.getCount();
        int oldCount = feeds.size();
        boolean flagNotify = false;
        long permissionTS = UserCapUtil.getBoardHistoryMax();
        int loadCount = targetCount - oldChatlen;
        int realIndex = 0;
        for (int i = 0; i < loadCount; i++) {
            processedCount++;
            ChatItem item = toFeedItem((BinderFeed) feeds.get(oldCount - oldChatlen - loadCount + i));
            if (isHidden(item.getFeed())) continue;
            if (isBeyondHistoryLimit(item.getFeed(), permissionTS)) {
                long orig = UserCapUtil.getOriginalBoardHistoryMaxValue();
                // notify only once.
                if (!flagNotify) {
                    if (super.chatController != null && super.chatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
                        super.chatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(orig / (24 * 60 * 60));
                    }
                    if (MXUICustomizer.getUserActionExceededCallback() != null) {
                        MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(orig);
                    }
                    flagNotify = true;
                }
            } else {
                super.insert(item, realIndex++);
            }
        }
        if (flagNotify && (processedCount < oldCount)) {
            // if we have not processed all feeds, we need append the top create binder feed.
            BinderFeed lastFeed = (BinderFeed) feeds.get(0);
            if (lastFeed.getType() == 100) {
                super.insert(toFeedItem(lastFeed), 0);
            }
            processedCount = feeds.size();
        }
        super.updateDateSeparators();
    }

    /**
     * search feed and add it to the chat item list when it's not in the loaded list
     *
     * @param feed The feed to scroll to
     */
    public void scrollToFeed(BinderFeed feed) {
        int index = feeds.indexOf(feed);
        // Only a feed not yet unfolded into the list is inserted; one already listed stays once.
        if (index < 0 || indexOfFeedId(feed.getId()) >= 0) {
            return;
        }
        int pos = Math.max(0, index - (feeds.size() - (getCount() + 1)));
        ChatItem item = toFeedItem(feed);
        insert(item, pos);
        super.updateDateSeparators();
    }


    /**
     * Add one more chat item to the bottom of the chat list
     *
     * @param items The chat items to be added
     */
    public void addItem(ChatItem items) {
        if (items != null) {
            feeds.add(items.getFeed());
        }
        super.add(items);
        super.updateDateSeparators();
    }

    /**
     * Counts the number of feeds after the marker
     *
     * @return counts of feeds after the marker
     */
    public int countAfterMarker() {
        int markerIndex = feeds.indexOf(historyMarker);
        if (markerIndex < 0) {
            return markerIndex;
        } else {
            return feeds.size() - feeds.indexOf(historyMarker) - 1;
        }
    }

    /**
     * @return A copy of the feeds without the marker
     */
    public List getFeedsWithoutMarker() {
        List<BinderFeed> newFeeds = new ArrayList<>();
        newFeeds.addAll(feeds);
        if (newFeeds.contains(historyMarker))
            newFeeds.remove(historyMarker);
        return newFeeds;
    }

    public void removeItem(ChatItem item) {
        remove(item);
        super.notifyDataSetChanged();
    }


    /**
     * This function sets the memberPrivileges
     *
     * @param privileges The member privileges
     */
    public void setMemberPrivileges(BinderMemberPrivileges privileges) {
        memberPrivileges = privileges;
        if (privileges != null) {
            privileges.canHistoryFromJoinTime();
        }
    }
}
