package com.belrazo.binder.ui.meet.meetroom;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpView;

/**
 * View of the waiting room: it is told when to join, when joining failed and when the room is
 * not available.
 */
public interface WaitingRoomView extends MvpView {

    void joinMeetSuccess();

    void showJoinError();

    void showJoinError(int errorCode, String errorMessage);

    /**
     * The meet has reached its participant limit.
     */
    void showJoinErrorLimit();

    void leaveMeet();

    void autoJoinMeet();

    void joinMeetRoom(String meetId, BinderObject me);

    void joinMeet(String meetId);

    void enterWaitingRoom(BinderObject binderObject, String binderId);

    void showNotAvailable();
}
