/*
 * Stand-in for the maker's core SDK (page profile interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface PageProfileInteractor extends Interactor {

    interface OnBinderPageCallback {
        void onPageUpdated();

        void onPageDeleted();

        void onPageVectorUpdated();

        void onPageElementsCreated(List<BinderPageElement> list);

        void onPageElementsUpdated(List<BinderPageElement> list);

        void onPageElementsDeleted(List<BinderPageElement> list);

        void onPositionCommentsCreated(List<BinderPositionComment> list);

        void onPositionCommentsUpdated(List<BinderPositionComment> list);

        void onPositionCommentsDeleted(List<BinderPositionComment> list);

        void onPageCommentsCreated(List<BinderFeed> list);

        void onPageCommentsUpdated(List<BinderFeed> list);

        void onPageCommentsDeleted(List<BinderFeed> list);

        void onPageActivitiesCreated(List<BinderFeed> list);

        void onPageActivitiesUpdated(List<BinderFeed> list);

        void onPageActivitiesDeleted(List<BinderFeed> list);
    }

    void cleanup();

    void createPositionComment(int x, int y, String text, String mediaPath, long duration, List mentions, Interactor.Callback<BinderPositionComment> callback);

    void createComment(String text, List mentions, String mediaPath, long duration, Interactor.Callback<BinderComment> callback);

    void createComment(String text, List mentions, Object mediaPath, int duration, BinderComment replyTo, Interactor.Callback<BinderComment> callback);

    void createSignee(Object email, Interactor.Callback callback);

    void deleteComment(BinderComment comment, Interactor.Callback<Void> callback);

    void init(BinderPage page, PageProfileInteractor.OnBinderPageCallback callback);

    void removePageEditor(Interactor.Callback<Void> callback);

    void requestPageEditor(Interactor.Callback<Void> callback);

    void signElementOffline(BinderSignatureElement element, Object signature, Object text, Object extra, Interactor.Callback<Void> callback);

    void subscribeElements(Interactor.Callback callback);

    void subscribePositionComments(Interactor.Callback<List<BinderPositionComment>> callback);

    void updateComment(BinderComment comment, String text, List mentions, Interactor.Callback<Void> callback);

    void updateComment(BinderPositionComment comment, int x, int y, Object text, Object mentions, Interactor.Callback<Void> callback);

    void updateVector(String svg, boolean notify, Interactor.Callback<Void> callback);

    void init(BinderPage page, Object callback);

    void rename(String name, Interactor.Callback<Void> callback);

    void rotate(int degrees, Interactor.Callback<Void> callback);
}
