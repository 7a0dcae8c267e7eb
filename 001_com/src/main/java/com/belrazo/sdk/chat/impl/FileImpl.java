/*
 * Parceling carries only the file's id and object id, so an unparceled FileImpl wraps a new
 * BinderFile holding just those two, and its snapshot fields are read from that object.
 * fetchThumbnail answers at once from a thumbnail already on disk and otherwise downloads the
 * first page's thumbnail, reporting only the end result.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

/**
 * Snapshot of a BinderFile as FolderImpl is of a folder: name, times and parent are copied when
 * the object is built; getBinderFile, getChat and fetchThumbnail use the live object.
 */
public class FileImpl implements File {

    private static final String TAG = "FileImpl";

    private final BinderFile binderFile;
    private final String name;
    private final long createdTime;
    private final long updatedTime;
    private final Folder parentFolder;

    public static final Parcelable.Creator<FileImpl> CREATOR = new Parcelable.Creator<FileImpl>() {
        public FileImpl createFromParcel(Parcel source) {
            // Reads in the order writeToParcel writes: id, then object id.
            String id = source.readString();
            String objectId = source.readString();
            BinderFile file = new BinderFile();
            file.setId(id);
            file.setObjectId(objectId);
            // The constructor takes its snapshot from this bare object, not from a file loaded
            // elsewhere.
            return new FileImpl(file);
        }

        public FileImpl[] newArray(int size) {
            return new FileImpl[size];
        }
    };

    public FileImpl(BinderFile binderFile) {
        this.binderFile = binderFile;
        this.name = binderFile.getName();
        this.createdTime = binderFile.getCreatedTime();
        this.updatedTime = binderFile.getUpdatedTime();
        // The parent folder is wrapped once here; a file with no parent keeps null.
        this.parentFolder = binderFile.getParent() == null ? null : new FolderImpl(binderFile.getParent());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getUpdatedTime() {
        return updatedTime;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public Folder getParentFolder() {
        return parentFolder;
    }

    @Override
    public Chat getChat() {
        // Looked up by the file's object id on every call, giving a new ChatImpl each time, or
        // null if that binder is not found.
        UserBinder userBinder = UserBinderUtils.getUserBinder(binderFile.getObjectId());
        return userBinder == null ? null : new ChatImpl(userBinder);
    }

    /**
     * The thumbnail is the file's first page's; a local path once it is downloaded.
     */
    @Override
    public void fetchThumbnail(@NonNull final ApiCallback<String> callback) {
        BinderPage page = binderFile.getFirstPage();
        if (page == null) {
            // A file without pages fails at once with the converted not-found code and a fixed
            // message.
            callback.onError(ErrorCodeUtils.convertToSDKErrorCode(404), "the file has no page");
            return;
        }
        String path = page.getThumbnailPath();
        // An existing local path is returned synchronously, before this method returns; an empty
        // path or a missing file falls through to the download.
        if (!TextUtils.isEmpty(path) && new java.io.File(path).exists()) {
            callback.onCompleted(path);
            return;
        }
        page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long bytes, long total) {
                // only the finished file is reported
            }

            @Override
            public void onComplete(String requestId, String localPath) {
                // The downloaded path is passed on as given.
                callback.onCompleted(localPath);
            }

            @Override
            public void onError(String requestId, int errorCode, String message) {
                Log.e(TAG, "fetchThumbnail() failed: {} {}", errorCode, message);
                // The server code is converted for the caller, and the server message is only
                // logged.
                callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                        ErrorCodeUtils.convertToSDKErrorMessage(errorCode));
            }
        });
    }

    public BinderFile getBinderFile() {
        return binderFile;
    }

    @Override
    public String toString() {
        // The parent is shown by name only, so printing a file does not print the whole folder.
        return "File{mName=" + name + ", mCreatedTime=" + createdTime + ", mUpdatedTime=" + updatedTime
                + ", mParentFolder=" + (parentFolder == null ? null : parentFolder.getName()) + '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two strings are written; their order must match what CREATOR reads.
        dest.writeString(binderFile.getId());
        dest.writeString(binderFile.getObjectId());
    }
}
