package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * View of the meet's participant list; the presenter pushes roster changes, the waiting room
 * users and the audio quality of each participant.
 */
public interface ParticipantView extends MvpView {

    void setListItems(List items);

    void onUserRosterEnter(SessionRoster roster);

    void onUserRosterUpdated(SessionRoster roster);

    void onUserRosterLeft(SessionRoster roster);

    void onPresenterChanged();

    void updateFooterView(boolean show);

    void showAlert(int resId);

    void showInviteSuccess();

    void notifyAudioQualityUpdated(List qualities);

    void showToastMessage(int resId);

    void onRoomUsersCreated(List users);

    void onRoomUsersUpdate(List users);

    void onRoomUsersDeleted(List users);

    void setRoomUsers(List users);
}
