package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Searches contacts, teams and (for org members) the org's members for the Contacts tab.
 */
public interface ContactsResultPresenter extends MvpPresenter<ContactsResultView, Void> {

    void search(String keyword);

    /**
     * Starts a private chat with a found org member.
     */
    void startConversation(String email, String userId);
}
