/*
 * Presenter for the editor of the user's profile signature, or of the user's initials. initialize
 * must run first: it sets the interactor that the delete and save methods use, and shows either
 * the stored image path or null. Each delete clears the image on the profile, shows progress while
 * it runs and forwards the outcome to the caller's callback. Each save uploads an encoded bitmap
 * and, on success, downloads the new image, with results only logged.
 */
package app.signature;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureEditPresenter;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureEditView;
import com.belrazo.util.Log;

public class ProfileSignaturePresenter extends MvpPresenterBase<SignatureEditView, Boolean> implements SignatureEditPresenter {
    private static final String TAG = "a";

    /**
     * Null until initialize runs.
     */
    MyProfileInteractor interactor;
    /**
     * True when editing initials, false for the full signature.
     */
    private boolean forInitials = false;

    /**
     * Returns the shared MyProfileInteractorImpl instance. initialize obtains the interactor
     * through this package-private method, not directly.
     */
    MyProfileInteractor createInteractor() {
        return MyProfileInteractorImpl.getInstance();
    }

    /**
     * The Boolean is unboxed, so a null argument throws. The stored path is shown when the profile
     * has the image or anonymous signing is on; otherwise null tells the view there is nothing to
     * show.
     */
    @Override
    public void initialize(Boolean forInitials) {
        interactor = createInteractor();
        this.forInitials = forInitials;

        if (forInitials) {
            if (interactor.hasInitials() || AnnotationDataMgr.getInstance().isAnonymousSign())
                mView.showSignature(AnnotationDataMgr.getInstance().getMyInitialPath());
            else
                mView.showSignature(null);
        } else {
            if (interactor.hasSignature() || AnnotationDataMgr.getInstance().isAnonymousSign())
                mView.showSignature(AnnotationDataMgr.getInstance().getMySignaturePath());
            else
                mView.showSignature(null);
        }
    }

    /**
     * The callback must not be null, because both outcomes call it. Progress is hidden before the
     * callback runs, and on error the message is also shown through showError.
     */
    @Override
    public void deleteSignature(final Interactor.Callback callback) {
        Log.i(TAG, "deleteSignature() called with: callback = {}", callback);

        showProgress();

        interactor.clearUserSignature(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteSignature - onCompleted() called with: response = {}", response);
                hideProgress();
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteSignature - onError() called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                showError(message);
                callback.onError(errorCode, message);
            }
        });
    }

    /**
     * No progress indicator and no caller callback here: a failure is only logged, and a success
     * refreshes the local copy through downloadMySignature.
     */
    @Override
    public void saveSignature(String encodeBitmap) {
        interactor.updateUserSignature(encodeBitmap, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "updateUserSignature - onCompleted() called with: response = {}", response);
                downloadMySignature();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "updateUserSignature - onError() called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * Same flow as deleteSignature, but clears the initials through clearUserInitials.
     */
    @Override
    public void deleteInitials(final Interactor.Callback callback) {
        Log.i(TAG, "deleteInitials() called with: callback = {}", callback);

        showProgress();

        interactor.clearUserInitials(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteInitials - onCompleted() called with: response = {}", response);
                hideProgress();
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteInitials - onError() called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                showError(message);
                callback.onError(errorCode, message);
            }
        });
    }

    /**
     * Same flow as saveSignature, but uploads initials and then runs downloadMyInitials.
     */
    @Override
    public void saveInitials(String encodeBitmap) {
        interactor.updateUserInitials(encodeBitmap, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "updateUserInitials - onCompleted() called with: response = {}", response);
                downloadMyInitials();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "updateUserInitials - onError() called with: errorCode = {}, message = {}", errorCode, message);

            }
        });
    }

    /**
     * Calls the singleton directly rather than the interactor field, so it does not depend on
     * initialize. The downloaded path is only logged and progress updates are ignored.
     */
    public void downloadMySignature() {
        MyProfileInteractorImpl.getInstance().downloadUserSignature(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String downloadFilePath) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, downloadFilePath);
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }

            @Override
            public void onProgressUpdate(String requestId, long bytesDownloaded, long bytesTotal) {

            }
        });
    }

    /**
     * Initials counterpart of downloadMySignature: it also skips the interactor field, only logs
     * the path and ignores progress.
     */
    public void downloadMyInitials() {
        MyProfileInteractorImpl.getInstance().downloadUserInitials(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String downloadFilePath) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, downloadFilePath);
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }

            @Override
            public void onProgressUpdate(String requestId, long bytesDownloaded, long bytesTotal) {

            }
        });
    }
}
