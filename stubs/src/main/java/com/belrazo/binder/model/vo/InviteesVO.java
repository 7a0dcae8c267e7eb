/*
 * Stand-in for the maker's core SDK (invitees picked on the invite screen); not the real SDK.
 */
package com.belrazo.binder.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteesVO implements Parcelable {

    public static final String KEY = "invitees";

    private List<String> mEmails = new ArrayList<>();
    private List<String> mUserIds = new ArrayList<>();
    private List<String> mUniqueIds = new ArrayList<>();
    /** Org id to the unique ids of its users to invite. */
    private Map<String, List<String>> mOrgIds = new HashMap<>();
    private List<String> mTeamIds = new ArrayList<>();

    public InviteesVO() {
    }

    protected InviteesVO(Parcel in) {
        mEmails = in.createStringArrayList();
        mUserIds = in.createStringArrayList();
        mUniqueIds = in.createStringArrayList();
        mOrgIds = new HashMap<>();
        in.readMap(mOrgIds, getClass().getClassLoader());
        mTeamIds = in.createStringArrayList();
    }

    /** The list itself: a caller may hand it over first and fill it after (TeamProfilePresenterImpl.inviteMembers). */
    @SuppressWarnings("unchecked")
    private static List<String> keep(List<?> list) {
        return list == null ? new ArrayList<String>() : (List<String>) list;
    }

    public List<String> getEmails() {
        return mEmails;
    }

    public void setEmails(List<?> emails) {
        mEmails = keep(emails);
    }

    public List<String> getUserIds() {
        return mUserIds;
    }

    public void setUserIds(List<?> userIds) {
        mUserIds = keep(userIds);
    }

    public List<String> getUniqueIds() {
        return mUniqueIds;
    }

    public void setUniqueIds(List<?> uniqueIds) {
        mUniqueIds = keep(uniqueIds);
    }

    public Map<String, List<String>> getOrgIds() {
        return mOrgIds;
    }

    public void setOrgIds(Map<String, List<String>> orgIds) {
        mOrgIds = orgIds == null ? new HashMap<String, List<String>>() : new HashMap<>(orgIds);
    }

    public List<String> getTeamIds() {
        return mTeamIds;
    }

    public void setTeamIds(List<?> teamIds) {
        mTeamIds = keep(teamIds);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mEmails);
        dest.writeStringList(mUserIds);
        dest.writeStringList(mUniqueIds);
        dest.writeMap(mOrgIds);
        dest.writeStringList(mTeamIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InviteesVO> CREATOR = new Creator<InviteesVO>() {
        @Override
        public InviteesVO createFromParcel(Parcel in) {
            return new InviteesVO(in);
        }

        @Override
        public InviteesVO[] newArray(int size) {
            return new InviteesVO[size];
        }
    };
}
