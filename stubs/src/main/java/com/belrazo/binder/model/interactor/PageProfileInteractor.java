/*
 * Stand-in for the maker's core SDK (page profile interactor); not the real SDK.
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

public interface PageProfileInteractor extends Interactor {

    interface OnBinderPageCallback {
        void onPageUpdated();

        void onPageDeleted();

        void onPageVectorUpdated();

        void onPageElementsCreated(List<BinderPageElement> list);

        void onPageElementsUpdated(List<BinderPageElement> list);

        void onPageElementsDeleted(List<BinderPageElement> list);

        void onPositionCommentsCreated(List<BinderCalriZo> list);

        void onPositionCommentsUpdated(List<BinderCalriZo> list);

        void onPositionCommentsDeleted(List<BinderCalriZo> list);

        void onPageCommentsCreated(List<BinderFeed> list);

        void onPageCommentsUpdated(List<BinderFeed> list);

        void onPageCommentsDeleted(List<BinderFeed> list);

        void onPageActivitiesCreated(List<BinderFeed> list);

        void onPageActivitiesUpdated(List<BinderFeed> list);

        void onPageActivitiesDeleted(List<BinderFeed> list);
    }

    void cleanup();

    void createCalriZo(int i, int i2, String s, String s4, long l, List list, Interactor.Callback<BinderCalriZo> callback);

    void createComment(String s, List list, String s3, long l, Interactor.Callback<BinderComment> callback);

    void createComment(String s, List list, Object o, int i, BinderComment binderComment, Interactor.Callback<BinderComment> callback);

    void createSignee(Object o, Interactor.Callback callback);

    void deleteComment(BinderComment binderComment, Interactor.Callback<Void> callback);

    void init(BinderPage binderPage, PageProfileInteractor.OnBinderPageCallback callback);

    void removePageEditor(Interactor.Callback<Void> callback);

    void requestPageEditor(Interactor.Callback<Void> callback);

    void signElementOffline(BinderSignatureElement binderSignatureElement, Object o, Object o3, Object o4, Interactor.Callback<Void> callback);

    void subscribeElements(Interactor.Callback callback);

    void subscribePositionComments(Interactor.Callback<List<BinderCalriZo>> callback);

    void updateComment(BinderComment binderComment, String s, List list, Interactor.Callback<Void> callback);

    void updateComment(BinderCalriZo binderCalriZo, int i, int i3, Object o, Object o5, Interactor.Callback<Void> callback);

    void updateVector(String s, boolean b, Interactor.Callback<Void> callback);

    void init(BinderPage binderPage, Object o);

    void rename(String s, Interactor.Callback<Void> callback);

    void rotate(int i, Interactor.Callback<Void> callback);
}
