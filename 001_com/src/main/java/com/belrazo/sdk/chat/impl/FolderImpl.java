/*
 * Wraps a BinderFolder as an SDK Folder, copying its name, times and parent chain at construction
 * and exposing the wrapped object for the file callbacks. It is Parcelable, but only the folder's
 * id and object id travel through a Parcel. A restored instance is therefore rebuilt around a
 * fresh BinderFolder holding just those two values.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.impl.UserBinderUtils;

public class FolderImpl implements Folder {
    private final BinderFolder binderFolder;
    private final long createdTime;
    private final String name;
    private final Folder parentFolder;
    private final long updatedTime;
    public static final Parcelable.Creator<FolderImpl> CREATOR = new Parcelable.Creator<FolderImpl>() {
        // Reads in the same order writeToParcel writes: id first, then object id.
        public FolderImpl createFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            BinderFolder binderFolder = new BinderFolder();
            binderFolder.setId(id);
            binderFolder.setObjectId(objectId);
            return new FolderImpl(binderFolder);
        }

        public FolderImpl[] newArray(int size) {
            return new FolderImpl[size];
        }
    };

    public FolderImpl(BinderFolder binderFolderInner) {
        this.name = binderFolderInner.getName();
        this.updatedTime = binderFolderInner.getUpdatedTime();
        this.createdTime = binderFolderInner.getCreatedTime();
        // Recurses up the parents, so a folder two levels deep gets a parent FolderImpl that
        // itself has a parent FolderImpl; the chain ends where getParent() returns null.
        this.parentFolder = binderFolderInner.getParent() == null ? null : new FolderImpl(binderFolderInner.getParent());
        this.binderFolder = binderFolderInner;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public long getUpdatedTime() {
        return this.updatedTime;
    }

    @Override
    public long getCreatedTime() {
        return this.createdTime;
    }

    @Override
    public Folder getParentFolder() {
        return this.parentFolder;
    }

    @Override
    public Chat getChat() {
        // Looks the chat up by the folder's object id on each call, so a new ChatImpl is made
        // every time, and null comes back when no user binder matches.
        UserBinder userBinder = UserBinderUtils.getUserBinder(this.binderFolder.getObjectId());
        return userBinder == null ? null : new ChatImpl(userBinder);
    }

    public BinderFolder getBinderFolder() {
        return this.binderFolder;
    }

    @Override
    public String toString() {
        return "Folder{, mName=" + this.name + ", mCreatedTime=" + this.createdTime + ", mUpdatedTime=" + this.updatedTime + ", mParentFolder=" + (this.parentFolder == null ? null : this.parentFolder.getName()) + '}';
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.binderFolder.getId());
        dest.writeString(this.binderFolder.getObjectId());
    }
}
