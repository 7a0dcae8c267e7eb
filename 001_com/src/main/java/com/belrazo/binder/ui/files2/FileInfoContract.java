/*
 * Pairs a view that is only handed one BinderFile to display with a presenter typed on that view
 * and on BinderFile as its model.
 */
package com.belrazo.binder.ui.files2;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The file info screen and its presenter.
 */
public interface FileInfoContract {

    interface View extends MvpView {

        void showFileInfo(BinderFile file);
    }

    interface Presenter extends MvpPresenter<View, BinderFile> {
    }
}
