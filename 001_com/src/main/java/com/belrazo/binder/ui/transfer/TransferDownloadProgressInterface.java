package com.belrazo.binder.ui.transfer;

/**
 * Told how a file download of a transfer source goes.
 */
public interface TransferDownloadProgressInterface {

    void onProgress(TransferFileItem item, long done, long total);

    void onCompleted(TransferFileItem item, String localPath);

    void onFailed(TransferFileItem item, String reason);
}
