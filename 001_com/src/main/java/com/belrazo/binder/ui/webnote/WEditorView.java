package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The web note editor screen: it hears of the create and update work through the progress and
 * error calls every MVP view takes.
 */
public interface WEditorView extends MvpView {
}
