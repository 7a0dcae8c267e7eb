package com.belrazo.binder.ui.transfer;

import java.io.File;

/**
 * Gets the thumbnail of a transfer source's file into a local file. It is also the model Glide
 * loads (see MXGlideModule): equal tasks are the same thumbnail.
 */
public class TransferGetThumbnailTask {

    public interface OnGetThumbnailTaskListener {
        void onGetThumbnailSuccess(String fileName);

        void onGetThumbnailFailed(String taskId, int errorCode, String errorMessage);
    }

    private final TransferAPI api;
    private final TransferFileItem item;
    private final String localPath;

    public TransferGetThumbnailTask(TransferAPI api, TransferFileItem item, String localPath) {
        this.api = api;
        this.item = item;
        this.localPath = localPath;
    }

    /**
     * Starts getting the thumbnail; the listener hears where it is. One already fetched is
     * answered at once.
     */
    public void setOnGetThumbnailTaskListener(final OnGetThumbnailTaskListener listener) {
        if (item.thumbnailPath != null && new File(item.thumbnailPath).exists()) {
            listener.onGetThumbnailSuccess(item.thumbnailPath);
            return;
        }
        api.getThumbnail(item, localPath, new TransferAPI.OnDownloadListener() {
            @Override
            public void onComplete(String url, String path) {
                String file = path != null ? path : localPath;
                item.thumbnailPath = file;
                listener.onGetThumbnailSuccess(file);
            }

            @Override
            public void onProgressUpdate(String url, long progress, long total) {
                // only the finished file is used
            }

            @Override
            public void onError(String url, int errorCode, String errorMessage) {
                listener.onGetThumbnailFailed(getTaskId(), errorCode, errorMessage);
            }
        });
    }

    public String getTaskId() {
        return (item.path != null ? item.path : "") + "/" + item.name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TransferGetThumbnailTask && getTaskId().equals(((TransferGetThumbnailTask) o).getTaskId());
    }

    @Override
    public int hashCode() {
        return getTaskId().hashCode();
    }
}
