package com.belrazo.sdk.chat.model;

/**
 * A feed (message or event) of a chat the user tapped; handed to the open-feed listener.
 */
public class FeedData {

    private final Chat chat;
    private final String feedId;

    public FeedData(Chat chat, String feedId) {
        this.chat = chat;
        this.feedId = feedId;
    }

    /**
     * Null when the chat is not known to this device.
     */
    public Chat getChat() {
        return chat;
    }

    public String getFeedId() {
        return feedId;
    }

    @Override
    public String toString() {
        return "FeedData{chat=" + chat + ", feedId='" + feedId + "'}";
    }
}
