/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. One participant's
 * view of a live meet in this process. Requests change the meet's shared state (MxMeet) and
 * answer on the main thread; every view of the meet hears of the change through the listeners
 * it set, as the real engine hears of the server's roster pushes. Audio, video and screen
 * capture carry nothing: only their state is kept.
 */
package com.belrazo.meetsdk.internal;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInFileServer;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.LiveSessionInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each request is applied to the MxMeet that all views of one meet share, after a check on this
 * view's own left flag, the meet's ended flag and, for moderation, the "host" flag in this
 * participant's server record (read and written through rec and flag). Participant state such as
 * voice, video, host and presenter lives in those record maps, and changes go out by posting each
 * listener call on the main looper for every view still in meet.views, with ApiCallback results
 * also posted there. detach sets left, cancels the elapsed-time tick and drops the view from
 * meet.views, so a detached view gets no further events. Leaving, expelling and force-ending
 * detach first and then call removeFromRoster, which clears the participant's flags, ends the
 * screen share if they were sharing and tells the remaining views. The meet ends through
 * MxSessionManager once its roster is empty.
 */
public class MxSessionCoreImpl implements MxSessionProvider {
    private static final String TAG = "MxSessionCoreImpl";
    /** How often the session tells its listener how long the meet has run. */
    private static final long TICK_MS = 60 * 1000;
    /** The setting that holds the meets' dial-in numbers. */
    public static final String CALLIN_NUMBERS = "meet.callin.numbers";

    private final MxMeet meet;
    private final SessionRoster myself;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnSessionEventListener sessionListener;
    private MxSessionEventListener mxSessionListener;
    private OnRosterRoleChangedListener roleListener;
    private AudioProviderImpl voipProvider;
    private ChatProviderImpl chatProvider;
    private VideoProviderImpl videoProvider;
    private ScreenShareProviderImpl screenShareProvider;
    private FilePresentingProviderImpl filePresentingProvider;
    private LiveSessionInteractor liveSessionInteractor;
    private boolean ending;
    private boolean left;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left || meet.ended) {
                return;
            }
            if (mxSessionListener != null) {
                mxSessionListener.onSessionTimeElapsed(MxSessionCoreImpl.this, System.currentTimeMillis() - meet.startTime);
            }
            main.postDelayed(this, TICK_MS);
        }
    };

    MxSessionCoreImpl(MxMeet meet, SessionRoster myself, OnSessionEventListener listener) {
        this.meet = meet;
        this.myself = myself;
        this.sessionListener = listener;
    }

    // ------------------------------------------------------------------ plumbing

    MxMeet meet() {
        return meet;
    }

    static Map<String, Object> rec(EntityBase e) {
        return StandInServer.get().record(e.getObjectId(), e.getId());
    }

    static boolean flag(EntityBase e, String key) {
        return Boolean.TRUE.equals(rec(e).get(key));
    }

    void post(Runnable r) {
        main.post(r);
    }

    <T> void complete(final ApiCallback<T> cb, final T value) {
        if (cb != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    cb.onCompleted(value);
                }
            });
        }
    }

    void fail(final ApiCallback<?> cb, final int code) {
        if (cb != null) {
            final SessionError error = SessionErrorImp.getError(code);
            main.post(new Runnable() {
                @Override
                public void run() {
                    cb.onFailed(error);
                }
            });
        }
    }

    /** Starts the elapsed-time ticks and tells the listener the session is up to date. */
    void onJoined() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (mxSessionListener != null) {
                    mxSessionListener.onSessionUpToDate(MxSessionCoreImpl.this);
                }
            }
        });
        main.postDelayed(tick, TICK_MS);
    }

    /** Tells every view of the meet that a participant changed. */
    void notifyUpdated(final SessionRoster roster) {
        notifyUpdated(roster, SessionRoster.UpdatedType.Roster);
    }

    /** Tells every view of the meet that a participant changed, and in what (its voice or the rest). */
    void notifyUpdated(final SessionRoster roster, SessionRoster.UpdatedType type) {
        rec(roster).put("updated_type", type);
        for (final MxSessionCoreImpl v : meet.views) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (v.sessionListener != null) {
                        v.sessionListener.onParticipantUpdated(v, roster);
                    }
                }
            });
        }
    }

    void notifyJoined(final SessionRoster roster) {
        for (final MxSessionCoreImpl v : meet.views) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (v.sessionListener != null) {
                        v.sessionListener.onParticipantJoined(v, roster);
                    }
                }
            });
        }
    }

    private void notifyLeft(final SessionRoster roster) {
        for (final MxSessionCoreImpl v : meet.views) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (v.sessionListener != null) {
                        v.sessionListener.onParticipantLeft(v, roster);
                    }
                }
            });
        }
    }

    void notifyComponentStarted(final ComponentType type) {
        for (final MxSessionCoreImpl v : meet.views) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (v.sessionListener != null) {
                        v.sessionListener.onComponentStarted(v, type);
                    }
                }
            });
        }
    }

    private void notifyRoles(final boolean hostChanged, final boolean presenterChanged) {
        for (final MxSessionCoreImpl v : meet.views) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (v.roleListener == null) {
                        return;
                    }
                    if (hostChanged) {
                        v.roleListener.onHostChanged();
                    }
                    if (presenterChanged) {
                        v.roleListener.onPresenterChanged();
                    }
                }
            });
        }
    }

    private void notifyRecording() {
        final RecordingStatus status = meet.recordingStatus;
        for (final MxSessionCoreImpl v : meet.views) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (v.sessionListener != null) {
                        v.sessionListener.onRecordingStatusChanged(v, status);
                    }
                }
            });
        }
    }

    private boolean canModerate() {
        return !left && !meet.ended && flag(myself, "host");
    }

    // ------------------------------------------------------------------ listeners

    public void setSessionEventListener(OnSessionEventListener listener) {
        this.sessionListener = listener;
    }

    public void setMxSessionEventListener(MxSessionEventListener listener) {
        this.mxSessionListener = listener;
    }

    public void setOnRosterRoleChangedListener(OnRosterRoleChangedListener listener) {
        this.roleListener = listener;
    }

    // ------------------------------------------------------------------ session facts

    @Override
    public String getSessionId() {
        return meet.sessionId;
    }

    public boolean isEnding() {
        return ending || meet.ended;
    }

    public SessionRoster getMyself() {
        return myself;
    }

    public List<Participant> getParticipants() {
        return new ArrayList<Participant>(meet.roster);
    }

    public SessionRoster getPresenter() {
        for (SessionRoster r : meet.roster) {
            if (flag(r, "presenter")) {
                return r;
            }
        }
        return null;
    }

    public BinderObject getBinderObject() {
        return meet.binder;
    }

    public LiveSessionInteractor getLiveSessionInteractor() {
        if (liveSessionInteractor == null) {
            liveSessionInteractor = new LiveSessionInteractorImpl();
        }
        return liveSessionInteractor;
    }

    /**
     * The meet's dial-in numbers, as the server hands them: from the setting
     * "meet.callin.numbers" (a system property, "location=number" pairs split by ';'); unset,
     * the meet has no telephone conference.
     */
    public List<PhoneNumberInfo> getTelephonyCallinNumbers() {
        List<PhoneNumberInfo> numbers = new ArrayList<PhoneNumberInfo>();
        for (String pair : System.getProperty(CALLIN_NUMBERS, "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                PhoneNumberInfo info = new PhoneNumberInfo();
                info.location = pair.substring(0, eq).trim();
                info.number = pair.substring(eq + 1).trim();
                numbers.add(info);
            }
        }
        return numbers;
    }

    public boolean isHost() {
        return flag(myself, "host");
    }

    public boolean isPresenter() {
        return flag(myself, "presenter");
    }

    public boolean isAttendee() {
        return !isHost() && !isPresenter();
    }

    /** Whether any participant may present; the stand-in's meets let only the presenter. */
    public boolean isFlexible() {
        return false;
    }

    public boolean isOtherVideoStarted() {
        for (SessionRoster r : meet.roster) {
            if (r != myself && flag(r, "video_broadcasting")) {
                return true;
            }
        }
        return false;
    }

    /** The VoIP conference is ready as soon as the meet is live. */
    public boolean isAudioConfReady() {
        return !meet.ended;
    }

    public boolean isComponentStarted(ComponentType type) {
        switch (type) {
            case Audio:
                for (SessionRoster r : meet.roster) {
                    if (flag(r, "in_voip_channel")) {
                        return true;
                    }
                }
                return false;
            case Video:
                for (SessionRoster r : meet.roster) {
                    if (flag(r, "video_broadcasting")) {
                        return true;
                    }
                }
                return false;
            case Chat:
                return !meet.messages.isEmpty();
            case FilePresenting:
                return meet.presenting;
            case ScreenShare:
                return meet.screenSharing;
            default:
                return false;
        }
    }

    public boolean isMeetLocked() {
        return meet.locked;
    }

    public boolean hasFilesToSave() {
        return !meet.pages.isEmpty();
    }

    public List<EntityBase> getAllPages() {
        return new ArrayList<EntityBase>(meet.pages);
    }

    /** The captured screen; the stand-in captures no screen. */
    public Bitmap getMonitorBitmap() {
        return null;
    }

    public BinderPage getSharingPage() {
        EntityBase page = meet.currentPage();
        return page instanceof BinderPage ? (BinderPage) page : null;
    }

    public RecordingStatus getRecordingStatus() {
        return meet.recordingStatus;
    }

    public MxRecordingStatus getMxRecordingStatus() {
        return meet.mxRecordingStatus;
    }

    // ------------------------------------------------------------------ recording

    public void startRecording(ApiCallback<Void> callback) {
        setRecording(RecordingStatus.Started, MxRecordingStatus.STARTED, callback);
    }

    public void pauseRecording(ApiCallback<Void> callback) {
        setRecording(RecordingStatus.Paused, MxRecordingStatus.PAUSED, callback);
    }

    public void resumeRecording(ApiCallback<Void> callback) {
        setRecording(RecordingStatus.Started, MxRecordingStatus.RESUMED, callback);
    }

    public void stopRecording(ApiCallback<Void> callback) {
        setRecording(RecordingStatus.None, MxRecordingStatus.STOPPED, callback);
    }

    private void setRecording(RecordingStatus status, MxRecordingStatus mxStatus, ApiCallback<Void> callback) {
        if (!canModerate()) {
            fail(callback, 259);
            return;
        }
        meet.recordingStatus = status;
        meet.mxRecordingStatus = mxStatus;
        meet.recorded |= status == RecordingStatus.Started;
        notifyRecording();
        complete(callback, null);
    }

    /**
     * A meet recorded at some time gets the address at which the file server serves its recording
     * once the meet has ended; a meet never recorded has none.
     */
    public void fetchMeetRecordingPublicViewUrl(final OnRequestPublicViewUrlCallback callback) {
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (meet.recorded) {
                        callback.onRequestPublicViewUrlSuccess(StandInFileServer.url(new EntityBase(meet.binder.getObjectId(), meet.recordId)), null, null);
                        return;
                    }
                    callback.onRequestPublicViewUrlFailed(StandInServer.ERR_NOT_FOUND, "The meet has no recording");
                }
            });
        }
    }

    // ------------------------------------------------------------------ components

    public void joinAudioWithVoip(boolean muted, VoipProvider.OnVoipEventListener listener, ApiCallback<VoipProvider> callback) {
        if (left || meet.ended) {
            fail(callback, 274);
            return;
        }
        boolean first = !isComponentStarted(ComponentType.Audio);
        final AudioProviderImpl provider = new AudioProviderImpl(this, listener);
        voipProvider = provider;
        Map<String, Object> r = rec(myself);
        r.put("in_voip_channel", true);
        r.put("voip_muted", muted);
        r.put("voip_status", muted ? Participant.VoipStatus.Mute : Participant.VoipStatus.Unmute);
        r.put("audio_state_changed", true);
        main.post(new Runnable() {
            @Override
            public void run() {
                provider.notifyConnected();
            }
        });
        if (first) {
            notifyComponentStarted(ComponentType.Audio);
        }
        notifyUpdated(myself, SessionRoster.UpdatedType.Voip);
        complete(callback, (VoipProvider) provider);
    }

    /** Changes a participant's VoIP mute state; only for one in the VoIP channel. */
    public void setVoipStatus(SessionRoster roster, Participant.VoipStatus status, ApiCallback<Void> callback) {
        if (roster == null || !flag(roster, "in_voip_channel")) {
            fail(callback, 1296);
            return;
        }
        Map<String, Object> r = rec(roster);
        r.put("voip_status", status);
        r.put("voip_muted", status == Participant.VoipStatus.Mute);
        r.put("audio_state_changed", true);
        notifyUpdated(roster, SessionRoster.UpdatedType.Voip);
        complete(callback, null);
    }

    /** Takes this participant out of the VoIP channel. */
    public void leaveVoip(AudioProviderImpl provider, ApiCallback<Void> callback) {
        Map<String, Object> r = rec(myself);
        r.put("in_voip_channel", false);
        r.put("voip_muted", false);
        r.put("voip_status", Participant.VoipStatus.None);
        if (voipProvider == provider) {
            voipProvider = null;
        }
        provider.notifyDisconnected();
        notifyUpdated(myself, SessionRoster.UpdatedType.Voip);
        complete(callback, null);
    }

    public void joinChat(ChatProvider.OnChatEventListener listener, ApiCallback<ChatProvider> callback) {
        if (left || meet.ended) {
            fail(callback, 274);
            return;
        }
        chatProvider = new ChatProviderImpl(this, listener);
        complete(callback, (ChatProvider) chatProvider);
    }

    ChatProviderImpl chatProvider() {
        return chatProvider;
    }

    public void joinVideo(VideoProvider.OnVideoEventListener listener, ApiCallback<VideoProvider> callback) {
        if (left || meet.ended) {
            fail(callback, 274);
            return;
        }
        videoProvider = new VideoProviderImpl(this, listener);
        complete(callback, (VideoProvider) videoProvider);
    }

    VideoProviderImpl videoProvider() {
        return videoProvider;
    }

    public void startScreenShare(ScreenShareProvider.OnScreenShareEventListener listener, ApiCallback<ScreenShareProvider> callback) {
        if (left || meet.ended) {
            fail(callback, 274);
            return;
        }
        if (meet.screenSharing) {
            fail(callback, 1030);
            return;
        }
        meet.screenSharing = true;
        meet.screenSharePaused = false;
        meet.screenSharer = myself;
        screenShareProvider = new ScreenShareProviderImpl(this, listener);
        notifyComponentStarted(ComponentType.ScreenShare);
        complete(callback, (ScreenShareProvider) screenShareProvider);
    }

    public void joinScreenShare(ScreenShareProvider.OnScreenShareEventListener listener, ApiCallback<ScreenShareProvider> callback) {
        if (left || meet.ended || !meet.screenSharing) {
            fail(callback, 516);
            return;
        }
        screenShareProvider = new ScreenShareProviderImpl(this, listener);
        complete(callback, (ScreenShareProvider) screenShareProvider);
    }

    public MxScreenShareProvider getScreenShareProvider() {
        return screenShareProvider;
    }

    /** Ends the meet's screen share and tells every view's screen share listener. */
    void endScreenShare() {
        meet.screenSharing = false;
        meet.screenSharePaused = false;
        meet.screenSharer = null;
        for (MxSessionCoreImpl v : meet.views) {
            final ScreenShareProviderImpl p = v.screenShareProvider;
            v.screenShareProvider = null;
            if (p != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        p.notifyStopped();
                    }
                });
            }
        }
    }

    void quitScreenShare(ScreenShareProviderImpl provider) {
        if (screenShareProvider == provider) {
            screenShareProvider = null;
        }
    }

    public void joinFilePresenting(FilePresentingProvider.OnFilePresentingEventListener listener, ApiCallback<FilePresentingProvider> callback) {
        if (left || meet.ended) {
            fail(callback, 274);
            return;
        }
        boolean first = !meet.presenting;
        meet.presenting = true;
        filePresentingProvider = new FilePresentingProviderImpl(this, listener);
        if (first) {
            notifyComponentStarted(ComponentType.FilePresenting);
        }
        complete(callback, (FilePresentingProvider) filePresentingProvider);
    }

    FilePresentingProviderImpl filePresentingProvider() {
        return filePresentingProvider;
    }

    void quitFilePresenting(FilePresentingProviderImpl provider) {
        if (filePresentingProvider == provider) {
            filePresentingProvider = null;
        }
    }

    /** Ends the presentation for every view and tells each one's listener. */
    void endFilePresenting() {
        meet.presenting = false;
        meet.currentPage = -1;
        for (MxSessionCoreImpl v : meet.views) {
            final FilePresentingProviderImpl p = v.filePresentingProvider;
            v.filePresentingProvider = null;
            if (p != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        p.notifyStopped();
                    }
                });
            }
        }
    }

    /** Tells every view's presenting listener that the presented page changed. */
    void notifyPageSwitched() {
        for (MxSessionCoreImpl v : meet.views) {
            final FilePresentingProviderImpl p = v.filePresentingProvider;
            if (p != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        p.notifyPageSwitched();
                    }
                });
            }
        }
    }

    // ------------------------------------------------------------------ moderation

    public void muteAllPeers(ApiCallback<Void> callback) {
        mutePeers(new ArrayList<Participant>(meet.roster), callback);
    }

    public void mutePeers(List<Participant> participants, ApiCallback<Void> callback) {
        setPeersMuted(participants, true, callback);
    }

    public void unmutePeers(List<Participant> participants, ApiCallback<Void> callback) {
        setPeersMuted(participants, false, callback);
    }

    private void setPeersMuted(List<Participant> participants, boolean mute, ApiCallback<Void> callback) {
        if (!canModerate()) {
            fail(callback, 259);
            return;
        }
        if (participants != null) {
            for (Participant p : participants) {
                if (!(p instanceof SessionRoster) || p == myself) {
                    continue;
                }
                SessionRoster r = (SessionRoster) p;
                if (!meet.roster.contains(r) || !flag(r, "in_voip_channel")) {
                    continue;
                }
                Map<String, Object> m = rec(r);
                m.put("voip_status", mute ? Participant.VoipStatus.Mute : Participant.VoipStatus.Unmute);
                m.put("voip_muted", mute);
                m.put("audio_state_changed", true);
                notifyUpdated(r);
            }
        }
        complete(callback, null);
    }

    /** Gives the host role back to the meet's owner when the owner asks for it. */
    public void reclaimHost(ApiCallback<Void> callback) {
        String me = (String) rec(myself).get("user_id");
        if (left || meet.ended || me == null || !me.equals(meet.ownerUserId)) {
            fail(callback, 259);
            return;
        }
        moveRole("host", myself);
        complete(callback, null);
    }

    public void setHostTo(Participant participant) {
        if (canModerate() && participant instanceof SessionRoster && meet.roster.contains(participant)) {
            moveRole("host", (SessionRoster) participant);
        }
    }

    public void setPresenterTo(SessionRoster participant) {
        if (!left && !meet.ended && (isHost() || isPresenter()) && participant != null
                && meet.roster.contains(participant)) {
            moveRole("presenter", participant);
        }
    }

    /** The role leaves whoever holds it and goes to the given participant. */
    private void moveRole(String role, SessionRoster to) {
        for (SessionRoster r : meet.roster) {
            if (r != to && flag(r, role)) {
                rec(r).put(role, false);
                notifyUpdated(r);
            }
        }
        rec(to).put(role, true);
        notifyUpdated(to);
        notifyRoles("host".equals(role), "presenter".equals(role));
    }

    /** Completes when both roster entries are the same user. */
    public void IsSameUser(SessionRoster roster1, SessionRoster roster2, Interactor.Callback<Void> callback) {
        Object u1 = roster1 == null ? null : rec(roster1).get("user_id");
        Object u2 = roster2 == null ? null : rec(roster2).get("user_id");
        if (u1 != null && u1.equals(u2)) {
            StandInServer.get().answer(callback, null);
        } else {
            StandInServer.get().fail(callback, StandInServer.ERR_BAD_REQUEST, "Not the same user");
        }
    }

    /**
     * Invites people to the meet: each known user (by id, unique id or email; an unknown email
     * gets a user record) becomes a member of the meet's binder, so the meet shows in their
     * meets; a team invited is its members invited. Invitees join from their own devices, not
     * from this process.
     */
    public void inviteToMeet(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds,
                             Map<String, List<String>> orgInvitees, String message, ApiCallback<Void> callback) {
        if (left || meet.ended) {
            fail(callback, 274);
            return;
        }
        List<String> users = new ArrayList<>();
        if (emails != null) {
            for (String email : emails) {
                if (email != null && !email.isEmpty()) {
                    users.add(StandInBinders.userByEmail(email));
                }
            }
        }
        if (userIds != null) {
            for (String id : userIds) {
                String known = StandInBinders.userIdIfKnown(id);
                if (known != null) {
                    users.add(known);
                }
            }
        }
        List<String> uniques = new ArrayList<>();
        if (uniqueIds != null) {
            uniques.addAll(uniqueIds);
        }
        if (orgInvitees != null) {
            for (List<String> ids : orgInvitees.values()) {
                if (ids != null) {
                    uniques.addAll(ids);
                }
            }
        }
        for (String unique : uniques) {
            String known = unique == null ? null : StandInBinders.userByUniqueId(unique);
            if (known != null) {
                users.add(known);
            }
        }
        if (teamIds != null) {
            for (String team : teamIds) {
                users.addAll(com.belrazo.binder.model.StandInTeams.memberUserIds(team));
            }
        }
        String binderId = meet.binder.getObjectId();
        boolean added = false;
        for (String user : users) {
            if (user != null && !meet.invitees.contains(user)) {
                meet.invitees.add(user);
                if (StandInBinders.binderExists(binderId)) {
                    StandInBinders.addMember(binderId, user, StandInBinders.ROLE_EDITOR, true);
                    added = true;
                }
            }
        }
        if (added) {
            StandInBinders.binderUpdated(binderId);
        }
        complete(callback, null);
    }

    public void lockMeet(Interactor.Callback<Void> callback) {
        setLocked(true, callback);
    }

    public void unlockMeet(Interactor.Callback<Void> callback) {
        setLocked(false, callback);
    }

    private void setLocked(final boolean locked, Interactor.Callback<Void> callback) {
        if (!canModerate()) {
            StandInServer.get().fail(callback, StandInServer.ERR_FORBIDDEN, "Only the host can lock the meet");
            return;
        }
        meet.locked = locked;
        for (final MxSessionCoreImpl v : meet.views) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (v.sessionListener != null) {
                        v.sessionListener.onSessionLockStateChange(locked);
                    }
                }
            });
        }
        StandInServer.get().answer(callback, null);
    }

    /** The host removes a participant from the meet. */
    public void expelUser(SessionRoster user, Interactor.Callback<Void> callback) {
        if (!canModerate()) {
            StandInServer.get().fail(callback, StandInServer.ERR_FORBIDDEN, "Only the host can remove a participant");
            return;
        }
        if (user == null || user == myself || !meet.roster.contains(user)) {
            StandInServer.get().fail(callback, StandInServer.ERR_NOT_FOUND, "Not in the meet");
            return;
        }
        for (final MxSessionCoreImpl v : meet.views) {
            if (v.myself == user) {
                v.detach();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (v.sessionListener != null) {
                            v.sessionListener.onSessionEnded(v);
                        }
                    }
                });
            }
        }
        removeFromRoster(user);
        StandInServer.get().answer(callback, null);
    }

    // ------------------------------------------------------------------ leaving and ending

    /** Leaves the meet; the meet ends when its last participant has left. */
    public void quitSession(ApiCallback<Void> callback) {
        if (left) {
            fail(callback, 274);
            return;
        }
        ending = true;
        boolean wasHost = isHost();
        detach();
        removeFromRoster(myself);
        if (meet.roster.isEmpty()) {
            MxSessionManager.getInstance().endMeet(meet);
        } else if (wasHost) {
            // A meet keeps a host: the role goes to the first remaining participant.
            SessionRoster next = meet.roster.get(0);
            rec(next).put("host", true);
            if (getPresenter() == null) {
                rec(next).put("presenter", true);
            }
            notifyUpdated(next);
            notifyRoles(true, true);
        }
        complete(callback, null);
    }

    /** The host ends the meet for everyone. */
    public void forceEndSession(ApiCallback<Void> callback) {
        if (!canModerate()) {
            fail(callback, 259);
            return;
        }
        ending = true;
        final List<MxSessionCoreImpl> others = new ArrayList<>(meet.views);
        for (final MxSessionCoreImpl v : others) {
            v.detach();
            if (v != this) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (v.sessionListener != null) {
                            v.sessionListener.onSessionEnded(v);
                        }
                    }
                });
            }
        }
        for (SessionRoster r : new ArrayList<>(meet.roster)) {
            removeFromRoster(r);
        }
        MxSessionManager.getInstance().endMeet(meet);
        complete(callback, null);
    }

    private void removeFromRoster(SessionRoster roster) {
        if (meet.roster.remove(roster)) {
            Map<String, Object> r = rec(roster);
            r.put("roster_online", false);
            r.put("invited_state", SessionRoster.InviteState.LEFT);
            r.put("in_voip_channel", false);
            r.put("video_broadcasting", false);
            if (meet.screenSharer == roster) {
                endScreenShare();
            }
            for (MxSessionCoreImpl v : meet.views) {
                if (v.videoProvider != null) {
                    v.videoProvider.removeTrack(roster);
                }
            }
            if (videoProvider != null) {
                videoProvider.removeTrack(roster);
            }
            notifyLeft(roster);
        }
    }

    /** Takes this view out of the meet: it hears of nothing more. */
    private void detach() {
        left = true;
        main.removeCallbacks(tick);
        meet.views.remove(this);
    }

    // ------------------------------------------------------------------ misc

    /** Sends a keypad tone into the call; the stand-in carries no audio, so it is logged. */
    public void sendDtmfCode(char code) {
        Log.i(TAG, "DTMF " + code + " in " + meet.sessionId);
    }

    public void postServerLog(String tag, String message) {
        Log.i(TAG, "[" + tag + "] " + message);
    }
}
