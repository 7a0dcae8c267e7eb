package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The clip preview screen: shows the recorded clip once uploaded, and closes when done.
 */
public interface ClipPreview extends MvpView {

    void showClipFile(BinderFile file);

    void dismiss();
}
