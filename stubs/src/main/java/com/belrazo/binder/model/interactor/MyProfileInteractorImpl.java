/*
 * Stand-in for the maker's core SDK (my profile interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.BinderSdkConfig;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class MyProfileInteractorImpl extends StandInInteractor implements MyProfileInteractor {

    /** The setting that holds the signed-in user's SIP configuration. */
    public static final String SIP_CONFIGURATION = "sip.configuration";

    private OnMyProfileCallback mCallback;

    public MyProfileInteractorImpl() {
    }

    private static final MyProfileInteractorImpl INSTANCE = new MyProfileInteractorImpl();

    public static MyProfileInteractorImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void clearUserInitials(Interactor.Callback<Void> callback) {
        setProfileField("initials_path", null, callback);
    }

    @Override
    public void clearUserSignature(Interactor.Callback<Void> callback) {
        setProfileField("signature_path", null, callback);
    }

    @Override
    public void declineOrgInvitation(String orgId, Object callback) {
        if (server.getUserId() != null) {
            server.record(server.getUserId(), "").remove("invited_org_id");
        }
    }

    @Override
    public Me getCurrentUser() {
        String id = server.getUserId();
        return id == null ? null : new Me(id, "");
    }

    @Override
    public String getOrgId() {
        Me me = getCurrentUser();
        return me == null ? null : me.getOrgId();
    }

    @Override
    public String getOrgName() {
        Me me = getCurrentUser();
        return me == null ? null : me.getOrgName();
    }

    @Override
    public boolean hasInitials() {
        Me me = getCurrentUser();
        return me != null && server.record(me.getObjectId(), "").get("initials_path") != null;
    }

    @Override
    public boolean hasSignature() {
        Me me = getCurrentUser();
        return me != null && server.record(me.getObjectId(), "").get("signature_path") != null;
    }

    @Override
    public boolean isOrgMember() {
        String org = getOrgId();
        return org != null && !org.isEmpty();
    }

    @Override
    public void updateUserInfo(String firstName, String lastName, Object extra, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        Map<String, Object> r = server.record(server.getUserId(), "");
        r.put("first_name", firstName);
        r.put("last_name", lastName);
        profileUpdated();
        okRaw(callback, null);
    }

    @Override
    public void updateUserInitials(String path, Interactor.Callback<Void> callback) {
        setProfileField("initials_path", path, callback);
    }

    @Override
    public void updateUserProfilePicture(String path, String path2x, String path4x, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        Map<String, Object> r = server.record(server.getUserId(), "");
        r.put("picture", path);
        r.put("picture2x", path2x == null ? path : path2x);
        r.put("picture4x", path4x == null ? path : path4x);
        profileUpdated();
        okRaw(callback, null);
    }

    @Override
    public void updateUserSignature(String path, Interactor.Callback<Void> callback) {
        setProfileField("signature_path", path, callback);
    }

    private void setProfileField(String key, Object value, Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        Map<String, Object> r = server.record(server.getUserId(), "");
        if (value == null) {
            r.remove(key);
        } else {
            r.put(key, value);
        }
        profileUpdated();
        ok(callback);
    }

    private void profileUpdated() {
        final OnMyProfileCallback cb = mCallback;
        if (cb != null) {
            server.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onProfileUpdated();
                }
            });
        }
    }

    @Override
    public void addMyProfileCallback(Object callback) {
        mCallback = (OnMyProfileCallback) callback;
        listen();
    }

    @Override
    public void createPersonalRoom(Interactor.Callback<String> callback, String roomName) {
        if (!signedIn(callback)) {
            return;
        }
        if (roomName == null || roomName.trim().isEmpty()) {
            server.fail(callback, StandInServer.ERR_BAD_REQUEST, "a room needs a name");
            return;
        }
        String me = server.getUserId();
        UserBinder room = getPersonalRoom();
        if (room == null) {
            room = StandInBinders.createBinder(roomName.trim(), false, true);
            Map<String, Object> b = StandInBinders.binderRecord(room.getBinderId());
            b.put("personal_room", true);
            String key = String.valueOf(100000000 + new java.util.Random().nextInt(900000000));
            b.put("meet_key", key);
            b.put("session_key", key);
        }
        server.record(me, "").put("personal_room_id", room.getBinderId());
        server.record(me, "").put("personal_room_name", roomName.trim());
        server.answer(callback, getPersonalUrl());
    }

    @Override
    public void createUserTag(String key, String value, Object callback) {
        String me = server.getUserId();
        if (me == null) {
            return;
        }
        Map<String, Object> r = server.record(me, "tag:" + key);
        r.put("kind", "user_tag");
        r.put("parent", me);
        r.put("key", key);
        r.put("value", value);
        tagUpdated(new MxTag(key, value));
    }

    @Override
    public void downloadUserInitials(EntityBase.OnDownloadListener listener) {
        deliverFile(getInitials(), listener);
    }

    @Override
    public void downloadUserSignature(EntityBase.OnDownloadListener listener) {
        deliverFile(getSignature(), listener);
    }

    @Override
    public void fetchAllBots(Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        // Bots are org services; the stand-in server runs none.
        okRaw(callback, new ArrayList<BinderMember>());
    }

    @Override
    public void fetchPersonalRoom(String owner, String roomName, Interactor.Callback<MyProfileInteractor.PersonalRoomData> callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (owner != null && server.exists(owner, "") && roomName != null
                && roomName.equals(server.record(owner, "").get("personal_room_name"))) {
            String roomId = (String) server.record(owner, "").get("personal_room_id");
            if (roomId != null && StandInBinders.binderExists(roomId)) {
                String key = String.valueOf(StandInBinders.binderRecord(roomId).get("meet_key"));
                server.answer(callback, new PersonalRoomData(new UserObject(owner, ""), new UserBinder(owner, roomId), key));
                return;
            }
        }
        server.fail(callback, StandInServer.ERR_NOT_FOUND, "no such personal room");
    }

    @Override
    public String getInitials() {
        return server.getUserId() == null ? null : (String) server.record(server.getUserId(), "").get("initials_path");
    }

    @Override
    public UserBinder getPersonalRoom() {
        String id = server.getUserId() == null ? null : (String) server.record(server.getUserId(), "").get("personal_room_id");
        return id == null || !StandInBinders.binderExists(id) ? null : new UserBinder(server.getUserId(), id);
    }

    @Override
    public String getPersonalUrl() {
        String me = server.getUserId();
        Object room = me == null ? null : server.record(me, "").get("personal_room_name");
        if (room == null) {
            return null;
        }
        BinderSdkConfig config = MxBinderSdk.getInstance().getConfig();
        String base = config == null || config.domainUrl == null ? "" : config.domainUrl;
        return base + "/" + me + "/" + room;
    }

    /**
     * The signed-in user's SIP account, as the server hands it: a JSON object (SipGtwyAddr,
     * SipNumber, SipVoicemail, ...) taken from the setting "sip.configuration" (a system
     * property); unset, the user has no SIP service.
     */
    @Override
    public String getSIPConfiguration() {
        String config = System.getProperty(SIP_CONFIGURATION);
        return server.getUserId() == null || config == null || config.trim().isEmpty() ? null : config;
    }

    @Override
    public String getSignature() {
        return server.getUserId() == null ? null : (String) server.record(server.getUserId(), "").get("signature_path");
    }

    @Override
    public List getTags() {
        List<MxTag> tags = new ArrayList<>();
        String me = server.getUserId();
        if (me == null) {
            return tags;
        }
        for (String[] ids : server.find("user_tag", me)) {
            Map<String, Object> r = server.record(ids[0], ids[1]);
            tags.add(new MxTag(String.valueOf(r.get("key")), String.valueOf(r.get("value"))));
        }
        return tags;
    }

    /** The messages unheard in the user's voice mail box, as the server keeps them ("unread_voice_mail"). */
    @Override
    public int getUnreadVoiceMailCount() {
        Object count = server.getUserId() == null ? null : server.record(server.getUserId(), "").get("unread_voice_mail");
        return count instanceof Number ? ((Number) count).intValue() : 0;
    }

    @Override
    public boolean hasDelegate() {
        return false;
    }

    @Override
    public boolean hasSIPCall() {
        return isSIPConfigured();
    }

    @Override
    public boolean hasUnreadVoiceMail() {
        return getUnreadVoiceMailCount() > 0;
    }

    @Override
    public boolean isSIPConfigured() {
        return getSIPConfiguration() != null;
    }

    @Override
    public boolean isSIPVoiceMailConfigured() {
        return isSIPConfigured();
    }

    @Override
    public boolean isSipRegistered() {
        return isSIPConfigured();
    }

    @Override
    public void removeMyProfileCallback(Object callback) {
        if (mCallback == callback) {
            mCallback = null;
        }
    }

    @Override
    public void setBinderNotificationLevel(int level, Object callback) {
        if (server.getUserId() != null) {
            server.record(server.getUserId(), "").put("binder_notification_level", level);
            profileUpdated();
        }
    }

    @Override
    public void setEmailNotificationEnabled(boolean enabled, Object callback) {
        if (server.getUserId() != null) {
            server.record(server.getUserId(), "").put("email_notifications_enabled", enabled);
            profileUpdated();
        }
    }

    @Override
    public void setMeetNotificationLevel(int level, Object callback) {
        if (server.getUserId() != null) {
            server.record(server.getUserId(), "").put("meet_notification_level", level);
            profileUpdated();
        }
    }

    @Override
    public void subscribeMeetRoom(String meetKey, Interactor.Callback<BinderObject> callback) {
        if (!signedIn(callback)) {
            return;
        }
        for (String[] ids : server.find(StandInBinders.KIND_BINDER, null)) {
            if (meetKey != null && meetKey.equals(server.record(ids[0], ids[1]).get("meet_key"))) {
                server.answerNow(callback, new BinderObject(ids[0], ""));
                return;
            }
        }
        server.fail(callback, StandInServer.ERR_NOT_FOUND, "no meet with this key");
    }

    @Override
    public void updateUserTag(MxTag tag, String value, Object callback) {
        createUserTag(tag.getKey(), value, callback);
    }

    @Override
    public void logout(Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        server.signOut();
        MxBinderSdk.getInstance().fireConnectionState();
        ok(callback);
    }

    @Override
    public void logoutWithNotification(Interactor.Callback<Void> callback) {
        logout(callback);
    }

    @Override
    public void release() {
        stopListening();
        mCallback = null;
    }

    private void tagUpdated(final MxTag tag) {
        final OnMyProfileCallback cb = mCallback;
        if (cb != null) {
            server.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onTagUpdated(tag);
                }
            });
        }
    }

    private void deliverFile(final String path, final EntityBase.OnDownloadListener listener) {
        if (listener == null) {
            return;
        }
        final String requestId = StandInServer.newId();
        server.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (path != null && new java.io.File(path).exists()) {
                    listener.onComplete(requestId, path);
                } else {
                    listener.onError(requestId, StandInServer.ERR_NOT_FOUND, "no such file");
                }
            }
        });
    }
}
