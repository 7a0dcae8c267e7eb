/*
 * Callbacks the team profile presenter uses. The member list arrives as a full replacement or as
 * added, updated and deleted batches; renaming, deleting and leaving each report success or
 * failure with an int error code; deleting may instead ask for confirmation or report that the
 * team is not empty; calls go through a progress indicator, then navigation or a failure alert.
 */
package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The team profile screen: the member list and the results of the team actions.
 */
public interface TeamProfileView extends MvpView {

    /**
     * Replaces the member list (TeamMember).
     */
    void setListItems(List items);

    void notifyItemsAdded(List items);

    void notifyItemsUpdated(List items);

    void notifyItemsDeleted(List items);

    void updateActionBar(UserTeam team);

    void onChangeTeamNameSuccess(UserTeam team);

    void onChangeTeamNameFailed(int error);

    void showTeamNotEmptyError();

    void showDeleteTeamConfirm(UserTeam team);

    void onDeleteTeamSuccess();

    void onDeleteTeamFailed(int error);

    void onLeaveTeamSuccess();

    void onLeaveTeamFailed(int error);

    void navigateToCall(UserObject userObject);

    void navigateToMeet();

    void showCallFailedAlert();

    void showAudioCallProgress();

    void showStartMeetProgress();
}
