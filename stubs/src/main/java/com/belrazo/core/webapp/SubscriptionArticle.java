/*
 * Stand-in for the maker's core SDK (subscription article); not the real SDK.
 */
package com.belrazo.core.webapp;

public class SubscriptionArticle {

    private final String mTitle;
    private final long mTimestamp;

    public SubscriptionArticle(String title, long timestamp) {
        mTitle = title;
        mTimestamp = timestamp;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
