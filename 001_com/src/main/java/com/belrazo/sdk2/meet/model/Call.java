/*
 * Wraps one call log entry as a call record, reading its fields on demand and caching several of
 * them along with the resolved peer user. The peer is resolved by user id or, when there is none,
 * by the SIP user name parsed from the peer SIP address. The parsed SIP contact is shared by the
 * display name, SIP user name, contact address and comparison methods. A user set through the
 * package-level setter replaces the lookup. Only the call log's id and object id cross a Parcel,
 * and equality follows the call log, while isSameCallAs compares peers.
 */
package com.belrazo.sdk2.meet.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.calls.CallManager;
import app.state.CallState;
import app.state.ChannelType;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.ui.util.SipUri;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

import org.apache.commons.lang3.StringUtils;

public class Call implements Parcelable {
    private UserCallLog callLog;
    private String peerUserId; // cached
    private String peerSipAddress; // cached
    private long startTime; // cached
    private long createdTime; // cached
    private SipUri.ParsedSipContactInfos sipContactInfos;  // cached
    private User user;  // cached
    private UserObject userObject;  // cached
    /**
     * Set by setUser; once true, loadUser does no lookup, even when the user that was set is null.
     */
    private boolean userSet = false;


    public Call(UserCallLog callLog) {
        this.callLog = callLog;
    }

    public long getSequence() {
        return callLog.getSequence();
    }

    // call type 10
    public boolean isIncomingCall() {
        return callLog.getCallType() == 10;
    }

    // call type 20
    public boolean isOutgoingCall() {
        return callLog.getCallType() == 20;
    }

    /**
     * True only for outgoing calls whose status is no answer, canceled or declined, so incoming
     * calls always give false here.
     */
    public boolean isMissedCall() {
        return isOutgoingCall() && (getStatus() == CallState.NO_ANSWER
                || getStatus() == CallState.CANCELED
                || getStatus() == CallState.DECLINED);
    }

    public String getMeetId() {
        return callLog.getMeetId();
    }

    /**
     * A null or empty cached id is read again from the call log on every call, so a peer without a
     * user id is never cached.
     */
    public String getPeerUserId() {
        if (StringUtils.isEmpty(peerUserId))
            peerUserId = callLog.getPeerUserId();
        return peerUserId;
    }

    public ChannelType getPeerClientType() {
        return ChannelType.fromCode(callLog.getPeerClientType());
    }

    public String getPeerSipAddress() {
        if (peerSipAddress == null)
            peerSipAddress = callLog.getPeerSipAddress();
        return peerSipAddress;
    }

    /**
     * Zero marks the cache as unfilled, so a call log start time of 0 is read again on every call.
     */
    public long getStartTime() {
        if (startTime == 0)
            startTime = callLog.getCallStartTime();
        return startTime;
    }


    /**
     * Resolves the peer first; without one, the callback, if given, gets error code -3000 instead
     * of an avatar.
     */
    public void fetchAvatar(ApiCallback callback) {
        loadUser();
        if (user != null)
            user.fetchAvatar(callback);
        else if (callback != null)
            callback.onError(-3000, "No peer user");
    }


    /**
     * Looks up by peer user id when there is one, and otherwise by the SIP user name as a phone
     * number. A null result is not remembered, so the lookup repeats on later calls until a user
     * is found or setUser runs.
     */
    public User loadUser() {
        // load User
        if (user == null && !userSet) {
            String peerUserId = getPeerUserId();
            if (!TextUtils.isEmpty(peerUserId)) {
                user = CallManager.getInstance().getUserByUserId(peerUserId);
            } else {
                user = CallManager.getInstance().getUserByPhoneNum(getSipUserName());
            }
        }

        // load UserObject
        if (userObject == null && !userSet) {
            // The cast needs the user to be a UserImpl; any other User implementation throws
            // ClassCastException.
            userObject = user != null ? ((UserImpl) user).getUserObject() : null;
        }
        return user;
    }

    private UserObject getUserObject() {
        loadUser();
        return userObject;
    }

    // Sets the user explicitly; no lookup is done in loadUser afterwards.
    void setUser(User user) {
        this.user = user;
        // Same UserImpl cast as in loadUser; a null user also clears the user object.
        this.userObject = user != null ? ((UserImpl) user).getUserObject() : null;
        userSet = true;
    }

    boolean isUserSet() {
        return userSet;
    }

    /**
     * Prefers the resolved user's full name when the peer has a user id or a SIP user name and a
     * user object is found. Otherwise it tries the call log's first and last name, then the SIP
     * display name, then the phone number from the SIP contact, and returns an empty string when
     * all are empty. Example: no user found, empty log names and an empty display name leave the
     * phone number.
     */
    public String getDisplayName() {
        if (!StringUtils.isEmpty(getPeerUserId())) { // peer has a user id
            UserObject userObject = getUserObject();
            if (userObject != null)
                return CoreStringUtil.getFullName(userObject.getFirstName(), userObject.getLastName(), userObject.getEmail(), "");
        } else if (!StringUtils.isEmpty(getSipUserName())) { // peer is known by its SIP user name
            UserObject userObject = getUserObject();
            if (userObject != null)
                return CoreStringUtil.getFullName(userObject.getFirstName(), userObject.getLastName(), userObject.getEmail(), "");
        }

        // Parsed once and reused by getSipUserName and getSipContactAddress.
        if (sipContactInfos == null)
            sipContactInfos = SipUri.parseSipContact(getPeerSipAddress());
        String name;
        // Each assignment runs only when the previous candidate was empty, so name holds the first
        // non-empty one.
        if (!StringUtils.isEmpty(name = CoreStringUtil.getFullName(callLog.getPeerFirstName(), callLog.getPeerLastName(), null, "")) ||
                !StringUtils.isEmpty(name = sipContactInfos.displayName) ||
                !StringUtils.isEmpty(name = SipUri.getPhoneNumber(sipContactInfos))
                ) {
            return name;
        } else {
            return "";
        }
    }

    public String getSipUserName() {
        if (sipContactInfos == null)
            sipContactInfos = SipUri.parseSipContact(getPeerSipAddress());
        return sipContactInfos.userName;
    }

    public CallState getStatus() {
        return CallState.fromCode(callLog.getCallStatus());
    }

    /**
     * Compares peers, not log entries. Two user-id calls match on equal ids. A user-id call
     * matches a phone-number-only call when the other's resolved user object has that id. Two
     * phone-number-only calls match when both resolve to user objects with the same id. Example:
     * this call has no peer user id and its SIP user name is a phone number resolving to user id
     * u1, and the other has peer user id u1, so they match. Resolving user objects can start user
     * lookups on either call.
     */
    public boolean isSameCallAs(Call other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        String peerUserId = getPeerUserId();
        String otherPeerUserId = other.getPeerUserId();
        boolean sameUser = false;
        if (StringUtils.isEmpty(peerUserId)) { // this is phoneNumber-only call
            if (StringUtils.isEmpty(otherPeerUserId)) {  // other is phoneNumber-only call too
                String peerSipName = getSipUserName();
                String otherPeerSipName = other.getSipUserName();
                if (SipUri.isPhoneNumber(peerSipName) && SipUri.isPhoneNumber(otherPeerSipName)) {
                    // check userObject
                    UserObject userObject = getUserObject();
                    UserObject otherUserObject = other.getUserObject();
                    if (userObject != null && otherUserObject != null && StringUtils.equals(userObject.getUserId(), otherUserObject.getUserId()))
                        sameUser = true;
                }
            } else { // other is full-user call
                if (SipUri.isPhoneNumber(getSipUserName())) {
                    UserObject userObject = getUserObject();
                    if (userObject != null && StringUtils.equals(userObject.getUserId(), otherPeerUserId))
                        sameUser = true;
                }
            }
        } else { // this is full-user call
            if (StringUtils.isEmpty(otherPeerUserId)) {  // other is phoneNumber-only call
                if (SipUri.isPhoneNumber(other.getSipUserName())) {
                    UserObject otherUserObject = other.getUserObject();
                    if (otherUserObject != null && StringUtils.equals(peerUserId, otherUserObject.getUserId()))
                        sameUser = true;
                }
            } else {
                if (StringUtils.equals(peerUserId, otherPeerUserId))
                    sameUser = true;
            }
        }
        if (sameUser) return true;

        // With no user match, equal non-empty SIP contact addresses still mark the same call.
        String contactAddress = getSipContactAddress();
        String otherContactAddress = other.getSipContactAddress();
        if (!StringUtils.isEmpty(contactAddress)
                && StringUtils.equals(contactAddress, otherContactAddress))
            return true;

        return false;
    }

    private String getSipContactAddress() {
        if (sipContactInfos == null)
            sipContactInfos = SipUri.parseSipContact(getPeerSipAddress());
        return sipContactInfos.getContactAddress();
    }


    UserCallLog getCallLog() {
        return callLog;
    }

    @Override
    public String toString() {
        // Also parses and caches the SIP contact as a side effect.
        return "Call{" +
                "mCallLog=" + callLog +
                ", contactAddress=" + getSipContactAddress() +
                '}';
    }


    public long getCreatedTime() {
        if (createdTime == 0)
            createdTime = callLog.getCallCreatedTime();
        return createdTime;
    }



    //***************************** Parcelable ********************************
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the two ids are written, in this order, and the reader takes them back in the same
        // order; cached fields and any user that was set are not carried.
        if (callLog != null) {
            dest.writeString(callLog.getId());
            dest.writeString(callLog.getObjectId());
        }
    }

    public static final Creator<Call> CREATOR = new Creator<Call>() {
        public Call createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Call[] newArray(int size) {
            return createArray(size);
        }

        public Call readFromParcel(Parcel p) {
            UserCallLog callLog = new UserCallLog();
            String id = p.readString();
            String objectId = p.readString();
            // Both ids must be non-empty to be copied; otherwise the rebuilt call wraps an empty
            // call log.
            if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(objectId)) {
                callLog.setId(id);
                callLog.setObjectId(objectId);
            }
            return new Call(callLog);
        }

        public Call[] createArray(int size) {
            return new Call[size];
        }
    };

    //***************************** Object ********************************
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Call call = (Call) o;

        // Equality and hash both go by the call log, unlike isSameCallAs, which compares peers.
        return callLog.equals(call.callLog);
    }

    @Override
    public int hashCode() {
        return callLog.hashCode();
    }


}
