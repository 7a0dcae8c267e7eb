/*
 * Keeps one process-wide object that starts the app layer around the binder SDK, tracks its
 * lifecycle and exposes app-wide helpers. The intended order is: set the Application and a
 * BizServerFactory, then call initialize(app), then initInternalSDK(). initialize(app) prepares
 * the data folder, branding, crash logging, foreground tracking and proxy detection.
 * initInternalSDK() registers this object as the SDK's listener, builds the SDK config and starts
 * the SDK. The listener callbacks then react to user state, org invitations, connection and proxy
 * failures, and upload limits. The static helpers read resources and preferences through the
 * stored Application and throw until it is set.
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.provider.PushNotificationProvider;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXProxyAuthorizationDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.ZipFileUtil;
import com.belrazo.binder.util.MXActivityLifeCycleMonitor;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.BinderSdkProxyConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.IcalParser;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.meetsdk.util.ProxyChangeListener;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXNativeCrashLogger;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import chat.ui.SelectionStore;
import maintabs.MainTabsFactoryImpl;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Serves as the single listener for storage, org, user and connection events from the binder SDK,
 * and as the delegate for system proxy changes. It is registered in initInternalSDK and, for proxy
 * changes, in initialize.
 */
public class ApplicationDelegate implements MxBinderSdk.OnStorageUsageListener,
                                            MxBinderSdk.OnUserOrgStateListener,
                                            MxBinderSdk.OnUserStateListener,
                                            MxBinderSdk.OnConnectionStateListener,
                                            ProxyChangeListener.Delegate
{
    private static final String TAG = "ApplicationDelegate";
    /**
     * Key of the current user id inside the encrypted preferences returned by getSharedPreference,
     * not inside the PREF_LAST_USER file.
     */
    public static final String PREF_KEY_USER_ID = "userId";
    /**
     * Key of the portal URL inside the plain PREF_LAST_USER preferences file, which cleanup(false)
     * wipes.
     */
    public static final String PREF_KEY_PORTAL_URL = "portal_url";
    /**
     * Name of the plain preferences file that holds org branding key/value pairs.
     */
    public static final String PREF_ORG_BRANDING = "org_branding";
    /**
     * Name of the plain preferences file that holds the portal URL; clearLastUserPrefs empties the
     * whole file.
     */
    public static final String PREF_LAST_USER = "last_user";
    /**
     * Local broadcast sent when the user becomes ONLINE or NONE, so receivers can re-check
     * isForceUpgrading().
     */
    public static final String ACTION_CHECK_UPDATE = "com.belrazo.action.ACTION_CHECK_UPDATE";
    /**
     * Set when an org invitation arrives while no top activity is known, so the invitation can be
     * shown later.
     */
    private static boolean userGroupStatesChanged = false;
    // invited org id, remembered until an activity can show the invitation
    private static String invitedOrgId = null;
    // invited org name
    private static String invitedOrgName = null;
    /**
     * Plain static flag exposed through isFromSingUp/setFromSingUp; this class itself never reads
     * it.
     */
    private static boolean fromSignUp = false;
    /**
     * Top activity set from outside through setTopActivity, and read by onUserOrgStateChanged.
     * getTopContext does not use it; it asks MXActivityLifeCycleMonitor instead.
     */
    private static Activity gTopActivity = null;
    /**
     * Lazily created singleton; getInstance creates it with a double-checked lock on the class
     * object.
     */
    private static ApplicationDelegate sInstance = null;
    /**
     * Id of the user last seen by the SDK. readUserIdFromLocal fills it from storage,
     * onUserStateChanged updates it, and cleanup(false) clears it.
     */
    private static String lastUserId = null;
    private Application mApplication = null;
    /**
     * True after initialize(app) completes, and false again after cleanup(true); a second
     * initialize call is ignored while it is set.
     */
    private boolean mInitialized = false;
    /**
     * True after initInternalSDK has started the SDK. applyProxyConfig does nothing until it is
     * set, and cleanup(true) resets it.
     */
    private boolean mISDKInitialized = false;
    /**
     * Supplies server URLs and the user agent. initialize and initInternalSDK quit early while it
     * is null.
     */
    private BizServerFactory mBizServerFactory;
    private PartnerServiceFactory mPartnerServiceFactory;
    private MainTabsFactory mMainTabsFactory;
    private AppVersionFactory mVersionFactory;
    private IcalFactory mIcalFactory;
    private LocationServiceFactory mLocationServiceFactory;
    /**
     * Absolute path of the app data folder, filled by createAppDataFolder; it is the SDK cache
     * path and the crash logger root.
     */
    private String mAppFolder;
    /**
     * Application cache dir, used by getPicturesFolder when the SDK has no temp folder.
     */
    private File mCacheDir;
    private IcalParser mIcalParser;

    /**
     * Holds whatever binder and shared URIs callers store through the setters; this class only
     * keeps them.
     */
    private UserBinder mOpenedBinder;
    private List mOpenInUris;
    /**
     * Result of the last ONLINE/NONE user state: true only when its detail code was 10.
     */
    private boolean forceUpgrading;

    /**
     * Created once in initialize and started at once; it calls proxySettingsChanged on this
     * object.
     */
    private ProxyChangeListener mProxyChangeListener;
    private ProxyNotificationObserver mProxyStateObserver;
    /**
     * Stops showAuthorizationDialog from stacking a second password dialog; both dialog callbacks
     * clear it.
     */
    private boolean authorizationDialogShowing = false;
    /**
     * Together with proxyFailureCount, limits the proxy warning to once per run of proxy failures;
     * a connect or a non-proxy disconnect allows it again.
     */
    private boolean proxyRetryAllowed = true;
    /**
     * Counts proxy-type disconnects in a row, other than password errors; see
     * onConnectionStateChanged for the trace.
     */
    private int proxyFailureCount = 0;
    /**
     * One-shot action set by applyProxyConfig and run on the next CONNECTED state, which then
     * drops it.
     */
    private ReconnectTask reconnectTask = null;

    private String notificationChannelId;

    /**
     * Returns the cached id without touching storage, so it stays null until readUserIdFromLocal
     * or a user state change fills it.
     */
    public static String getLastUserId() {
        return lastUserId;
    }

    /**
     * Creates the instance on first use. It takes the class lock only while the instance is still
     * null, and checks again inside the lock so that two threads cannot both create one.
     */
    public static ApplicationDelegate getInstance() {
        if (sInstance == null) {
            synchronized (ApplicationDelegate.class) {
                if (sInstance == null) {
                    sInstance = new ApplicationDelegate();
                }
            }
        }
        return sInstance;
    }

    /**
     * Opens the "secret_shared_prefs" file, encrypted with an AES256-GCM master key from the
     * Android keystore; keys are encrypted with AES256-SIV and values with AES256-GCM. Each call
     * builds a new instance.
     */
    public static SharedPreferences getSharedPreference(Context context) {
        try {
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            SharedPreferences sharedPreferences = EncryptedSharedPreferences.create(
                    "secret_shared_prefs",
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

            return sharedPreferences;
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            // Fallback when the keystore or the file fails: a separate plain file, so values
            // written to the encrypted store are not visible here.
            return context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
        }
    }

    /**
     * Wipes every key in the PREF_LAST_USER file, which in this class means the stored portal URL.
     */
    private static void clearLastUserPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_LAST_USER,
                                                               Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    /**
     * Saves the id to the encrypted preferences. A null or empty id is ignored, so the previous id
     * stays stored.
     */
    public static void writeUserIdToLocal(Context context, String userId) {
        if (context == null) {
            Log.w(TAG, "writeUserIdToLocal(), no context!");
            return;
        }

        if (!StringUtils.isEmpty(userId)) {
            getSharedPreference(context).edit().putString(PREF_KEY_USER_ID, userId).apply();
        }
    }

    /**
     * Loads the stored id into the static lastUserId, or null when none was saved; it returns
     * nothing.
     */
    public static void readUserIdFromLocal(Context context) {
        if (context == null) {
            Log.w(TAG, "readUserIdFromLocal(), no context!");
            return;
        }

        lastUserId = getSharedPreference(context).getString(PREF_KEY_USER_ID, null);
        Log.i(TAG, "readUserIdFromLocal(), lastUserId={}", lastUserId);
    }

    /**
     * Stores the URL with a synchronous commit; a null or empty URL leaves the old value in place.
     */
    public static void writePortalURLToLocal(Context context, String url) {
        if (context == null) {
            Log.w(TAG, "writeUserIdToLocal(), no context!");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREF_LAST_USER,
                                                               Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        if (!StringUtils.isEmpty(url)) {
            edit.putString(PREF_KEY_PORTAL_URL, url);
            edit.commit();
        }
    }

    /**
     * Returns the stored portal URL, or null when there is no context or no value was saved.
     */
    public static String readPortalURLFromLocal(Context context) {
        if (context == null) {
            Log.w(TAG, "readPortalURLFromLocal(), no context!");
            return null;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREF_LAST_USER,
                                                               Context.MODE_PRIVATE);
        if (null != prefs) {
            return prefs.getString(PREF_KEY_PORTAL_URL, null);
        }
        else {
            return null;
        }
    }

    /**
     * Shows a dismiss-only warning about the proxy connection, but only while the app is in the
     * foreground; in the background the warning is dropped.
     */
    private void showProxyConnectionWarning() {
        if (mApplication == null) {
            return;
        }

        // Foreground.get needs the Application, which is why the method returns early above while
        // mApplication is null.
        if (Foreground.get(mApplication).isForeground()) {
            // show soft connection to proxy warning
            MXProxyAuthorizationDialog.showAlert(
                    getContext(),
                    ApplicationDelegate.getString(R.string.proxy_connection_warning),
                    R.string.OK,
                    new MXProxyAuthorizationDialog.OnAlertDialogListener() {
                        @Override
                        public void onCancelled() {
                            // do nothing
                        }
                    });
        }
    }

    /**
     * Reconnects the running SDK with the current proxy settings, or with no proxy when none is
     * set. It then arms reconnectTask so that the next CONNECTED callback posts
     * ACTION_PROXY_CHANGE.
     */
    private void applyProxyConfig() {
        if (!mISDKInitialized) {
            return;
        }
        // check if proxy needs password
        if (MXProxyInfoUtil.getInstance().getProxy() != null &&
            !StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            // Copies every proxy field, credentials included, into the SDK config type;
            // setProxyCredentials stores the user's typed credentials into this same proxy object
            // before calling here.
            NetworkProxy netProxy =  MXProxyInfoUtil.getInstance().getProxy();
            BinderSdkProxyConfig proxyConfig = new BinderSdkProxyConfig();
            proxyConfig.proxy = netProxy.proxy;
            proxyConfig.port = netProxy.port;
            proxyConfig.name = netProxy.name;
            proxyConfig.pass = netProxy.pass;
            proxyConfig.httpEnabled = netProxy.httpEnabled;
            proxyConfig.httpsEnabled = netProxy.httpsEnabled;
            proxyConfig.socket5Enabled = netProxy.socket5Enabled;
            proxyConfig.authentication = netProxy.authorization;
            SdkFactory.getBinderSdk().reconnectWithProxy(proxyConfig);
        } else {
            // reconnect without proxy
            SdkFactory.getBinderSdk().reconnectWithProxy(null);
        }
        // Assigned after the reconnect request, so the event is posted by the first CONNECTED
        // state seen after this point.
        reconnectTask = new ReconnectTask() {
            @Override
            public void run() {
                postReconnectedEvent();
            }
        };
    }

    /**
     * Posts ACTION_PROXY_CHANGE on the app event bus to tell UI code that the proxy has been
     * applied.
     */
    private void postReconnectedEvent() {
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_PROXY_CHANGE);
        BusProvider.getInstance().post(event);
    }

    /**
     * Stores the credentials in MXProxyInfoUtil and reconnects. Both are skipped when no proxy
     * host is set, because there is nothing to log in to.
     */
    private void setProxyCredentials(String user, String pass) {
        // check if proxy needs password
        if (MXProxyInfoUtil.getInstance().getProxy() == null ||
            StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            return;
        }

        MXProxyInfoUtil.getInstance().setUserNamePass(user, pass);
        applyProxyConfig();
    }

    /**
     * Reads the label from the manifest's application info and returns it as a string. Like the
     * helpers below, it throws until an Application is stored.
     */
    public static String getApplicationName() {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            ApplicationInfo ai = null;
            Context context = sInstance.mApplication;
            ai = context.getApplicationInfo();
            return ai.loadLabel(sInstance.mApplication.getPackageManager()).toString();
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public static ContentResolver getContentResolver() {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication.getContentResolver();
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Reads the language from the top context's configuration, so an activity's locale wins over
     * the application's.
     */
    public static String getLanguage() {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return getTopContext().getResources().getConfiguration().locale.getLanguage();
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public static String getPackageName() {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication.getPackageName();
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Prefers the top activity known to MXActivityLifeCycleMonitor and falls back to the
     * Application. It assumes sInstance is set, which the public callers check first.
     */
    private static Context getTopContext() {
        Context context = MXActivityLifeCycleMonitor.getInstance().getTopActivity();
        return context != null ? context : sInstance.mApplication;
    }

    /**
     * Returns the resource string as is, without the OrgBranding pass that getString applies.
     */
    public static String getOrigString(int id) {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return getTopContext().getString(id);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Resolves the string through the top context and then passes it to OrgBranding, which can
     * swap in org-specific text.
     */
    public static String getString(int id) {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return OrgBranding.getInstance()
                              .getBrandingString(getTopContext().getString(id));
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Formats the string first and passes the formatted text to OrgBranding, so branding sees the
     * final text.
     */
    public static String getString(int id, Object... formatArgs) {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return OrgBranding.getInstance()
                              .getBrandingString(getTopContext().getString(id, formatArgs));
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Returns the plural string unbranded, resolved against the top context.
     */
    public static String getQuantityString(int id, int quantity, Object... formatArgs) {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return getTopContext().getResources().getQuantityString(id, quantity, formatArgs);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Drawables, colors, dimensions and integers are read from the Application's resources, not
     * the top activity's.
     */
    public static Drawable getDrawable(int id) {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication.getResources().getDrawable(id);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public static int getColor(int id) {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication.getResources().getColor(id);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public static int getDimen(int id) {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication.getResources().getDimensionPixelSize(id);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public static int getInteger(int id) {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication.getResources().getInteger(id);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Opens a plain, unencrypted preferences file by name; only getSharedPreference gives the
     * encrypted store.
     */
    public static SharedPreferences getPrefs(String name, int mode) {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication.getSharedPreferences(name, mode);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Returns the inflater of the Application context, so views inflated with it carry no activity
     * theme.
     */
    public static LayoutInflater getLayoutInflater() {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return (LayoutInflater) sInstance.mApplication
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Builds the agent string "provider-agent/5.0/versionCode/model/release". With no
     * BizServerFactory both provider parts are empty, giving "/5.0//model/release".
     */
    private String buildUserAgent() {
        StringBuffer ua = new StringBuffer();
        if (mBizServerFactory != null) {
            ua.append(mBizServerFactory.getProvider().getUserAgent());
        }
        ua.append("/");
        ua.append("5.0");
        ua.append("/");
        if (mBizServerFactory != null) {
            ua.append(mBizServerFactory.getProvider().getVersionCode());
        }
        ua.append("/");
        ua.append(Build.MODEL);
        ua.append("/");
        ua.append(Build.VERSION.RELEASE);
        return ua.toString();
    }

    public static Context getContext() {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication;
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public static boolean isInitialized() {
        return sInstance != null && sInstance.mInitialized;
    }

    /**
     * Creates and returns a "pictures" folder under the SDK temp folder, or under the cache dir
     * when that folder is empty. It returns null when the base folder does not exist.
     */
    public static String getPicturesFolder() {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            File dir = null;
            String tempFolder = getTempFolder();
            if (StringUtils.isEmpty(tempFolder)) {
                dir = sInstance.mCacheDir;
            } else {
                dir = new File(tempFolder);
            }

            // The base folder is not created here, only the "pictures" child inside it; a missing
            // base leads to the null return below.
            if (dir != null && dir.exists()) {
                File picFolder = new File(dir, "pictures");
                if (!picFolder.exists()) {
                    picFolder.mkdirs();
                }
                return picFolder.getAbsolutePath();
            }
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }

        return null;
    }

    /**
     * Asks the SDK for its temp folder, so it is only meaningful after initInternalSDK has started
     * the SDK.
     */
    public static String getTempFolder() {
        return SdkFactory.getBinderSdk().getResourceTempFolder();
    }

    /**
     * Sends pending crash files to the server in the background, and only while Wi-Fi is
     * connected. Otherwise the files stay where they are for a later launch.
     */
    private void uploadCrashLogs() {
        ConnectivityManager connMgr = (ConnectivityManager) mApplication
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (null != wifi && wifi.isConnected()) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Scans only the top level of the app data folder; a null listing means the
                    // folder is missing or unreadable, and nothing is sent.
                    final File appDataFolder = new File(getAppDataFolder());
                    File[] fs = appDataFolder.listFiles();
                    if (fs == null) {
                        return null;
                    }
                    // Full log archive, renamed and sent along with the first Java crash found.
                    // Once moved it no longer exists, so later crash files skip that step.
                    File lastLogsZipFile = new File(appDataFolder, "lastlogs.zip");
                    try {
                        for(File f:fs){
                            String strFName = f.getName();
                            // Matches by substring: names containing ".dmp" are native crashes,
                            // and names containing "lastcrash.exception" are Java crashes. Other
                            // files are left alone.
                            boolean isNativeCrash = strFName.indexOf(".dmp") != -1;
                            boolean isJavaCrash = strFName.indexOf("lastcrash.exception") != -1;
                            File zipFileWithNativeCrashLog = null;

                            if (isNativeCrash || isJavaCrash) {
                                // The upload name is built as "android.xeshare.version", then
                                // "-native.deviceinfo" for native crashes, then
                                // ".crash.timestamp".
                                StringBuffer tempName = new StringBuffer();
                                tempName.append("android.xeshare.");
                                String xeShareVersion = getVersionFactory().getVersionProvider().getVersionName();
                                if (StringUtils.isEmpty(xeShareVersion)) {
                                    // Fixed fallback used when the version provider returns an
                                    // empty version name.
                                    xeShareVersion = "5.0.63.0729";
                                }
                                tempName.append(xeShareVersion);

                                if (isNativeCrash) {
                                    tempName.append("-native");

                                    String crashLog = String.format("%s/%s", Build.VERSION.RELEASE,
                                            Build.MODEL);
                                    Log.i(TAG, "originalDeviceInfo={}", crashLog);
                                    try {
                                        // Encodes "release/model" as URL-safe Base64 with no
                                        // padding or line breaks, so the device info is safe to
                                        // use inside a file name.
                                        crashLog = new String(Base64.encode(crashLog.getBytes("utf-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "utf-8");
                                        Log.i(TAG, "encodedDeviceInfo={}", crashLog);
                                        tempName.append(".").append(crashLog);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                    // append device info to crash.log
                                    zipFileWithNativeCrashLog = new File(f.getParent(), "crash.log");
                                    // Appends a "(Device: release/model)" line to crash.log, which
                                    // sits next to the dump, before that log is zipped below.
                                    if (zipFileWithNativeCrashLog.exists()) {
                                        FileUtils.write(zipFileWithNativeCrashLog, String.format("\r\n(Device: %s/%s)", Build.VERSION.RELEASE, Build.MODEL), "utf-8", true);
                                    }
                                }

                                // Timestamp comes last; uploads with the same version and device
                                // differ by their second-level timestamp.
                                tempName.append(".crash.");
                                tempName.append(ApplicationDelegate.getTimestampString());
                                // The crash file is moved into the SDK temp folder with an
                                // ".exception" suffix. Any file already at that path is deleted
                                // first, so moveFile does not fail because the target exists.
                                File fs1 = new File(ApplicationDelegate.getTempFolder(), String.format("%s.exception", tempName));
                                if (fs1.exists()) {
                                    fs1.delete();
                                }
                                Log.v(TAG, "uploadCrashLogs(), stack trace file: {}", fs1.getAbsolutePath());
                                // Moving, rather than copying, removes the crash file from the
                                // data folder, so the same crash is not sent again on the next
                                // launch.
                                FileUtils.moveFile(f, fs1);
                                SdkFactory.getBinderSdk().uploadCrashReport(fs1.getAbsolutePath());

                                // Only Java crashes carry the log archive; for native crashes the
                                // zipped crash.log below takes its place.
                                if (lastLogsZipFile.exists()) {
                                    if (isJavaCrash) {
                                        Log.v(TAG, "upload all logs");

                                        // The archive gets the same base name as the crash file,
                                        // with ".zip", so the two uploads can be matched.
                                        File zipFile = new File(ApplicationDelegate.getTempFolder(), String.format("%s.zip", tempName));
                                        Log.v(TAG, "uploadCrashLogs(), log file: {}", zipFile.getAbsolutePath());
                                        if (zipFile.exists()) {
                                            zipFile.delete();
                                        }

                                        FileUtils.moveFile(lastLogsZipFile, zipFile);
                                        SdkFactory.getBinderSdk().uploadCrashReport(zipFile.getAbsolutePath());
                                    }
                                }

                                // Native crashes zip crash.log into name.zip, delete the plain
                                // log, and send the zip.
                                if (zipFileWithNativeCrashLog != null && zipFileWithNativeCrashLog.exists()) {
                                    // upload zipped crash.log of the native crash
                                    if (isNativeCrash) {
                                        Log.v(TAG, "upload all logs");

                                        File zipFile = new File(ApplicationDelegate.getTempFolder(), String.format("%s.zip", tempName));
                                        Log.v(TAG, "uploadCrashLogs(), log file: {}", zipFile.getAbsolutePath());
                                        if (!zipFile.exists()) {
                                            zipFile.createNewFile();
                                        }

                                        File[] files = new File[1];
                                        files[0] = zipFileWithNativeCrashLog;
                                        ZipFileUtil.compressFiles(files, zipFile);
                                        FileUtils.deleteQuietly(zipFileWithNativeCrashLog);
                                        SdkFactory.getBinderSdk().uploadCrashReport(zipFile.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        // An IOException ends the whole loop; files not yet handled stay in place
                        // until the next call.
                        e.printStackTrace();
                    }

                    return null;
                }
            };
            //execute thread concurrency
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Formats the current local time as "MM-dd-yyyy.HH.mm.ss". Calendar months start at 0, hence
     * the +1, so January prints as 01.
     */
    private static String getTimestampString() {
        Date dt = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        return String.format("%02d-%02d-%04d.%02d.%02d.%02d",
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.YEAR),
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));
    }

    /**
     * Getter and setter are synchronized on the class, so a thread reading the top activity sees
     * the latest value set.
     */
    public static synchronized Activity getTopActivity() {
        return gTopActivity;
    }

    public static synchronized void setTopActivity(Activity gTopActivity) {
        ApplicationDelegate.gTopActivity = gTopActivity;
    }

    /**
     * Flag set by onUserOrgStateChanged when an invitation could not be shown; it stays set until
     * a caller clears it.
     */
    public static boolean isOnUserGroupStatesChanged() {
        return userGroupStatesChanged;
    }

    public static void setOnUserGroupStatesChanged(boolean onUserGroupStatesChanged) {
        userGroupStatesChanged = onUserGroupStatesChanged;
    }

    public static String getInvitedOrgId() {
        return invitedOrgId;
    }

    public static void setInvitedOrgId(String invitedOrgId) {
        ApplicationDelegate.invitedOrgId = invitedOrgId;
    }

    public static String getInvitedOrgName() {
        return invitedOrgName;
    }

    public static void setInvitedOrgName(String invitedOrgName) {
        ApplicationDelegate.invitedOrgName = invitedOrgName;
    }

    public static boolean isFromSingUp() {
        return fromSignUp;
    }

    public static void setFromSingUp(boolean fromSingUp) {
        ApplicationDelegate.fromSignUp = fromSingUp;
    }

    /**
     * Needs only the instance, not the Application; the answer comes from the SDK.
     */
    public static boolean isLoggedIn() {
        if (sInstance != null) {
            return SdkFactory.getBinderSdk().isLoggedIn();
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Returns the absolute path the class loader would load the named native library from, or null
     * when the loader is not a BaseDexClassLoader or the library is not found.
     */
    private String findNativeLibrary(String name) {
        ClassLoader cl = ((Context) mApplication).getClassLoader();
        if (cl instanceof BaseDexClassLoader) {
            return ((BaseDexClassLoader) cl).findLibrary(name);
        }

        return null;
    }

    /**
     * Asks for "mxisdkcore" (libmxisdkcore.so on Android) and returns its folder, which becomes
     * the SDK's native library dir; null lets initInternalSDK fall back to the manifest's value.
     */
    private String getNativeLibraryDir() {
        // locate the native library folder through the class loader
        String libPath = findNativeLibrary("mxisdkcore");
        if (libPath == null) {
            return null;
        }

        File libDir = new File(libPath);
        return libDir.getParent();
    }

    /**
     * Stores the Application for the no-argument initialize() and for the static helpers, which
     * throw until it is set.
     */
    public void setApplication(Application app) {
        mApplication = app;
    }

    /**
     * Delegates to initialize(app) with the stored Application and throws when setApplication was
     * not called.
     */
    public void initialize() {
        if (mApplication != null) {
            initialize(mApplication);
        } else {
            throw new IllegalStateException("You must call setApplication() first!");
        }
    }

    /**
     * Sets up the app layer once per process, or again after cleanup(true). It needs a
     * BizServerFactory set before the call; without one it logs and returns with mInitialized
     * still false, so a later call can try again.
     */
    public void initialize(Application app) {
        if (mInitialized) {
            Log.w(TAG, "application delegate is already initialized!");
            return;
        }

        Log.i(TAG, "initialize() begin");
        // Stored before any other step, because getContext, used below for the crash logger,
        // throws while it is null.
        mApplication = app;

        if (mBizServerFactory == null) {
            Log.e(TAG, "initialize: no BizServerFactory implementation!");
            return;
        }

        // The data folder must exist before the crash logger below, since getAppDataFolder throws
        // while mAppFolder is null.
        if (mAppFolder == null) {
            createAppDataFolder(app);
        }

        mCacheDir = ((Context) app).getCacheDir();

        //  initialize app branding
        OrgBranding.getInstance().initialize();

        try {
            // Failure to create the meeting manager is logged and does not stop initialization.
            LiveMeetManager.createInst(app);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initialize native crash logger
        MXNativeCrashLogger.initializeLogger(getContext(), getAppDataFolder());

        // init Foreground tracker agent
        Foreground.init(app).addListener(new Foreground.Listener() {
            // On the move to the foreground, the SDK records a statistic that the user entered the
            // app.
            @Override
            public void onBecameForeground() {
                Log.i(TAG, "onBecameForeground");
                SdkFactory.getBinderSdk().statisticUserEnterForground();
            }

            // On the move to the background, the SDK is told and flushes its cache to disk, so
            // cached data is saved if the process is killed later.
            @Override
            public void onBecameBackground() {
                Log.i(TAG, "onBecameBackground");
                if (null != SdkFactory.getBinderSdk()) {
                    SdkFactory.getBinderSdk().setAppBackground();
                    SdkFactory.getBinderSdk().saveCacheToDisk();
                }
            }
        });

        // The proxy lookup is aimed at the server's domain URL and then loaded, so initInternalSDK
        // can read the proxy for that URL.
        MXProxyInfoUtil.getInstance().initWithTargetUrl(mBizServerFactory.getProvider().getDomainUrl());
        MXProxyInfoUtil.getInstance().resetProxyInfo();
        // proxy change listener to detect proxy setting change
        if (mProxyChangeListener == null) {
            mProxyChangeListener = ProxyChangeListener.create(mApplication, this);
            mProxyChangeListener.start();
        }

        // Set only after every step above, so an early return leaves the object uninitialized.
        mInitialized = true;

        Log.i(TAG, "initialize() end");
    }

    public void initInternalSDK() {
        initInternalSDK(null);
    }

    /**
     * Starts the SDK once, with listeners, server endpoints, cache path, native library dir,
     * optional certificates and the current proxy. It needs initialize to have run first, because
     * mAppFolder becomes the cache path and uploadCrashLogs needs it.
     */
    public void initInternalSDK(BinderSdkCertConfig certConfig) {
        Log.i(TAG, "initInternalSDK: begin");
        Log.i(TAG, "initInternalSDK: mBizServerFactory={}, mISDKInitialized={}, mAppFolder={}",
                mBizServerFactory, mISDKInitialized, mAppFolder);

        // Without a server factory, or when the SDK is already running, the method only logs.
        if (mBizServerFactory != null && !mISDKInitialized) {

            // Listeners are registered before init so that no state change raised during startup
            // is missed.
            SdkFactory.getBinderSdk().setOnUserOrgStateListener(this);
            SdkFactory.getBinderSdk().setOnStorageUsageListener(this);
            SdkFactory.getBinderSdk().addConnectionStateListener(this);
            SdkFactory.getBinderSdk().addUserStateListener(this);
            SdkFactory.getBinderSdk().setIcalParserImpl(mIcalParser);
            SdkFactory.getBinderSdk().setMxBinderSdbDbImpl(new DatabasePasswordStore(ApplicationDelegate.getContext()));

            BinderSdkConfig config = new BinderSdkConfig();

            config.appName = buildUserAgent();
            // Data folder from createAppDataFolder; a null here would give the SDK no cache path.
            config.cachePath = mAppFolder;
            BizServerProvider provider = mBizServerFactory.getProvider();
            config.domainUrl = provider.getDomainUrl();
            config.domainWss = provider.getWssUrl();
            config.isCrossDCEnable = provider.isCrossDCEnabled();
            config.domainResourceURL_CN = provider.getResourceServerCN();
            config.domainResourceURL_US = provider.getResourceServerUS();
            config.domainEmail = provider.getDomainEmail();
            // Long-connection push is always switched off in this config; pushes come through the
            // partner push provider instead, which is registered once the user is ONLINE.
            config.isLongConnectionPushNotificationOff = true;

            config.nativeLibraryDir = getNativeLibraryDir();
            // Falls back to the manifest's native library dir when the class loader cannot locate
            // the core library.
            if (config.nativeLibraryDir == null) {
                config.nativeLibraryDir = mApplication.getApplicationInfo().nativeLibraryDir;
            }

            if (certConfig != null) {
                config.certConfig = certConfig;
            }

            // Same copy as applyProxyConfig, so the SDK's first connection already goes through
            // the system proxy when one is set.
            if (MXProxyInfoUtil.getInstance().getProxy() != null &&
                !StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
                NetworkProxy netProxy = MXProxyInfoUtil.getInstance().getProxy();
                config.hasProxy = true;
                config.proxyConfig = new BinderSdkProxyConfig();
                config.proxyConfig.authentication = netProxy.authorization;
                config.proxyConfig.httpEnabled = netProxy.httpEnabled;
                config.proxyConfig.httpsEnabled = netProxy.httpsEnabled;
                config.proxyConfig.socket5Enabled = netProxy.socket5Enabled;
                config.proxyConfig.name = netProxy.name;
                config.proxyConfig.pass = netProxy.pass;
                config.proxyConfig.proxy = netProxy.proxy;
                config.proxyConfig.port = netProxy.port;
            }

            // After init the SDK owns the temp folder that uploadCrashLogs moves files into, which
            // is why the upload follows it.
            SdkFactory.getBinderSdk().init(config);
            MXTracer.setLogLevel(MXLogLevel.Info);

            // upload crash logs here since mAppFolder is ready now
            uploadCrashLogs();

            OrgBranding.getInstance().initializeWithISDK();

            // Set only after init and the crash upload, and it is what makes applyProxyConfig act
            // on proxy changes.
            mISDKInitialized = true;
        }
        Log.i(TAG, "initInternalSDK: end");
    }

    public boolean isISDKInitialized() {
        return mISDKInitialized;
    }

    /**
     * Responds to user state from the SDK. NONE tears down the user session. Any other state
     * records the user id, sets up calling, and persists the id. ONLINE also fetches capabilities,
     * checks ghost meets and registers push.
     */
    @Override
    public void onUserStateChanged(MxBinderSdk.UserState userState, int detailCode) {
        Log.i(TAG, "onUserStateChanged(), userState={}", userState);
        if (userState != null) {
            // NONE leads to cleanup(false), which clears user-level state but keeps the SDK
            // running.
            if (userState == MxBinderSdk.UserState.NONE) {
                cleanup(false);
            } else {
                Log.e("onUserStateChanged", "User State changes:" + userState);
                if (userState == MxBinderSdk.UserState.ONLINE) {
                    // fetch user cap
                    UserCapInteractorImpl.getInstance().fetchUserCap(null);
                }

                // The id is read again on every non-NONE state, so a switch of account changes
                // lastUserId and the stored id.
                lastUserId = SdkFactory.getBinderSdk().getUserId();
                PBXCallManager.getInstance().initialize();
                if (userState == MxBinderSdk.UserState.ONLINE) {
                    MxSessionManager.getInstance().checkGhostMeets();
                    PartnerServiceFactory partnerServiceFactory = getPartnerServiceFactory();
                    if (partnerServiceFactory != null) {
                        PushNotificationProvider pushNotificationProvider =
                                partnerServiceFactory.getPushNotificationProvider();
                        if (pushNotificationProvider != null) {
                            pushNotificationProvider.registered();
                        }
                    }
                }
                // Persisting here lets readUserIdFromLocal return the last signed-in user after a
                // restart.
                writeUserIdToLocal(mApplication, lastUserId);
            }
        }

        // A null state skips the block above and this one too; only NONE and ONLINE trigger the
        // update check.
        if (userState == MxBinderSdk.UserState.NONE ||
            userState == MxBinderSdk.UserState.ONLINE)
        {
            Log.i(TAG, "onUserStateChanged: detailCode={}", detailCode);
            // Reset on every NONE or ONLINE state: detail code 10 gives true, and any other code,
            // 0 for example, gives false.
            forceUpgrading =  (detailCode == 10);
            // The broadcast is sent after the flag is updated, so receivers that call
            // isForceUpgrading() read the new value.
            Intent intent = new Intent(ACTION_CHECK_UPDATE);
            LocalBroadcastManager.getInstance(mApplication).sendBroadcast(intent);
            Log.i(TAG, "onUserStateChanged: mIsForceUpgrading={}", forceUpgrading);
        }
    }

    public boolean isForceUpgrading() {
        return forceUpgrading;
    }

    /**
     * Clears the launcher badge, posts ACTION_LOGOUT, and then calls each session-timeout listener
     * with true; it does not sign out of the SDK itself.
     */
    public void logout() {
        // clear the badge number on sign out
        ShortcutBadger.removeCount(getContext());
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_LOGOUT);
        BusProvider.getInstance().post(event);

        if (ChatClient.getOnSessionTimeoutEventListeners() != null) {
            for (EventListener listener : ChatClient.getOnSessionTimeoutEventListeners()) {
                listener.onEvent(true);
            }
        }
    }

    /**
     * Shows the org invitation at once when a top activity is known; otherwise it stores the org
     * id, org name and changed flag for later. Events with an empty id or name are only logged.
     */
    @Override
    public void onUserOrgStateChanged(String orgId, String orgName) {
        if (!StringUtils.isEmpty(orgId) && !StringUtils.isEmpty(orgName)) {
            Activity activity = getTopActivity();
            if (activity != null) {
                BinderUtil.showBizGroupInvitationIfNeeded(activity, orgId, orgName);
            } else {
                setOnUserGroupStatesChanged(true);
                // remember invited org id
                setInvitedOrgId(orgId);
                // remember invited org name
                setInvitedOrgName(orgName);
            }
        } else {
            Log.e(TAG, "onUserGroupStatesChanged(), orgId or orgName is empty");
        }
    }

    /**
     * CONNECTED runs the pending reconnect action and resets proxy failure tracking. DISCONNECTED
     * asks for a password on proxy password errors, warns about other repeated proxy failures, and
     * resets tracking for non-proxy errors. Other states are ignored.
     */
    @Override
    public void onConnectionStateChanged(MxBinderSdk.ConnectionState state,
                                         MxBinderSdk.ConnectionErrorReason detail,
                                         MxBinderSdk.ConnectionErrorType type) {
        if (state == MxBinderSdk.ConnectionState.CONNECTED) {
            if (reconnectTask != null) {
                reconnectTask.run();
                reconnectTask = null;
            }
            // A successful connection ends the failure run, so the warning can be shown again for
            // a later run.
            proxyRetryAllowed = true;
            proxyFailureCount = 0;
            return;
        }

        if (state == MxBinderSdk.ConnectionState.DISCONNECTED) {
            Log.e(TAG, "connection disconnected and errorType:errorReason=" + type + ":" + detail);
            if (type == MxBinderSdk.ConnectionErrorType.ERROR_TYPE_PROXY) {
                if (detail == MxBinderSdk.ConnectionErrorReason.PROXY_PASSWD) {
                    showAuthorizationDialog();
                } else {
                    // The check runs before the increment. Failures one to five raise the count
                    // from 0 to 5 with no warning. The sixth sees 5, shows the warning, resets to
                    // 0, blocks further warnings and then counts to 1.
                    if (proxyRetryAllowed && proxyFailureCount == 5) {
                        showProxyConnectionWarning();
                        proxyFailureCount = 0;
                        proxyRetryAllowed = false;
                    }
                    // Counting goes on while warnings are blocked; the warning can only return
                    // after a reset by a connect, a non-proxy disconnect or a proxy settings
                    // change.
                    proxyFailureCount++;
                }
            } else {
                // A disconnect for any reason other than the proxy breaks the run of proxy
                // failures.
                proxyFailureCount = 0;
                proxyRetryAllowed = true;
            }
            return;
        }
    }

    /**
     * Asks the user for proxy credentials with a dialog showing "host:port". Confirming stores
     * them and reconnects through applyProxyConfig. Only one dialog is shown at a time, and
     * nothing is shown when no proxy host is set.
     */
    public void showAuthorizationDialog() {
        if (authorizationDialogShowing) {
            Log.i(TAG, "showAuthorizationDialog, The pass dialog is already showing up!");
            return;
        }

        // check if proxy needs password
        if (MXProxyInfoUtil.getInstance().getProxy() == null ||
            StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            Log.e(TAG, "Proxy needs authorization but proxy info is null!");
            return;
        }

        // Inflated with the Application context, matching the context the dialog is shown with.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.fragment_userpass, null);
        final EditText edtPass = (EditText) view.findViewById(R.id.edt_password);
        final EditText edtUser = (EditText) view.findViewById(R.id.edt_user_name);
        TextView textViewProxyInfo = (TextView) view.findViewById(R.id.tv_comment);
        textViewProxyInfo.setText(MXProxyInfoUtil.getInstance().getProxy().proxy + ":" +
                                  MXProxyInfoUtil.getInstance().getProxy().port);
        // The password field masks its input as text-password.
        edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        MXProxyAuthorizationDialog.showCustomizedDialog(
                getContext(),
                ApplicationDelegate.getString(R.string.proxy_authorization),
                view,
                R.string.Done,
                new MXProxyAuthorizationDialog.OnCustomizedDialogListener() {
                    @Override
                    public void onConfirmed() {
                        // The keyboard is hidden before reading the fields; either button clears
                        // the flag so a later password error can open the dialog again.
                        UIDevice.hideSoftKeyboard(ApplicationDelegate.getContext(), edtPass);
                        String pass = edtPass.getText().toString();
                        String user = edtUser.getText().toString();
                        setProxyCredentials(user, pass);
                        authorizationDialogShowing = false;
                    }

                    @Override
                    public void onCancelled() {
                        UIDevice.hideSoftKeyboard(ApplicationDelegate.getContext(), edtPass);
                        authorizationDialogShowing = false;
                    }
                });
        // Set after the show call; the callbacks clear it when the user confirms or cancels.
        authorizationDialogShowing = true;
    }

    /**
     * Called by ProxyChangeListener when the system proxy may have changed. It re-reads the proxy
     * and reconnects only when it really changed. It then resets failure tracking, so warnings
     * start over for the new proxy.
     */
    @Override
    public void proxySettingsChanged() {
        NetworkProxy oldProxy = MXProxyInfoUtil.getInstance().getProxy();
        MXProxyInfoUtil.getInstance().resetProxyInfo();
        NetworkProxy newProxy = MXProxyInfoUtil.getInstance().getProxy();
        // No proxy before and none after means there is nothing to apply.
        if (oldProxy == null && newProxy == null) {
            return;
        }

        // Both present: they are compared by host text joined to the port, and a match means no
        // reconnect.
        if (oldProxy != null && newProxy != null) {
            String oldProxyAddress = oldProxy.proxy + oldProxy.port;
            String newProxyAddress = newProxy.proxy + newProxy.port;
            if (StringUtils.equals(oldProxyAddress, newProxyAddress)) {
                return;
            }
        }

        // Reached when a proxy appeared, disappeared or changed host or port; before
        // initInternalSDK this does nothing, because applyProxyConfig checks mISDKInitialized.
        applyProxyConfig();
        proxyRetryAllowed = true;
        proxyFailureCount = 0;
    }

    /**
     * Only stores the observer; this class does not call it.
     */
    public void setProxyStateObserver(ProxyNotificationObserver observer) {
        mProxyStateObserver = observer;
    }

    @Override
    public void onResourceUploadExceedMonthlyLimitation(Bundle bundle) {
        // nothing for now
    }

    /**
     * Acts only when a UI callback is registered. Status 160 reports the file as too large, with
     * the client's size limit, and posts ACTION_EXCEED_UPLOAD_CLIENT_BODY_MAX. Status 170 reports
     * storage as exceeded and posts ACTION_EXCEED_USER_CLOUD_MAX. Other statuses are ignored.
     */
    @Override
    public void onResourceUploadExceedSizeLimitation(int exceedStatus, String fileName) {
        if (MXUICustomizer.getUserActionExceededCallback() != null) {
            if (exceedStatus == 160) {
                MXUICustomizer.getUserActionExceededCallback().onSizeOfFileExceeded(fileName, UserCapUtil.getClientFileSizeMax());
                ActionEvent event = new ActionEvent(ActionEvent.ACTION_EXCEED_UPLOAD_CLIENT_BODY_MAX);
                BusProvider.getInstance().post(event);
            } else if (exceedStatus == 170) {
                MXUICustomizer.getUserActionExceededCallback().onStorageExceeded();
                ActionEvent event = new ActionEvent(ActionEvent.ACTION_EXCEED_USER_CLOUD_MAX);
                BusProvider.getInstance().post(event);
            }
        }
    }

    public BizServerFactory getBizServerFactory() {
        return mBizServerFactory;
    }

    public void setBizServerFactory(BizServerFactory factory) {
        mBizServerFactory = factory;
    }

    public PartnerServiceFactory getPartnerServiceFactory() {
        return mPartnerServiceFactory;
    }

    public void setPartnerServiceFactory(PartnerServiceFactory factory) {
        mPartnerServiceFactory = factory;
    }

    public LocationServiceFactory getLocationServiceFactory() {
        return mLocationServiceFactory;
    }

    public void setLocationServiceFactory(LocationServiceFactory factory) {
        mLocationServiceFactory = factory;
    }

    public IcalFactory getIcalFactory() {
        return mIcalFactory;
    }

    public void setIcalFactory(IcalFactory factory) {
        mIcalFactory = factory;
    }

    public void setIcalParserImpl(IcalParser icalParser) {
        mIcalParser = icalParser;
    }

    /**
     * Creates a default MainTabsFactoryImpl on first use, so this getter never returns null unless
     * the setter stored null later.
     */
    public MainTabsFactory getMainTabsFactory() {
        if (mMainTabsFactory == null) {
            mMainTabsFactory = new MainTabsFactoryImpl();
        }
        return mMainTabsFactory;
    }

    public void setMainTabsFactory(MainTabsFactory factory) {
        mMainTabsFactory = factory;
    }

    public AppVersionFactory getVersionFactory() {
        return mVersionFactory;
    }

    public void setVersionFactory(AppVersionFactory factory) {
        mVersionFactory = factory;
    }

    /**
     * Reads through sInstance rather than this; for the singleton both refer to the same object.
     */
    public Application getApplication() {
        return sInstance.mApplication;
    }

    /**
     * Builds the SSO login URL from the domain URL; the target scheme tells the server where to
     * return. A malformed result is logged and null is returned.
     */
    public URL getSSOLoginUrl() {
        URL url = null;
        try {
            url = new URL(mBizServerFactory.getProvider().getDomainUrl() +
                          "/ssologin?type=android&target=belrazo-sso-login://");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    public URL getResetPasswordUrl() {
        URL url = null;
        try {
            url = new URL(mBizServerFactory.getProvider().getDomainUrl() +
                          "/resetpassword?view_model=simple");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    /**
     * These three URLs come from branded string resources; each returns null when its string is
     * not a valid URL.
     */
    public URL getTermsOfServiceUrl() {
        URL url = null;
        try {
            url = new URL(getString(R.string.terms_of_service_url));
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    public URL getPolicyUrl() {
        URL url = null;
        try {
            url = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    public URL getTermsOfServiceAndPrivacyPolicyUrl() {
        URL url = null;
        try {
            url = new URL(getString(R.string.terms_of_service_and_privacy_policy_url));
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    /**
     * Unlike the two methods below, this one returns null instead of dereferencing a missing
     * factory.
     */
    public String getDomainUrl() {
        return mBizServerFactory != null ? mBizServerFactory.getProvider().getDomainUrl() : null;
    }

    /**
     * Joins the domain URL and the web app route; a "path" given to the subscription variant is
     * appended unchanged.
     */
    public String getEmbeddedAppHomeUrl() {
        return getBizServerFactory().getProvider().getDomainUrl() + "/latest/webapp/#/appPortal";
    }

    public String getSubscriptionAppHomeUrl(String path) {
        return getBizServerFactory().getProvider().getDomainUrl() +
               "/latest/webapp/#/subscription/" + path;
    }

    /**
     * Picks the "binder.data" folder. With the external storage flag enabled it uses external app
     * files, or internal files when the device has none. With the flag disabled it always uses
     * internal files. It creates the folder and stores its absolute path.
     */
    public void createAppDataFolder(Context context) {
        File sdCard = null;
        if (Flaggr.getInstance().isEnabled(R.bool.enable_write_external_storage)) {
            if (context.getExternalFilesDir(null) == null) {
                // some devices don't have external file system
                sdCard = new File(context.getFilesDir(), "binder.data");
            } else {
                sdCard = new File(context.getExternalFilesDir(null), "binder.data");
            }
        } else {
            sdCard = new File(context.getFilesDir(), "binder.data");
        }

        // mkdirs also creates missing parents; its result is not checked, so the path is stored
        // even when creation failed.
        if (!sdCard.exists()) {
            sdCard.mkdirs();
        }

        mAppFolder = sdCard.getAbsolutePath();
    }

    /**
     * Throws until createAppDataFolder has run, which initialize(app) does when needed.
     */
    public String getAppDataFolder() {
        if (mAppFolder != null) {
            return mAppFolder;
        } else {
            throw new IllegalStateException("Please call createAppDataFolder() first!");
        }
    }

    public UserBinder getOpenedBinder() {
        return mOpenedBinder;
    }

    public void setOpenedBinder(UserBinder binder) {
        this.mOpenedBinder = binder;
    }

    public List<Uri> getOpenInUris() {
        return mOpenInUris;
    }

    public void setOpenInUris(List<Uri> uris) {
        this.mOpenInUris = uris;
    }

    /**
     * Stores one branding value in the plain PREF_ORG_BRANDING file, asynchronously through apply;
     * it does nothing before the Application is set.
     */
    public void writeOrgBrandingToLocal(String key, String value) {
        if (mApplication == null) {
            Log.w(TAG, "writeOrgBrandingToLocal(), mApplication is null!");
            return;
        }

        Log.i(TAG, "writeOrgBrandingToLocal() called with: key = {}, value = {}", key, value);
        SharedPreferences prefs = ((Context) mApplication).getSharedPreferences(PREF_ORG_BRANDING,
                                                                                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns the stored branding value, or null when the key is absent or the Application is not
     * set.
     */
    public String readOrgBrandingFromLocal(String key) {
        if (mApplication == null) {
            Log.w(TAG, "readOrgBrandingToLocal(), mApplication is null!");
            return null;
        }

        Log.i(TAG, "readOrgBrandingFromLocal() called with: key = {}", key);
        SharedPreferences prefs = ((Context) mApplication).getSharedPreferences(PREF_ORG_BRANDING,
                                                                                Context.MODE_PRIVATE);
        if (null != prefs) {
            String value = prefs.getString(key, null);
            Log.i(TAG, "readOrgBrandingFromLocal({}) = {}", key, value);
            return value;
        }
        else {
            return null;
        }
    }

    /**
     * Shows the upload size limit alert only when the feature flag is on.
     */
    public void showFileLimitationAlertDialog() {
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_file_size_limitation_alert)) {
            // disabled, return immediately
            return;
        }

        // only show the alert when the top context is an activity
        if (getTopContext() instanceof Activity) {
            // getTopContext can fall back to the Application, which cannot host a dialog; the
            // instanceof check above makes sure an activity hosts it.
            MXAlertDialog.showAlert(getTopContext(),
                    ApplicationDelegate.getString(R.string.Upload_file_size_limitation_alert_info),
                    R.string.OK,
                    null);
        }
    }

    /**
     * Two modes. With true, the SDK itself is released and both init flags are reset, so
     * initialize and initInternalSDK can run again. With false, only user-level state is cleared,
     * the SDK is kept, and a logout is signalled; onUserStateChanged uses this for the NONE state.
     */
    public void cleanup(boolean isISDKReleased) {
        Log.i(TAG, "cleanup: releaseCoreSdkInstance={}", isISDKReleased);

        // The profile interactor is released before SDK cleanup, while the SDK it depends on still
        // exists.
        if (isISDKReleased) {
            mInitialized = false;
            mISDKInitialized = false;

            // release isdk instance conditionally
            InteractorFactory.getInstance().makeMyProfileInteractor().release();
            SdkFactory.getBinderSdk().cleanup();
        } else {
            // Clears only the cached id; the id stored in the encrypted preferences stays until a
            // new user overwrites it.
            lastUserId = null;

            // Clears the stored proxy settings, so the next user starts without the previous
            // user's proxy credentials.
            MXProxyInfoUtil.getInstance().clearPreference();

            // release app branding information
            OrgBranding.getInstance().cleanup();
            Branding.getInstance().cleanup();
            PBXCallManager.getInstance().cleanup();
            SelectionStore.getInstance().clearSelections();
            MxSessionManager.getInstance().clearGhostMeets();
            PartnerServiceFactory partnerServiceFactory = getPartnerServiceFactory();
            if (partnerServiceFactory != null) {
                PushNotificationProvider pushNotificationProvider =
                        partnerServiceFactory.getPushNotificationProvider();
                if (pushNotificationProvider != null) {
                    pushNotificationProvider.unregistered();
                }
            }
            // Wipes the PREF_LAST_USER file, which removes the stored portal URL.
            clearLastUserPrefs(mApplication);
            // Runs last, so ACTION_LOGOUT listeners see branding, calls and selections already
            // cleared.
            logout();
        }
    }

    public String getNotificationChannelID() {
        return notificationChannelId;
    }

    public void setNotificationChannelID(String id) {
        notificationChannelId = id;
    }

    /**
     * Action queued by applyProxyConfig and run once by onConnectionStateChanged on the next
     * CONNECTED.
     */
    private interface ReconnectTask {
        void run();
    }

    /**
     * Callback type for proxy authorization, stored through setProxyStateObserver.
     */
    public interface ProxyNotificationObserver {
        void onProxyAuthorization();
    }
}
