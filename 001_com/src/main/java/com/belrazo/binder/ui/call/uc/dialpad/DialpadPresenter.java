package com.belrazo.binder.ui.call.uc.dialpad;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * Presenter of the dialpad: looks up contacts by the digits typed and places PBX calls.
 */
public interface DialpadPresenter extends MvpPresenter<DialpadMvpView, Void> {

    void search(String text, Interactor.Callback<List<UserContactSearchItem>> callback);

    /**
     * Dials the number; peer, when known, is the contact the number belongs to.
     */
    void makeCall(String number, UserObject peer);
}
