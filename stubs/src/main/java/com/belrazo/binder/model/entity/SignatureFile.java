/*
 * Stand-in for the maker's core SDK data model: a file sent for signing; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import java.util.*;

public class SignatureFile extends BinderFile {

    public SignatureFile() {
    }

    public SignatureFile(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public static final Creator<SignatureFile> CREATOR = new Creator<SignatureFile>() {
        @Override
        public SignatureFile createFromParcel(android.os.Parcel in) {
            return new SignatureFile(in.readString(), in.readString());
        }

        @Override
        public SignatureFile[] newArray(int size) {
            return new SignatureFile[size];
        }
    };

    public BinderResource getConvertedPdf() {
        return obj("converted_pdf");
    }

    public BinderMember getCreator() {
        return obj("creator");
    }

    public BinderSignee getCurrentSignee() {
        return obj("current_signee");
    }

    public BinderPage getFirstPage() {
        return obj("first_page");
    }

    public String getName() {
        return str("name");
    }

    public List<BinderSignee> getOrderedSignees() {
        return list("ordered_signees");
    }

    public List<BinderSignee> getOrderedSigneesToSign() {
        return list("ordered_signees_to_sign");
    }

    public List<BinderPage> getPages() {
        return list("pages");
    }

    public int getSignStatus() {
        return (int) num("sign_status");
    }

    public long getUpdatedTime() {
        return num("updated_time");
    }

    public boolean isDeleted() {
        return bool("deleted");
    }

    /** The signee of whoever is signed in when it is read (another member may have acted last). */
    public BinderSignee mySignee() {
        for (BinderSignee s : getOrderedSignees()) {
            if (s.isMyself()) {
                return s;
            }
        }
        return null;
    }

    public int getStatus() {
        return (int) num("status");
    }
}
