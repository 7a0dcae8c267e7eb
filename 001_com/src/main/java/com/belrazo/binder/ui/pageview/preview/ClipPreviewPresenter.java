package com.belrazo.binder.ui.pageview.preview;

import app.binder.share.MediaInfo;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Keeps a recorded clip: saves it with a page or file, or shares it into a folder.
 */
public interface ClipPreviewPresenter extends MvpPresenter<ClipPreview, BinderObject> {

    void save(MediaInfo clip, EntityBase entity);

    void share(MediaInfo clip, BinderFolder folder);
}
