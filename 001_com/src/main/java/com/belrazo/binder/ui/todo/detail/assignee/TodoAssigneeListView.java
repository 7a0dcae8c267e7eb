package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * List of the people a to-do can be assigned to.
 */
public interface TodoAssigneeListView extends MvpView {

    void showUsers(List users);
}
