/*
 * Reacts to a finished vCard download by parsing the file on the thread pool and sending the
 * result through ContactFileLoadCallback to the owning page. Progress and error events are
 * ignored.
 */
package com.belrazo.binder.ui.page;

import android.os.AsyncTask;

import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.task.ContactFileLoadTask;

class ContactFileDownloadListener implements EntityBase.OnDownloadListener {
    final UnknownFilePage page;
    final BinderResource resource;
    ContactFileDownloadListener(UnknownFilePage page, BinderResource resource)
    {
        this.page = page;
        this.resource = resource;
    }
    @Override
    public void onProgressUpdate(String entityId, long progress, long total) {
    }

    @Override
    public void onComplete(String entityId, String filePath) {
        // The first argument is true only when the resource is over 64000 bytes, so a 70000-byte
        // file passes true.
        ContactFileLoadTask pageLoadTask = new ContactFileLoadTask(resource.getContentLength() > 64000L,
                new ContactFileLoadCallback(this));
        pageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
    }

    @Override
    public void onError(String entityId, int errCode, String errorStr) {
    }
}
