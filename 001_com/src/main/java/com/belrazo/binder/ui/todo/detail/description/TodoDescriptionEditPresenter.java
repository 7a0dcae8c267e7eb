package com.belrazo.binder.ui.todo.detail.description;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Saves the description of the to-do it is initialized with.
 */
public interface TodoDescriptionEditPresenter extends MvpPresenter<TodoDescriptionEditView, BinderTodo> {

    void updateNote(String note);
}
