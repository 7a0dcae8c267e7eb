package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Lists the user's binders to pick one from, or creates a new one.
 */
public interface SelectBinderPresenter extends MvpPresenter<SelectBinderView, Void> {

    void loadBinders();

    /**
     * Posts the choice (with the caller's args) to whoever opened the chooser.
     */
    void onBoardSelected(UserBinder binder, Bundle args);

    void createBinder(String binderName);
}
