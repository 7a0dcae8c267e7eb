/*
 * Lists the callbacks a meet-join presenter drives on its view: closing, setting or adding
 * attendee items, moving to a meeting, waiting room or call, progress indicators, a room URL, and
 * error or join results with an error code and message.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

import app.binder.share.ContactItem;

public interface MeetJoinView extends MvpView {
    void onClose();
    void setAttendeeItems(List<ContactItem> attendees);
    void notifyAttendeeItemsAdded(List<ContactItem> attendees);
    void navigateToMeet();
    void showAlert();
    void enterWaitingRoom(BinderObject binder, String id);
    void showError(int errorCode, String message);
    void onMeetJoinSuccess();
    void onMeetJoinFailed(int errorCode, String message);
    void showMeetRoomUrl(String url);
    void navigateToCall(UserObject user);
    void showAudioCallProgress();
    void showStartMeetProgress();
}
