package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;

import java.util.List;

class TodoListEventForwarder implements BinderTodoListInteractor.OnBinderTodoCallback {
    final BinderLoadCallback loadCallback;

    TodoListEventForwarder(BinderLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onTodoListCreated(List<AbsTodo> todo) {
        if (loadCallback.repo.changedListener != null)
            loadCallback.repo.changedListener.onCreated(loadCallback.repo.toTodoList(todo));
    }

    @Override
    public void onTodoListUpdated(List<AbsTodo> todo) {
        if (loadCallback.repo.changedListener != null)
            loadCallback.repo.changedListener.onUpdated(loadCallback.repo.toTodoList(todo));
    }

    @Override
    public void onTodoListDeleted(List<AbsTodo> todo) {
        if (loadCallback.repo.changedListener != null)
            loadCallback.repo.changedListener.onDeleted(loadCallback.repo.toTodoList(todo));
    }
}
