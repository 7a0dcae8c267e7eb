/*
 * Watches a binder's signature files and tells the sign status view when the file it was
 * initialized with is deleted. The fragment supplies the binder and the file first; onViewCreate
 * then builds the interactor and subscribes, and cleanup releases the interactor before the base
 * cleanup runs.
 */
package app.signing;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.files.sign.SignStatusPresenter;
import com.belrazo.binder.ui.files.sign.SignStatusView;
import com.belrazo.binder.ui.vo.BinderFileVO;

import java.util.List;

public class SignStatusPresenterImpl extends MvpPresenterBase<SignStatusView, BinderFileVO> implements SignStatusPresenter, BinderFileFolderInteractor.OnSignatureFileCallback {

    private SignatureFile signatureFile;
    private BinderObject binderObject;
    private BinderFileFolderInteractor interactor;

    @Override
    public void initialize(BinderFileVO file) {
        signatureFile = file.toSignatureFile();
    }

    @Override
    public void setBinderObject(BinderObject binderObject) {
        this.binderObject = binderObject;
    }

    @Override
    public void onViewCreate(SignStatusView signStatusView) {
        super.onViewCreate(signStatusView);

        interactor = new BinderFileFolderInteractorImpl();
        // binderObject stays null if the fragment had no binder argument; this presenter receives
        // the subscription's callbacks.
        interactor.init(binderObject, null, this);
        interactor.subscribeSignatureFiles(null);
    }

    @Override
    public void cleanup() {
        // The null check covers cleanup before onViewCreate, when no interactor has been built.
        if (interactor != null) {
            interactor.cleanup();
        }
        super.cleanup();
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> list) {

    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> list) {

    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> list) {
        // Matching uses List.contains, so it follows SignatureFile's equals; nothing is shown
        // while no view is attached.
        if (list.contains(signatureFile) && mView != null) {
            mView.showFileWasDeletedError();
        }
    }
}
