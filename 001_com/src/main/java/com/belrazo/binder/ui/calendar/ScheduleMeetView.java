/*
 * Lists the callbacks for the scheduling screen: closing, refreshing with MeetInfo and a message,
 * added or deleted attendee items, adding to a calendar account, and schedule success or failure.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

import app.binder.share.ContactItem;

public interface ScheduleMeetView extends MvpView {
    void onClose();
    void updateUI(final MeetInfo meetInfo, final String message);
    void notifyAttendeeItemsAdded(List<ContactItem> attendeeItems);
    void notifyAttendeeItemsDeleted(List<ContactItem> attendeeItems);
    void addToCalendar(UserBinder account);
    void onScheduleSuccess();
    void onScheduleFailed(int errorCode, String message);
}
