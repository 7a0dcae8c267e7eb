/*
 * Stand-in for the maker's core SDK data model: a member of a team; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.binder.model.interactor.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
import java.util.*;

public class TeamMember extends UserObject {

    public TeamMember() {
    }

    public TeamMember(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getTeamId() {
        return str("team_id");
    }

    public String getTeamName() {
        return str("team_name");
    }

    public boolean isOwner() {
        return bool("owner");
    }
}
