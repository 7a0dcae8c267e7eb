package com.belrazo.binder.sdk;

/**
 * The SDK's own limits callback: besides the account limits it hears a meet scheduled longer
 * than the account allows, and a full meet the user tries to join.
 */
public interface MXUserActionExceededCallback extends UserActionExceededCallback {

    void onSessionDurationExceededWhenSchedule(long maxDurationMillis);

    /**
     * A meet the user is joining is full.
     */
    void onNumberOfMeetMemberExceededWhenJoinMeet(String sessionId, long max);
}
