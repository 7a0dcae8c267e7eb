/*
 * Stand-in for the maker's core SDK (to-do profile interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class TodoProfileInteractorImpl extends StandInInteractor implements TodoProfileInteractor {

    private BinderTodo mTodo;
    private OnTodoProfileCallback mCallback;

    private boolean hasTodo(Interactor.Callback<?> callback) {
        if (!signedIn(callback)) {
            return false;
        }
        if (mTodo == null || !mTodo.isLive()) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "to-do not found");
            return false;
        }
        return true;
    }

    /** Changes a field of the to-do and pushes the change. */
    private void change(String key, Object value) {
        server.record(mTodo.getObjectId(), mTodo.getId()).put(key, value);
        server.record(mTodo.getObjectId(), mTodo.getId()).put("updated_time", StandInBinders.now());
        server.push(StandInBinders.KIND_TODO, mTodo.getObjectId(), StandInServer.OP_UPDATED, mTodo);
    }

    /** Passes the pushes about this to-do, its comments and attachments to the listener. */
    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (mCallback == null || mTodo == null) {
            return;
        }
        if (StandInBinders.KIND_TODO.equals(kind) && items.contains(mTodo)) {
            if (op == StandInServer.OP_DELETED) {
                mCallback.onTodoDeleted();
            } else {
                mCallback.onTodoUpdated();
            }
        } else if ("todo_comment".equals(kind) && mTodo.getId().equals(parentId)) {
            // A comment's feed is one of the to-do's activities, which the screens list.
            List<BinderFeed> l = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mCallback.onCommentsCreated(l);
                mCallback.onActivitiesCreated(l);
            } else if (op == StandInServer.OP_UPDATED) {
                mCallback.onCommentsUpdated(l);
                mCallback.onActivitiesUpdated(l);
            } else {
                mCallback.onCommentsDeleted(l);
                mCallback.onActivitiesDeleted(l);
            }
        } else if ("todo_reference".equals(kind) && mTodo.getId().equals(parentId)) {
            List<BinderReference> l = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mCallback.onAttachmentsCreated(l);
            } else if (op == StandInServer.OP_UPDATED) {
                mCallback.onAttachmentsUpdated(l);
            } else {
                mCallback.onAttachmentsDeleted(l);
            }
        }
    }

    public TodoProfileInteractorImpl() {
    }

    @Override
    public void assignTo(UserObject user, Interactor.Callback callback) {
        if (!hasTodo(callback)) {
            return;
        }
        BinderMember assignee = null;
        if (user != null) {
            assignee = StandInServer.get().exists(mTodo.getObjectId(), StandInBinders.memberItemId(user.getUserId()))
                    ? new BinderMember(mTodo.getObjectId(), StandInBinders.memberItemId(user.getUserId())) : null;
            if (assignee == null) {
                server.fail(callback, StandInServer.ERR_BAD_REQUEST, "the assignee is not a member of the binder");
                return;
            }
        }
        change("assignee", assignee);
        okRaw(callback, null);
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
    }

    @Override
    public void copyTodo(UserBinder target, Interactor.Callback callback) {
        if (!hasTodo(callback)) {
            return;
        }
        if (StandInBinders.myRole(target.getBinderId()) < StandInBinders.ROLE_EDITOR) {
            server.fail(callback, StandInServer.ERR_FORBIDDEN, "No permission for the request");
            return;
        }
        // The copy reaches the target binder's listeners; the caller hears only that it is done.
        StandInBinders.createTodo(target.getBinderId(), mTodo.getName(), mTodo.getNote());
        okRaw(callback, null);
    }

    @Override
    public void createComment(String text, List mentions, String richText, long createdTime, Interactor.Callback<BinderComment> callback) {
        if (!hasTodo(callback)) {
            return;
        }
        String id = "c" + StandInServer.newId();
        Map<String, Object> c = server.record(mTodo.getObjectId(), id);
        c.put("kind", "todo_comment");
        c.put("parent", mTodo.getId());
        c.put("text", text == null ? "" : text);
        c.put("rich_text", richText == null ? "" : richText);
        c.put("created_time", createdTime > 0 ? createdTime : StandInBinders.now());
        c.put("updated_time", StandInBinders.now());
        c.put("commenter", StandInBinders.myMember(mTodo.getObjectId()));
        BinderComment comment = new BinderComment(mTodo.getObjectId(), id);
        Map<String, Object> extra = new HashMap<>();
        extra.put("todo", mTodo);
        extra.put("todo_comment", comment);
        extra.put("binder_comment", comment);
        extra.put("todo_feed", true);
        // A to-do comment's feed is of type 605, as the to-do screens read it, and a to-do feed.
        BinderFeed feed = StandInBinders.addFeed(mTodo.getObjectId(), 605, extra);
        c.put("feed", feed);
        server.push("todo_comment", mTodo.getId(), StandInServer.OP_CREATED, feed);
        server.answer(callback, comment);
    }

    @Override
    public void createReferences(List files, Interactor.Callback callback) {
        if (!hasTodo(callback)) {
            return;
        }
        List<BinderReference> refs = new ArrayList<>();
        for (Object o : files) {
            String id = "a" + StandInServer.newId();
            Map<String, Object> r = server.record(mTodo.getObjectId(), id);
            r.put("kind", "todo_reference");
            r.put("parent", mTodo.getId());
            r.put("file", o);
            r.put("created_time", StandInBinders.now());
            List<Object> list = new ArrayList<>();
            list.add(o);
            r.put("files", list);
            refs.add(new BinderReference(mTodo.getObjectId(), id));
        }
        if (!refs.isEmpty()) {
            server.push("todo_reference", mTodo.getId(), StandInServer.OP_CREATED, refs);
        }
        okRaw(callback, null);
    }

    @Override
    public void deleteComment(BinderComment comment, Interactor.Callback<Void> callback) {
        if (!hasTodo(callback)) {
            return;
        }
        Object feed = server.record(comment.getObjectId(), comment.getId()).get("feed");
        server.remove(comment.getObjectId(), comment.getId());
        if (feed instanceof BinderFeed) {
            StandInBinders.deleteFeed((BinderFeed) feed);
            server.push("todo_comment", mTodo.getId(), StandInServer.OP_DELETED, (BinderFeed) feed);
        }
        ok(callback);
    }

    @Override
    public void deleteReference(BinderReference reference, Interactor.Callback callback) {
        if (!hasTodo(callback)) {
            return;
        }
        server.remove(reference.getObjectId(), reference.getId());
        server.push("todo_reference", mTodo.getId(), StandInServer.OP_DELETED, reference);
        okRaw(callback, null);
    }

    @Override
    public void deleteTodo(Interactor.Callback callback) {
        if (!hasTodo(callback)) {
            return;
        }
        server.remove(mTodo.getObjectId(), mTodo.getId());
        server.push(StandInBinders.KIND_TODO, mTodo.getObjectId(), StandInServer.OP_DELETED, mTodo);
        okRaw(callback, null);
    }

    @Override
    public void init(BinderTodo todo, TodoProfileInteractor.OnTodoProfileCallback callback) {
        mTodo = todo;
        mCallback = callback;
        listen();
    }

    @Override
    public void markCompleted(boolean completed, Interactor.Callback callback) {
        if (!hasTodo(callback)) {
            return;
        }
        change("completed", completed);
        okRaw(callback, null);
    }

    @Override
    public void markFlagged(boolean flagged, Interactor.Callback callback) {
        if (!hasTodo(callback)) {
            return;
        }
        // The star of a to-do row reads isMarked.
        change("marked", flagged);
        okRaw(callback, null);
    }

    @Override
    public void setDueDate(long dueDate, Interactor.Callback<Void> callback) {
        if (!hasTodo(callback)) {
            return;
        }
        change("due_date", dueDate);
        ok(callback);
    }

    @Override
    public void setReminderMe(long time, Interactor.Callback<Void> callback) {
        if (!hasTodo(callback)) {
            return;
        }
        change("reminder_time", time);
        final OnTodoProfileCallback cb = mCallback;
        if (cb != null) {
            server.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onTodoReminderUpdated();
                }
            });
        }
        ok(callback);
    }

    @Override
    public void subscribeActivities(Interactor.Callback callback) {
        if (!hasTodo(callback)) {
            return;
        }
        listen();
        List<BinderFeed> out = new ArrayList<>();
        for (BinderFeed f : StandInBinders.feeds(mTodo.getObjectId())) {
            if (mTodo.equals(server.record(f.getObjectId(), f.getId()).get("todo"))) {
                out.add(f);
            }
        }
        server.answerNow(callback, out);
    }

    @Override
    public void subscribeReferences(Interactor.Callback<List<BinderReference>> callback) {
        if (!hasTodo(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, StandInBinders.children("todo_reference", mTodo.getObjectId(), mTodo.getId(), BinderReference.class));
    }

    @Override
    public void updateComment(BinderComment comment, String text, List mentions, Interactor.Callback<Void> callback) {
        if (!hasTodo(callback)) {
            return;
        }
        StandInBinders.updateComment(comment, text, null);
        Object feed = server.record(comment.getObjectId(), comment.getId()).get("feed");
        if (feed instanceof BinderFeed) {
            server.push("todo_comment", mTodo.getId(), StandInServer.OP_UPDATED, (BinderFeed) feed);
        }
        ok(callback);
    }

    @Override
    public void updateName(String name, Interactor.Callback<Void> callback) {
        if (!hasTodo(callback)) {
            return;
        }
        change("name", name);
        ok(callback);
    }

    @Override
    public void updateNote(String note, Interactor.Callback<Void> callback) {
        if (!hasTodo(callback)) {
            return;
        }
        change("note", note);
        ok(callback);
    }

    @Override
    public void init(BinderTodo todo, Object callback) {
        init(todo, (OnTodoProfileCallback) callback);
    }
}
