package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The signer chooser screen: lists the users who may sign.
 */
public interface ChooseSignerView extends MvpView {

    void showUsers(List users);
}
