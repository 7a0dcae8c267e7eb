/*
 * Presenter contract for the to-do list: reloading it, opening a to-do's binder or detail, and
 * cleaning up its binder interactor.
 */
package com.belrazo.binder.ui.highlights.todo;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface FlowTodosPresenter extends MvpPresenter<FlowTodosView, Void> {
    void reload();

    void preOpenBinder(AbsTodo todo);

    void preOpenTodoDetail(BinderTodo todo);

    void cleanupBinderInteractor();
}
