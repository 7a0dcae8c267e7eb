/*
 * Finishes the email flow once the signee has been created, reaching presenter state through the
 * SignatureFileEmailCallback that started the request. Success records the signee's actor as the
 * assignee in AnnotationDataMgr and then opens sign-now or field assignment on currentSignFile.
 * Failure hides progress and shows a generic error. The view calls run only while pagerView is not
 * null.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.util.Log;

/**
 * Handles the result of creating a signee from an email address.
 */
class SigneeEmailCallback implements Interactor.Callback<BinderSignee> {
    final SignatureFileEmailCallback callback;

    SigneeEmailCallback(final SignatureFileEmailCallback cb) {
        this.callback = cb;
    }

    /**
     * The actor is recorded even when pagerView is null, because that step comes before the view
     * check; the response must not be null here.
     */
    public void onSigneeCreated(final BinderSignee response) {
        // Pass assignee to AnnotationDataManager.
        AnnotationDataMgr.getInstance().setAssignee(response.getActor());
        Log.i(PageViewPresenter.TAG, "createSignee - onCompleted() called with: response = {}", response);
        if (callback.presenter.pagerView != null) {
            callback.presenter.pagerView.hideProgress();
            if (callback.signNow) {
                callback.presenter.pagerView.startSignNow(callback.presenter.currentSignFile);
            } else {
                callback.presenter.pagerView.startAssignFields(callback.presenter.currentSignFile);
            }
        }
    }

    @Override
    public void onError(final int errorCode, final String message) {
        Log.i(PageViewPresenter.TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, message);
        if (callback.presenter.pagerView != null) {
            callback.presenter.pagerView.hideProgress();
            callback.presenter.pagerView.showGenericError();
        }
    }

    @Override
    public void onCompleted(final BinderSignee response) {
        onSigneeCreated(response);
    }
}
