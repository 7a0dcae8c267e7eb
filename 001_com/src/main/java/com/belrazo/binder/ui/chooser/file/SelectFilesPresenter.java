package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.files.DecoratedFile;

import java.util.List;

/**
 * File picker: browses one binder's folders and posts the files the user picked.
 */
public interface SelectFilesPresenter extends MvpPresenter<SelectFilesView, BinderObject> {

    void openFolder(BinderFolder folder);

    /**
     * @return true when the back press was taken (a level up, or the top level reached)
     */
    boolean onBack();

    void onFilesSelected(List<DecoratedFile> files, Bundle args);
}
