package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoRepoImpl extends BaseToDoRepo implements TodoRepo {
    static final String TAG = "TodoRepoImpl";
    BaseRepo.OnRepoChangedListener changedListener;
    BinderTodoListInteractor interactor;
    private final Chat chat;
    //avoid duplicated subscribe
    boolean subscribed = false;

    public TodoRepoImpl(Chat chat) {
        this.chat = chat;
    }

    @Override
    public void setOnChangedListener(BaseRepo.OnRepoChangedListener<Todo> listener) {
        Log.i(TAG, "setTodoEventListener() called with: eventListener = {}", listener);
        changedListener = listener;
        // Clearing the listener tears down the interactor and resets subscribed; if no interactor
        // was ever made there is nothing to release.
        if (listener == null && interactor != null) {
            interactor.cleanup();
            subscribed = false;
        } else if (listener != null) {
            // A new listener always starts from a clean interactor: an existing one is cleaned up
            // and marked unsubscribed so the reload below subscribes again.
            if (interactor != null) {
                interactor.cleanup();
                subscribed = false;
            } else {
                interactor = InteractorFactory.getInstance().makeBinderTodoListInteractor();
            }
            // With a null callback, the load callback subscribes only because subscribed is now
            // false, and load errors are only logged.
            loadBinder(null);
        }
    }

    /**
     * Not supported. Use API fetchTodos() instead.
     */
    @Override
    public List<Todo> getList() {

        throw new UnsupportedOperationException("Use API fetchTodos() instead.");

    }

    @Override
    public void fetchTodos(final ApiCallback<List<Todo>> callback) {
        Log.i(TAG, "fetchTodos() called");
        // Created here as well, so fetchTodos works before any listener has been set.
        if (interactor == null) {
            interactor = InteractorFactory.getInstance().makeBinderTodoListInteractor();
        }

        loadBinder(new Interactor.Callback<List<AbsTodo>>() {
            @Override
            public void onCompleted(List<AbsTodo> todos) {
                Log.i(TAG, "fetchTodos() onCompleted called.");
                callback.onCompleted(toTodoList(todos));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "fetchTodos() onError called with: errorCode = {}, message = {}", errorCode, errorMsg);

                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);

                callback.onError(errorCode, errorMsg);
            }
        });
    }

    private void loadBinder(Interactor.Callback<List<AbsTodo>> callback) {
        UserBinderUtils.loadBinder(getBinderInteractor(), chat.getId(), new BinderLoadCallback(this, callback));
    }

    List<Todo> toTodoList(List<AbsTodo> list) {
        List<Todo> ret = new ArrayList<>(list.size());
        for (AbsTodo todo : list) {
            ret.add(new TodoImpl(todo));
        }
        return ret;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The interactor stays null if neither fetchTodos nor a non-null listener was ever used.
        if (interactor != null)
            interactor.cleanup();
    }

}
