/*
 * Wraps a UserTeam as a Team. The constructor copies the team id and name once and builds the
 * member and owner users once, so the getters only return these stored values. The members and the
 * owner are each made as a UserImpl from the team's TeamMember entries, scanned in list order.
 * Parceling carries just the id and object id of the wrapped UserTeam. The creator rebuilds a new
 * UserTeam from those two strings and sends it through the same constructor.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Team is a list of users. User can setup a team.
 */
public class TeamImpl implements Team {

    public static final Parcelable.Creator<TeamImpl> CREATOR = new Parcelable.Creator<TeamImpl>() {
        @Override
        public TeamImpl createFromParcel(Parcel in) {
            // The two strings are read in the order writeToParcel writes them. Swapping the reads
            // would put the object id into the id.
            String id = in.readString();
            String objId = in.readString();

            UserTeam userTeam = new UserTeam();
            userTeam.setId(id);
            userTeam.setObjectId(objId);

            return new TeamImpl(userTeam);
        }

        @Override
        public TeamImpl[] newArray(int size) {
            return new TeamImpl[size];
        }
    };

    private final UserTeam userTeam;
    private final String teamId;
    private final String teamName;
    private final List members;
    private final User owner;

    public TeamImpl(UserTeam team) {
        this.userTeam = team;
        this.teamId = team.getTeamId();
        this.teamName = team.getName();
        // Members and owner are loaded after userTeam is assigned, because both loaders read that
        // field rather than the constructor argument.
        this.members = loadMembers();
        this.owner = loadOwner();
    }

    private List loadMembers() {
        List users = new ArrayList();
        if (userTeam == null) {
            return users;
        }
        for (TeamMember teamMember : userTeam.getMembers()) {
            users.add(new UserImpl(teamMember));
        }
        return users;
    }

    private User loadOwner() {
        User owner = null;
        // The first member flagged as owner wins, and the scan stops there. If no member is
        // flagged, the owner stays null.
        for (TeamMember teamMember : userTeam.getMembers()) {
            if (teamMember.isOwner()) {
                owner = new UserImpl(teamMember);
                break;
            }
        }
        return owner;
    }

    @Override
    public String getTeamId() {
        return teamId;
    }

    @Override
    public List<User> getMembers() {
        return members;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public String getTeamName() {
        return teamName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userTeam.getId());
        dest.writeString(userTeam.getObjectId());
    }
}
