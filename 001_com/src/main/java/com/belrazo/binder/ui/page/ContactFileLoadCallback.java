/*
 * Hands the vCard loaded by ContactFileLoadTask to the listener's page, which shows the contact,
 * or the plain file view if the card is null.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.ui.task.ContactFileLoadTask;

import ezvcard.VCard;

class ContactFileLoadCallback implements ContactFileLoadTask.CallBack {
    final ContactFileDownloadListener listener;
    ContactFileLoadCallback(ContactFileDownloadListener listener)
    {
        this.listener = listener;
    }
    @Override
    public void onLoadSuccess(VCard vCard) {
        listener.page.setContactInfo(vCard);
    }
}
