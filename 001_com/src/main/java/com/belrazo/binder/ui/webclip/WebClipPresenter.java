/*
 * Declares the presenter contract that pairs WebClipView with a UserBinder. It adds two create
 * calls: one takes a source URL and title for a folder, the other an image file path, dimensions
 * and thumbnail path.
 */
package com.belrazo.binder.ui.webclip;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface WebClipPresenter extends MvpPresenter<WebClipView, UserBinder> {

    void createUrlFile(String srcUrl, BinderFolder folder, String title);

    /**
     * filepath must not be null.
     */
    void createImageFile(BinderFolder binderFolder, @NonNull String filepath, String filename,
                         long width, long height, String thumbPath, String extra);
}
