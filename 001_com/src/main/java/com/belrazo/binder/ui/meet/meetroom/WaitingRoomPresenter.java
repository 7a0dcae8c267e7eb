package com.belrazo.binder.ui.meet.meetroom;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of a personal room's waiting room; its model is the room's binder. A guest waits as
 * a room user until the host is in the room, then joins the meet.
 */
public interface WaitingRoomPresenter extends MvpPresenter<WaitingRoomView, BinderObject> {

    void joinMeet(String name, String meetId);

    void checkHostExist(String sessionKey);

    void joinAudio();

    /**
     * Removes the current user's room user, so the host no longer sees them waiting.
     */
    void leaveMeetRoom();

    void subscribeRoomUsers(BinderObject binder);

    void autoJoinMeet(String meetId);

    /**
     * Looks up the room for a meet id and either joins the meet or waits in the room.
     */
    void checkJoin(String meetId);

    void createRoomUser(String meetId, BinderObject roomObject, String name);
}
