/*
 * Stand-in for the maker's core SDK (feeds that mention the signed-in user, in all binders or
 * in one); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbsMentionsInteractor extends StandInInteractor implements MentionsInteractor {

    private String mBinderId;
    private OnMentionFeedCallback mCallback;

    @Override
    public void init(Object scope, OnMentionFeedCallback callback) {
        mBinderId = scope instanceof BinderObject ? ((BinderObject) scope).getObjectId()
                : scope instanceof UserBinder ? ((UserBinder) scope).getBinderId() : null;
        mCallback = callback;
        listen();
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
    }

    /** Whether the feed's message names the signed-in user among its mentions. */
    private boolean mentionsMe(BinderFeed feed) {
        Map<String, Object> f = server.record(feed.getObjectId(), feed.getId());
        if (Boolean.TRUE.equals(f.get("mention_removed"))) {
            return false;
        }
        Object c = f.get("binder_comment") != null ? f.get("binder_comment") : f.get("flow_comment");
        if (!(c instanceof BinderComment)) {
            return false;
        }
        Object mentions = server.record(((BinderComment) c).getObjectId(), ((BinderComment) c).getId()).get("mentions");
        if (!(mentions instanceof List)) {
            return false;
        }
        String me = server.getUserId();
        for (Object m : (List<?>) mentions) {
            String id = m instanceof UserObject ? ((UserObject) m).getUserId() : String.valueOf(m);
            if (me != null && me.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private List<BinderFeed> mentions() {
        List<BinderFeed> out = new ArrayList<>();
        List<String> binders = new ArrayList<>();
        if (mBinderId != null) {
            binders.add(mBinderId);
        } else {
            for (UserBinder ub : StandInBinders.userBinders(server.getUserId())) {
                binders.add(ub.getBinderId());
            }
        }
        for (String b : binders) {
            for (BinderFeed f : StandInBinders.feeds(b)) {
                if (mentionsMe(f)) {
                    out.add(0, f);
                }
            }
        }
        return out;
    }

    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (mCallback == null || !StandInBinders.KIND_FEED.equals(kind)
                || (mBinderId != null && !mBinderId.equals(parentId))) {
            return;
        }
        List<BinderFeed> feeds = new ArrayList<>();
        for (EntityBase e : items) {
            if (op == StandInServer.OP_DELETED || mentionsMe((BinderFeed) e)) {
                feeds.add((BinderFeed) e);
            }
        }
        if (feeds.isEmpty()) {
            return;
        }
        if (op == StandInServer.OP_CREATED) {
            mCallback.onMentionFeedsCreated(feeds);
        } else if (op == StandInServer.OP_UPDATED) {
            mCallback.onMentionFeedsUpdated(feeds);
        } else {
            mCallback.onMentionFeedsDeleted(feeds);
        }
    }

    @Override
    public void subscribe(Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, mentions());
    }

    @Override
    public void removeMention(BinderFeed feed, Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        server.record(feed.getObjectId(), feed.getId()).put("mention_removed", true);
        if (mCallback != null) {
            List<BinderFeed> one = new ArrayList<>();
            one.add(feed);
            final List<BinderFeed> removed = one;
            final OnMentionFeedCallback cb = mCallback;
            server.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onMentionFeedsDeleted(removed);
                }
            });
        }
        ok(callback);
    }
}
