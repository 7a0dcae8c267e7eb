package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.Date;

/**
 * Presenter contract of the meet calendar: the day strip and the meet list scroll together, and
 * each meet row can be started, joined, accepted or declined.
 */
public interface CalendarPresenter extends MvpPresenter<CalendarFragmentView, Void> {

    void startAdhocMeet();

    void startScheduledMeet(UserBinder binder);

    void joinMeet(UserBinder binder);

    /**
     * Joins a meet that is a one-on-one call as a call rather than as a meet.
     */
    void joinAudioCall(UserBinder binder);

    void acceptMeet(UserBinder binder);

    void declineMeet(UserBinder binder, InviteesVO invitees);

    /**
     * Starts the periodic refresh that moves meets between upcoming, in progress and past.
     */
    void startTimer();

    void stopTimer();

    /**
     * focusChanged is true when the calendar strip, not the meet list, drives the scroll.
     */
    void setCalendarListPosition(int position, boolean focusChanged);

    void setMeetListPosition(int position, boolean focusChanged);

    void switchToToday();

    Date getCurrentDate();
}
