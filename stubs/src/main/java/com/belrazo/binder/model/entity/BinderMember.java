/*
 * Stand-in for the maker's core SDK data model: a member of a binder and their role; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.*;

public class BinderMember extends UserObject {

    public BinderMember() {
    }

    public BinderMember(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String downloadPicture(EntityBase.OnDownloadListener listener) {
        return deliver("picture", listener);
    }

    public String downloadPicture4x(EntityBase.OnDownloadListener listener) {
        return deliver("picture4x", listener);
    }

    public long getAccessedTime() {
        return num("accessed_time");
    }

    public int getLoginType() {
        return (int) num("login_type");
    }

    public int getPictureSequence() {
        return (int) num("picture_sequence");
    }

    public int getStatus() {
        return (int) num("status");
    }

    public UserTeam getTeam() {
        return obj("team");
    }

    public String getTeamName() {
        return str("team_name");
    }

    public boolean isBot() {
        return bool("bot");
    }

    public boolean isDelegate() {
        return bool("delegate");
    }

    public boolean isEditor() {
        return num("role") == StandInBinders.ROLE_EDITOR;
    }

    public boolean isOrg() {
        return bool("org");
    }

    public boolean isOwner() {
        return num("role") >= StandInBinders.ROLE_OWNER;
    }

    /** A person, not a team or an org joined as a member. */
    public boolean isPersonal() {
        return !isTeam() && !isOrg();
    }

    public boolean isTeam() {
        return bool("team");
    }

    public boolean isViewer() {
        return num("role") == StandInBinders.ROLE_VIEWER;
    }

    public int getRole() {
        return (int) num("role");
    }
}
