/*
 * Stand-in for the maker's core SDK (binder to-do list interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class BinderTodoListInteractorImpl extends StandInInteractor implements BinderTodoListInteractor {

    private BinderObject mBinder;
    private OnBinderTodoCallback mCallback;

    private boolean hasBinder(Interactor.Callback<?> callback) {
        if (!signedIn(callback)) {
            return false;
        }
        if (mBinder == null || !StandInBinders.binderExists(mBinder.getObjectId())) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "binder not loaded");
            return false;
        }
        return true;
    }

    /** Passes the pushes about this binder's to-dos on to the listener. */
    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (mCallback == null || mBinder == null || !StandInBinders.KIND_TODO.equals(kind)
                || !mBinder.getObjectId().equals(parentId)) {
            return;
        }
        List<AbsTodo> l = cast(items);
        if (op == StandInServer.OP_CREATED) {
            mCallback.onTodoListCreated(l);
        } else if (op == StandInServer.OP_UPDATED) {
            mCallback.onTodoListUpdated(l);
        } else {
            mCallback.onTodoListDeleted(l);
        }
    }

    private List<AbsTodo> sorted() {
        List<AbsTodo> todos = StandInBinders.todos(mBinder.getObjectId());
        Collections.sort(todos, new Comparator<AbsTodo>() {
            @Override
            public int compare(AbsTodo a, AbsTodo b) {
                return Long.compare(a.getOrderNumber(), b.getOrderNumber());
            }
        });
        return todos;
    }

    public BinderTodoListInteractorImpl() {
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
    }

    @Override
    public void createTodo(String name, Object note, List assignees, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        if (!mBinder.canWrite()) {
            server.fail(callback, StandInServer.ERR_FORBIDDEN, "No permission for the request");
            return;
        }
        BinderTodo todo = StandInBinders.createTodo(mBinder.getObjectId(), name, note == null ? null : String.valueOf(note));
        Map<String, Object> r = server.record(todo.getObjectId(), todo.getId());
        r.put("order_number", (long) StandInBinders.todos(mBinder.getObjectId()).size());
        if (assignees != null && !assignees.isEmpty() && assignees.get(0) instanceof UserObject) {
            String uid = ((UserObject) assignees.get(0)).getUserId();
            if (server.exists(mBinder.getObjectId(), StandInBinders.memberItemId(uid))) {
                r.put("assignee", new BinderMember(mBinder.getObjectId(), StandInBinders.memberItemId(uid)));
            }
        }
        okRaw(callback, todo);
    }

    @Override
    public void init(BinderObject binder, BinderTodoListInteractor.OnBinderTodoCallback callback) {
        mBinder = binder;
        mCallback = callback;
        listen();
    }

    @Override
    public void moveTodo(AbsTodo todo, AbsTodo before, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        List<AbsTodo> todos = sorted();
        todos.remove(todo);
        int at = before == null ? todos.size() : Math.max(0, todos.indexOf(before));
        todos.add(at, todo);
        for (int i = 0; i < todos.size(); i++) {
            server.record(todos.get(i).getObjectId(), todos.get(i).getId()).put("order_number", (long) i);
        }
        server.push(StandInBinders.KIND_TODO, mBinder.getObjectId(), StandInServer.OP_UPDATED, todos);
        ok(callback);
    }

    @Override
    public void retrieveAllTodoList(Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        okRaw(callback, sorted());
    }

    @Override
    public void subscribe(Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, sorted());
    }
}
