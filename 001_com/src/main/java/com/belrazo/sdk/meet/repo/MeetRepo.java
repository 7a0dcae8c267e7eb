package com.belrazo.sdk.meet.repo;

import androidx.annotation.NonNull;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;

import java.util.List;

/**
 * @ingroup meet_sdk
 * <p>
 * The Meet Repo object, holds all the {@link Meet} for the client.
 * It provides a set of API for managing the meets.
 * </p>
 */
public interface MeetRepo extends BaseRepo<Meet> {

    /**
     * Join the meet.
     * @param meetId
     *          the id of meet
     * @param callback
     *          the callback to receive result. MeetSession will be passed in success callback.
     *          message will be returned in failure callback, details refer to errorCode field of the implemented subclass.
     */
    void joinMeet(String meetId, ApiCallback<MeetSession> callback);

    /**
     * Delete the meet
     * @param meet
     *          the meet object
     * @param callback
     *          the callback to receive result
     */
    void deleteMeet(Meet meet, ApiCallback<Void> callback);

    /**
     * Start Meet
     *
     * @param meetId
     *           the id of meet.
     * @param callback
     *           the callback to receive result. MeetSession will be passed in success callback.
     *           message will be returned in failure callback, details refer to errorCode field of the implemented subclass.
     */
    void startMeetWithMeetID(String meetId, ApiCallback<MeetSession> callback);

    /**
     * Start Meet
     *
     * @param topic
     *            the topic of meet
     * @param callback
     *            the callback to receive result. MeetSession will be passed in success callback.
     *            message will be returned in failure callback, details refer to errorCode field of the implemented subclass.
     */
    void startMeetWithTopic(String topic, ApiCallback<MeetSession> callback);

    /**
     * Start Meet
     *
     * @param chat
     *            The chat
     * @param topic
     *            the topic of meet
     * @param callback
     *            the callback to receive result. MeetSession will be passed in success callback.
     *            message will be returned in failure callback, details refer to errorCode field of the implemented subclass.
     */
    void startMeetWithTopic(String topic, Chat chat, ApiCallback<MeetSession> callback);

    /**
     * Start Meet
     * Attendee is identified by binder ID.
     *
     * @param topic
     *            the topic of meet
     * @param binderId
     *            the id of binder
     * @param binderName
     *           the name of binder
     * @param callback
     *            the callback to receive result. MeetSession will be passed in success callback.
     *            message will be returned in failure callback, details refer to errorCode field of the implemented subclass.
     */
    void startMeetWithTopic(String topic, String binderId, String binderName, ApiCallback<MeetSession> callback);

    /**
     * Start Meet
     * Attendee is identified by user ID.
     *
     * @param chat
     *            The chat
     * @param topic
     *            the topic of meet
     * @param userId
     *            the id of user
     * @param userName
     *           the name of user
     * @param callback
     *            the callback to receive result. MeetSession will be passed in success callback.
     *            message will be returned in failure callback, details refer to errorCode field of the implemented subclass.
     */
    void startMeetWithTopic(String topic, Chat chat, String userId, String userName, ApiCallback<MeetSession> callback);

    /**
     * fetch all available meets
     * @param callback
     *           the callback to receive the list of meets
     */
    void fetchMeets(@NonNull ApiCallback<List<Meet>> callback);

    /**
     * Accept a meet
     *
     * @param meetId
     *           the id of meet
     * @param callback
     *           the callback to receive result. Meet will be passed in success callback, message will be returned in failure callback.
     */
    void acceptMeet(String meetId, ApiCallback<Meet> callback);

    /**
     * Decline a meet
     *
     * @param meetId
     *           the id of meet
     * @param callback
     *           the callback to receive result.
     *           message will be returned in failure callback, details refer to errorCode field of the implemented subclass.
     */
    void declineMeet(String meetId, ApiCallback<Void> callback);
}
