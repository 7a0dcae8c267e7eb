package com.belrazo.sdk.chat.model;

import java.util.Map;

/**
 * Audit event data. All fields are final and set only by the constructor.
 */
public class AuditEvent {

    private final String chatId;
    private final long feedId;
    private final int actionId;
    private final String orgId;
    private final String uniqueId;
    /**
     * The map passed to the constructor is stored and returned as the same reference, so later
     * changes by the caller show through.
     */
    private final Map extraInfo;

    /**
     * @param orgId     Organization ID
     * @param uniqueId  Unique ID
     * @param chatId    Chat ID
     * @param feedId    Feed ID
     * @param actionId  Action ID
     * @param extraInfo Additional information for this event
     */
    public AuditEvent(String orgId, String uniqueId, String chatId, long feedId, int actionId, Map<String, Object> extraInfo) {
        this.orgId = orgId;
        this.uniqueId = uniqueId;
        this.chatId = chatId;
        this.feedId = feedId;
        this.actionId = actionId;
        this.extraInfo = extraInfo;
    }

    /**
     * Get the target chat id
     *
     * @return a {@link String} type value
     */
    public String getChatId() {
        return chatId;
    }

    /**
     * Get the feed id
     *
     * @return a {@link long} type value
     */
    public long getFeedId() {
        return feedId;
    }

    /**
     * Get the action
     *
     * @return a {@link int} type value
     */
    public int getActionId() {
        return actionId;
    }

    /**
     * Get the target organization id
     *
     * @return a {@link String} type value
     */
    public String getOrgId() {
        return orgId;
    }

    /**
     * Get the unique id
     *
     * @return a {@link String} type value
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Get the additional information
     *
     * @return a map with the additional information
     */
    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String toString() {
        // extraInfo is not included in this text.
        return "AuditEvent = {mOrgId:" + orgId + ", mUniqueId:" + uniqueId + ", mChatId:" + chatId + ", mActionId:" + actionId + ", mFeedId:" + feedId + "}";
    }
}
