/*
 * Declares the presenter calls for starting a meeting with attendees and an optional call config,
 * checking and joining by id, and creating a meeting URL, typed on MeetJoinView and a list of
 * EntityVO.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.List;

import app.binder.share.ContactItem;

public interface MeetJoinPresenter extends MvpPresenter<MeetJoinView, List<EntityVO>> {
    void startMeet(String topic, UserBinder binderToBeAdded, String id, boolean audioOnly, CallModel.CallConfig callConfig, final List<ContactItem> attendees);
    void checkJoin(String uuid);
    void joinMeet(String id, CallModel.CallConfig callConfig);
    void createMeetUrl(String topic);
}
