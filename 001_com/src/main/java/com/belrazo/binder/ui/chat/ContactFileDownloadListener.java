/*
 * Handles the end of a contact file download for one chat list item. Once the file is on disk, it
 * starts a ContactFileLoadTask on the shared thread pool and stores that task in the adapter's
 * itemCache under the file path. ContactFileLoadCallback later binds the parsed VCard into the
 * same holder and removes that cache entry.
 */
package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;

import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.task.ContactFileLoadTask;

import app.binder.share.ChatItem;

class ContactFileDownloadListener implements EntityBase.OnDownloadListener {

    final ChatListViewAdapter adapter;
    final BinderResource resource;
    final ChatListViewAdapter.ViewHolder holder;
    final ChatItem item;

    ContactFileDownloadListener(ChatListViewAdapter adapter, BinderResource resource, ChatListViewAdapter.ViewHolder holder, ChatItem item) {
        this.adapter = adapter;
        this.resource = resource;
        this.holder = holder;
        this.item = item;
    }

    public void onProgressUpdate(String fileID, long bytesDownloaded, long totalBytes) {
    }

    public void onComplete(String fileID, String filePath) {
        // A content length over 64000 bytes marks the file as large, and the task receives that
        // flag.
        boolean isLargeFile = resource.getContentLength() > 64000L;
        ContactFileLoadTask task = new ContactFileLoadTask(isLargeFile, new ContactFileLoadCallback(ContactFileDownloadListener.this, filePath));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
        adapter.itemCache.put(filePath, task);
    }

    public void onError(String fileID, int code, String msg) {
    }
}
