/*
 * Runs the same flow as the user-assignee callback, but keyed by an email address. On success the
 * signature file becomes the presenter's currentSignFile, and a non-empty email leads to a signee
 * request whose result SigneeEmailCallback handles. A null or empty email skips that request and
 * goes straight to sign-now or field assignment. Errors hide progress and show a generic error,
 * and each view call is skipped while pagerView is null.
 */
package com.belrazo.binder.ui.pageview;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.util.Log;

/**
 * Call back class for create SignatureFile with email address.
 */
class SignatureFileEmailCallback implements Interactor.Callback<SignatureFile> {
    final PageViewPresenter presenter;
    final String email;
    final boolean signNow;

    SignatureFileEmailCallback(final PageViewPresenter presenter,
                          final String email, final boolean signNow) {
        this.presenter = presenter;
        this.email = email;
        this.signNow = signNow;
    }

    public void onSignatureFileCreated(final SignatureFile response) {
        Log.i(PageViewPresenter.TAG, "createSignatureFile() - onCompleted() called with: response = {}", response);
        // The file is stored before the view check so it survives a detached view;
        // SigneeEmailCallback reads it back from the presenter.
        this.presenter.currentSignFile = response;
        if (this.presenter.pagerView != null) {
            // TextUtils.isEmpty treats both null and an empty string as empty, so either one skips
            // signee creation.
            if (!TextUtils.isEmpty(this.email)) {
                // Create signee in server.
                AnnotationDataMgr.getInstance().setAssigneeEnail(this.email);
                PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
                pageProfileInteractor.init(this.presenter.currentSignFile.getFirstPage(), null);
                pageProfileInteractor.createSignee(this.email, new SigneeEmailCallback(this));
            } else {
                this.presenter.pagerView.hideProgress();
                if (this.signNow) {
                    this.presenter.pagerView.startSignNow(this.presenter.currentSignFile);
                } else {
                    this.presenter.pagerView.startAssignFields(this.presenter.currentSignFile);
                }
            }
        }
    }

    @Override
    public void onError(final int errorCode, final String message) {
        Log.e(PageViewPresenter.TAG, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", errorCode, message);
        if (this.presenter.pagerView != null) {
            this.presenter.pagerView.hideProgress();
            this.presenter.pagerView.showGenericError();
        }
    }

    @Override
    public void onCompleted(final SignatureFile binderSignee) {
        onSignatureFileCreated(binderSignee);
    }
}
