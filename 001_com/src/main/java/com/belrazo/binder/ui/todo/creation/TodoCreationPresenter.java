package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import java.util.List;

/**
 * Creates to-dos in the binder it is initialized with.
 */
public interface TodoCreationPresenter extends MvpPresenter<TodoCreationView, UserBinder> {

    void addTodo(String str, List list);

    boolean canWrite();
}
