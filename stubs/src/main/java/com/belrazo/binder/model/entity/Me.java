/*
 * Stand-in for the maker's core SDK data model: the signed-in user; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import java.util.*;

public class Me extends UserObject {

    public Me() {
    }

    public Me(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public List<UserTeam> getTeams() {
        return list("teams");
    }

    public String getUserToken() {
        return str("user_token");
    }

    public int getBinderNotificationLevel() {
        return (int) num("binder_notification_level");
    }

    public int getMeetNotificationLevel() {
        return (int) num("meet_notification_level");
    }

    public boolean isEmailNotificationsEnabled() {
        return bool("email_notifications_enabled");
    }
}
