package com.belrazo.binder.ui.base;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Sets up the title bar of the screen a fragment is shown in (title, left and right buttons).
 */
public interface SimpleBarConfiguration {

    void configure(ActionBarView actionBarView);
}
