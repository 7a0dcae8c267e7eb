package com.belrazo.binder.ui.profile;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * define the presenter of member's profile page.
 */
public interface MemberProfilePresenter extends MvpPresenter<MemberProfileView, UserObject> {

    void startChat();

    void startMeet(boolean meetNow);

    void removeContact();

    /**
     * Takes the user and number as arguments rather than using the presenter's own member.
     */
    void startPBXCall(UserObject userObject, String number);

    boolean canShowExt(UserObject userObject);
}
