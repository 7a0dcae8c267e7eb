package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class BinderLoadCallback implements ApiCallback<BinderObject> {
    final TodoRepoImpl repo;
    final Interactor.Callback callback;

    BinderLoadCallback(TodoRepoImpl repo, Interactor.Callback callback) {
        this.repo = repo;
        this.callback = callback;
    }

    @Override
    public void onCompleted(BinderObject binder) {
        onBinderLoaded(binder);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.e(TodoRepoImpl.TAG, "initBinderTodoListInteractor: loadBinder onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
        if (callback != null) {
            errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
            // The message is looked up from the already converted code, so the code must be
            // converted first.
            errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);

            callback.onError(errorCode, errorMsg);
        }
    }

    void onBinderLoaded(BinderObject binder) {
        Log.e(TodoRepoImpl.TAG, "initBinderTodoListInteractor: loadBinder onComplete()");
        repo.interactor.init(binder, new TodoListEventForwarder(this));
        // Subscribes whenever a result callback is given, or when no subscription was made yet. A
        // null callback from setOnChangedListener subscribes only while subscribed is false, which
        // the repo resets before reloading.
        if (callback != null ||
                !repo.subscribed) {
            repo.interactor.subscribe(callback);
            repo.subscribed = true;
        }
    }
}
