package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Loads the binder's members and teams and assigns a to-do to one of them (or to nobody).
 */
public interface TodoAssigneeListPresenter extends MvpPresenter<TodoAssigneeListView, BinderObject> {

    void assignTo(BinderTodo binderTodo, UserObject userObject);

    void setTeamId(String teamId);
}
