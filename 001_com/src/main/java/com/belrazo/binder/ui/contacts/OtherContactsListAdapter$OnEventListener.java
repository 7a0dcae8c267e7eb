package com.belrazo.binder.ui.contacts;

import app.binder.share.ContactItem;

/**
 * Receives the contact whose invite action was triggered in the list.
 */
public interface OtherContactsListAdapter$OnEventListener {

    void onInvite(ContactItem contactItem);
}
