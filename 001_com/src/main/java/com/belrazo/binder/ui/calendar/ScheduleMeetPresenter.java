/*
 * Declares the one presenter action that schedules a meeting from its MeetInfo, reminder items, a
 * binder and members to add, typed on ScheduleMeetView and Long.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

import app.binder.share.ContactItem;

public interface ScheduleMeetPresenter extends MvpPresenter<ScheduleMeetView, Long> {
    void schedule(final MeetInfo meetInfo, final List<ContactItem> remindItemList, UserBinder binderToBeAdded, final List<BinderMember> membersToBeAdded);
}
