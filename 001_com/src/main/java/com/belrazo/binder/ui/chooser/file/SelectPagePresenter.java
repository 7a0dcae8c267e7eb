/*
 * Drives a SelectPageView over one BinderObject. It opens a folder, takes Back presses and posts
 * the picked files with the caller's args, with the same calls as SelectFilesPresenter.
 */
package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.files.DecoratedFile;

import java.util.List;

/**
 * Page picker (binder cover): browses one binder's folders and files.
 */
public interface SelectPagePresenter extends MvpPresenter<SelectPageView, BinderObject> {

    void openFolder(BinderFolder folder);

    boolean onBack();

    void onFilesSelected(List<DecoratedFile> files, Bundle args);
}
