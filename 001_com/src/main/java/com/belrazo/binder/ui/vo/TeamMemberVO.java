package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.TeamMember;

/**
 * Names a TeamMember by its object id and item id, to pass it between screens.
 */
@org.parceler.Parcel(org.parceler.Parcel.Serialization.BEAN)
public class TeamMemberVO extends EntityVO {

    public static final String KEY = "TeamMemberVO";

    public TeamMemberVO() {
        super();
    }

    public void copyFrom(TeamMember teamMember) {
        setObjectId(teamMember.getObjectId());
        setItemId(teamMember.getId());
    }

    /**
     * A new entity carrying only the two ids; the model fills the rest when it is read.
     */
    public TeamMember toTeamMember() {
        TeamMember teamMember = new TeamMember();
        teamMember.setObjectId(getObjectId());
        teamMember.setId(getItemId());
        return teamMember;
    }
}
