package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The Contacts tab of the global search: each kind of result arrives on its own and is appended.
 */
public interface ContactsResultView extends MvpView {

    void onSearchRequestSuccess(List<UserContact> contacts, String keyword);

    void onTeamSearchRequestSuccess(List<UserTeam> teams, String keyword);

    void onOrgSearchRequestSuccess(List<BizGroupMember> members);

    /**
     * Empties the list before a new search.
     */
    void clearLastResults();

    void startConversation(InviteesVO invitees);
}
