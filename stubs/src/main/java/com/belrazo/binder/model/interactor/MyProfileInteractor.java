/*
 * Stand-in for the maker's core SDK (my profile interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface MyProfileInteractor extends Interactor {

    interface OnMyProfileCallback {
        void onProfileUpdated();

        void onTagUpdated(MxTag tag);

        void onMeetRoomUpdated(BinderObject room);

        void onEmailVerified();

        void onOrgUpToDate();

        void onUserOrgUpdated();

        void onUserUpgrading();

        void onUserUpgradeCompleted();
    }

    /** A personal meeting room found by its owner and room name. */
    class PersonalRoomData {
        public String meetKey;
        private final UserObject mOwner;
        private final UserBinder mRoom;

        public PersonalRoomData(UserObject owner, UserBinder room, String meetKey) {
            mOwner = owner;
            mRoom = room;
            this.meetKey = meetKey;
        }

        public UserObject getOwner() {
            return mOwner;
        }

        public UserBinder getRoom() {
            return mRoom;
        }
    }

    void clearUserInitials(Interactor.Callback<Void> callback);

    void clearUserSignature(Interactor.Callback<Void> callback);

    void declineOrgInvitation(String orgId, Object callback);

    Me getCurrentUser();

    String getOrgId();

    String getOrgName();

    boolean hasInitials();

    boolean hasSignature();

    boolean isOrgMember();

    void updateUserInfo(String firstName, String lastName, Object extra, Interactor.Callback callback);

    void updateUserInitials(String path, Interactor.Callback<Void> callback);

    void updateUserProfilePicture(String path, String path2x, String path4x, Interactor.Callback callback);

    void updateUserSignature(String path, Interactor.Callback<Void> callback);

    void addMyProfileCallback(Object callback);

    void createPersonalRoom(Interactor.Callback<String> callback, String roomName);

    void createUserTag(String key, String value, Object callback);

    void downloadUserInitials(EntityBase.OnDownloadListener listener);

    void downloadUserSignature(EntityBase.OnDownloadListener listener);

    void fetchAllBots(Interactor.Callback callback);

    void fetchPersonalRoom(String owner, String roomName, Interactor.Callback<MyProfileInteractor.PersonalRoomData> callback);

    String getInitials();

    UserBinder getPersonalRoom();

    String getPersonalUrl();

    String getSIPConfiguration();

    String getSignature();

    List getTags();

    int getUnreadVoiceMailCount();

    boolean hasDelegate();

    boolean hasSIPCall();

    boolean hasUnreadVoiceMail();

    boolean isSIPConfigured();

    boolean isSIPVoiceMailConfigured();

    boolean isSipRegistered();

    void removeMyProfileCallback(Object callback);

    void setBinderNotificationLevel(int level, Object callback);

    void setEmailNotificationEnabled(boolean enabled, Object callback);

    void setMeetNotificationLevel(int level, Object callback);

    void subscribeMeetRoom(String meetKey, Interactor.Callback<BinderObject> callback);

    void updateUserTag(MxTag tag, String value, Object callback);

    void logout(Interactor.Callback<Void> callback);

    void logoutWithNotification(Interactor.Callback<Void> callback);

    void release();
}
