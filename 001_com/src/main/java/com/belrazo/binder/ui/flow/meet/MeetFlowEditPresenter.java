/*
 * Declares the presenter contract for editing a meet bound to a UserBinder: detecting changes to
 * MeetInfo, applying edits with added or removed contacts and members, deleting the meet, and
 * reporting write permission.
 */
package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

import app.binder.share.ContactItem;

public interface MeetFlowEditPresenter extends MvpPresenter<MeetFlowEditView, UserBinder> {

    boolean isMeetInfoChanged(MeetInfo info);

    void updateMeetInfo(MeetInfo info, List<ContactItem> addedItemList, List<ContactItem> removedItemList, List<BinderMember> removedMemberList);

    void deleteMeet();

    boolean canWrite();

}
