package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The decline-to-sign screen, as its presenter drives it.
 */
public interface DeclineSignView extends MvpView {

    void declineSignSuccess();

    void onFileDeleted();

    void showGenericError();

    void showFileWasDeletedError();
}
