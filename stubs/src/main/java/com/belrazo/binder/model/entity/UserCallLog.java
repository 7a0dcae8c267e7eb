/*
 * Stand-in for the maker's core SDK data model: a call log entry; not the real SDK.
 */
package com.belrazo.binder.model.entity;

public class UserCallLog extends EntityBase {

    public UserCallLog() {
    }

    public UserCallLog(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public long getCallCreatedTime() {
        return num("call_created_time");
    }

    public String getCallId() {
        return str("call_id");
    }

    public long getCallStartTime() {
        return num("call_start_time");
    }

    public int getCallStatus() {
        return (int) num("call_status");
    }

    public int getCallType() {
        return (int) num("call_type");
    }

    public String getMeetId() {
        return str("meet_id");
    }

    public int getPeerClientType() {
        return (int) num("peer_client_type");
    }

    public String getPeerFirstName() {
        return str("peer_first_name");
    }

    public String getPeerLastName() {
        return str("peer_last_name");
    }

    public String getPeerSipAddress() {
        return str("peer_sip_address");
    }

    public String getPeerUserId() {
        return str("peer_user_id");
    }

    public int getSequence() {
        return (int) num("sequence");
    }

    public boolean isCallCompleted() {
        return bool("call_completed");
    }
}
