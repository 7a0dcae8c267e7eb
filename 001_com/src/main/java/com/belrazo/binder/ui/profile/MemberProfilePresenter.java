package com.belrazo.binder.ui.profile;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * define the presenter of member's profile page.
 */
public interface MemberProfilePresenter extends MvpPresenter<MemberProfileView, UserObject> {

    void startChat();

    /**
     * True starts an audio call with the member (when VoIP is on), false a meet that invites them.
     */
    void startMeet(boolean isAudioOnly);

    void removeContact();

    /**
     * Takes the user and number as arguments rather than using the presenter's own member.
     */
    void startPBXCall(UserObject userObject, String number);

    boolean canShowExt(UserObject userObject);
}
