/*
 * Stand-in for the maker's core SDK (page profile interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class PageProfileInteractorImpl extends StandInInteractor implements PageProfileInteractor {

    private BinderPage mPage;
    private OnBinderPageCallback mCallback;

    private boolean hasPage(Interactor.Callback<?> callback) {
        if (!signedIn(callback)) {
            return false;
        }
        if (mPage == null || !mPage.isLive()) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "page not found");
            return false;
        }
        return true;
    }

    private void pageChanged(String key, Object value) {
        server.record(mPage.getObjectId(), mPage.getId()).put(key, value);
        server.push(StandInBinders.KIND_PAGE, mPage.getObjectId(), StandInServer.OP_UPDATED, mPage);
    }

    /** Passes the pushes about this page, its comments and elements to the listener. */
    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (mCallback == null || mPage == null) {
            return;
        }
        if (StandInBinders.KIND_PAGE.equals(kind) && items.contains(mPage)) {
            if (op == StandInServer.OP_DELETED) {
                mCallback.onPageDeleted();
            } else {
                mCallback.onPageUpdated();
            }
        } else if ("page_comment".equals(kind) && mPage.getId().equals(parentId)) {
            List<BinderFeed> l = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mCallback.onPageCommentsCreated(l);
            } else if (op == StandInServer.OP_UPDATED) {
                mCallback.onPageCommentsUpdated(l);
            } else {
                mCallback.onPageCommentsDeleted(l);
            }
        } else if ("position_comment".equals(kind) && mPage.getId().equals(parentId)) {
            List<BinderPositionComment> l = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mCallback.onPositionCommentsCreated(l);
            } else if (op == StandInServer.OP_UPDATED) {
                mCallback.onPositionCommentsUpdated(l);
            } else {
                mCallback.onPositionCommentsDeleted(l);
            }
        } else if ("page_element".equals(kind) && mPage.getId().equals(parentId)) {
            List<BinderPageElement> l = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mCallback.onPageElementsCreated(l);
            } else if (op == StandInServer.OP_UPDATED) {
                mCallback.onPageElementsUpdated(l);
            } else {
                mCallback.onPageElementsDeleted(l);
            }
        }
    }

    /**
     * A comment on the page, carried by a feed of the binder: it joins the page's flow, a reply
     * to a position comment joins that comment's flow, and a position comment starts its own.
     */
    private BinderComment comment(String kind, String text, String mediaPath, long duration, Map<String, Object> more) {
        String id = "c" + StandInServer.newId();
        Map<String, Object> c = server.record(mPage.getObjectId(), id);
        Object replyTo = more == null ? null : more.get("reply_to");
        c.put("kind", kind);
        // A reply stands under the position comment it answers, not among the page's comments.
        c.put("parent", replyTo instanceof BinderComment ? ((BinderComment) replyTo).getId() : mPage.getId());
        c.put("text", text == null ? "" : text);
        c.put("created_time", StandInBinders.now());
        c.put("updated_time", StandInBinders.now());
        c.put("page", mPage);
        c.put("commenter", StandInBinders.myMember(mPage.getObjectId()));
        if (mediaPath != null) {
            c.put("media_path", mediaPath);
            c.put("media_duration", duration);
            c.put("media", true);
        }
        if (more != null) {
            c.putAll(more);
        }
        BinderComment comment = "position_comment".equals(kind)
                ? new BinderPositionComment(mPage.getObjectId(), id) : new BinderComment(mPage.getObjectId(), id);
        Map<String, Object> extra = new HashMap<>();
        extra.put("page_comment", comment);
        extra.put("first_page", mPage);
        if (comment instanceof BinderPositionComment) {
            extra.put("calri_zo", comment);
            extra.put("calri_zo_feed", true);
            extra.put("flow", StandInBinders.flowOf(comment));
        } else if (replyTo instanceof BinderComment) {
            extra.put("calri_zo", replyTo);
            extra.put("calri_zo_reply_feed", true);
            // The reply is a comment of the position comment's flow, as its chat row quotes it.
            extra.put("flow_comment", comment);
            StandInBinders.linkTo(StandInBinders.flowOf((BinderComment) replyTo), extra);
        } else {
            StandInBinders.linkTo(StandInBinders.flowOf(mPage), extra);
        }
        BinderFeed feed = StandInBinders.addFeed(mPage.getObjectId(), StandInBinders.FEED_PAGE_COMMENT, extra);
        c.put("feed", feed);
        StandInBinders.flowUpdated(feed.getFlow());
        server.push(kind, mPage.getId(), StandInServer.OP_CREATED, "position_comment".equals(kind) ? comment : feed);
        return comment;
    }

    public PageProfileInteractorImpl() {
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
    }

    @Override
    public void createPositionComment(int x, int y, String text, String mediaPath, long duration, List mentions, Interactor.Callback<BinderPositionComment> callback) {
        if (!hasPage(callback)) {
            return;
        }
        Map<String, Object> more = new HashMap<>();
        more.put("x", x);
        more.put("y", y);
        // The server numbers a page's position comments in order: the number its marker shows.
        more.put("page_position", StandInBinders.children("position_comment", mPage.getObjectId(), mPage.getId(),
                BinderPositionComment.class).size() + 1);
        server.answer(callback, (BinderPositionComment) comment("position_comment", text, mediaPath, duration, more));
    }

    @Override
    public void createComment(String text, List mentions, String mediaPath, long duration, Interactor.Callback<BinderComment> callback) {
        if (!hasPage(callback)) {
            return;
        }
        server.answer(callback, comment("page_comment", text, mediaPath, duration, null));
    }

    @Override
    public void createComment(String text, List mentions, Object mediaPath, int duration, BinderComment replyTo, Interactor.Callback<BinderComment> callback) {
        if (!hasPage(callback)) {
            return;
        }
        Map<String, Object> more = new HashMap<>();
        if (replyTo != null) {
            more.put("reply_to", replyTo);
        }
        server.answer(callback, comment("page_comment", text, mediaPath == null ? null : String.valueOf(mediaPath), duration, more));
    }

    @Override
    public void createSignee(Object email, Interactor.Callback callback) {
        if (!hasPage(callback)) {
            return;
        }
        // The callers hand a user (a member or contact) or an e-mail address.
        okRaw(callback, StandInSigning.addSignee(mPage, email));
    }

    @Override
    public void deleteComment(BinderComment comment, Interactor.Callback<Void> callback) {
        if (!hasPage(callback)) {
            return;
        }
        Map<String, Object> c = server.record(comment.getObjectId(), comment.getId());
        Object feed = c.get("feed");
        String kind = String.valueOf(c.get("kind"));
        server.remove(comment.getObjectId(), comment.getId());
        if (feed instanceof BinderFeed) {
            StandInBinders.deleteFeed((BinderFeed) feed);
        }
        server.push(kind, mPage.getId(), StandInServer.OP_DELETED, "position_comment".equals(kind) ? comment : (EntityBase) feed);
        ok(callback);
    }

    @Override
    public void init(BinderPage page, PageProfileInteractor.OnBinderPageCallback callback) {
        mPage = page;
        mCallback = callback;
        listen();
    }

    @Override
    public void removePageEditor(Interactor.Callback<Void> callback) {
        if (!hasPage(callback)) {
            return;
        }
        server.record(mPage.getObjectId(), mPage.getId()).remove("editor_id");
        server.push(StandInBinders.KIND_PAGE, mPage.getObjectId(), StandInServer.OP_UPDATED, mPage);
        ok(callback);
    }

    @Override
    public void requestPageEditor(Interactor.Callback<Void> callback) {
        if (!hasPage(callback)) {
            return;
        }
        Object editor = server.record(mPage.getObjectId(), mPage.getId()).get("editor_id");
        if (editor != null && !editor.equals(server.getUserId())) {
            server.fail(callback, StandInServer.ERR_FORBIDDEN, "someone else is editing this page");
            return;
        }
        pageChanged("editor_id", server.getUserId());
        ok(callback);
    }

    @Override
    public void signElementOffline(BinderSignatureElement element, Object signature, Object text, Object extra, Interactor.Callback<Void> callback) {
        if (!hasPage(callback)) {
            return;
        }
        Map<String, Object> r = server.record(element.getObjectId(), element.getId());
        r.put("signed", true);
        r.put("signature", signature);
        r.put("text", text);
        r.put("signed_time", StandInBinders.now());
        server.push("page_element", mPage.getId(), StandInServer.OP_UPDATED, element);
        ok(callback);
    }

    @Override
    public void subscribeElements(Interactor.Callback callback) {
        if (!hasPage(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, StandInBinders.children("page_element", mPage.getObjectId(), mPage.getId(), BinderPageElement.class));
    }

    @Override
    public void subscribePositionComments(Interactor.Callback<List<BinderPositionComment>> callback) {
        if (!hasPage(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, StandInBinders.children("position_comment", mPage.getObjectId(), mPage.getId(), BinderPositionComment.class));
    }

    @Override
    public void updateComment(BinderComment comment, String text, List mentions, Interactor.Callback<Void> callback) {
        if (!hasPage(callback)) {
            return;
        }
        StandInBinders.updateComment(comment, text, null);
        if (comment instanceof BinderPositionComment) {
            server.push("position_comment", mPage.getId(), StandInServer.OP_UPDATED, comment);
        }
        ok(callback);
    }

    @Override
    public void updateComment(BinderPositionComment comment, int x, int y, Object text, Object mentions, Interactor.Callback<Void> callback) {
        if (!hasPage(callback)) {
            return;
        }
        Map<String, Object> c = server.record(comment.getObjectId(), comment.getId());
        c.put("x", x);
        c.put("y", y);
        if (text != null) {
            c.put("text", String.valueOf(text));
        }
        server.push("position_comment", mPage.getId(), StandInServer.OP_UPDATED, comment);
        ok(callback);
    }

    @Override
    public void updateVector(String svg, boolean notify, Interactor.Callback<Void> callback) {
        if (!hasPage(callback)) {
            return;
        }
        // The callers hand the vector as a file; its bytes are kept as a file's are, for getVectorPath.
        String kept = FileImportInteractorImpl.keep(svg, null);
        if (kept == null) {
            server.fail(callback, StandInServer.ERR_BAD_REQUEST, "vector file not found");
            return;
        }
        if (mPage.getType() == 20) {
            // A note's page shows its vector, the note as edited.
            server.record(mPage.getObjectId(), mPage.getId()).put("background_path", kept);
        } else {
            // Any other page's vector holds what was drawn on it: the page has annotations.
            server.record(mPage.getObjectId(), mPage.getId()).put("annotation", true);
        }
        pageChanged("vector_path", kept);
        StandInSigning.fieldsOf(mPage, readText(kept));
        final OnBinderPageCallback cb = mCallback;
        if (cb != null) {
            server.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onPageVectorUpdated();
                }
            });
        }
        ok(callback);
    }

    /** The text of a kept file; null when it cannot be read. */
    private static String readText(String path) {
        try {
            return new String(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return null;
        }
    }

    @Override
    public void init(BinderPage page, Object callback) {
        init(page, (OnBinderPageCallback) callback);
    }

    @Override
    public void rename(String name, Interactor.Callback<Void> callback) {
        if (!hasPage(callback)) {
            return;
        }
        pageChanged("name", name);
        ok(callback);
    }

    @Override
    public void rotate(int degrees, Interactor.Callback<Void> callback) {
        if (!hasPage(callback)) {
            return;
        }
        int now = (mPage.getRotation() + degrees) % 360;
        server.record(mPage.getObjectId(), mPage.getId()).put("rotation", now);
        pageChanged("rotate", now);
        ok(callback);
    }
}
