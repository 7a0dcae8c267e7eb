/*
 * Keeps a map of completed call logs keyed by call id and drives a CallLogsView from it. Logs
 * naming a peer user with no SIP address are left out of the map. initialize builds the interactor
 * (only when a current user exists), reads SIP registration and registers for profile and
 * event-bus callbacks; cleanup undoes each of these. retry and refreshView pick between a
 * no-configuration state, a retry state, or the voice-mail badge plus loadCallLogs. The first load
 * subscribes and later loads only retrieve. Created, updated and deleted callbacks patch the map
 * and notify the view per batch, and makeCall dials through the PBX either a profile number or the
 * log's SIP user name.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.text.TextUtils;

import app.calls.CallManager;

import call.CallSession;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserCallLogsInteractorImpl;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.call.uc.SipConfig;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallHelper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CallLogsPresenterImpl implements CallLogsPresenter,
        UserCallLogsInteractor.OnUserCallLogCallback,
        MyProfileInteractor.OnMyProfileCallback {
    private static final String TAG = "CallLogsPresenterImpl";

    /**
     * Set after the first subscribeCallLogs so later loads use retrieveCallLogs instead; cleanup
     * resets it so a re-initialized presenter subscribes again.
     */
    private boolean mIsSubscribed;

    private CallLogsView mView;

    private UserCallLogsInteractor mUserCallLogsInteractor;

    /**
     * One Call per call id, so duplicate logs collapse into a single entry; the callback methods
     * synchronize on this map.
     */
    private Map<String, Call> mCallsById = new HashMap<>();

    /**
     * SIP registration as read in initialize or the last retry; it chooses blank versus no-logs in
     * processNoCallLogs and the retry state in refreshView.
     */
    private boolean mIsPBXConnected;

    @Override
    public void initialize(Void aVoid) {
        // With no current user no interactor is built; cleanup, removeCallLog and
        // removeAllCallLogs check for null, while loadCallLogs expects the interactor to exist.
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        if (me != null) {
            // init interactor
            mUserCallLogsInteractor = new UserCallLogsInteractorImpl();
            mUserCallLogsInteractor.init(me, this);
        }

        mIsPBXConnected = MyProfileInteractorImpl.getInstance().isSipRegistered();
        // observe my profile event to update the voice mail info
        MyProfileInteractorImpl.getInstance().addMyProfileCallback(this);

        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        BusProvider.getInstance().unregister(this);

        // detach my profile callback
        MyProfileInteractorImpl.getInstance().removeMyProfileCallback(this);

        if (mUserCallLogsInteractor != null) {
            mUserCallLogsInteractor.cleanup();
            mUserCallLogsInteractor = null;
        }

        // Cleared after the interactor is dropped, so a later loadCallLogs subscribes on the new
        // interactor instead of retrieving.
        mIsSubscribed = false;
    }

    @Override
    public void onViewCreate(CallLogsView view) {
        mView = view;
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    /**
     * A log with peer user id "U1" and an empty SIP address returns true and is skipped by every
     * filter loop below.
     */
    private boolean isUserPeerCall(UserCallLog log) {
        // non-empty peer user id and empty peer sip address
        return !StringUtils.isEmpty(log.getPeerUserId()) && StringUtils.isEmpty(log.getPeerSipAddress());
    }

    private void loadCallLogs() {
        Log.i(TAG, "loadCallLogs: mIsSubscribed={}", mIsSubscribed);
        // The map is rebuilt from each response, so ids missing from a new response drop out of
        // the list.
        mCallsById.clear();
        if (!mIsSubscribed) {
            mUserCallLogsInteractor.subscribeCallLogs(new Interactor.Callback() {
                // Not an interface method; onCompleted casts its result to a List and routes it
                // here.
                public void onCallLogsLoaded(List list) {
                    handleCallLogsResponse(list);
                }

                @Override
                public void onCompleted(Object object) {
                    onCallLogsLoaded((List) object);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeCallLogs: errorCode={}, message={}", errorCode, message);
                }
            });
            mIsSubscribed = true;
        } else {
            mUserCallLogsInteractor.retrieveCallLogs(new Interactor.Callback() {
                public void onCallLogsLoaded(List list) {
                    handleCallLogsResponse(list);
                }

                @Override
                public void onCompleted(Object object) {
                    onCallLogsLoaded((List) object);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "retrieveCallLogs: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    private void handleCallLogsResponse(List response) {
        Log.i(TAG, "handleCallLogsResponse");

        if (response == null || response.isEmpty()) {
            processNoCallLogs();
        } else {
            synchronized (mCallsById) {
                for (Object object : response) {
                    UserCallLog log = (UserCallLog) object;
                    // Incomplete calls and peer-user calls are skipped; two completed logs sharing
                    // call id "a" produce one Call, the first one seen.
                    if (!log.isCallCompleted()) {
                        continue;
                    }
                    if (isUserPeerCall(log)) {
                        continue;
                    }
                    Call call = mCallsById.get(log.getCallId());
                    if (call == null) {
                        call = new Call((log));
                        mCallsById.put(log.getCallId(), call);
                    }
                }

                // A response whose logs were all filtered out is treated like an empty response.
                if (mCallsById.isEmpty()) {
                    processNoCallLogs();
                } else if (mView != null) {
                    // A copy of the map's values is passed, in HashMap iteration order rather than
                    // response order.
                    mView.showCallLogs(new ArrayList<>(mCallsById.values()));
                }
            }
        }
    }

    private void processNoCallLogs() {
        // A connected PBX shows a blank state and an unconnected one shows the no-logs message;
        // the voice-mail row is updated in both cases.
        final boolean showDialpad = mIsPBXConnected;
        if (showDialpad) {
            if (mView != null) {
                mView.showBlank();
            }
        } else {
            if (mView != null) {
                mView.showNoCallLogs();
            }
        }

        Log.i(TAG, "processNoCallLogs: mIsVoiceMailConfigured={}", isVoiceMailAvailable());
        if (mView != null) {
            mView.showVoiceMail(isVoiceMailAvailable());
        }
    }

    @Override
    public void onUserCallLogsCreated(List<UserCallLog> callLogs) {
        synchronized (mCallsById) {
            if (mView == null || callLogs == null) {
                return;
            }
            List<Call> uCalls = new ArrayList<>();
            for (UserCallLog log : callLogs) {
                if (!log.isCallCompleted()) {
                    continue;
                }
                if (isUserPeerCall(log)) {
                    continue;
                }
                Call call = mCallsById.get(log.getCallId());
                if (call == null) {
                    call = new Call(log);
                    mCallsById.put(log.getCallId(), call);
                }
                uCalls.add(call);
            }
            mView.notifyItemsAdded(uCalls);
        }
    }

    @Override
    public void onUserCallLogsUpdated(List<UserCallLog> callLogs) {
        synchronized (mCallsById) {
            if (mView == null || callLogs == null) {
                return;
            }
            List<Call> uCalls = new ArrayList<>();
            for (UserCallLog log : callLogs) {
                if (!log.isCallCompleted()) {
                    continue;
                }
                if (isUserPeerCall(log)) {
                    continue;
                }
                Call call = mCallsById.get(log.getCallId());
                if (call == null) {
                    call = new Call(log);
                    mCallsById.put(log.getCallId(), call);
                }
                uCalls.add(call);
            }
            mView.notifyItemsUpdated(uCalls);
        }
    }

    @Override
    public void onUserCallLogsDeleted(List<UserCallLog> callLogs) {
        synchronized (mCallsById) {
            if (mView == null || callLogs == null) {
                return;
            }
            List<Call> uCalls = new ArrayList<>();
            for (UserCallLog log : callLogs) {
                Call call = mCallsById.remove(log.getCallId());
                if (call != null) {
                    uCalls.add(call);
                }
            }
            mView.notifyItemsRemoved(uCalls);
            if (mCallsById.isEmpty()) {
                processNoCallLogs();
            }
        }
    }

    @Override
    public void onProfileUpdated() {
        if (mView != null) {
            mView.showVoiceMail(isVoiceMailAvailable());
            if (isVoiceMailAvailable()) {
                mView.setVoiceMailCount(
                        MyProfileInteractorImpl.getInstance().getUnreadVoiceMailCount());
            }
        }
    }

    // ignore other callbacks
    @Override
    public void onEmailVerified() {
    }

    @Override
    public void onUserOrgUpdated() {
    }

    @Override
    public void onTagUpdated(MxTag mxTag) {
    }

    @Override
    public void onMeetRoomUpdated(BinderObject binderObject) {
    }

    @Override
    public void onUserUpgrading() {
    }

    @Override
    public void onUserUpgradeCompleted() {
    }

    @Override
    public void onOrgUpToDate() {
    }

    @Override
    public void removeCallLog(Call call) {
        if (mUserCallLogsInteractor != null) {
            mUserCallLogsInteractor.deleteCallLog(CallHelper.getCallLog(call), null);
        }

        synchronized (mCallsById) {
            for (String key : mCallsById.keySet()) {
                Call c = mCallsById.get(key);
                if (c == null) {
                    continue;
                }
                if (c.isSameCallAs(call)) {
                    if (mUserCallLogsInteractor != null) {
                        mUserCallLogsInteractor.deleteCallLog(CallHelper.getCallLog(c), null);
                    }
                }
            }
        }
    }

    @Override
    public void removeAllCallLogs() {
        // The local map is cleared before the interactor is asked to clear, and the empty state is
        // shown at once rather than after a callback.
        synchronized (mCallsById) {
            mCallsById.clear();
        }
        // clear all the call logs
        if (mUserCallLogsInteractor != null) {
            mUserCallLogsInteractor.clearLogs();
        }
        processNoCallLogs();
    }

    @Override
    public void makeCall(Call call) {
        if (call == null) {
            Log.w(TAG, "makeCall: no call object");
            return;
        }
        String peerUserId = call.getPeerUserId();
        String number = call.getSipUserName();
        Log.i(TAG, "makeCall: peerUserId={}", peerUserId);
        Log.i(TAG, "makeCall: number={}", number);
        User contact;
        if (!StringUtils.isEmpty(peerUserId)) {
            contact = CallManager.getInstance().getUserByUserId(peerUserId);
        } else {
            contact = CallManager.getInstance().getUserByPhoneNum(number);
        }
        Log.i(TAG, "makeCall: contact={}", contact);

        if (!StringUtils.isEmpty(peerUserId) && TextUtils.isEmpty(number)) {
            // The PBX dials a number, so an app user is called on the number of their profile.
            final String userNumber = getContactNumber(contact);
            if (TextUtils.isEmpty(userNumber)) {
                Log.w(TAG, "makeCall: the user has no number to call");
                if (mView != null) {
                    mView.showCallFailedAlert();
                }
                return;
            }
            if (mView != null) {
                mView.showProgress();
            }
            // The contact object is passed so the call screen is opened for the contact, unlike
            // callNumber which opens it by number.
            LiveMeetManager.getInst().startPBXCall(contact, userNumber,
                    new ApiCallback<CallSession>() {
                        @Override
                        public void onCompleted(CallSession callSession) {
                            // set the call session to the call manager
                            PBXCallManager.getInstance().setCallSession(callSession);
                            if (mView != null) {
                                mView.navigateToPBXCall(contact);
                                mView.hideProgress();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (mView != null) {
                                mView.showCallFailedAlert();
                                mView.hideProgress();
                            }
                        }
                    });
        } else if (!StringUtils.isEmpty(number)) {
            callNumber(number);
        } else {
            Log.w(TAG, "makeCall: call failed!");
        }
    }

    /**
     * Dials a raw number with no contact; progress is hidden on both success and error, and the
     * session is stored in PBXCallManager before navigating.
     */
    private void callNumber(final String number) {
        if (mView != null) {
            mView.showProgress();
        }
        LiveMeetManager.getInst().startPBXCall(null, number,
                new ApiCallback<CallSession>() {
                    @Override
                    public void onCompleted(CallSession callSession) {
                        // set the call session to the call manager
                        PBXCallManager.getInstance().setCallSession(callSession);
                        if (mView != null) {
                            mView.navigateToPBXCall(number);
                            mView.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (mView != null) {
                            mView.showCallFailedAlert();
                            mView.hideProgress();
                        }
                    }
                });
    }

    /**
     * The extension first, as the PBX reaches it directly, then the work and mobile numbers; null
     * when the contact is unknown or has none.
     */
    static String getContactNumber(User contact) {
        // A null contact also fails the instanceof check and returns null.
        if (!(contact instanceof UserImpl)) {
            return null;
        }
        UserObject user = ((UserImpl) contact).getUserObject();
        if (user == null) {
            return null;
        }
        if (!StringUtils.isEmpty(user.getExtPhoneNum())) {
            return user.getExtPhoneNum();
        }
        if (!StringUtils.isEmpty(user.getWorkPhoneNum())) {
            return user.getWorkPhoneNum();
        }
        // Extension "" and work "200" return "200"; with all three empty the result is null, never
        // an empty string.
        return StringUtils.isEmpty(user.getPhoneNum()) ? null : user.getPhoneNum();
    }

    @Override
    public void leaveVoiceMessage() {
        if (mView != null) {
            SipConfig config = SipConfig.build(MyProfileInteractorImpl.getInstance()
                    .getSIPConfiguration());
            Log.i(TAG, "leaveVoiceMessage: config={}", config);
            if (config != null && !StringUtils.isEmpty(config.getSipVoiceMail())) {
                callNumber(config.getSipVoiceMail());
            }
        }
    }

    @Override
    public void retry() {
        Log.i(TAG, "retry: mIsPBXConnected={}", mIsPBXConnected);
        // Registration is read again here, so a PBX that has connected since initialize now loads
        // the logs.
        mIsPBXConnected = MyProfileInteractorImpl.getInstance().isSipRegistered();
        refreshView();
    }

    /**
     * Order matters: a missing SIP configuration wins over a failed connection, and only a
     * configured and connected PBX loads logs.
     */
    private void refreshView() {
        if (mView == null) {
            return;
        }

        if (!MyProfileInteractorImpl.getInstance().isSIPConfigured()) {
            Log.w(TAG, "refreshView: no sip configuration!");
            mView.showNoUCConfiguration();
        } else if (!mIsPBXConnected) {
            Log.w(TAG, "refreshView: failed to connect PBX!");
            mView.showRetry();
        } else {
            Log.i(TAG, "refreshView: show call logs");
            mView.showVoiceMail(isVoiceMailAvailable());
            if (isVoiceMailAvailable()) {
                mView.setVoiceMailCount(
                        MyProfileInteractorImpl.getInstance().getUnreadVoiceMailCount());
            }
            loadCallLogs();
        }
    }

    /**
     * Requires both configuration and unread messages, so configured voice mail with zero unread
     * messages is hidden.
     */
    private boolean isVoiceMailAvailable() {
        return MyProfileInteractorImpl.getInstance().isSIPVoiceMailConfigured()
                && MyProfileInteractorImpl.getInstance().hasUnreadVoiceMail();
    }
}
