package com.belrazo.binder.ui.transfer;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * A remote file source the transfer browser lists and imports from. Each operation is either
 * synchronous (its result is returned, and the browser runs it off the main thread) or
 * asynchronous (the source reports to the browser itself), as its LoadModel says.
 */
public interface TransferAPI {

    enum LoadModel {
        Synchronous,
        Asynchronous
    }

    interface OnDownloadListener {
        void onComplete(String url, String localPath);

        void onProgressUpdate(String url, long progress, long total);

        void onError(String url, int errorCode, String errorMessage);
    }

    /**
     * The entries of the folder at path (node: the source's own folder object, null at the top).
     */
    ArrayList getFileList(String path, Object node);

    LoadModel getFileListModel();

    void downloadFile(TransferFileItem item, String localPath, TransferDownloadProgressInterface progress,
                      Bundle data);

    LoadModel getDownloadFileModel();

    void getThumbnail(TransferFileItem item, String localPath, OnDownloadListener listener);

    LoadModel getThumbnailModel();

    void attach(Context context);

    void detach();
}
