package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The sign-in screen.
 */
public interface LoginView extends MvpView {
}
