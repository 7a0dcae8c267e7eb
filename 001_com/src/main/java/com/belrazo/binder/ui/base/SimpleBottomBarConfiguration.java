package com.belrazo.binder.ui.base;

import android.view.ViewStub;

/**
 * Fills the host's bottom bar stub with the fragment's own bar.
 */
public interface SimpleBottomBarConfiguration {

    void configure(ViewStub bottomBarStub);
}
