/*
 * Declares the view callbacks the meet edit screen must implement: redraw from a binder with an
 * editable flag, append added attendees, close, add to calendar, refresh event details and list
 * attendees.
 */
package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

import app.binder.share.ContactItem;

public interface MeetFlowEditView extends MvpView {

    void updateUI(UserBinder item, boolean editable);

    void notifyAttendeeItemsAdded(List<ContactItem> items);

    void onClose();

    void addToCalendar(UserBinder binder);

    void updateEvent(MeetInfo info, boolean readOnly);

    void showAttendeeList(List<BinderMember> attendeeList);
}
