package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The screen that edits a binder's name, description and cover.
 */
public interface BinderInfoEditView extends MvpView {

    /**
     * Shows the binder's current name, description and cover after load or an update.
     */
    void updateViews(UserBinder binder);

    void showUploadCoverErrorDialog(int errorCode, String message);
}
