/*
 * startTask either calls the asynchronous source directly and returns, or wraps the synchronous
 * call in an AsyncTask whose result goes to the listener on the main thread. cancelTask sets a
 * flag that onPostExecute checks, so a cancelled listing never reaches the listener, even if the
 * background call already finished.
 */
package com.belrazo.binder.ui.transfer;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Lists one folder of a transfer source. A synchronous source is asked off the main thread and
 * its answer handed to the listener; an asynchronous one reports to the browser itself.
 */
public class TransferGetFileListTask {

    public interface OnGetFileListTaskListener {
        void onGetListCompleted(ArrayList list);

        void onGetListFailed(String reason);
    }

    private final TransferAPI api;
    private final String path;
    private final Object node;
    private final OnGetFileListTaskListener listener;
    private AsyncTask<Void, Void, ArrayList> task;
    /**
     * Written by cancelTask and read in onPostExecute.
     */
    private volatile boolean cancelled;

    public TransferGetFileListTask(TransferAPI api, String path, Object node, OnGetFileListTaskListener listener) {
        this.api = api;
        this.path = path;
        this.node = node;
        this.listener = listener;
    }

    public void startTask() {
        // Reported before startTask returns.
        if (api == null) {
            if (listener != null) {
                listener.onGetListFailed("No file source");
            }
            return;
        }
        if (api.getFileListModel() == TransferAPI.LoadModel.Asynchronous) {
            // The returned list is ignored here, and cancelTask has no effect on this path since
            // no task exists.
            api.getFileList(path, node);
            return;
        }
        task = new AsyncTask<Void, Void, ArrayList>() {
            @Override
            protected ArrayList doInBackground(Void... voids) {
                return api.getFileList(path, node);
            }

            @Override
            protected void onPostExecute(ArrayList list) {
                if (cancelled || listener == null) {
                    return;
                }
                // A null answer fails with "No files"; an empty list still counts as success.
                if (list == null) {
                    listener.onGetListFailed("No files");
                } else {
                    listener.onGetListCompleted(list);
                }
            }
        };
        task.execute();
    }

    public void cancelTask(boolean mayInterrupt) {
        cancelled = true;
        if (task != null) {
            task.cancel(mayInterrupt);
        }
    }
}
