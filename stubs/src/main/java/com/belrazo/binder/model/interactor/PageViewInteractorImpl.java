/*
 * Stand-in for the maker's core SDK (page view interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class PageViewInteractorImpl extends StandInInteractor implements PageViewInteractor {

    private BinderObject mBinder;
    private BinderFileFolderInteractor.OnBinderFilePageCallback mCallback;
    private boolean mLocalMode;

    /** Passes the pushes about the binder's files and pages on to the listener. */
    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (mCallback == null || mBinder == null || !mBinder.getObjectId().equals(parentId)) {
            return;
        }
        if (StandInBinders.KIND_PAGE.equals(kind)) {
            List<BinderPage> l = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mCallback.onBinderPagesCreated(l);
            } else if (op == StandInServer.OP_UPDATED) {
                mCallback.onBinderPagesUpdated(l);
            } else {
                mCallback.onBinderPagesDeleted(l);
            }
        } else if (StandInBinders.KIND_FILE.equals(kind)) {
            List<BinderFile> l = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mCallback.onBinderFilesCreated(l);
            } else if (op == StandInServer.OP_UPDATED) {
                mCallback.onBinderFilesUpdated(l);
            } else {
                mCallback.onBinderFilesDeleted(l);
            }
        }
    }

    public PageViewInteractorImpl() {
    }

    @Override
    public void init(BinderObject binder, BinderFileFolderInteractor.OnBinderFilePageCallback callback) {
        mBinder = binder;
        mCallback = callback;
        listen();
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
    }

    @Override
    public void createTodo(String name, List<String> assigneeIds, Interactor.Callback<BinderTodo> callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (mBinder == null || !StandInBinders.binderExists(mBinder.getObjectId())) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "binder not loaded");
            return;
        }
        BinderTodo todo = StandInBinders.createTodo(mBinder.getObjectId(), name, null);
        if (assigneeIds != null && !assigneeIds.isEmpty()
                && server.exists(mBinder.getObjectId(), StandInBinders.memberItemId(assigneeIds.get(0)))) {
            server.record(todo.getObjectId(), todo.getId()).put("assignee",
                    new BinderMember(mBinder.getObjectId(), StandInBinders.memberItemId(assigneeIds.get(0))));
        }
        server.answer(callback, todo);
    }

    @Override
    public void setLocalMode(boolean local, Interactor.Callback<Void> callback) {
        mLocalMode = local;
        ok(callback);
    }

    @Override
    public void subscribePages(SignatureFile file, Interactor.Callback<List<BinderPage>> callback) {
        if (!signedIn(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, file == null ? new ArrayList<BinderPage>() : file.getPages());
    }
}
