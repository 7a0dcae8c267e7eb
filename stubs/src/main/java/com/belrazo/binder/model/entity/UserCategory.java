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
