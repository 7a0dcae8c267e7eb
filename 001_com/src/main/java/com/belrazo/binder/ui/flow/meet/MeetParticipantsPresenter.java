package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * Presenter of a meet's attendee list; its model is the meet's UserBinder. Invited contacts
 * arrive through the bus, removals through removeMembers.
 */
public interface MeetParticipantsPresenter extends MvpPresenter<MeetParticipantsView, UserBinder> {

    void removeMembers(List<BinderMember> members);
}
