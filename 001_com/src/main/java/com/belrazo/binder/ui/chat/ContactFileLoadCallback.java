/*
 * Receives the parsed VCard from a ContactFileLoadTask and binds it into the holder and item held
 * by the download listener. It then drops the finished task from the adapter's itemCache by its
 * file path key.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.ui.task.ContactFileLoadTask;

import ezvcard.VCard;

class ContactFileLoadCallback implements ContactFileLoadTask.CallBack {

    final ContactFileDownloadListener listener;
    final String key;

    ContactFileLoadCallback(ContactFileDownloadListener listener, String key) {
        this.listener = listener;
        this.key = key;
    }

    @Override
    public void onLoadSuccess(VCard vCard) {
        this.listener.adapter.bindVCard(this.listener.holder, this.listener.item, vCard);
        if (this.listener.adapter.itemCache != null) {
            this.listener.adapter.itemCache.remove(this.key);
        }
    }
}
