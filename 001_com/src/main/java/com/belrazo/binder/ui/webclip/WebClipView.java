package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The web clip screen: it hears of the upload through the progress and error calls every MVP
 * view takes.
 */
public interface WebClipView extends MvpView {
}
