package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Signs the user in.
 */
public interface LoginPresenter extends MvpPresenter<LoginView, Void> {
}
