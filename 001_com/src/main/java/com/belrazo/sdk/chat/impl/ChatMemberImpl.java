package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.impl.UserImpl;

/**
 * A chat member as the SDK shows it; the access type is read from the member when built.
 */
public class ChatMemberImpl extends UserImpl implements ChatMember {

    private final BinderMember binderMember;
    private final Chat.MemberAccessType accessType;

    public static final Parcelable.Creator<ChatMemberImpl> CREATOR = new Parcelable.Creator<ChatMemberImpl>() {
        @Override
        public ChatMemberImpl createFromParcel(Parcel in) {
            // Same order as UserImpl writes: id, then object id.
            BinderMember member = new BinderMember();
            member.setId(in.readString());
            member.setObjectId(in.readString());
            return new ChatMemberImpl(member);
        }

        @Override
        public ChatMemberImpl[] newArray(int size) {
            return new ChatMemberImpl[size];
        }
    };

    public ChatMemberImpl(BinderMember member) {
        super(member);
        this.binderMember = member;
        // The flags are checked in the order ChatDetailImpl.getAccessTypeForUser uses.
        if (member.isOwner()) {
            accessType = Chat.MemberAccessType.OWNER;
        } else if (member.isEditor()) {
            accessType = Chat.MemberAccessType.EDITOR;
        } else if (member.isViewer()) {
            accessType = Chat.MemberAccessType.VIEWER;
        } else {
            accessType = Chat.MemberAccessType.NONE;
        }
    }

    @Override
    public Chat.MemberAccessType getAccessType() {
        return accessType;
    }

    @Override
    public boolean isTeam() {
        return binderMember.isTeam();
    }

    public BinderMember getBinderMember() {
        return binderMember;
    }
}
