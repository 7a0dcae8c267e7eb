package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserTeam;

/**
 * Names a UserTeam by its object id and item id, to pass it between screens.
 */
@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class UserTeamVO extends EntityVO {

    public static final String KEY = "UserTeamVO";

    public UserTeamVO() {
        super();
    }

    public void copyFrom(UserTeam userTeam) {
        setObjectId(userTeam.getObjectId());
        setItemId(userTeam.getId());
    }

    /**
     * A new entity carrying only the two ids; the model fills the rest when it is read.
     */
    public UserTeam toUserTeam() {
        UserTeam userTeam = new UserTeam();
        userTeam.setObjectId(getObjectId());
        userTeam.setId(getItemId());
        return userTeam;
    }
}
