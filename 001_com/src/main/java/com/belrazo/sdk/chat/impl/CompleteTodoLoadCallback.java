package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class CompleteTodoLoadCallback implements ApiCallback<BinderObject> {
    final AbsTodo todo;
    final TodoProfileInteractor interactor;
    final ApiCallback<Void> callback;
    final BaseToDoRepo repo;
    final boolean isCompleted;

    CompleteTodoLoadCallback(BaseToDoRepo repo, ApiCallback<Void> callback, AbsTodo todo, TodoProfileInteractor interactor, boolean isCompleted) {
        this.repo = repo;
        this.callback = callback;
        this.todo = todo;
        this.interactor = interactor;
        this.isCompleted = isCompleted;
    }

    @Override
    public void onCompleted(BinderObject binder) {
        CompleteTodoInteractorCallback completeTodoInteractorCallback = new CompleteTodoInteractorCallback(this);
        // A BinderTodo goes through the profile interactor. Any other AbsTodo is cast to
        // BinderFlow, so a different subtype throws ClassCastException here.
        if (todo instanceof BinderTodo) {
            interactor.init((BinderTodo) todo, null);
            interactor.markCompleted(isCompleted, completeTodoInteractorCallback);
        } else {
            BinderFlow binderFlow = (BinderFlow) todo;
            // The repo's shared flow interactor is initialised again for this flow on every call
            // before setCompleted.
            repo.binderFlowInteractor.init(binderFlow, null, null, null, null);
            repo.binderFlowInteractor.setCompleted(isCompleted, completeTodoInteractorCallback);
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        // A binder load failure ends the operation here, and no interactor is called.
        Log.e(BaseToDoRepo.TAG, "completeTodo: onError() called with: errorCode = {}, errorMsg = {}", errCode, errMsg);
        errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
        errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
        callback.onError(errCode, errMsg);
    }
}
