/*
 * Stand-in for the maker's core SDK data model: a category the user files binders under; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class UserCategory extends EntityBase {

    public UserCategory() {
    }

    public UserCategory(String objectId, String itemId) {
        super(objectId, itemId);
    }

    /** The user's default category ("Binders"), where a binder with no category is filed: made on first use. */
    public static UserCategory defaultOf(String userId) {
        java.util.Map<String, Object> r = com.belrazo.binder.model.StandInServer.get().record(userId, "ydefault", "category", userId);
        r.put("default", true);
        r.put("name", "Binders");
        return new UserCategory(userId, "ydefault");
    }

    public String getName() {
        return str("name");
    }

    public String getTeamId() {
        return str("team_id");
    }

    public boolean isDefault() {
        return bool("default");
    }

    public boolean isOrg() {
        return bool("org");
    }

    public boolean isTeam() {
        return bool("team");
    }
}
