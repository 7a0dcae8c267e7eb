/*
 * Stand-in for the maker's core SDK (user categories interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class UserCategoriesInteractorImpl extends StandInInteractor implements UserCategoriesInteractor {

    private UserBindersInteractor.OnUserBinderCallback mBinderCallback;
    private OnUserCategoryCallback mCallback;

    /** Passes the pushes about the user's categories and the binders in them on. */
    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (server.getUserId() == null || !server.getUserId().equals(parentId)) {
            return;
        }
        if ("category".equals(kind) && mCallback != null) {
            List<UserCategory> l = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mCallback.onUserCategoriesCreated(l);
            } else if (op == StandInServer.OP_UPDATED) {
                mCallback.onUserCategoriesUpdated(l);
            } else {
                mCallback.onUserCategoriesDeleted(l);
            }
        } else if (StandInBinders.KIND_USER_BINDER.equals(kind) && mBinderCallback != null && op == StandInServer.OP_UPDATED) {
            mBinderCallback.onUserBindersUpdated(this.<UserBinder>cast(items));
        }
    }

    private List<UserCategory> categories() {
        List<UserCategory> out = new ArrayList<>();
        UserCategory.defaultOf(server.getUserId());
        for (String[] ids : server.find("category", server.getUserId())) {
            out.add(new UserCategory(ids[0], ids[1]));
        }
        return out;
    }

    public UserCategoriesInteractorImpl() {
    }

    @Override
    public void assignToCategory(UserBinder binder, UserCategory category, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (category == null) {
            server.record(binder.getObjectId(), binder.getId()).remove("category");
        } else {
            server.record(binder.getObjectId(), binder.getId()).put("category", category);
        }
        server.push(StandInBinders.KIND_USER_BINDER, binder.getObjectId(), StandInServer.OP_UPDATED, binder);
        okRaw(callback, null);
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
        mBinderCallback = null;
    }

    @Override
    public void createCategory(String name, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (name == null || name.trim().isEmpty()) {
            server.fail(callback, StandInServer.ERR_BAD_REQUEST, "a category needs a name");
            return;
        }
        String me = server.getUserId();
        String id = "y" + StandInServer.newId();
        Map<String, Object> r = server.record(me, id);
        r.put("kind", "category");
        r.put("parent", me);
        r.put("name", name.trim());
        r.put("created_time", StandInBinders.now());
        UserCategory category = new UserCategory(me, id);
        server.push("category", me, StandInServer.OP_CREATED, category);
        okRaw(callback, category);
    }

    @Override
    public void deleteCategory(UserCategory category, Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        for (UserBinder ub : StandInBinders.userBinders(server.getUserId())) {
            if (category.equals(server.record(ub.getObjectId(), ub.getId()).get("category"))) {
                server.record(ub.getObjectId(), ub.getId()).remove("category");
                server.push(StandInBinders.KIND_USER_BINDER, ub.getObjectId(), StandInServer.OP_UPDATED, ub);
            }
        }
        server.remove(category.getObjectId(), category.getId());
        server.push("category", category.getObjectId(), StandInServer.OP_DELETED, category);
        ok(callback);
    }

    @Override
    public void init(UserBindersInteractor.OnUserBinderCallback callback) {
        mBinderCallback = callback;
        listen();
    }

    @Override
    public void subscribeCategories(Interactor.Callback<List<UserCategory>> callback) {
        if (!signedIn(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, categories());
    }

    @Override
    public void updateCategory(UserCategory category, String name, Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        server.record(category.getObjectId(), category.getId()).put("name", name);
        server.push("category", category.getObjectId(), StandInServer.OP_UPDATED, category);
        ok(callback);
    }

    @Override
    public void init(Object callback) {
        if (callback instanceof OnUserCategoryCallback) {
            mCallback = (OnUserCategoryCallback) callback;
        }
        if (callback instanceof UserBindersInteractor.OnUserBinderCallback) {
            mBinderCallback = (UserBindersInteractor.OnUserBinderCallback) callback;
        }
        listen();
    }

    @Override
    public void retrieveBinders(UserCategory category, Interactor.Callback<List<UserBinder>> callback) {
        if (!signedIn(callback)) {
            return;
        }
        List<UserBinder> out = new ArrayList<>();
        for (UserBinder ub : StandInBinders.userBinders(server.getUserId())) {
            Object c = server.record(ub.getObjectId(), ub.getId()).get("category");
            if (category == null ? c == null : category.equals(ub.getCategory())) {
                out.add(ub);
            }
        }
        server.answer(callback, out);
    }
}
