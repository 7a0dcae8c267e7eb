package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of the ring screen; its model is the binder of the meet that rings.
 */
public interface MeetRingPresenter extends MvpPresenter<MeetRingView, UserBinder> {

    /**
     * Joins the meet, or enters its waiting room when it is a personal room.
     */
    void checkJoin(String sessionKey);

    /**
     * Declines the meet and closes the ring.
     */
    void dismiss();
}
