/*
 * Stand-in for the maker's core SDK data model: a binder (conversation) as the server holds it; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.*;
import java.util.*;

public class BinderObject extends EntityBase {

    public BinderObject() {
    }

    public BinderObject(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public boolean canWrite() {
        return StandInBinders.myRole(mObjectId) >= StandInBinders.ROLE_EDITOR;
    }

    public int getAccessType() {
        return StandInBinders.myRole(mObjectId);
    }

    public int getMemberCount() {
        return StandInBinders.members(mObjectId).size();
    }

    public List<BinderMember> getMembers() {
        return StandInBinders.members(mObjectId);
    }

    public List<BinderMember> getMembers(boolean includePending) {
        return StandInBinders.members(mObjectId);
    }

    public BinderMember getMyselfInBinder() {
        return StandInBinders.myMember(mObjectId);
    }

    public UserTeam getMyselfInTeam() {
        return obj("myself_in_team");
    }

    public String getName() {
        return str("name");
    }

    public BinderMember getOwner() {
        for (BinderMember m : StandInBinders.members(mObjectId)) {
            if (m.isOwner()) {
                return m;
            }
        }
        return null;
    }

    public int getPendingInvitesCount() {
        return (int) num("pending_invites_count");
    }

    public List getTags() {
        return list("tags");
    }

    public long getUsedTotalSize() {
        return num("used_total_size");
    }

    public UserBinder getUserBinder() {
        String me = StandInServer.get().getUserId();
        return me == null ? null : new UserBinder(me, mObjectId);
    }

    public boolean isAnonymousBinder() {
        return bool("anonymous_binder");
    }

    public boolean isConversation() {
        return bool("conversation");
    }

    public boolean isMemberApproveEnabled() {
        return bool("member_approve_enabled");
    }

    public boolean isPersonalRoom() {
        return bool("personal_room");
    }

    public String getDescription() {
        return str("description");
    }

    public String getEmailAddress() {
        return str("email_address");
    }

    public boolean isDeleted() {
        return bool("deleted");
    }
}
