/*
 * Finishes the user-assignee flow after the signee has been created, reaching the presenter, the
 * sign-now flag and the file through the SignatureFileCallback that started the request. Success
 * opens sign-now or field assignment on currentSignFile. Failure hides progress and shows a
 * generic error. Both paths act only while pagerView is attached.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

/**
 * Handles the result of creating a signee for a user assignee.
 */
class SigneeCallback implements Interactor.Callback<BinderSignee> {
    final SignatureFileCallback callback;

    SigneeCallback(final SignatureFileCallback cb) {
        this.callback = cb;
    }

    /**
     * The signee response is only logged; the next step works on the signature file that
     * SignatureFileCallback stored earlier.
     */
    public void onSigneeCreated(final BinderSignee response) {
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
    public void onCompleted(final BinderSignee binderSignee) {
        onSigneeCreated(binderSignee);
    }
}
