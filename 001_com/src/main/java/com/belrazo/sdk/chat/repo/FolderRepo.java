/*
 * Declares the folder operations, mirroring FileRepo: list the folders inside a given folder,
 * delete or rename one, and share several. Each method reports its outcome only through its
 * ApiCallback.
 */
package com.belrazo.sdk.chat.repo;

import androidx.annotation.NonNull;

import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

public interface FolderRepo extends BaseRepo<Folder> {

    void fetchFolders(Folder folder, @NonNull ApiCallback<List<Folder>> callback);

    /**
     * Unlike deleteFiles and shareFolders, this takes a single folder, not a list.
     */
    void deleteFolder(Folder folder, @NonNull ApiCallback<Void> callback);

    void renameFolder(Folder folder, String newName, @NonNull ApiCallback<Void> callback);

    void shareFolders(List<Folder> folders, @NonNull ApiCallback<ShareData> callback);

}
