/*
 * Presenter contract for the meet options screen, bound to MeetOptionView and a UserBinder, that
 * starts a meet with topic, invitees and audio choice.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

import app.binder.share.ContactItem;

public interface MeetOptionPresenter
        extends MvpPresenter<MeetOptionView, UserBinder> {
    void startMeet(String topic, List<ContactItem> invitees, boolean joinToAudio);
}
