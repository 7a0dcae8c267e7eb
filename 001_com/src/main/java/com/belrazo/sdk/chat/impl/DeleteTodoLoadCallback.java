package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class DeleteTodoLoadCallback implements ApiCallback<BinderObject> {
    final AbsTodo todo;
    final TodoProfileInteractor interactor;
    final ApiCallback<Void> callback;
    final BaseToDoRepo repo;

    DeleteTodoLoadCallback(BaseToDoRepo repo, ApiCallback<Void> callback, AbsTodo todo, TodoProfileInteractor interactor) {
        this.repo = repo;
        this.callback = callback;
        this.todo = todo;
        this.interactor = interactor;
    }

    @Override
    public void onCompleted(BinderObject binder) {
        DeleteTodoInteractorCallback deleteTodoInteractorCallback = new DeleteTodoInteractorCallback(this);
        if (todo instanceof BinderTodo) {
            interactor.init((BinderTodo) todo, null);
            interactor.deleteTodo(deleteTodoInteractorCallback);
        } else {
            // A flow is deleted through the repo's binderInteractor rather than
            // binderFlowInteractor. If repo.cleanup() has already set it to null, this branch
            // sends nothing. Any non-BinderTodo that is not a BinderFlow throws on the cast.
            if (repo.binderInteractor != null) {
                repo.binderInteractor.deleteTodo((BinderFlow) todo, deleteTodoInteractorCallback);
            }
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        Log.e(BaseToDoRepo.TAG, "deleteTodo: onError() called with: errorCode = {}, errorMsg = {}", errCode, errMsg);
        errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
        errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
        callback.onError(errCode, errMsg);
    }
}
