package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The start-chat screen of one user.
 */
public interface StartChatView extends MvpView {

    void initViews(UserObject user);

    /**
     * Starts the conversation with the invitees, owned by owner.
     */
    void startConversation(InviteesVO invitees, UserObject owner);
}
