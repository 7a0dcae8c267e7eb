package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * Quick-add box of a binder's to-do tab: it follows the user's role and the members and bots
 * that may be mentioned.
 */
public interface TodoCreationView extends MvpView {

    void updateViews();

    void updateViewsAfterRoleChange();

    void reloadBinderMembers(List list);

    void reloadBots(List list);
}
