package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

public class BaseToDoRepo {
    /**
     * Shared by the callback classes in this package for their log lines.
     */
    final static String TAG = MyTodoRepoImpl.class.getSimpleName();
    BinderInteractor binderInteractor;
    protected BinderFlowInteractor binderFlowInteractor;

    /**
     * Both interactors come from the factory once per repo instance. The load callbacks use them
     * later, until cleanup sets them to null.
     */
    public BaseToDoRepo() {
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        binderFlowInteractor = InteractorFactory.getInstance().makeBinderFlowInteractor();
    }

    BinderInteractor getBinderInteractor() {
        return binderInteractor;
    }

    /**
     * Flags or unflags the specified {@link Todo} from the repo.
     *
     * @param todo        the specified {@link Todo} to be flagged.
     * @param isFlagged   whether the todo should be flagged or nor.
     * @param apiCallback the callback to return the result
     */
    public void flagTodo(Todo todo, final boolean isFlagged, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "flagTodo() called with: isFlagged = {}, apiCallback = {}", isFlagged, apiCallback);
        TodoProfileInteractor todoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        AbsTodo absTodo = ((TodoImpl) todo).getAbsTodo();
        UserBinderUtils.loadBinder(binderInteractor, todo.getChat().getId(),
                new FlagTodoLoadCallback(this, apiCallback, absTodo, todoProfileInteractor, isFlagged));
    }

    /**
     * Marks the specified {@link Todo} as completed or not.
     *
     * @param todo        the specified {@link Todo} to be marked.
     * @param isCompleted whether the todo should be completed or not.
     * @param apiCallback the callback to return the result
     */
    public void completeTodo(Todo todo, final boolean isCompleted, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "completeTodo() called with: isCompleted = {}, apiCallback = {}", isCompleted, apiCallback);
        TodoProfileInteractor todoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        AbsTodo absTodo = ((TodoImpl) todo).getAbsTodo();
        UserBinderUtils.loadBinder(binderInteractor, todo.getChat().getId(),
                new CompleteTodoLoadCallback(this, apiCallback, absTodo, todoProfileInteractor, isCompleted));
    }

    /**
     * Deletes the specified {@link Todo} from the repo.
     *
     * @param todo        the specified {@link Todo} to be deleted.
     * @param apiCallback the callback to return the result
     */
    public void deleteTodo(Todo todo, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "deleteTodo() called with apiCallback = {}", apiCallback);
        TodoProfileInteractor todoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        AbsTodo absTodo = ((TodoImpl) todo).getAbsTodo();
        UserBinderUtils.loadBinder(binderInteractor, todo.getChat().getId(),
                new DeleteTodoLoadCallback(this, apiCallback, absTodo, todoProfileInteractor));
    }

    /**
     * Each interactor is cleaned up and then nulled, so a second call does nothing.
     */
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (binderFlowInteractor != null) {
            binderFlowInteractor.cleanup();
            binderFlowInteractor = null;
        }
    }
}
