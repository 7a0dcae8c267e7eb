/*
 * Declares what a presenter can ask of the calendar screen. It can push added, updated or deleted
 * binders, set day and meeting lists with a selected position, scroll either list, set the title,
 * report errors and progress, and open meetings, calls or flows. getCurrentDate is the only query;
 * it lets the presenter read the date the view is showing.
 */
package com.belrazo.binder.ui.calendar;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.Date;
import java.util.List;

import app.binder.share.CalendarDayItem;
import app.binder.share.MeetEvent;

public interface CalendarFragmentView extends MvpView {
    void notifyItemsAdded(List<UserBinder> binders);

    void notifyItemsUpdated(List<UserBinder> binders);

    void notifyItemsDeleted(List<UserBinder> binders);

    /**
     * selectedPosition is the index in the given day list to show as selected.
     */
    void setListItems(List<CalendarDayItem> list, int selectedPosition);

    void showScheduleError(int what);

    void setMeetListData(List<MeetEvent> meetEvents, int selectedPosition);

    void refreshMeetList();

    Date getCurrentDate();

    void navigateToMeet(String binderId);

    void navigateToAudioCall(UserBinder binder);

    void onDeclineMeetSuccess(InviteesVO inviteesVO);

    void scrollToMeetPosition(int position);

    /**
     * The smooth variant animates to the position, while scrollToCalendarPosition jumps there
     * directly.
     */
    void smoothScrollToCalendarPosition(int position);

    void scrollToCalendarPosition(int position);

    void setTitle(String title);

    void navigateToFlow(BinderFlow binderFlow, Bundle bundle);

    void navigateToCall(BinderMember user);

    void showCallFailedAlert();

    void showAudioCallProgress();

    void showStartMeetProgress();
}
