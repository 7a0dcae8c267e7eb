/*
 * Stand-in for the maker's core SDK (binder feeds interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class BinderFeedsInteractorImpl extends StandInInteractor implements BinderFeedsInteractor {

    private BinderObject mBinder;
    private OnBinderFeedCallback mCallback;
    private Interactor.Callback mAllFeedsSubscriber;
    private Interactor.Callback<Collection<BinderFeed>> mPendingInvitesSubscriber;

    public BinderFeedsInteractorImpl() {
    }

    private String binderId() {
        return mBinder == null ? null : mBinder.getObjectId();
    }

    private boolean hasBinder(Interactor.Callback<?> callback) {
        if (!signedIn(callback)) {
            return false;
        }
        if (mBinder == null || !StandInBinders.binderExists(binderId())) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "binder not loaded");
            return false;
        }
        return true;
    }

    /** Passes the server's feed pushes for this binder on to the listener and subscriber. */
    @SuppressWarnings("unchecked")
    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (!StandInBinders.KIND_FEED.equals(kind) || parentId == null || !parentId.equals(binderId())) {
            return;
        }
        List<BinderFeed> feeds = cast(items);
        if (mCallback != null) {
            if (op == StandInServer.OP_CREATED) {
                mCallback.onBinderFeedsCreated(feeds);
            } else if (op == StandInServer.OP_UPDATED) {
                mCallback.onBinderFeedsUpdated(feeds);
            } else {
                mCallback.onBinderFeedsDeleted(feeds);
            }
        }
    }

    @Override
    public void cancelUploadingFeed(BinderFeed feed, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        // Only a feed not yet sent can be cancelled; sending finishes at once on the stand-in server.
        if (Boolean.FALSE.equals(server.record(feed.getObjectId(), feed.getId()).get("server_feed"))) {
            server.remove(feed.getObjectId(), feed.getId());
            ok(callback);
        } else {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "the upload has already finished");
        }
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
        mAllFeedsSubscriber = null;
        mPendingInvitesSubscriber = null;
    }

    @Override
    public void copyFeedResource(BinderFeed feed, UserBinder target, BinderFolder folder, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        BinderFile file = feed.getFile();
        if (file == null) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "the feed carries no file");
            return;
        }
        String targetId = target == null ? binderId() : target.getBinderId();
        if (StandInBinders.myRole(targetId) < StandInBinders.ROLE_EDITOR) {
            server.fail(callback, StandInServer.ERR_FORBIDDEN, "No permission for the request");
            return;
        }
        BinderPage first = file.getFirstPage();
        String kept = FileImportInteractorImpl.keep(file.getPath(), file.getName());
        StandInBinders.addFile(targetId, folder == null ? null : folder.getId(), file.getName(),
                kept != null ? kept : file.getPath(), first == null ? StandInBinders.NO_PAGES : first.getType());
        ok(callback);
    }

    @Override
    public void createTodo(String name, String note, List assignees, Interactor.Callback<BinderTodo> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        BinderTodo todo = StandInBinders.createTodo(binderId(), name, note);
        if (assignees != null && !assignees.isEmpty() && assignees.get(0) instanceof BinderMember) {
            server.record(todo.getObjectId(), todo.getId()).put("assignee", assignees.get(0));
        }
        server.answer(callback, todo);
    }

    @Override
    public BinderFeed createVoiceMessageFeed(String offlineId) {
        // A local feed for the recording; the server hears of it when it is sent.
        BinderFeed feed = new BinderFeed(binderId(), "o" + offlineId);
        Map<String, Object> f = server.record(feed.getObjectId(), feed.getId());
        f.put("type", StandInBinders.FEED_COMMENT);
        f.put("server_feed", false);
        f.put("binder_id", binderId());
        f.put("created_time", StandInBinders.now());
        f.put("actor", StandInBinders.myMember(binderId()));
        f.put("actor_id", server.getUserId());
        return feed;
    }

    @Override
    public void createWebAppToken(BinderFeed feed, Interactor.Callback<String> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        // Web apps run on the maker's servers; the stand-in server issues no tokens for them.
        server.fail(callback, StandInServer.ERR_BAD_REQUEST, "web apps are not served by the stand-in server");
    }

    @Override
    public void deleteComment(BinderComment comment, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        Object feed = server.record(comment.getObjectId(), comment.getId()).get("feed");
        if (feed instanceof BinderFeed) {
            StandInBinders.deleteFeed((BinderFeed) feed);
        } else {
            server.remove(comment.getObjectId(), comment.getId());
        }
        ok(callback);
    }

    @Override
    public void deleteFeed(BinderFeed feed, boolean withNotice, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        StandInBinders.deleteFeed(feed);
        if (withNotice) {
            StandInBinders.addFeed(binderId(), StandInBinders.FEED_COMMENT_DELETED, null);
        }
        ok(callback);
    }

    @Override
    public void deleteURLPreview(BinderComment comment, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        Map<String, Object> c = server.record(comment.getObjectId(), comment.getId());
        c.remove("u_r_l_preview");
        Object feed = c.get("feed");
        if (feed instanceof BinderFeed) {
            server.push(StandInBinders.KIND_FEED, comment.getObjectId(), StandInServer.OP_UPDATED, (BinderFeed) feed);
        }
        ok(callback);
    }

    @Override
    public void forwardTextMessage(String text, Object richText, String urlPreview, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        BinderFeed feed = StandInBinders.postComment(binderId(), text, richText == null ? null : String.valueOf(richText));
        if (urlPreview != null) {
            server.record(feed.getObjectId(), feed.getBinderComment().getId()).put("u_r_l_preview", urlPreview);
        }
        ok(callback);
    }

    @Override
    public void init(BinderObject binder, OnBinderFeedCallback callback) {
        mBinder = binder;
        mCallback = callback;
        listen();
    }

    @Override
    public void sendTextMessage(String text, String richText, List mentions, String urlPreview, Interactor.Callback callback) {
        sendTextMessage(text, richText, mentions, urlPreview, null, callback);
    }

    @Override
    public void sendTextMessage(String text, String richText, List mentions, Object urlPreview, EntityBase quoted, Interactor.Callback<BinderFeed> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        if (!mBinder.canWrite()) {
            server.fail(callback, StandInServer.ERR_FORBIDDEN, "No permission for the request");
            return;
        }
        // A reply on an object (a message, file, sign file) joins the flow the server keeps for it.
        BinderFlow flow = StandInBinders.flowOf(quoted);
        BinderFeed feed = flow != null ? StandInBinders.postFlowComment(flow, text, richText)
                : StandInBinders.postComment(binderId(), text, richText);
        BinderComment comment = flow != null ? feed.getFlowComment() : feed.getBinderComment();
        Map<String, Object> c = server.record(comment.getObjectId(), comment.getId());
        if (urlPreview != null) {
            c.put("u_r_l_preview", String.valueOf(urlPreview));
        }
        if (mentions != null) {
            c.put("mentions", new ArrayList<Object>(mentions));
        }
        if (quoted != null) {
            c.put("quoted", quoted);
        }
        server.answer(callback, feed);
    }

    @Override
    public void sendVoiceMessage(BinderFeed local, String path, long duration, String text, Interactor.Callback<Void> callback) {
        sendVoiceMessage(local, path, duration, text, null, callback);
    }

    @Override
    public void sendVoiceMessage(BinderFeed local, String path, long duration, String text, EntityBase quoted, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        String kept = FileImportInteractorImpl.keep(path, null);
        if (kept == null) {
            server.fail(callback, StandInServer.ERR_BAD_REQUEST, "the recording cannot be read");
            return;
        }
        BinderFlow flow = StandInBinders.flowOf(quoted);
        BinderFeed feed = flow != null ? StandInBinders.postFlowComment(flow, text, null)
                : StandInBinders.postComment(binderId(), text, null);
        BinderComment comment = flow != null ? feed.getFlowComment() : feed.getBinderComment();
        Map<String, Object> c = server.record(comment.getObjectId(), comment.getId());
        c.put("media_path", kept);
        c.put("media_duration", duration);
        c.put("media", true);
        if (quoted != null) {
            c.put("quoted", quoted);
        }
        if (local != null) {
            server.record(local.getObjectId(), local.getId()).put("sent_as", feed);
        }
        server.push(StandInBinders.KIND_FEED, binderId(), StandInServer.OP_UPDATED, feed);
        ok(callback);
    }

    @Override
    public void setFavorite(BinderFeed feed, boolean favorite, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        Map<String, Object> f = server.record(feed.getObjectId(), feed.getId());
        f.put("favorite", favorite);
        f.put("favorite_timestamp", StandInBinders.now());
        server.push(StandInBinders.KIND_FEED, feed.getObjectId(), StandInServer.OP_UPDATED, feed);
        server.push("favorite", server.getUserId(), favorite ? StandInServer.OP_CREATED : StandInServer.OP_DELETED, feed);
        ok(callback);
    }

    @Override
    public void setFeedStatus(BinderFeed feed, int status, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        boolean answersRequest = feed.getType() == StandInBinders.FEED_INVITE_REQUEST && feed.getStatus() == 10;
        server.record(feed.getObjectId(), feed.getId()).put("status", status);
        if (answersRequest) {
            StandInBinders.answerInviteRequest(feed, status);
        }
        server.push(StandInBinders.KIND_FEED, feed.getObjectId(), StandInServer.OP_UPDATED, feed);
        ok(callback);
    }

    @Override
    public void subscribeAllFeeds(Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        mAllFeedsSubscriber = callback;
        listen();
        server.answerNow(callback, StandInBinders.feeds(binderId()));
    }

    @Override
    public void subscribePendingInvites(Interactor.Callback<Collection<BinderFeed>> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        mPendingInvitesSubscriber = callback;
        // The requests that wait for the owner's approval (StandInBinders.requestInvite).
        server.answerNow(callback, (Collection<BinderFeed>) StandInBinders.pendingInviteRequests(binderId()));
    }

    @Override
    public void updateTextMessage(BinderFeed feed, String text, String richText, List mentions, boolean deleteUrlPreview, String urlPreview, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        BinderComment comment = feed.getBinderComment();
        if (comment == null) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "no message in this feed");
            return;
        }
        Map<String, Object> c = server.record(comment.getObjectId(), comment.getId());
        if (deleteUrlPreview) {
            c.remove("u_r_l_preview");
        } else if (urlPreview != null) {
            c.put("u_r_l_preview", urlPreview);
        }
        if (mentions != null) {
            c.put("mentions", new ArrayList<Object>(mentions));
        }
        StandInBinders.updateComment(comment, text, richText);
        okRaw(callback, null);
    }

    @Override
    public void updateURLPreview(BinderFeed feed, String urlPreview, Object callback) {
        BinderComment comment = feed.getBinderComment();
        if (comment == null) {
            return;
        }
        server.record(comment.getObjectId(), comment.getId()).put("u_r_l_preview", urlPreview);
        server.push(StandInBinders.KIND_FEED, feed.getObjectId(), StandInServer.OP_UPDATED, feed);
    }
}
