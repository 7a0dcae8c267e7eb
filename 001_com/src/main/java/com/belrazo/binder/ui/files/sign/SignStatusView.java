package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The sign status screen, as its presenter drives it.
 */
public interface SignStatusView extends MvpView {

    void showFileWasDeletedError();
}
