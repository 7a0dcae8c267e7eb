/*
 * Stand-in for the maker's core SDK (my profile interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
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

    void declineOrgInvitation(String s, Object o);

    Me getCurrentUser();

    String getOrgId();

    String getOrgName();

    boolean hasInitials();

    boolean hasSignature();

    boolean isOrgMember();

    void updateUserInfo(String s, String s2, Object o, Interactor.Callback callback);

    void updateUserInitials(String s, Interactor.Callback<Void> callback);

    void updateUserProfilePicture(String s, String s2, String s3, Interactor.Callback callback);

    void updateUserSignature(String s, Interactor.Callback<Void> callback);

    void addMyProfileCallback(Object o);

    void createPersonalRoom(Interactor.Callback<String> callback, String s);

    void createUserTag(String s, String s2, Object o);

    void downloadUserInitials(EntityBase.OnDownloadListener listener);

    void downloadUserSignature(EntityBase.OnDownloadListener listener);

    void fetchAllBots(Interactor.Callback callback);

    void fetchPersonalRoom(String s, String s2, Interactor.Callback<MyProfileInteractor.PersonalRoomData> callback);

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

    void removeMyProfileCallback(Object o);

    void setBinderNotificationLevel(int i, Object o);

    void setEmailNotificationEnabled(boolean b, Object o);

    void setMeetNotificationLevel(int i, Object o);

    void subscribeMeetRoom(String s, Interactor.Callback<BinderObject> callback);

    void updateUserTag(MxTag mxTag, String s, Object o);

    void logout(Interactor.Callback<Void> callback);

    void logoutWithNotification(Interactor.Callback<Void> callback);

    void release();
}
