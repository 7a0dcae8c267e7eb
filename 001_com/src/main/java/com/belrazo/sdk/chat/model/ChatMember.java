package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.model.User;

/**
 * A member of a chat: the user and what the user may do in it.
 */
public interface ChatMember extends User {

    Chat.MemberAccessType getAccessType();

    /**
     * Whether this member is a team joined as a whole.
     */
    boolean isTeam();
}
