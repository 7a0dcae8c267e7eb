package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The profile editing screen.
 */
public interface EditProfileView extends MvpView {
}
