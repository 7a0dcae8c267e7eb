/*
 * Presenter contract for editing a binder's name, description and cover (given as a path plus
 * name), with a getter for the current description.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface BinderInfoEditPresenter extends MvpPresenter<BinderInfoEditView, UserBinder> {

    void updateDescription(String description);

    void updateBinderName(String name);

    void updateBinderCover(String path, String name);

    String getDescription();
}
