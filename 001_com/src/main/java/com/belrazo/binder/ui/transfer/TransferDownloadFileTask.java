/*
 * startTask picks a path from the source's download LoadModel. In the asynchronous path,
 * downloadNext starts one wanted item, and the source's onCompleted records its path and starts
 * the next, until none remain. In the synchronous path, one background AsyncTask downloads every
 * wanted item and checks that each file exists. Every ending sets finished, so the listener hears
 * at most once.
 */
package com.belrazo.binder.ui.transfer;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belrazo.binder.ui.common.MXProgressHUD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the picked files of a transfer source into the downloads folder, one after the
 * other, under a progress indicator; the listener gets the local paths. Folders are skipped
 * unless folders are shown. An asynchronous source reports each file through the progress
 * interface; setPaused(false) ends the waiting, and the download counts as cancelled.
 */
public class TransferDownloadFileTask implements TransferDownloadProgressInterface {

    /**
     * Failure reason given when setPaused(false) abandons a pending download; the background loop
     * also returns it once it sees cancellation.
     */
    public static final String CANCELLED = "Cancel";

    public interface OnTransferDownloadFileListener {
        void onDownloadFileComplete(List infos);

        void onDownloadFileFailed(String reason);
    }

    private final Activity activity;
    private final TransferAPI api;
    private final String downloadPath;
    private final List<TransferFileItem> items;
    private final OnTransferDownloadFileListener listener;
    private final Bundle data;
    private final List<String> paths = new ArrayList<>();
    private boolean showFolders;
    private int next;
    private boolean waiting;
    private boolean finished;
    private AsyncTask<Void, Void, String> syncTask;

    public TransferDownloadFileTask(Activity activity, TransferAPI api, String downloadPath, List items,
                                    OnTransferDownloadFileListener listener, Bundle data) {
        this.activity = activity;
        this.api = api;
        this.downloadPath = downloadPath;
        // Copied into a typed list, so a non-TransferFileItem element throws here; a null list
        // gives a task that completes with no paths.
        this.items = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                this.items.add((TransferFileItem) item);
            }
        }
        this.listener = listener;
        this.data = data;
    }

    public void setShowFolders(boolean showFolders) {
        this.showFolders = showFolders;
    }

    public void startTask() {
        // Without a source the listener fails at once, and the indicator is never shown.
        if (api == null) {
            finish(null, "No file source");
            return;
        }
        MXProgressHUD.show(activity, true);
        if (api.getDownloadFileModel() == TransferAPI.LoadModel.Asynchronous) {
            downloadNext();
        } else {
            runSynchronously();
        }
    }

    private String localPathOf(TransferFileItem item) {
        File dir = new File(downloadPath != null ? downloadPath : activity.getCacheDir().getAbsolutePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, item.name).getAbsolutePath();
    }

    private boolean wanted(TransferFileItem item) {
        // Files are always downloaded; folders only when setShowFolders(true) was called before
        // startTask.
        return !item.isFolder() || showFolders;
    }

    private void downloadNext() {
        // With [folder, file] and folders hidden, next moves from 0 to 1, the file is fetched, and
        // the following call ends with one path.
        while (next < items.size() && !wanted(items.get(next))) {
            next++;
        }
        if (next >= items.size()) {
            finish(paths, null);
            return;
        }
        // next advances and waiting is set before the call, so a source that reports onCompleted
        // inside downloadFile still continues at the right item.
        TransferFileItem item = items.get(next++);
        waiting = true;
        api.downloadFile(item, localPathOf(item), this, data);
    }

    private void runSynchronously() {
        syncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                for (TransferFileItem item : items) {
                    if (isCancelled()) {
                        return CANCELLED;
                    }
                    if (!wanted(item)) {
                        continue;
                    }
                    String localPath = localPathOf(item);
                    // Removing an old copy first makes the exists check below a real test of this
                    // download.
                    new File(localPath).delete();
                    api.downloadFile(item, localPath, null, data);
                    if (!new File(localPath).exists()) {
                        // A missing file stops the loop; its name becomes the failure reason, and
                        // paths gathered so far are not reported.
                        return item.name;
                    }
                    paths.add(localPath);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String failed) {
                if (failed == null) {
                    finish(paths, null);
                } else {
                    finish(null, failed);
                }
            }
        };
        syncTask.execute();
    }

    @Override
    public void onProgress(TransferFileItem item, long done, long total) {
        // the indicator shows no figures
    }

    @Override
    public void onCompleted(TransferFileItem item, String localPath) {
        if (finished || !waiting) {
            return;
        }
        waiting = false;
        paths.add(localPath);
        downloadNext();
    }

    @Override
    public void onFailed(TransferFileItem item, String reason) {
        waiting = false;
        finish(null, reason);
    }

    /**
     * Stops waiting for the source. Pausing again (true) keeps waiting.
     */
    public void setPaused(boolean paused) {
        // Does nothing between downloads or after the task ended, since waiting is then false.
        if (!paused && waiting) {
            waiting = false;
            finish(null, CANCELLED);
        }
    }

    public void cancelTask(boolean mayInterrupt) {
        if (syncTask != null) {
            syncTask.cancel(mayInterrupt);
        }
        // Ends quietly: finished is set without calling the listener, so later source callbacks
        // and finish calls are ignored.
        waiting = false;
        finished = true;
        MXProgressHUD.dismiss();
    }

    private void finish(List<String> result, String reason) {
        // The first ending wins: later calls return here, so the indicator is dismissed and the
        // listener told only once, even when no listener was given.
        if (finished) {
            return;
        }
        finished = true;
        MXProgressHUD.dismiss();
        if (listener == null) {
            return;
        }
        if (reason == null) {
            listener.onDownloadFileComplete(result);
        } else {
            listener.onDownloadFileFailed(reason);
        }
    }
}
