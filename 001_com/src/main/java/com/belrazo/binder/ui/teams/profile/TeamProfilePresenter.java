package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.EntityVO;

/**
 * The team profile: its members, the owner's management actions and calls to members.
 */
public interface TeamProfilePresenter extends MvpPresenter<TeamProfileView, EntityVO> {

    /**
     * Refreshes the screen's bar with the team.
     */
    void onViewResume();

    void changeTeamName(String newName);

    /**
     * Asks for confirmation, or reports that the team still has other members.
     */
    void deleteTeam();

    void deleteTeamConfirmed();

    void leaveTeam();

    void removeMember(TeamMember member);

    void setAsTeamOwner(TeamMember member);

    void startAudioCall(TeamMember member);
}
