package com.belrazo.binder.ui.pageview.widget;

/**
 * Hears the running time of a clip recording, once a second.
 */
public interface OnRecordStatusListener {

    void onRecordTimeTick(int sec);
}
