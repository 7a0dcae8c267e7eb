/*
 * Callbacks a meet-option presenter uses to drive its screen: show the topic, replace or
 * incrementally change the member list, report chosen invitees, open a started meet by id, and
 * toggle the topic editor.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

import app.binder.share.ContactItem;

public interface MeetOptionView extends MvpView {

    void updateMeetTopic(String topic);

    void setListItems(List<BinderMember> items);

    void onInviteDone(List<ContactItem> invitees);

    void notifyItemsAdded(List<BinderMember> items);

    void notifyItemsUpdated(List<BinderMember> items);

    void notifyItemsDeleted(List<BinderMember> items);

    // navigate to meet screen
    void navigateToMeet(String meetId);

    void showEditorView(boolean open);
}
