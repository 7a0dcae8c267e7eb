/*
 * Stand-in for the maker's core SDK data model: a category the user files binders under; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.binder.model.interactor.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
import java.util.*;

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
