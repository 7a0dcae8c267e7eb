/*
 * Declares the view callbacks for the meet participants screen: show attendees, append newly added
 * contacts, and close.
 */
package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

import app.binder.share.ContactItem;

public interface MeetParticipantsView extends MvpView {

    void showAttendeeList(List<BinderMember> list);

    void notifyAttendeeItemsAdded(List<ContactItem> items);

    void onClose();
}
