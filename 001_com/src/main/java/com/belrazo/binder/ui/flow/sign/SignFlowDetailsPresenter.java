/*
 * Declines a signature file through the binder interactor inherited from FlowDetailsPresenter,
 * with a progress indicator around the request. Only a failure reaches the view, through
 * showError; success just hides progress.
 */
package com.belrazo.binder.ui.flow.sign;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.flow.FlowDetailsView;
import com.belrazo.util.Log;

import app.flow.checklist.FlowDetailsPresenter;

/**
 * Presenter of the sign-file flow (type 50). The flow itself is followed by FlowDetailsPresenter;
 * this adds declining the signature with the reason the decline screen returned.
 */
public class SignFlowDetailsPresenter extends FlowDetailsPresenter<FlowDetailsView> {
    private static final String TAG = "SignFlowDetailsPresenter";

    public void declineSign(SignatureFile signatureFile, String reason) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, reason);
        // With no interactor or no file, the call returns before any progress is shown.
        // SignFlowDetailsFragment can pass null here, because its getSignatureFile returns null
        // when the base object is not a SignatureFile.
        if (binderInteractor == null || signatureFile == null) {
            return;
        }
        // Progress is shown only after the checks pass, and both callbacks hide it, so every path
        // that shows it also ends it.
        showProgress();
        binderInteractor.declineSignatureFile(signatureFile, reason, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                // Success only hides progress; no view callback follows.
                Log.i(TAG, "declineSignatureFile - onCompleted()");
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                showError(message);
            }
        });
    }
}
