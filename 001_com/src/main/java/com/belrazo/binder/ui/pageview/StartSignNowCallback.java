/*
 * Handles the end of preparing a file for signing. On success, if the fragment still has an
 * activity, it shows the file and posts StartSignNowRunnable to enter sign mode; on error it only
 * logs the code and message.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class StartSignNowCallback implements Interactor.Callback<Void> {
    final PagerFragmentImpl fragment;
    final SignatureFile file;

    StartSignNowCallback(PagerFragmentImpl fragment, SignatureFile file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onCompleted(Void aVoid) {
        Log.i("PageView", "startSignNow: success");
        if (fragment.getActivity() != null) {
            fragment.showSignFile(file);

            fragment.handler.post(new StartSignNowRunnable(this));
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e("PageView", "startSignNow: errorCode={}, message={}", errorCode, errorMessage);
    }
}
