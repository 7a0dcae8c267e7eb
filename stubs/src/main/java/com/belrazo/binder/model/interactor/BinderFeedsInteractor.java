/*
 * Stand-in for the maker's core SDK (binder feeds interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface BinderFeedsInteractor extends Interactor {

    interface OnBinderFeedCallback {
        void onBinderFeedsCreated(List<BinderFeed> list);

        void onBinderFeedsUpdated(List<BinderFeed> list);

        void onBinderFeedsDeleted(List<BinderFeed> list);
    }

    void cancelUploadingFeed(BinderFeed feed, Interactor.Callback<Void> callback);

    void cleanup();

    void copyFeedResource(BinderFeed feed, UserBinder target, BinderFolder folder, Interactor.Callback<Void> callback);

    void createTodo(String name, String note, List assignees, Interactor.Callback<BinderTodo> callback);

    BinderFeed createVoiceMessageFeed(String offlineId);

    void createWebAppToken(BinderFeed feed, Interactor.Callback<String> callback);

    void deleteComment(BinderComment comment, Interactor.Callback<Void> callback);

    void deleteFeed(BinderFeed feed, boolean withNotice, Interactor.Callback<Void> callback);

    void deleteURLPreview(BinderComment comment, Interactor.Callback<Void> callback);

    void forwardTextMessage(String text, Object richText, String urlPreview, Interactor.Callback<Void> callback);

    void init(BinderObject binder, OnBinderFeedCallback callback);

    void sendTextMessage(String text, String richText, List mentions, String urlPreview, Interactor.Callback callback);

    void sendTextMessage(String text, String richText, List mentions, Object urlPreview, EntityBase quoted, Interactor.Callback<BinderFeed> callback);

    void sendVoiceMessage(BinderFeed local, String path, long duration, String text, Interactor.Callback<Void> callback);

    void sendVoiceMessage(BinderFeed local, String path, long duration, String text, EntityBase quoted, Interactor.Callback<Void> callback);

    void setFavorite(BinderFeed feed, boolean favorite, Interactor.Callback<Void> callback);

    void setFeedStatus(BinderFeed feed, int status, Interactor.Callback<Void> callback);

    void subscribeAllFeeds(Interactor.Callback callback);

    void subscribePendingInvites(Interactor.Callback<Collection<BinderFeed>> callback);

    void updateTextMessage(BinderFeed feed, String text, String richText, List mentions, boolean deleteUrlPreview, String urlPreview, Interactor.Callback callback);

    void updateURLPreview(BinderFeed feed, String urlPreview, Object callback);
}
