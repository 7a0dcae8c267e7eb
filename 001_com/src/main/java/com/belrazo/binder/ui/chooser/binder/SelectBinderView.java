/*
 * Takes the binders to list and the result of a create request: either the new UserBinder, or an
 * error code with its message.
 */
package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.Collection;

/**
 * The binder chooser screen.
 */
public interface SelectBinderView extends MvpView {

    void updateBinders(Collection binders);

    void onNewBinderCreateSuccess(UserBinder item);

    void onNewBinderCreateFailed(int errCode, String message);
}
