package com.belrazo.binder.ui.call.uc.dialpad;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

/**
 * View of the dialpad: it opens the call screen once the PBX call is placed.
 */
public interface DialpadMvpView extends MvpView {

    /**
     * peer is the contact who owns the number, or null when the number is no contact's.
     */
    void navigateToCall(UserObject peer, String phoneNumber);

    void showCallFailedAlert();
}
