/*
 * Implements the meets repository over the core SDK. LiveMeetManager starts and joins meets, and a
 * private UserMeetsInteractor lists, accepts, declines and deletes them and reports changes. The
 * shared UserBindersInteractor looks a meet's binder up by id. Start and join paths end in
 * deliverSession, which turns an id into a binder and wraps it as a MeetSessionImpl; accept and
 * decline first resolve the binder through queryMeet and then act on it. Every failure goes
 * through fail, and the meets cache is filled by fetchMeets, read by getList and emptied by
 * cleanup, always under a lock on the list.
 */
package com.belrazo.sdk.meet.impl;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The user's meets, and starting or joining one. A started or joined meet is answered as a
 * MeetSession once its binder is known. Each repo has its own meets interactor, so its listener
 * hears the meets created, updated and deleted until cleanup.
 */
public class MeetRepoImpl implements MeetRepo {

    private static final String TAG = "MeetRepoImpl";

    /**
     * Constructed directly rather than taken from InteractorFactory, so cleanup here ends only
     * this repo's subscription and change callback.
     */
    private final UserMeetsInteractor meetsInteractor = new UserMeetsInteractorImpl();
    /**
     * Holds the meets from the last fetchMeets; it is guarded by its own monitor because
     * interactor callbacks and getList may run on different threads.
     */
    private final List<Meet> meets = new ArrayList<>();

    /**
     * Wraps each binder as a MeetImpl in the given order and skips null entries; a null collection
     * gives an empty list. Example: three binders with the second null give two meets.
     */
    private static List<Meet> toMeets(Collection<UserBinder> binders) {
        List<Meet> result = new ArrayList<>();
        if (binders != null) {
            for (UserBinder binder : binders) {
                if (binder != null) {
                    result.add(new MeetImpl(binder));
                }
            }
        }
        return result;
    }

    /**
     * Converts the core error code to the SDK's code first, then asks for that code's message, so
     * message and code always match; with a null callback the error is dropped, and logging is
     * left to the callers.
     */
    private static void fail(ApiCallback<?> callback, int errorCode) {
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        if (callback != null) {
            callback.onError(sdkErrorCode, ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode));
        }
    }

    /**
     * Looks the meet's binder up and answers with a session on it.
     */
    private static void deliverSession(String meetId, final ApiCallback<MeetSession> callback) {
        // Uses the factory's shared binders interactor because this method is static and cannot
        // reach the instance field meetsInteractor; the start callbacks rely on that.
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                if (callback != null) {
                    // The session is built on the binder exactly as answered, with no null check
                    // on it.
                    callback.onCompleted(new MeetSessionImpl(binder));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "queryMeet() failed with errorCode = {}, message = {}", errorCode, message);
                fail(callback, errorCode);
            }
        });
    }

    /**
     * Resolves meetId to its binder and hands it to next.onCompleted; if the lookup fails, it logs
     * and reports straight to the outer callback.
     */
    private static void queryMeet(String meetId, final ApiCallback<?> callback, final Interactor.Callback<UserBinder> next) {
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                next.onCompleted(binder);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "queryMeet() failed with errorCode = {}, message = {}", errorCode, message);
                fail(callback, errorCode);
            }
        });
    }

    /**
     * Shared by every start path: a started meet is known only by its id, so deliverSession looks
     * its binder up before the caller gets a MeetSession, and a start failure skips that lookup.
     */
    private static LiveMeetManager.OnMeetStartCallback startCallback(final ApiCallback<MeetSession> callback) {
        return new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                Log.i(TAG, "meet started: {}", meetId);
                deliverSession(meetId, callback);
            }

            @Override
            public void onMeetStartFailed(int errorCode, String message) {
                Log.e(TAG, "start meet failed with errorCode = {}, message = {}", errorCode, message);
                fail(callback, errorCode);
            }
        };
    }

    @Override
    public void joinMeet(final String meetId, final ApiCallback<MeetSession> callback) {
        Log.i(TAG, "joinMeet() called with meetId = {}", meetId);
        LiveMeetManager.getInst().joinMeet(meetId, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String joinedMeetId) {
                // Prefers the id the manager reports over the requested one and falls back to
                // meetId when none is reported. Example: joining "m1" with a reported null id
                // looks up "m1".
                deliverSession(joinedMeetId != null ? joinedMeetId : meetId, callback);
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.PersonalRoomState state) {
                // A personal-room join reports a state but no id, so the session is looked up by
                // the requested id.
                deliverSession(meetId, callback);
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String message) {
                Log.e(TAG, "joinMeet() failed with errorCode = {}, message = {}", errorCode, message);
                fail(callback, errorCode);
            }
        }, null);
    }

    @Override
    public void deleteMeet(Meet meet, final ApiCallback<Void> callback) {
        // The cast requires the Meet to be a MeetImpl; any other Meet implementation throws
        // ClassCastException before the interactor is called.
        meetsInteractor.deleteMeet(((MeetImpl) meet).getUserBinder(), new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder result) {
                if (callback != null) {
                    // Success carries no value; the binder the interactor returns is not passed
                    // on.
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                fail(callback, errorCode);
            }
        });
    }

    /**
     * Starts a scheduled meet.
     */
    @Override
    public void startMeetWithMeetID(String meetId, final ApiCallback<MeetSession> callback) {
        // Works in two steps: the binder is fetched first because startScheduledMeet takes a
        // binder, not an id; the started meet then comes back through startCallback, which looks
        // its binder up again.
        queryMeet(meetId, callback, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                LiveMeetManager.getInst().startScheduledMeet(binder, null, startCallback(callback), null);
            }

            @Override
            public void onError(int errorCode, String message) {
                fail(callback, errorCode);
            }
        });
    }

    @Override
    public void startMeetWithTopic(String topic, ApiCallback<MeetSession> callback) {
        // The cast to List<String> picks the startMeet overload that takes an invitee list, and
        // null is passed as that list.
        LiveMeetManager.getInst().startMeet(topic, (List<String>) null, startCallback(callback));
    }

    @Override
    public void startMeetWithTopic(String topic, Chat chat, ApiCallback<MeetSession> callback) {
        // A null chat sends a null chat id; the false flag is passed the same way as in the
        // binder-id overload.
        LiveMeetManager.getInst().startMeet(topic, chat == null ? null : chat.getId(), false, startCallback(callback));
    }

    @Override
    public void startMeetWithTopic(String topic, String binderId, String binderName, ApiCallback<MeetSession> callback) {
        // Makes the same call as the Chat overload, with the binder id given directly instead of
        // read from a Chat.
        LiveMeetManager.getInst().startMeet(topic, binderId, false, startCallback(callback));
    }

    /**
     * Starts a meet from the chat with one invitee.
     */
    @Override
    public void startMeetWithTopic(String topic, Chat chat, String userId, String userName, ApiCallback<MeetSession> callback) {
        // One invitee becomes an immutable one-element list; a null userId sends null rather than
        // a list holding null.
        List<String> invitees = userId == null ? null : Collections.singletonList(userId);
        // This overload takes the invitee list and the chat id together.
        LiveMeetManager.getInst().startMeet(topic, invitees, chat == null ? null : chat.getId(), startCallback(callback));
    }

    @Override
    public void fetchMeets(@NonNull final ApiCallback<List<Meet>> callback) {
        // Each answer replaces the cache as a whole, so meets missing from the answer also drop
        // out of getList.
        meetsInteractor.subscribeMeets(new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                List<Meet> result = toMeets(binders);
                // Clearing and refilling under one lock means getList never copies a half-filled
                // list.
                synchronized (meets) {
                    meets.clear();
                    meets.addAll(result);
                }
                // Called outside the lock and without a null check, as the @NonNull contract
                // allows; the caller receives its own list, not the cache, so its changes never
                // reach getList.
                callback.onCompleted(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchMeets() failed with errorCode = {}, message = {}", errorCode, message);
                fail(callback, errorCode);
            }
        });
    }

    @Override
    public void acceptMeet(String meetId, final ApiCallback<Meet> callback) {
        // Takes the same two steps as declineMeet: resolve the id to a binder, then act on that
        // binder through this repo's meets interactor.
        queryMeet(meetId, callback, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                meetsInteractor.acceptMeet(binder, new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder accepted) {
                        if (callback != null) {
                            // When the interactor answers null, falls back to the binder looked up
                            // before accepting, so a success always carries a Meet.
                            callback.onCompleted(new MeetImpl(accepted != null ? accepted : binder));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        fail(callback, errorCode);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                fail(callback, errorCode);
            }
        });
    }

    @Override
    public void declineMeet(String meetId, final ApiCallback<Void> callback) {
        queryMeet(meetId, callback, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                meetsInteractor.declineMeet(binder, new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder declined) {
                        if (callback != null) {
                            // Answers null, as deleteMeet does; the declined binder is dropped.
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        fail(callback, errorCode);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                fail(callback, errorCode);
            }
        });
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Meet> listener) {
        // A null listener only detaches the interactor's callback and leaves the subscription and
        // the cache as they are.
        if (listener == null) {
            meetsInteractor.setOnUserMeetCallback(null);
            return;
        }
        // Replaces any earlier callback; each batch of binders goes through toMeets, so null
        // entries are dropped before the listener sees them.
        meetsInteractor.setOnUserMeetCallback(new UserMeetsInteractor.OnUserMeetCallback() {
            @Override
            public void onMeetsCreated(List<UserBinder> list) {
                listener.onCreated(toMeets(list));
            }

            @Override
            public void onMeetsUpdated(List<UserBinder> list) {
                listener.onUpdated(toMeets(list));
            }

            @Override
            public void onMeetsDeleted(List<UserBinder> list) {
                listener.onDeleted(toMeets(list));
            }
        });
    }

    @Override
    public List<Meet> getList() {
        // Copies under the lock and wraps the copy, so callers get a read-only snapshot that later
        // fetches or cleanup do not change.
        synchronized (meets) {
            return Collections.unmodifiableList(new ArrayList<>(meets));
        }
    }

    @Override
    public void cleanup() {
        // Detaches the change callback before the interactor's cleanup so the old listener hears
        // nothing more; the cache is then emptied, and getList answers an empty list until the
        // next fetch.
        meetsInteractor.setOnUserMeetCallback(null);
        meetsInteractor.cleanup();
        synchronized (meets) {
            meets.clear();
        }
    }
}
