package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Completes, flags, reorders and opens the to-dos of a list. Initialized with the binder, or
 * null for the user's own to-dos.
 */
public interface TodoListPresenter extends MvpPresenter<TodoListView, UserBinder> {

    void completeTodo(AbsTodo abstodo, boolean isCompleted);

    void flagTodo(AbsTodo abstodo, boolean isFlag);

    void reorderTodo(AbsTodo moveTodo, AbsTodo nextTodo);

    boolean canWrite();

    void onTodoClicked(AbsTodo todo);

    void onTodoDetailClosed();
}
