/*
 * Stand-in for the maker's core SDK (mentions interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface MentionsInteractor extends Interactor {

    interface OnMentionFeedCallback {
        void onMentionFeedsCreated(List<BinderFeed> list);

        void onMentionFeedsUpdated(List<BinderFeed> list);

        void onMentionFeedsDeleted(List<BinderFeed> list);
    }

    /** Scope: the signed-in user (all binders) or one binder. */
    void init(Object scope, OnMentionFeedCallback callback);

    void subscribe(Interactor.Callback callback);

    void removeMention(BinderFeed feed, Interactor.Callback<Void> callback);

    void cleanup();
}
