/*
 * Implements the web editor presenter by forwarding createWebFile to a FileImportInteractorImpl
 * bound to the binder's id. initialize must run with a non-null binder first, since createWebFile
 * uses importInteractor without a check. Errors are logged and shown through showError. A
 * successful result reaches onFileCreated, which does nothing.
 */
package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

public class WebFileImportPresenter extends MvpPresenterBase<WEditorView, UserBinder>
        implements WEditorPresenter {

    private static final String TAG = "b";
    private BinderObject binderObject;
    private FileImportInteractor importInteractor;

    @Override
    public void initialize(UserBinder binder) {
        // A null binder leaves binderObject and importInteractor unset.
        if (binder == null) {
            return;
        }
        BinderObject binderObject = new BinderObject();
        this.binderObject = binderObject;
        // Only the binder id is copied; the interactor works from this object.
        binderObject.setObjectId(binder.getBinderId());

        // A new interactor is made on each initialize call and is initialized with the binder
        // object before any use.
        importInteractor = new FileImportInteractorImpl();
        importInteractor.init(this.binderObject);
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void onViewCreate(WEditorView editorView) {
        super.onViewCreate(editorView);
    }

    @Override
    public void createWebFile(BinderFolder targetFolder, String title, String content,
            int imageCount, int videoCount, String imageUrl) {
        importInteractor.createWebFile(targetFolder, title, content, imageCount, videoCount,
                imageUrl, false, new Interactor.Callback() {

                    public void onFileCreated(BinderFile binderFile) {
                        // do nothing
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                        showError(message);
                    }

                    @Override
                    public void onCompleted(Object result) {
                        // The result is cast to BinderFile, so any other result type throws
                        // ClassCastException.
                        this.onFileCreated((BinderFile) result);
                    }
                });
    }

}
