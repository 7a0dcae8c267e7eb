/*
 * Receives the result of creating a signature file and moves the presenter's page view on to the
 * next step. On success the new file is stored on the presenter as currentSignFile. With a user
 * assignee, a signee is then created on the first page and SigneeCallback finishes the flow;
 * without one, progress is hidden and either sign-now or field assignment starts. A failure hides
 * progress and shows a generic error, and each view call is skipped while the presenter's
 * pagerView is null.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.util.Log;

/**
 * Handles the result of creating a signature file for a user assignee.
 */
class SignatureFileCallback implements Interactor.Callback<SignatureFile> {
    final PageViewPresenter presenter;
    final UserObject assignee;
    final boolean signNow;

    SignatureFileCallback(final PageViewPresenter presenter,
                          final UserObject assignee, final boolean signNow) {
        this.presenter = presenter;
        this.assignee = assignee;
        this.signNow = signNow;
    }

    public void onSignatureFileCreated(final SignatureFile response) {
        Log.i(PageViewPresenter.TAG, "createSignatureFile() - onCompleted() called with: response = {}", response);
        // The file is stored before the view check, so the presenter keeps it even when no view is
        // attached; SigneeCallback later reads it from this field.
        this.presenter.currentSignFile = response;
        if (this.presenter.pagerView != null) {
            if (this.assignee != null) {
                // Create signee in server.
                AnnotationDataMgr.getInstance().setAssignee(this.assignee);
                PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
                // The interactor is set up for the first page of the new file before the signee
                // request is sent.
                pageProfileInteractor.init(this.presenter.currentSignFile.getFirstPage(),null);
                pageProfileInteractor.createSignee(this.assignee, new SigneeCallback(this));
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
