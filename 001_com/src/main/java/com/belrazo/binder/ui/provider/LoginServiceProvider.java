/*
 * Declares a UI delegate tying a login presenter to a fragment, with a hook called on logout.
 */
package com.belrazo.binder.ui.provider;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.base.UIDelegate;
import com.belrazo.binder.ui.login.LoginPresenter;

public interface LoginServiceProvider extends UIDelegate<LoginPresenter, Fragment> {
	void onLogout();
}
