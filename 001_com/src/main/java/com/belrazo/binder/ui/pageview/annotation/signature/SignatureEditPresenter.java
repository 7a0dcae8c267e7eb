package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Keeps the user's signature (or, when initialized with true, initials) image in the profile.
 */
public interface SignatureEditPresenter extends MvpPresenter<SignatureEditView, Boolean> {

    void saveSignature(String encodeBitmap);

    void saveInitials(String encodeBitmap);

    void deleteSignature(Interactor.Callback callback);

    void deleteInitials(Interactor.Callback callback);
}
