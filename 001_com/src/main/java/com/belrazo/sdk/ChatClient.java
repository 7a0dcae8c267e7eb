/*
 * Static entry point of the chat SDK. initialize wires the Application into shared singletons,
 * setupDomain stores the server domains and link config, and the link methods log a user in
 * through the login interactor. The calls must come in that order: the link methods throw until a
 * domain is stored, and initCoreSdk reads the context that initialize set. Linking while already
 * linked unlinks first and then retries; unlinking ends any live meeting, logs out and cleans up
 * the core SDK. The static isUnlinking flag, shared with ChatClientInternal, hides the
 * session-timeout listeners while a logout is in progress.
 */
package com.belrazo.sdk;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.AuditLogInteractor;
import com.belrazo.binder.model.interactor.AuditLogInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.calendar.IcalFactoryImpl;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.LocaleManager;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.util.MXActivityLifeCycleMonitor;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.chat.model.AuditEvent;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.SDKVersionFactoryImpl;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.MyProfileImpl;
import com.belrazo.sdk.common.model.MyProfile;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.location2.LocationServiceFactoryImpl;
import app.location2.LocationPageFactory;

import org.apache.commons.lang3.StringUtils;

public class ChatClient {

    /**
     * Set true when a logout starts and reset to false by initialize and by each link attempt; a
     * failed logout leaves it true. It is volatile so that a change made on one thread is seen by
     * readers on other threads.
     */
    protected static volatile boolean isUnlinking = false;
    /**
     * Created lazily as a synchronized list by addOnSessionTimeoutEventListener, and stays null
     * until the first listener is added.
     */
    protected static List sessionTimeoutListeners;
    private static OnBaseContextAttachedListener baseContextAttachedListener;

    /**
     * The public interface to initialize ChatSDK with the android application instance.
     *
     * @param application The application instance
     */
    public static void initialize(Application application) {
        Log.i("ChatClient", "initialize() called with: application = {}", application);
        // Set first because initCoreSdk later reads the context back through
        // ApplicationDelegate.getContext().
        ApplicationDelegate.getInstance().setApplication(application);
        // Set before the remote-service check, so it is filled in even when initialization stops
        // early below.
        CameraUtil.APPLICATION_ID = application.getPackageName();
        ApplicationDelegate.getInstance().setLocationServiceFactory(new LocationServiceFactoryImpl());
        ApplicationDelegate.getInstance().setIcalFactory(new IcalFactoryImpl());
        PageContainerProvider.setPageContainerFactory(new LocationPageFactory());
        Flaggr.getInstance().initialize(application);
        Foreground.init(application);
        // In a process that AndroidUtils.isRemoteService reports as a remote service, setup stops
        // here: the lifecycle monitor is not registered and isUnlinking is left unchanged.
        if (AndroidUtils.isRemoteService(application)) {
            Log.w("ChatClient", "MXClient, is remoteService");
            return;
        }
        // initialize must come before register, since register does nothing while the monitor has
        // no application.
        MXActivityLifeCycleMonitor.getInstance().initialize(application);
        MXActivityLifeCycleMonitor.getInstance().register();
        isUnlinking = false;
    }

    /**
     * To check if there is a link already.
     *
     * @return {@code true} if linked. Otherwise, {@code false}.
     */
    public static boolean isLinked() {
        // The linked state comes only from the binder SDK's login state, not from any flag kept in
        // this class.
        boolean isLinked = getBinderSdk().isLoggedIn();
        Log.d("ChatClient", "isLinked() called with isdk initialized:{} and isLinked: {}", ApplicationDelegate.getInstance().isISDKInitialized(), isLinked);
        return isLinked;
    }

    /**
     * To logout the current user.
     *
     * @param apiCallback The API callback which will provide a result when logout process was completed.
     */
    public static void unlink(@NonNull final ApiCallback<Void> apiCallback) {
        Log.i("ChatClient", "unlink() called with: apiCallback = {}", apiCallback);

        // Audit logging started by startAuditLogging is cleaned up first, before any meeting or
        // logout step.
        AuditLogInteractorImpl.getInstance().cleanup();

        // A live meeting is ended first, and logoutUser runs from both the success and the failure
        // callback of leaving it.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w("ChatClient", "cleanup: meet session is not null and end it now.");
            LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(final Void result) {
                    logoutUser(apiCallback);
                }

                @Override
                public void onFailed(final SessionError error) {
                    logoutUser(apiCallback);
                }
            });
        } else {
            logoutUser(apiCallback);
        }
    }

    /**
     * Returns the chat sdk version.
     *
     * @return The version string.
     */
    public static String getVersion() {
        Log.i("ChatClient", "getVersion() called");
        // A fixed string built into the SDK; nothing is read at runtime.
        String version = "5.0.63.0729";
        Log.i("ChatClient", "getVersion() returned: " + version);
        return version;
    }

    /**
     * To set the domain to link.
     *
     * @param baseDomain: base domain which could auto full-lookup for getting the available zone.
     * @param httpsDomain The domain used for communicating HTTP server with.
     * @param wssDomain   The domain used for communicating push notification and audio/video/screen sharing with
     * @param linkConfig  The linking configuration.
     */
    public static void setupDomain(String baseDomain, String httpsDomain, String wssDomain, LinkConfig linkConfig) {
        // Stored before initCoreSdk so the link methods can pass the same config back in on each
        // call.
        ChatClientDelegateImpl.getInstance().setLinkConfig(linkConfig);
        // Passing non-empty domains that differ from the stored ones makes initCoreSdk store them
        // and build a new server factory. The link methods pass the stored values back, so in the
        // shown code only this call can change the domains.
        initCoreSdk(baseDomain, httpsDomain, wssDomain, linkConfig);
    }

    /**
     * To link with the given access token.
     *
     * @param accessToken The access token
     * @param apiCallback The callback which provide a result when the linking process is completed
     */
    public static void linkWithAccessToken(@NonNull final String accessToken,
                                           @NonNull final ApiCallback<ChatClientDelegate> apiCallback) {
        Log.i("ChatClient", "linkWithAccessToken() called");
        // Throws IllegalStateException if setupDomain never stored any domain.
        checkDomainConfigured();
        // Re-run with the stored domains, which compare equal to themselves. The domain-change
        // branch is therefore skipped, and only the app-data folder, version factory and internal
        // SDK setup repeat.
        initCoreSdk(ChatClientDelegateImpl.getInstance().getBaseDomain(),
                ChatClientDelegateImpl.getInstance().getHttpsDomain(),
                ChatClientDelegateImpl.getInstance().getWssDomain(),
                ChatClientDelegateImpl.getInstance().getLinkConfig());

        if (ChatClient.isLinked()) {
            Log.i("ChatClient", "linkWithAccessToken(), but should logout current user.");
            // When a user is already linked, that user is unlinked first and this method is called
            // again with the same arguments. The retry repeats the domain check, the core init and
            // the isLinked test, and the caller's callback receives only the final link result or
            // the unlink error.
            ChatClient.unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(final Void result) {
                    Log.i("ChatClient", "linkWithAccessToken(), logout current user done!");
                    linkWithAccessToken(accessToken, apiCallback);
                }

                @Override
                public void onError(final int errorCode, final String errorMessage) {
                    Log.i("ChatClient", "linkWithAccessToken(), logout current user failed with errorCode={}, errMsg={}!", errorCode, errorMessage);
                    // The raw code is converted first, and the message is then looked up from the
                    // converted code rather than taken from the unlink error text.
                    final int newErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    final String newErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(newErrorCode);
                    apiCallback.onError(newErrorCode, newErrorMessage);
                }
            });
            return;
        } else {
            // section to link or login core sdk.
            isUnlinking = false;
            // isUnlinking is cleared before login, so a user linked after an earlier unlink gets
            // the session-timeout listeners again.
            InteractorFactory.getInstance().makeLoginInteractor().loginWithAccessToken(
                    accessToken,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(final Void aVoid) {
                            Log.i("ChatClient", "linkWithAccessToken: success");
                            // Audit logging starts before the caller hears of success, so it reads
                            // the user who just logged in.
                            startAuditLogging();
                            // The caller receives the shared delegate singleton, not a new object.
                            apiCallback.onCompleted(ChatClientDelegateImpl.getInstance());
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e("ChatClient", "linkWithAccessToken: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                            final int newErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            final String newErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(newErrorCode);
                            apiCallback.onError(newErrorCode, newErrorMessage);
                        }
                    });
        }
    }

    /**
     * To log in with the user's uniqueId
     *
     * @param uniqueId     User's uniqueId
     * @param orgId        User's orgId
     * @param deviceId     The string to identify device
     * @param secureStream The secure stream, may be null
     * @param apiCallback  The callback which provide a result when the linking process is completed
     */
    public static void linkWithUniqueId(@NonNull String uniqueId, @NonNull String orgId,
                                        @NonNull String deviceId, @Nullable String secureStream,
                                        @NonNull final ApiCallback<ChatClientDelegate> apiCallback) {
        Log.i("ChatClient", "linkWithUniqueId() called");
        checkDomainConfigured();
        initCoreSdk(ChatClientDelegateImpl.getInstance().getBaseDomain(),
                ChatClientDelegateImpl.getInstance().getHttpsDomain(),
                ChatClientDelegateImpl.getInstance().getWssDomain(),
                ChatClientDelegateImpl.getInstance().getLinkConfig());

        if (ChatClient.isLinked()) {
            Log.i("ChatClient", "linkWithUniqueId(), but should logout current user.");
            // Same unlink-then-retry flow as linkWithAccessToken, with all five arguments passed
            // through unchanged.
            ChatClient.unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(final Void result) {
                    Log.i("ChatClient", "linkWithUniqueId(), logout current user done!");
                    linkWithUniqueId(uniqueId, orgId, deviceId, secureStream, apiCallback);
                }

                @Override
                public void onError(final int errorCode, final String errorMessage) {
                    Log.i("ChatClient", "linkWithUniqueId(), logout current user failed with errorCode={}, errMsg={}!", errorCode, errorMessage);
                    final int newErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    final String newErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(newErrorCode);
                    apiCallback.onError(newErrorCode, newErrorMessage);
                }
            });
            return;
        } else {
            // section to link or login core sdk.
            isUnlinking = false;
            // Login uses the org id, device id, optional secure stream and unique id. Success and
            // failure are handled as in linkWithAccessToken.
            InteractorFactory.getInstance().makeLoginInteractor().loginWithOrgId(orgId, deviceId, secureStream, uniqueId,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(final Void aVoid) {
                            Log.i("ChatClient", "linkWithUniqueId: success");
                            startAuditLogging();
                            apiCallback.onCompleted(ChatClientDelegateImpl.getInstance());
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e("ChatClient", "linkWithUniqueId: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                            final int newErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            final String newErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(newErrorCode);
                            apiCallback.onError(newErrorCode, newErrorMessage);
                        }
                    });
        }
    }

    /**
     * To get chat client delegate, which provide access for more APIs of binders.
     *
     * @return The {@link ChatClientDelegate} instance.
     */
    @Nullable
    public static ChatClientDelegate getClientDelegate() {
        Log.i("ChatClient", "getChatClient() called");
        // startAuditLogging calls this right after login. If it returned null there, audit events
        // would be dropped by the null check in that callback.
        if (isLinked()) {
            final ChatClientDelegateImpl chatClientDelegate = ChatClientDelegateImpl.getInstance();
            Log.i("ChatClient", "getChatClient() returned: " + chatClientDelegate);
            return chatClientDelegate;
        }

        Log.e("ChatClient", "getChatClient() returned: null");
        return null;
    }

    /**
     * To set the device language.
     *
     * @param context  Current context
     * @param language The language. e.g：en, fr, zh
     */
    public static void setLanguage(android.content.Context context, final String language) {
        // The locale is applied even for an empty language; only the branding update is skipped in
        // that case.
        Context newContext = LocaleManager.setNewLocale(context, language, null);
        if (!StringUtils.isEmpty(language)) {
            OrgBranding.getInstance().setLanguage(language, newContext);
        }
    }

    /**
     * To set the device language with language and country/region
     *
     * @param context  Current context
     * @param language The language. e.g.：en, fr, zh
     * @param country  The country or region. e.g.：US, CHN
     */
    public static void setLanguage(android.content.Context context, final String language, String country) {
        // Same as the two-argument form, but the country is passed on to LocaleManager.
        Context newContext = LocaleManager.setNewLocale(context, language, country);
        if (!StringUtils.isEmpty(language)) {
            OrgBranding.getInstance().setLanguage(language, newContext);
        }
    }

    @Nullable
    public static MyProfile getMyProfile() {
        Log.i("ChatClient", "getMyProfile() called");
        // Null when not linked. Otherwise the current user from the profile interactor is wrapped
        // in a new MyProfileImpl on each call.
        if (!isLinked()) {
            Log.e("ChatClient", "getMyProfile() returned: null");
            return null;
        }

        final Me me = InteractorFactory.getInstance().makeMyProfileInteractor().getCurrentUser();

        Log.i("ChatClient", "getMyProfile() returned: " + me);
        return new MyProfileImpl(me);
    }

    private static MxBinderSdk getBinderSdk() {
        return SdkFactory.getBinderSdk();
    }

    private static void logoutUser(final ApiCallback apiCallback) {
        // Set before the logout request so that getOnSessionTimeoutEventListeners returns null
        // during it. On error it stays true until a link attempt or initialize clears it.
        isUnlinking = true;
        InteractorFactory.getInstance().makeMyProfileInteractor().logout(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i("ChatClient", "unlink: success");
                // Core SDK state is cleaned only after a successful logout, and the caller then
                // gets null.
                ChatClientInternal.cleanupSdk();
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                Log.e("ChatClient", "unlink: onError() called with: errCode = {}, errMsg = {}", errorCode, errorMsg);
                final int newErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String newErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(newErrorCode);
                apiCallback.onError(newErrorCode, newErrorMsg);
            }
        });
    }

    private static void startAuditLogging() {
        // The user id and org id are read once here and captured, so every later audit event
        // carries the user who linked at this moment.
        final String userId = MyProfileInteractorImpl.getInstance().getCurrentUser().getUniqueId();
        final String orgId = MyProfileInteractorImpl.getInstance().getCurrentUser().getOrgId();
        final ChatClientDelegateImpl delegate = ((ChatClientDelegateImpl) getClientDelegate());
        final AuditLogInteractorImpl auditLogInteractor = AuditLogInteractorImpl.getInstance();
        auditLogInteractor.init(new AuditLogInteractor.OnAuditLogCallback() {
            @Override
            public void onLogEvent(AuditLogInteractor.AuditLogEvent evt) {
                // The listener is looked up on each event, so a listener set on the delegate after
                // linking still receives events. Events that arrive while no listener is set are
                // dropped.
                if (evt != null && delegate != null && delegate.getAuditEventListener() != null) {
                    delegate.getAuditEventListener().onEvent(new AuditEvent(orgId, userId,
                            evt.binderId, evt.feedId, evt.actionId, evt.extraInfo));
                }
            }
        });
        // subscribe follows init, which installs the callback above.
        auditLogInteractor.subscribe();
    }

    private static void initCoreSdk(String baseDomain, String httpsDomain, String wssDomain, LinkConfig linkConfig) {
        Log.i("ChatClient", "initCoreSdk() called. baseDomain={}, httpsDomain={}, wssDomain={}, linkConfig={}", baseDomain, httpsDomain, wssDomain, linkConfig);
        boolean isDomainChanged = false;
        // For example, a stored base domain of null and a non-empty baseDomain marks a change.
        // Passing the stored value again, as the link methods do, does not.
        if (!StringUtils.isEmpty(baseDomain) && !StringUtils.equals(baseDomain, ChatClientDelegateImpl.getInstance().getBaseDomain())) {
            isDomainChanged = true;
        }
        // The https/wss pair counts only when both are non-empty and at least one differs from the
        // stored value. Either one given alone never marks a change.
        if (!StringUtils.isEmpty(httpsDomain) && !StringUtils.isEmpty(wssDomain) && (!StringUtils.equals(httpsDomain, ChatClientDelegateImpl.getInstance().getHttpsDomain()) || !StringUtils.equals(wssDomain, ChatClientDelegateImpl.getInstance().getWssDomain()))) {
            isDomainChanged = true;
        }

        Context application = ApplicationDelegate.getContext();
        ApplicationDelegate.getInstance().createAppDataFolder(application);
        Log.i("ChatClient", "initCoreSdk: domain changed={}", isDomainChanged);
        if (isDomainChanged) {
            // A non-empty base domain takes priority: the https and wss domains are then neither
            // stored nor used for the server factory.
            if (!StringUtils.isEmpty(baseDomain)) {
                ChatClientDelegateImpl.getInstance().setBaseDomain(baseDomain);
            } else {
                ChatClientDelegateImpl.getInstance().setDomain(httpsDomain, wssDomain);
            }
            SDKBizServerFactory bizServerFactory = StringUtils.isEmpty(baseDomain) ? new SDKBizServerFactory(httpsDomain, wssDomain) : new SDKBizServerFactory(baseDomain);
            ApplicationDelegate.getInstance().setBizServerFactory(bizServerFactory);
        }
        // Unlike the server factory, the version factory is replaced on every call.
        ApplicationDelegate.getInstance().setVersionFactory(new SDKVersionFactoryImpl());
        // In a remote-service process, the core initialize and internal SDK init are skipped. The
        // folder, domains and version factory are still set up.
        if (AndroidUtils.isRemoteService(application)) {
            return;
        }
        ApplicationDelegate.getInstance().initialize();

        BinderSdkCertConfig bdCfg = null;
        // Only the certificate common name, organization and ignore flag are copied. Without a
        // link config, null is passed to initInternalSDK.
        if (linkConfig != null) {
            bdCfg = new BinderSdkCertConfig();
            bdCfg.certCommonName = linkConfig.getCertCommonName();
            bdCfg.certOrgnization = linkConfig.getCertOrganization();
            bdCfg.ignorBadCert = linkConfig.isIgnoreBadCert();
        }
        ApplicationDelegate.getInstance().initInternalSDK(bdCfg);

        Log.i("ChatClient", "initCoreSdk() ended");
    }

    private static void checkDomainConfigured() {
        final String baseDomain = ChatClientDelegateImpl.getInstance().getBaseDomain();
        final String httpsDomain = ChatClientDelegateImpl.getInstance().getHttpsDomain();
        final String wssDomain = ChatClientDelegateImpl.getInstance().getWssDomain();

        // Any one non-empty domain passes; this throws only when all three are empty.
        if (StringUtils.isEmpty(baseDomain) && StringUtils.isEmpty(httpsDomain) && StringUtils.isEmpty(wssDomain)) {
            throw new IllegalStateException("Please call setupDomain() first!");
        }
    }

    /**
     * @return the session timeout listeners, or null while unlinking
     */
    public static List<EventListener<Boolean>> getOnSessionTimeoutEventListeners() {
        // Returns the live synchronized list. It is null while unlinking or before any listener
        // has been added.
        return !isUnlinking ? sessionTimeoutListeners : null;
    }

    /**
     * Set a event listener to monitor session out of time.
     *
     * @param onSessionTimeoutEventListener {@link EventListener}
     */
    public static void setOnSessionTimeoutEventListener(final EventListener<Boolean> onSessionTimeoutEventListener) {
        // Appends the listener the same way addOnSessionTimeoutEventListener does, keeping earlier
        // listeners.
        addOnSessionTimeoutEventListener(onSessionTimeoutEventListener);
    }

    /**
     * To add a event listener to monitor session out of time.
     *
     * @param onSessionTimeoutEventListener {@link EventListener}
     */
    public static void addOnSessionTimeoutEventListener(final EventListener<Boolean> onSessionTimeoutEventListener) {
        // Null listeners are ignored, and the same listener added twice is kept twice.
        if (onSessionTimeoutEventListener == null) return;
        if (sessionTimeoutListeners == null) {
            sessionTimeoutListeners = Collections.synchronizedList(new ArrayList<EventListener<Boolean>>());
        }

        sessionTimeoutListeners.add(onSessionTimeoutEventListener);
    }

    /**
     * To remove listener for monitor session out of time.
     *
     * @param onSessionTimeoutEventListener {@link EventListener}
     */
    public static void removeOnSessionTimeoutEventListener(final EventListener<Boolean> onSessionTimeoutEventListener) {
        if (onSessionTimeoutEventListener == null) return;
        // List.remove drops only the first occurrence, so a listener added twice needs two
        // removals.
        if (sessionTimeoutListeners != null && sessionTimeoutListeners.contains(onSessionTimeoutEventListener)) {
            sessionTimeoutListeners.remove(onSessionTimeoutEventListener);
        }
    }

    /**
     * To get callback for monitor Context change
     */
    public static OnBaseContextAttachedListener getOnBaseContextAttachedListener() {
        return baseContextAttachedListener;
    }

    /**
     * Set a callback for monitor Context change
     */
    public static void setOnBaseContextAttachedListener(OnBaseContextAttachedListener listener) {
        // Only one listener is kept: setting a new one replaces the old one, and null clears it.
        baseContextAttachedListener = listener;
    }

    /**
     * Listener for monitor Context change
     */
    public interface OnBaseContextAttachedListener {
        void onBaseContextAttached(Context newBase);
    }
}
