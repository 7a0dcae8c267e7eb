package app.signing;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.files.sign.DeclineSignPresenter;
import com.belrazo.binder.ui.files.sign.DeclineSignView;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Loads the binder and watches its signature files so the view learns when the file being declined
 * disappears. Binder callbacks are all ignored.
 */
public class DeclineSignPresenterImpl extends MvpPresenterBase<DeclineSignView, BinderObjectVO> implements DeclineSignPresenter,
        BinderFileFolderInteractor.OnSignatureFileCallback, BinderInteractor.OnBinderCallback {
    private static final String TAG = "b";
    private BinderObject binder;
    private SignatureFile signFile;

    private BinderFileFolderInteractor fileInteractor;
    private BinderInteractor binderInteractor;

    @Override
    public void initialize(BinderObjectVO binderVO) {
        binder = binderVO.toBinderObject();
        fileInteractor = createFileInteractor();
        fileInteractor.init(binder, null, this);
        binderInteractor = createBinderInteractor();
        binderInteractor.init(this);
        // Loaded by object id only. Success and failure land in the empty binder callbacks.
        binderInteractor.load(binder.getObjectId(), null);
    }

    @Override
    public void onViewCreate(DeclineSignView view) {
        super.onViewCreate(view);
        // The subscription starts with the view, not in initialize, because
        // onSignatureFilesDeleted calls mView. Without a binder, initialize never ran and there is
        // nothing to watch.
        if (fileInteractor != null) {
            fileInteractor.subscribeSignatureFiles(null);
        }
    }

    /**
     * The interactors are nulled, so a second cleanup skips them.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (fileInteractor != null) {
            fileInteractor.cleanup();
            fileInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void setSignFile(SignatureFile file) {
        this.signFile = file;
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> list) {
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> list) {

    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> list) {
        // Matched by equals against the file passed to setSignFile. Deletions of other files are
        // ignored.
        if (list.contains(signFile)) {
            mView.onFileDeleted();
        }
    }

    @Override
    public void declineSign(SignatureFile signatureFile, String reason) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, reason);
        // The view may detach before the callback, so every view call is null-checked.
        if (null != mView) {
            mView.showProgress();
        }
        binderInteractor.declineSignatureFile(signatureFile, reason, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", response);
                if (null != mView) {
                    mView.hideProgress();
                    mView.declineSignSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
                if (null != mView) {
                    mView.hideProgress();
                }
                if (null != mView) {

                    // Only code 400 with this exact, case-sensitive message counts as a deleted
                    // file. Any other code or wording gets the generic error.
                    if (errorCode == 400 && "item object not found".equals(message)) {
                        mView.showFileWasDeletedError();
                    } else {
                        mView.showGenericError();
                    }
                }
            }
        });
    }

    /**
     * Package-private factories let a same-package subclass substitute the interactors.
     */
    BinderFileFolderInteractor createFileInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void onBinderLoadSuccess(boolean first) {
    }

    @Override
    public void onBinderLoadFailed(int code, String message) {

    }

    @Override
    public void onBinderUpToDate() {
    }

    @Override
    public void onBinderUpToDateFailed(int code, String message) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMsg) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long typingMsgServerTime) {

    }
}
