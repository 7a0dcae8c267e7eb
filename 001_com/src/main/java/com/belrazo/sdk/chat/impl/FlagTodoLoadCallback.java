package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class FlagTodoLoadCallback implements ApiCallback<BinderObject> {
    final AbsTodo todo;
    final TodoProfileInteractor interactor;
    final ApiCallback<Void> callback;
    final boolean isFlagged;
    final BaseToDoRepo repo;

    FlagTodoLoadCallback(BaseToDoRepo repo, ApiCallback<Void> callback, AbsTodo todo, TodoProfileInteractor interactor, boolean isFlagged) {
        this.repo = repo;
        this.callback = callback;
        this.todo = todo;
        this.interactor = interactor;
        this.isFlagged = isFlagged;
    }

    /**
     * The loaded binder is not used. A BinderTodo is flagged directly with markFlagged. Any other
     * AbsTodo is cast to BinderFlow, so another subtype throws ClassCastException.
     */
    @Override
    public void onCompleted(BinderObject binder) {
        FlagTodoInteractorCallback flagTodoInteractorCallback = new FlagTodoInteractorCallback(this);
        if (todo instanceof BinderTodo) {
            interactor.init((BinderTodo) todo, null);
            interactor.markFlagged(isFlagged, flagTodoInteractorCallback);
        } else {
            BinderFlow binderFlow = (BinderFlow) todo;
            repo.binderFlowInteractor.init(binderFlow, null, null, null, null);
            // Flows have no separate flag call here, so update re-sends the flow's current name
            // and note with isFlagged. It uses the repo's binderFlowInteractor, which
            // repo.cleanup() sets to null.
            repo.binderFlowInteractor.update(binderFlow.getName(), null, binderFlow.getNote(), isFlagged, flagTodoInteractorCallback);
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        Log.e(BaseToDoRepo.TAG, "flagTodo: loadBinder onError() called with: errorCode = {}, errorMsg = {}", errCode, errMsg);
        errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
        errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
        callback.onError(errCode, errMsg);
    }
}
