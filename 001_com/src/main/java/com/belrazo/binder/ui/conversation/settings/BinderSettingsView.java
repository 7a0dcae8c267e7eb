/*
 * Callbacks a presenter uses to drive the binder settings screen: header info, name and cover,
 * table rows, member and bot lists, category, the delete confirmation, invite results and
 * navigation. updateChildItems and showBinderEmail each come in two forms; the UserBinder and
 * BinderObject variants of updateChildItems apply similar button rules from different sources of
 * ownership.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface BinderSettingsView extends MvpView {
    void updateChildItems(UserBinder binder);

    void showMemberList(List<BinderMember> list, boolean isLoadMore);

    void showBinderEmail(String email);

    void showDeleteBinderConfirmation(BinderObject binder);

    void close();

    void updateCategory(UserCategory category);

    void onDuplicateBinderSuccess();

    void onBinderLoadSuccess();

    void navigateToTimeLine();

    void onInviteSentSuccess();

    void onInviteSentFailed(int errCode, String errMsg);

    void updateBinderInfo(UserBinder binder);

    void setBinderName(String title);

    void setBinderCover(String coverPath);

    void showPendingInviteTip();

    void showBotsList(List<BinderMember> list, boolean isLoadMore);

    void existBots(boolean canAdd);

    void showBinderMemberPrivileges();

    void updateChildItems(BinderObject binder);

    void showDelegateOption(BinderObject binder, boolean enable);

    void showBinderEmail();
}
