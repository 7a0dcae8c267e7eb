package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * A to-do list (the user's own or a binder's): full loads, incremental changes and opening a row.
 */
public interface TodoListView extends MvpView {

    void showTodoList(List<AbsTodo> todoList);

    void updateViewsAfterRoleChange(boolean isAdmin);

    void onTodoListCreated(List<AbsTodo> todoList);

    void onTodoListUpdated(List<AbsTodo> todoList);

    void onTodoListDeleted(List<AbsTodo> todoList);

    void openTodoDetail(AbsTodo todo);
}
