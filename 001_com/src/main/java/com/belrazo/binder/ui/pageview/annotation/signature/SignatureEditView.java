package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The signature editor: shows the stored signature image, or a blank pad for null.
 */
public interface SignatureEditView extends MvpView {

    void showSignature(String path);
}
