/*
 * Declares the file operations available for a chat's folders: listing, deleting, renaming and
 * sharing files. Each method returns nothing and reports its outcome through the ApiCallback it is
 * given.
 */
package com.belrazo.sdk.chat.repo;

import androidx.annotation.NonNull;

import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

public interface FileRepo extends BaseRepo<File> {

    void fetchFiles(Folder folder, @NonNull ApiCallback<List<File>> callback);

    void deleteFiles(List<File> files, @NonNull ApiCallback<Void> callback);

    void renameFile(File file, String newName, @NonNull ApiCallback<Void> callback);

    /**
     * Sharing takes a whole list at once and yields a single ShareData for all of it.
     */
    void shareFiles(List<File> files, @NonNull ApiCallback<ShareData> callback);

}
