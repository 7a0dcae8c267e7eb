/*
 * Stand-in for the maker's core SDK (subscription channel); not the real SDK.
 */
package com.belrazo.core.webapp;

import java.io.File;

public class SubscriptionApp {

    public interface DownloadCallback {
        void onSuccess();

        void onProgress(long bytes, long total);

        void onFailure(int errorCode);
    }

    private final String mId;
    private final String mName;
    private String mCoverPath;
    private SubscriptionArticle mLastArticle;
    private boolean mUnread;

    public SubscriptionApp(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public boolean hasCover() {
        return mCoverPath != null && new File(mCoverPath).exists();
    }

    /** The cover is kept with the app; a missing one cannot be fetched from the stand-in. */
    public void downloadCover(DownloadCallback callback) {
        if (hasCover()) {
            callback.onSuccess();
        } else {
            callback.onFailure(404);
        }
    }

    public SubscriptionArticle getLastArticle() {
        return mLastArticle;
    }

    public boolean hasUnreadArticles() {
        return mUnread;
    }
}
