package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of the meet's participant list: audio and role changes on a roster, re-invites, and
 * the knock-in requests of users waiting in a personal room.
 */
public interface ParticipantPresenter extends MvpPresenter<ParticipantView, Void> {

    void mute(SessionRoster roster);

    void unmute(SessionRoster roster);

    void muteMyself();

    void unmuteMyself();

    void setHostTo(SessionRoster roster);

    void setPresenterTo(SessionRoster roster);

    void reInvite(SessionRoster roster);

    void reclaimHost();

    void muteAll();

    void leaveVoip();

    /**
     * Takes the host role back when the host is the current user signed in elsewhere.
     */
    void sameUserWithHost();

    void sameUserWithHost(SessionRoster hostRoster);

    void onDenied(SessionRoster roster);

    void onApproved(SessionRoster roster);

    void onRemoveParticipant(SessionRoster roster);
}
