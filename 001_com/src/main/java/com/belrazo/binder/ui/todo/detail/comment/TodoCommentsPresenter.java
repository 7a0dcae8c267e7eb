package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Adds, edits and deletes the comments of the to-do it is initialized with.
 */
public interface TodoCommentsPresenter extends MvpPresenter<TodoCommentsView, BinderTodo> {

    void deleteComment(BinderComment comment);

    void updateComment(BinderComment comment, String s);

    void createComment(String comment);
}
