package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.EntityVO;

/**
 * Opens (or creates) the 1:1 conversation with one user.
 */
public interface StartChatPresenter extends MvpPresenter<StartChatView, EntityVO> {

    void startChat();
}
