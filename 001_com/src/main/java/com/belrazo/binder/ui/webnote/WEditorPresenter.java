/*
 * Presenter contract for the web editor over a UserBinder, adding one call that saves editor HTML
 * and its media counts as a new web file in a folder.
 */
package com.belrazo.binder.ui.webnote;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface WEditorPresenter extends MvpPresenter<WEditorView, UserBinder> {

    void createWebFile(BinderFolder folder, @NonNull String title, String html, int imageCount,
            int videoCount, String filePath);

}
