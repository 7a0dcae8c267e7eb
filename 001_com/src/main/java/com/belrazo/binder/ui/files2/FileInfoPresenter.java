/*
 * Holds the file given to initialize and pushes it to the view as soon as the view attaches.
 * onViewDestroy drops the view reference but keeps the file for a later attach.
 */
package com.belrazo.binder.ui.files2;

import com.belrazo.binder.model.entity.BinderFile;

public class FileInfoPresenter implements FileInfoContract.Presenter {

    private FileInfoContract.View view;
    private BinderFile file;

    @Override
    public void initialize(BinderFile file) {
        this.file = file;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void onViewCreate(FileInfoContract.View view) {
        this.view = view;
        view.showFileInfo(file);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

}
