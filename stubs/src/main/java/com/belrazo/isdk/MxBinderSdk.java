/*
 * Stand-in for the maker's core SDK (SDK session: the signed-in user, connection state, raw requests to the server); not the real SDK.
 */
package com.belrazo.isdk;

import android.os.Bundle;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.isdk.core.IcalParser;
import com.belrazo.isdk.core.MxBinderSDKDB;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MxBinderSdk {

    private static final MxBinderSdk INSTANCE = new MxBinderSdk();

    public static MxBinderSdk getInstance() {
        return INSTANCE;
    }

    public enum ConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    public enum ConnectionErrorReason {
        NONE, PROXY_PASSWD
    }

    public enum ConnectionErrorType {
        ERROR_TYPE_NONE, ERROR_TYPE_PROXY
    }

    public enum UserState {
        NONE, OFFLINE, ONLINE
    }

    public interface OnConnectionStateListener {
        void onConnectionStateChanged(ConnectionState state, ConnectionErrorReason reason, ConnectionErrorType type);
    }

    public interface OnUserStateListener {
        void onUserStateChanged(UserState state, int errorCode);
    }

    public interface OnUserOrgStateListener {
        void onUserOrgStateChanged(String orgId, String state);
    }

    public interface OnStorageUsageListener {
        void onResourceUploadExceedSizeLimitation(int size, String name);

        void onResourceUploadExceedMonthlyLimitation(Bundle bundle);
    }

    public interface OnResponseListener {
        void onResponse(JsonResponse response, String requestId);
    }

    private BinderSdkConfig mConfig;
    private IcalParser mIcalParser;
    private MxBinderSDKDB mDb;
    private boolean mBackground;
    private String mDeviceToken;
    private final List<OnConnectionStateListener> mConnectionListeners = new CopyOnWriteArrayList<>();
    private final List<OnUserStateListener> mUserStateListeners = new CopyOnWriteArrayList<>();
    private OnStorageUsageListener mStorageUsageListener;
    private OnUserOrgStateListener mUserOrgStateListener;

    /** Keeps the settings; the stand-in server is in-process, so there is nothing to dial. */
    public void init(BinderSdkConfig config) {
        mConfig = config;
    }

    public BinderSdkConfig getConfig() {
        return mConfig;
    }

    public void reconnectWithProxy(BinderSdkProxyConfig proxyConfig) {
        if (mConfig != null) {
            mConfig.hasProxy = proxyConfig != null;
            mConfig.proxyConfig = proxyConfig;
        }
        fireConnectionState();
    }

    public void setIcalParserImpl(IcalParser parser) {
        mIcalParser = parser;
    }

    public IcalParser getIcalParserImpl() {
        return mIcalParser;
    }

    public void setMxBinderSdbDbImpl(MxBinderSDKDB db) {
        mDb = db;
    }

    public void addConnectionStateListener(OnConnectionStateListener l) {
        if (l != null && !mConnectionListeners.contains(l)) {
            mConnectionListeners.add(l);
        }
    }

    public void addUserStateListener(OnUserStateListener l) {
        if (l != null && !mUserStateListeners.contains(l)) {
            mUserStateListeners.add(l);
        }
    }

    public void setOnStorageUsageListener(OnStorageUsageListener l) {
        mStorageUsageListener = l;
    }

    public void setOnUserOrgStateListener(OnUserOrgStateListener l) {
        mUserOrgStateListener = l;
    }

    public boolean isLoggedIn() {
        return StandInServer.get().getUserId() != null;
    }

    public String getUserId() {
        return StandInServer.get().getUserId();
    }

    /** Connected while a user is signed in: the server lives in this process. */
    public ConnectionState getConnectionState() {
        return isLoggedIn() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    public UserState getUserState() {
        return isLoggedIn() ? UserState.ONLINE : UserState.NONE;
    }

    /** Tells the listeners of a sign-in or sign-out. */
    public void fireConnectionState() {
        final ConnectionState cs = getConnectionState();
        final UserState us = getUserState();
        StandInServer.get().runOnMain(new Runnable() {
            @Override
            public void run() {
                for (OnConnectionStateListener l : mConnectionListeners) {
                    l.onConnectionStateChanged(cs, ConnectionErrorReason.NONE, ConnectionErrorType.ERROR_TYPE_NONE);
                }
                for (OnUserStateListener l : mUserStateListeners) {
                    l.onUserStateChanged(us, 0);
                }
            }
        });
    }

    /** The folder where the SDK keeps files on their way in or out. */
    public String getResourceTempFolder() {
        String base = mConfig != null && mConfig.cachePath != null ? mConfig.cachePath : System.getProperty("java.io.tmpdir");
        File dir = new File(base, "temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Folder where imported files keep their bytes. */
    public File getFilesFolder() {
        String base = mConfig != null && mConfig.cachePath != null ? mConfig.cachePath : System.getProperty("java.io.tmpdir");
        File dir = new File(base, "files");
        dir.mkdirs();
        return dir;
    }

    public void setAppBackground() {
        mBackground = true;
    }

    public void statisticUserEnterForground() {
        mBackground = false;
    }

    public boolean isAppBackground() {
        return mBackground;
    }

    public void updateDeviceToken(String token, Object voipToken, String extra, Object callback) {
        mDeviceToken = token;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    /** Crash reports stay on the device: the stand-in has no report server. */
    public void uploadCrashReport(String path) {
        android.util.Log.i("MxBinderSdk", "crash report kept at " + path);
    }

    public void saveCacheToDisk() {
        // The state lives in memory for the process; there is no disk cache to write.
    }

    /** Signs out and forgets the session's listeners of the store. */
    public void cleanup() {
        StandInServer.get().signOut();
        fireConnectionState();
    }

    /** Answers the raw requests the program sends, from the stand-in server's state. */
    public String sendRequest(final JsonRequest request, final OnResponseListener listener) {
        final String requestId = request.getRequestId() != null ? request.getRequestId() : StandInServer.newId();
        final JsonResponse response;
        if (!isLoggedIn()) {
            response = new JsonResponse(JsonResponse.ResponseCodeType.FAILED, StandInServer.ERR_NOT_LINKED, "not signed in", null);
        } else if ("GET_ORG_GROUP_CAP".equals(request.getType())) {
            // A user outside any org: the default binder privileges, no org features.
            Map<String, Object> cap = new HashMap<>();
            cap.put("has_branding", false);
            cap.put("has_board_owner_delegate", false);
            cap.put("is_board_delegate_option_enabled", false);
            cap.put("hide_belrazo_logo", false);
            cap.put("has_sip", false);
            cap.put("board_owner_privileges", 16380L);
            cap.put("board_editor_privileges", 16364L);
            cap.put("board_viewer_privileges", 12288L);
            cap.put("tags", "");
            Map<String, Object> root = new HashMap<>();
            root.put("group_cap", cap);
            response = new JsonResponse(JsonResponse.ResponseCodeType.SUCCESS, 0, null, new JsonResponseData(root));
        } else if ("USER_QUERY_USERBOARD_BY_MEET_KEY".equals(request.getType())) {
            String key = String.valueOf(request.getData().get("meet_key"));
            String binderId = null;
            for (String[] ids : StandInServer.get().find("binder", null)) {
                Object k = StandInServer.get().record(ids[0], ids[1]).get("meet_key");
                if (key.equals(k)) {
                    binderId = ids[0];
                    break;
                }
            }
            if (binderId == null) {
                response = new JsonResponse(JsonResponse.ResponseCodeType.FAILED, StandInServer.ERR_NOT_FOUND, "no meet with this key", null);
            } else {
                Map<String, Object> root = new HashMap<>();
                root.put("id", binderId);
                response = new JsonResponse(JsonResponse.ResponseCodeType.SUCCESS, 0, null, new JsonResponseData(root));
            }
        } else {
            response = new JsonResponse(JsonResponse.ResponseCodeType.FAILED, StandInServer.ERR_BAD_REQUEST, "unknown request " + request.getType(), null);
        }
        StandInServer.get().runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResponse(response, requestId);
                }
            }
        });
        return requestId;
    }
}
