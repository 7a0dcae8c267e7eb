package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserBinderVO;

/**
 * Binder settings: members and their roles, invites, bots, notification, duplicate and delete or
 * leave. What the settings rows read of the binder comes from BinderSettingsProvider.
 */
public interface BinderSettingsPresenter extends MvpPresenter<BinderSettingsView, UserBinderVO>, BinderSettingsProvider {

    void onBinderEmail();

    void updateDescription(String description);

    /**
     * Asks the view to confirm before deleteBinder() runs.
     */
    void onDeleteBinder();

    void deleteBinder();

    void onBackStackChanged();

    void done();

    void reinvite(BinderMember member);

    void makeAsEditor(BinderMember member);

    void makeAsViewer(BinderMember member);

    void makeAsOwner(BinderMember member);

    void makeAsDelegate(BinderMember member, boolean use);

    void invite(InviteesVO invitees, boolean sendNotification);

    void removeMember(BinderMember member);

    void duplicateBinder(String name);

    /**
     * True when the SDK host handles the invite itself.
     */
    boolean handleInviteMembers();

    /**
     * True when the SDK host shows the member's profile itself.
     */
    boolean handleClickOnProfile(BinderMember member);

    boolean hasSDKUserProfileCallback();

    void checkExistBots();

    BinderMemberPrivileges getBinderMemberPrivileges();
}
