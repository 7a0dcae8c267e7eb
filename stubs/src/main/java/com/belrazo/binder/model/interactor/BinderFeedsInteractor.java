/*
 * Stand-in for the maker's core SDK (binder feeds interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface BinderFeedsInteractor extends Interactor {

    interface OnBinderFeedCallback {
        void onBinderFeedsCreated(List<BinderFeed> list);

        void onBinderFeedsUpdated(List<BinderFeed> list);

        void onBinderFeedsDeleted(List<BinderFeed> list);
    }

    void cancelUploadingFeed(BinderFeed binderFeed, Interactor.Callback<Void> callback);

    void cleanup();

    void copyFeedResource(BinderFeed binderFeed, UserBinder userBinder, BinderFolder binderFolder, Interactor.Callback<Void> callback);

    void createTodo(String s, String s2, List list, Interactor.Callback<BinderTodo> callback);

    BinderFeed createVoiceMessageFeed(String s);

    void createWebAppToken(BinderFeed binderFeed, Interactor.Callback<String> callback);

    void deleteComment(BinderComment binderComment, Interactor.Callback<Void> callback);

    void deleteFeed(BinderFeed binderFeed, boolean b, Interactor.Callback<Void> callback);

    void deleteURLPreview(BinderComment binderComment, Interactor.Callback<Void> callback);

    void forwardTextMessage(String s, Object o, String s3, Interactor.Callback<Void> callback);

    void init(BinderObject binderObject, OnBinderFeedCallback callback);

    void sendTextMessage(String s, String s2, List list, String s4, Interactor.Callback callback);

    void sendTextMessage(String s, String s2, List list, Object o, EntityBase entityBase, Interactor.Callback<BinderFeed> callback);

    void sendVoiceMessage(BinderFeed binderFeed, String s, long l, String s4, Interactor.Callback<Void> callback);

    void sendVoiceMessage(BinderFeed binderFeed, String s, long l, String s4, EntityBase entityBase, Interactor.Callback<Void> callback);

    void setFavorite(BinderFeed binderFeed, boolean b, Interactor.Callback<Void> callback);

    void setFeedStatus(BinderFeed binderFeed, int i, Interactor.Callback<Void> callback);

    void subscribeAllFeeds(Interactor.Callback callback);

    void subscribePendingInvites(Interactor.Callback<Collection<BinderFeed>> callback);

    void updateTextMessage(BinderFeed binderFeed, String s, String s3, List list, boolean b, String s6, Interactor.Callback callback);

    void updateURLPreview(BinderFeed binderFeed, String s, Object o);
}
