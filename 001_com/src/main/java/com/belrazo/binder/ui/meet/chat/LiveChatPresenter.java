package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of the in-meet chat: joins the meet's chat, lists its messages and sends new ones.
 */
public interface LiveChatPresenter extends MvpPresenter<LiveChatView, Void> {

    void sendMessage(String message);
}
