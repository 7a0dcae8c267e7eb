package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The review screen shown before a new binder is created with its invitees.
 */
public interface ReviewView extends MvpView {
}
