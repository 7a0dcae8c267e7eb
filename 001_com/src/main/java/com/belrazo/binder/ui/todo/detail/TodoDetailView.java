package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * The list-style to-do detail screen: fields, attachments, activities and the copy, move and
 * delete answers.
 */
public interface TodoDetailView extends MvpView {

    void showCopySuccessMessage();

    void hideTodoDetails();

    void showMoveSuccessMessage();

    void showTodoDetails(BinderTodo task);

    void showReferences(List<BinderReference> refs);

    void showActivities(BinderFeed feed, int number);

    void showDeleteConfirmDialog();

    void showBinderSelectView();

    void onViewClosed();
}
