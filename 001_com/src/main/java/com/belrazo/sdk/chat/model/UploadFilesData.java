/*
 * Carries a list of file entries as strings together with a total file size given by the caller,
 * both stored as passed.
 */
package com.belrazo.sdk.chat.model;

import java.util.List;

public class UploadFilesData {
    private List filesList;
    private long currentTotalFileSize;

    public UploadFilesData(long currentTotalFileSize, List<String> filesList) {
        this.filesList = filesList;
        this.currentTotalFileSize = currentTotalFileSize;
    }

    public long getCurrentTotalFileSize() {
        return this.currentTotalFileSize;
    }

    /**
     * Returns the same list object given to the constructor, so changes to it are seen by both
     * sides.
     */
    public List<String> getFilesList() {
        return this.filesList;
    }
}
