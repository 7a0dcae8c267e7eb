package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpView;

/**
 * View of the ring screen of an incoming meet or call.
 */
public interface MeetRingView extends MvpView {

    /**
     * The ring was declined.
     */
    void dismiss();

    void stopRing();

    /**
     * The meet ended before it was answered.
     */
    void onMeetEnded();

    void navigateToMeet();

    /**
     * The meet is a personal room, so the user waits for the host to let them in.
     */
    void enterWaitingRoom(BinderObject binder, String sessionCode);
}
