/*
 * Callbacks the to-do presenter uses to drive its screen: filling the list, stopping the refresh
 * spinner, opening a binder or a to-do detail, and showing the deleted-item alert.
 */
package com.belrazo.binder.ui.highlights.todo;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface FlowTodosView extends MvpView {
    void setListData(List<AbsTodo> todos);

    void hideRefreshIndicator();

    void openBinder(UserBinder iBinder, BinderFeed feed);

    void openTodoDetail(BinderTodo todo);

    void showFeedDeletedAlert();
}
