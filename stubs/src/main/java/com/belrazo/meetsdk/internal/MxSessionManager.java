/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine, and it records no
 * media: a recorded meet, once ended, leaves an empty recording file in its binder and posts its
 * recording feed (804) in the binder it was started from. It starts and joins
 * meets in this process. A meet runs in a meet binder of the core stand-in: a personal room or
 * a scheduled meet keeps its session key, a meet started now gets a new binder and a new
 * nine-digit key; the binder shows the meet started until it ends, then ended. Joining needs a meet that
 * is live in this process and not locked (a locked meet refuses with 403). Each join adds the joining user to the roster. A meet
 * started in a binder invites that binder's members. A meet started from a binder (now, or as
 * scheduled there) posts its started feed there, and its ended feed when it ends.
 */
package com.belrazo.meetsdk.internal;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public final class MxSessionManager {
    private static final MxSessionManager INSTANCE = new MxSessionManager();

    private final Map<String, MxMeet> meets = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private Application application;
    private MxSessionCoreImpl activeSession;

    private MxSessionManager() {
    }

    public static MxSessionManager getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application app) {
        this.application = app;
    }

    /** The session joined last in this process and not left yet. */
    public MxSessionCoreImpl getActiveSession() {
        MxSessionCoreImpl s = activeSession;
        return s != null && s.meet().views.contains(s) ? s : null;
    }

    /**
     * Starts a meet as the signed-in user when the config names no session, else joins the
     * named one.
     */
    public void joinSessionWithAccountForApp(Application app, String domainUrl, MxBinderSdk sdk,
                                             MxSessionProvider.MxSessionConfig config,
                                             MxSession.OnSessionEventListener listener,
                                             ApiCallback<MxSessionCoreImpl> callback) {
        setApplication(app);
        String userId = StandInServer.get().getUserId();
        if (userId == null) {
            fail(callback, SessionErrorImp.getError(StandInServer.ERR_NOT_LINKED, "Not signed in"));
            return;
        }
        Map<String, Object> user = StandInServer.get().record(userId, "");
        String name = displayName(user);
        if (config == null || TextUtils.isEmpty(config.sessionId)) {
            start(config, userId, user, name, listener, callback);
        } else {
            join(config.sessionId, userId, user, name, listener, callback);
        }
    }

    /** Joins a live meet under a typed name, without an account. */
    public void joinSessionAsAnonymousForApp(Application app, String domainUrl, MxBinderSdk sdk,
                                             MxSessionProvider.MxSessionConfig config,
                                             MxSession.OnSessionEventListener listener,
                                             final ApiCallback<MxSession> callback) {
        setApplication(app);
        if (config == null || TextUtils.isEmpty(config.sessionId)) {
            fail(callback, SessionErrorImp.getError(StandInServer.ERR_BAD_REQUEST, "No meet ID"));
            return;
        }
        String name = TextUtils.isEmpty(config.username) ? "Guest" : config.username;
        join(config.sessionId, null, null, name, listener, new ApiCallback<MxSessionCoreImpl>() {
            @Override
            public void onCompleted(MxSessionCoreImpl result) {
                callback.onCompleted(result);
            }

            @Override
            public void onFailed(SessionError error) {
                callback.onFailed(error);
            }
        });
    }

    private static String displayName(Map<String, Object> user) {
        Object name = user.get("name");
        if (name != null && !String.valueOf(name).isEmpty()) {
            return String.valueOf(name);
        }
        String first = user.get("first_name") == null ? "" : String.valueOf(user.get("first_name"));
        String last = user.get("last_name") == null ? "" : String.valueOf(user.get("last_name"));
        String full = (first + " " + last).trim();
        if (!full.isEmpty()) {
            return full;
        }
        Object email = user.get("email");
        if (email != null && !String.valueOf(email).isEmpty()) {
            return String.valueOf(email);
        }
        Object unique = user.get("unique_id");
        return unique == null ? "" : String.valueOf(unique);
    }

    private synchronized String newSessionId() {
        String id;
        do {
            id = String.valueOf(100000000 + random.nextInt(900000000));
        } while (meets.containsKey(id));
        return id;
    }

    private void start(MxSessionProvider.MxSessionConfig config, String userId, Map<String, Object> user, String name,
                       MxSession.OnSessionEventListener listener, ApiCallback<MxSessionCoreImpl> callback) {
        String topic = config == null || config.topic == null ? "" : config.topic;
        // The meet's binder: the personal room, the scheduled meet being started, or a new meet
        // binder for a meet started now.
        String binderId = null;
        if (config != null && config.personalRoom != null && StandInBinders.binderExists(config.personalRoom.getBinderId())) {
            binderId = config.personalRoom.getBinderId();
        } else if (config != null && StandInBinders.binderExists(config.meetBinderId)) {
            binderId = config.meetBinderId;
        }
        if (binderId == null) {
            binderId = StandInBinders.createBinder(topic, false, true).getBinderId();
            // A meet started in a binder invites that binder's members, as the server does.
            if (config != null && StandInBinders.binderExists(config.originalBinderId)) {
                for (BinderMember m : StandInBinders.members(config.originalBinderId)) {
                    if (!userId.equals(m.getUserId())) {
                        StandInBinders.addMember(binderId, m.getUserId(), StandInBinders.ROLE_EDITOR, false);
                    }
                }
            }
        }
        Map<String, Object> b = StandInBinders.binderRecord(binderId);
        Object key = b.get("session_key");
        String sessionId;
        synchronized (this) {
            sessionId = key != null && !String.valueOf(key).isEmpty() ? String.valueOf(key) : newSessionId();
            if (meets.containsKey(sessionId)) {
                // The meet is live already: starting it means joining it.
                join(sessionId, userId, user, name, listener, callback);
                return;
            }
        }
        b.put("session_key", sessionId);
        if (b.get("meet_key") == null) {
            b.put("meet_key", sessionId);
        }
        if (config != null && config.originalBinderId != null && b.get("original_binder_id") == null) {
            b.put("original_binder_id", config.originalBinderId);
        }
        b.put("meet_started", true);
        b.put("meet_ended", false);
        long now = System.currentTimeMillis();
        b.put("meet_start_time", now);
        StandInBinders.binderUpdated(binderId);
        // A meet (not a call) started from a binder, now or as scheduled there, posts its started
        // feed there, live (last meet status 20) until the meet ends; the meet binder keeps it.
        Object original = b.get("original_binder_id");
        if (config != null && !config.isAudioCall && !config.isUCCall && original != null
                && StandInBinders.binderExists(String.valueOf(original))) {
            BinderFeed feed = StandInBinders.addMeetFeed(String.valueOf(original), 802, new UserBinder(userId, binderId), topic);
            Map<String, Object> f = StandInServer.get().record(feed.getObjectId(), feed.getId());
            f.put("meet_started_time", now);
            f.put("last_meet_status", 20);
            b.put("meet_started_feed", feed);
        }

        MxMeet meet = new MxMeet(sessionId, topic, new BinderObject(binderId, ""), userId);
        synchronized (this) {
            meets.put(sessionId, meet);
        }
        final MxSessionCoreImpl session = addParticipant(meet, userId, user, name, true, listener);
        if (config != null && config.autoRecordEnabled) {
            meet.recordingStatus = MxSession.RecordingStatus.Started;
            meet.mxRecordingStatus = MxSessionProvider.MxRecordingStatus.STARTED;
            meet.recorded = true;
        }
        final MxSession.OnSessionEventListener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onSessionStarted(session);
                }
            }
        });
        session.complete(callback, session);
        session.onJoined();
    }

    private void join(String sessionId, String userId, Map<String, Object> user, String name,
                      MxSession.OnSessionEventListener listener, ApiCallback<MxSessionCoreImpl> callback) {
        MxMeet meet;
        synchronized (this) {
            meet = meets.get(sessionId);
        }
        if (meet == null || meet.ended) {
            fail(callback, SessionErrorImp.getError(516));
            return;
        }
        if (meet.locked) {
            fail(callback, SessionErrorImp.getError(StandInServer.ERR_FORBIDDEN, "The meet is locked"));
            return;
        }
        for (SessionRoster r : meet.roster) {
            Object uid = MxSessionCoreImpl.rec(r).get("user_id");
            if (userId != null && userId.equals(uid)) {
                // Already in the meet under this account: this process's view is that one.
                for (MxSessionCoreImpl v : meet.views) {
                    if (v.getMyself() == r) {
                        v.setSessionEventListener(listener);
                        activeSession = v;
                        v.complete(callback, v);
                        return;
                    }
                }
            }
        }
        MxSessionCoreImpl session = addParticipant(meet, userId, user, name, false, listener);
        session.complete(callback, session);
        session.onJoined();
    }

    /** A new roster entry of the meet, with the next participant id. */
    private static SessionRoster newRoster(MxMeet meet) {
        String participantId;
        synchronized (meet) {
            participantId = String.valueOf(meet.nextParticipant++);
        }
        SessionRoster roster = new SessionRoster(meet.sessionId, participantId);
        Map<String, Object> r = StandInServer.get().record(roster.getObjectId(), participantId);
        r.put("kind", "roster");
        r.put("parent", meet.sessionId);
        r.put("participant_id", participantId);
        return roster;
    }

    private MxSessionCoreImpl addParticipant(MxMeet meet, String userId, Map<String, Object> user, String name,
                                             boolean owner, MxSession.OnSessionEventListener listener) {
        SessionRoster roster = newRoster(meet);
        String participantId = roster.getId();
        Map<String, Object> r = StandInServer.get().record(roster.getObjectId(), participantId);
        // The number a participant keys in on dial-in, given in the order they join.
        r.put("participant_num", Integer.valueOf(participantId));
        r.put("user_id", userId);
        if (user != null) {
            for (String key : new String[]{"first_name", "last_name", "email", "org_id", "unique_id", "picture"}) {
                if (user.get(key) != null) {
                    r.put(key, user.get(key));
                }
            }
        }
        r.put("name", name);
        r.put("myself", true);
        r.put("host", owner);
        r.put("presenter", owner);
        r.put("roster_online", true);
        r.put("invited_state", SessionRoster.InviteState.JOINED);
        r.put("waiting_status", com.belrazo.binder.model.Constants.WaitingStatus.none);
        r.put("voip_status", com.belrazo.meetsdk.Participant.VoipStatus.None);
        r.put("call_in_status", com.belrazo.meetsdk.Participant.CallInStatus.None);
        r.put("created_time", System.currentTimeMillis());
        MxSessionCoreImpl session = new MxSessionCoreImpl(meet, roster, listener);
        meet.roster.add(roster);
        session.notifyJoined(roster);
        meet.views.add(session);
        activeSession = session;
        return session;
    }

    /**
     * The PBX brings a phone into a live meet of this process: it enters the roster, known by its
     * number, then its telephony channel joins. False when the meet is not live.
     */
    public boolean phoneJoins(String sessionId, String number) {
        MxMeet meet;
        synchronized (this) {
            meet = meets.get(sessionId);
        }
        if (meet == null || meet.views.isEmpty()) {
            return false;
        }
        SessionRoster roster = newRoster(meet);
        Map<String, Object> r = StandInServer.get().record(roster.getObjectId(), roster.getId());
        r.put("name", number);
        r.put("pure_callin_user", true);
        r.put("roster_online", true);
        r.put("invited_state", SessionRoster.InviteState.JOINED);
        meet.roster.add(roster);
        meet.views.get(0).notifyJoined(roster);
        r.put("in_telephony_channel", true);
        meet.views.get(0).notifyUpdated(roster, SessionRoster.UpdatedType.Telephony);
        return true;
    }

    /**
     * Ends the meets that still hold participants though no session of this process is in them
     * any more (left behind when the app went away without leaving).
     */
    public void checkGhostMeets() {
        java.util.List<MxMeet> ghosts = new java.util.ArrayList<>();
        synchronized (this) {
            for (MxMeet meet : meets.values()) {
                if (meet.views.isEmpty()) {
                    ghosts.add(meet);
                }
            }
        }
        for (MxMeet meet : ghosts) {
            for (SessionRoster r : meet.roster) {
                MxSessionCoreImpl.rec(r).put("roster_online", false);
                MxSessionCoreImpl.rec(r).put("invited_state", SessionRoster.InviteState.LEFT);
            }
            meet.roster.clear();
            endMeet(meet);
        }
    }

    /** On sign-out: ends the left-behind meets and forgets the active session. */
    public void clearGhostMeets() {
        checkGhostMeets();
        activeSession = null;
    }

    /** Takes an ended meet out of the live meets. */
    void endMeet(MxMeet meet) {
        meet.ended = true;
        synchronized (this) {
            meets.remove(meet.sessionId);
        }
        String binderId = meet.binder.getObjectId();
        if (StandInBinders.binderExists(binderId)) {
            Map<String, Object> b = StandInBinders.binderRecord(binderId);
            long now = System.currentTimeMillis();
            b.put("meet_started", false);
            b.put("meet_ended", true);
            b.put("meet_end_time", now);
            StandInBinders.binderUpdated(binderId);
            // Its started feed is no longer live (status 30, ended), and an ended feed follows it.
            BinderFeed started = (BinderFeed) b.remove("meet_started_feed");
            if (started != null && StandInBinders.binderExists(started.getObjectId())) {
                StandInServer.get().record(started.getObjectId(), started.getId()).put("last_meet_status", 30);
                StandInServer.get().push(StandInBinders.KIND_FEED, started.getObjectId(), StandInServer.OP_UPDATED, started);
                BinderFeed ended = StandInBinders.addMeetFeed(started.getObjectId(), 803, started.getMeet(), meet.topic);
                Map<String, Object> f = StandInServer.get().record(ended.getObjectId(), ended.getId());
                f.put("meet_started_time", started.getMeetStartedTime());
                f.put("meet_ended_time", now);
                f.put("last_meet_status", 30);
            }
        }
        if (activeSession != null && activeSession.meet() == meet) {
            activeSession = null;
        }
        if (meet.recorded && StandInBinders.binderExists(binderId)) {
            postRecording(meet, StandInBinders.binderRecord(binderId));
        }
    }

    /**
     * A recorded meet leaves its recording as a resource of its binder, and the binder it was
     * started from gets the recording's feed (804) with the record's name, sequence and the address
     * at which the file server serves it.
     */
    private void postRecording(MxMeet meet, Map<String, Object> b) {
        String name = (TextUtils.isEmpty(meet.topic) ? "Meet" : meet.topic) + ".mp4";
        BinderResource record = StandInBinders.addMeetRecord(meet.binder.getObjectId(), meet.recordId, name);
        b.put("meet_record_resource", record);
        Object original = b.get("original_binder_id");
        if (original != null && StandInBinders.binderExists(String.valueOf(original))) {
            BinderFeed feed = StandInBinders.addMeetFeed(String.valueOf(original), 804,
                    meet.binder.getUserBinder(), meet.topic);
            Map<String, Object> f = StandInServer.get().record(feed.getObjectId(), feed.getId());
            f.put("meet_record_name", name);
            f.put("meet_record_sequence", record.getSequence());
            f.put("meet_record_url", record.getUrl());
        }
    }

    private <T> void fail(final ApiCallback<T> callback, final SessionError error) {
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(error);
                }
            });
        }
    }
}
