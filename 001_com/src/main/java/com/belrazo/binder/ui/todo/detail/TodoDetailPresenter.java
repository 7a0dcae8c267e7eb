package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Changes the fields of one to-do and copies, moves or deletes it.
 */
public interface TodoDetailPresenter extends MvpPresenter<TodoDetailView, BinderTodo> {

    /**
     * The long-press Remove items pass 0L here and to setDueDate to clear the value.
     */
    void setRemindMe(long time);

    void updateName(String name);

    void onCopyOrMove(boolean isMove);

    void setStartFromTag(int tag);

    void setDueDate(long time);

    void deleteAttachment(BinderReference reference);

    void completeTodo(boolean isCompleted);

    void flagTodo(boolean isFlag);

    void onDeleteClick();

    void deleteTodo();
}
