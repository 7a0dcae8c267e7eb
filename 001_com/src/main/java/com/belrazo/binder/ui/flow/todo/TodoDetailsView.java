package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.flow.FlowDetailsView;

/**
 * Flow screen of a binder to-do: its fields, reminder, and the copy and move answers.
 */
public interface TodoDetailsView extends FlowDetailsView {

    void onBinderDataReady(BinderTodo binderTodo);

    void updateUI();

    void closeView();

    void setReminderDate(long time);

    void selectTargetBinder(boolean isFromPostToFeed);

    void showCopySuccessMessage();

    void showMoveSuccessMessage();
}
