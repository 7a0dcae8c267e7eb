/*
 * Stand-in for the maker's core SDK (binder to-do list interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface BinderTodoListInteractor extends Interactor {

    interface OnBinderTodoCallback {
        void onTodoListCreated(List<AbsTodo> list);

        void onTodoListUpdated(List<AbsTodo> list);

        void onTodoListDeleted(List<AbsTodo> list);
    }

    void cleanup();

    void createTodo(String name, Object note, List assignees, Interactor.Callback callback);

    void init(BinderObject binder, BinderTodoListInteractor.OnBinderTodoCallback callback);

    void moveTodo(AbsTodo todo, AbsTodo before, Interactor.Callback<Void> callback);

    void retrieveAllTodoList(Interactor.Callback callback);

    void subscribe(Interactor.Callback callback);
}
