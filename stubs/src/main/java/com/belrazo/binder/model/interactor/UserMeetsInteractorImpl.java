/*
 * Stand-in for the maker's core SDK (the signed-in user's meets); not the real SDK. A meet is
 * a binder marked as a meet, with its times, topic, agenda and a meet key; the stand-in
 * server keeps them and pushes their changes.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class UserMeetsInteractorImpl extends StandInInteractor implements UserMeetsInteractor {

    private static final Random RANDOM = new Random();

    private OnUserMeetCallback mCallback;

    @Override
    public void setOnUserMeetCallback(OnUserMeetCallback callback) {
        mCallback = callback;
        listen();
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
    }

    /** Passes the pushes about the user's meets on to the listener. */
    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (mCallback == null || !StandInBinders.KIND_USER_BINDER.equals(kind)
                || parentId == null || !parentId.equals(server.getUserId())) {
            return;
        }
        List<UserBinder> meets = new ArrayList<>();
        for (EntityBase e : items) {
            UserBinder ub = (UserBinder) e;
            if (op == StandInServer.OP_DELETED || ub.isMeet()) {
                meets.add(ub);
            }
        }
        if (meets.isEmpty()) {
            return;
        }
        if (op == StandInServer.OP_CREATED) {
            mCallback.onMeetsCreated(meets);
        } else if (op == StandInServer.OP_UPDATED) {
            mCallback.onMeetsUpdated(meets);
        } else {
            mCallback.onMeetsDeleted(meets);
        }
    }

    private List<UserBinder> meets(long from, long to) {
        List<UserBinder> out = new ArrayList<>();
        for (UserBinder ub : StandInBinders.userBinders(server.getUserId())) {
            if (!ub.isMeet()) {
                continue;
            }
            // A meet started now has no scheduled times: it runs from its start until it ends.
            long start = start(ub);
            long end = ub.getScheduledEndTime() > 0 ? ub.getScheduledEndTime() : ub.getMeetEndTime();
            if (to > 0 && (start > to || end > 0 && end < from)) {
                continue;
            }
            out.add(ub);
        }
        // In the order of their start, earliest first, as the Meet tab reads them.
        out.sort(Comparator.comparingLong(UserMeetsInteractorImpl::start));
        return out;
    }

    /** The meet's scheduled start, or the start of a meet started now. */
    private static long start(UserBinder ub) {
        return ub.getScheduledStartTime() > 0 ? ub.getScheduledStartTime() : ub.getMeetStartTime();
    }

    @Override
    public void subscribeMeets(Interactor.Callback<Collection<UserBinder>> callback) {
        subscribeMeets(0, 0, callback);
    }

    @Override
    public void subscribeMeets(long from, long to, Interactor.Callback<Collection<UserBinder>> callback) {
        if (!signedIn(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, (Collection<UserBinder>) meets(from, to));
    }

    /**
     * The callers hand the meet's auto-record choice and its repeat rule (an RRULE) in the places
     * named recurring and password; a meet with a rule is a recurring one. A time of 0, or a
     * topic or agenda of null, leaves it as it was, as an edit of the topic or agenda alone sends.
     */
    private static void setTimes(Map<String, Object> b, String topic, long start, long end, String agenda,
                                 boolean autoRecord, String rrule) {
        if (topic != null) {
            b.put("name", topic);
        }
        if (start > 0) {
            b.put("scheduled_start_time", start);
            b.put("meet_start_time", start);
        }
        if (end > 0) {
            b.put("scheduled_end_time", end);
            b.put("meet_end_time", end);
        }
        if (agenda != null) {
            b.put("agenda", agenda);
        }
        b.put("auto_recording", autoRecord);
        b.put("r_rule", rrule);
        b.put("recurring_meet", rrule != null && !rrule.isEmpty());
    }

    @Override
    public void scheduleMeet(String topic, long start, long end, String originalBinderId, String agenda,
                             boolean recurring, String password, Interactor.Callback<UserBinder> callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (end < start) {
            server.fail(callback, StandInServer.ERR_BAD_REQUEST, "a meet cannot end before it starts");
            return;
        }
        UserBinder meet = StandInBinders.createBinder(topic, false, true);
        Map<String, Object> b = StandInBinders.binderRecord(meet.getBinderId());
        setTimes(b, topic, start, end, agenda, recurring, password);
        b.put("original_binder_id", originalBinderId);
        // A nine-digit key people type to join, as meet keys are.
        String key = String.valueOf(100000000 + RANDOM.nextInt(900000000));
        b.put("meet_key", key);
        b.put("session_key", key);
        StandInBinders.binderUpdated(meet.getBinderId());
        if (originalBinderId != null && StandInBinders.binderExists(originalBinderId)) {
            StandInBinders.addMeetFeed(originalBinderId, 800, meet, topic);
        }
        server.answer(callback, meet);
    }

    @Override
    public void updateMeet(UserBinder meet, String originalBinderId, String topic, long start, long end, String agenda,
                           boolean recurring, String password, Interactor.Callback<UserBinder> callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (!StandInBinders.binderExists(meet.getBinderId())) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "meet not found");
            return;
        }
        // The binder it was scheduled from is told of a new time (801) and a new topic (806).
        boolean moved = start > 0 && start != meet.getScheduledStartTime() || end > 0 && end != meet.getScheduledEndTime();
        boolean renamed = topic != null && !topic.equals(meet.getName());
        setTimes(StandInBinders.binderRecord(meet.getBinderId()), topic, start, end, agenda, recurring, password);
        StandInBinders.binderUpdated(meet.getBinderId());
        String from = meet.getOriginalBinderId();
        if (moved && StandInBinders.binderExists(from)) {
            StandInBinders.addMeetFeed(from, 801, meet, meet.getName());
        }
        if (renamed && StandInBinders.binderExists(from)) {
            StandInBinders.addMeetFeed(from, 806, meet, topic);
        }
        server.answer(callback, meet);
    }

    @Override
    public void updateMeet(UserBinder meet, String topic, long start, long end, String agenda,
                           boolean recurring, String password, Interactor.Callback<UserBinder> callback) {
        updateMeet(meet, meet == null ? null : meet.getOriginalBinderId(), topic, start, end, agenda, recurring,
                password, callback);
    }

    @Override
    public void inviteToMeet(UserBinder meet, Object message, InviteesVO invitees, Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (!StandInBinders.binderExists(meet.getBinderId())) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "meet not found");
            return;
        }
        for (String uid : invitees.getUserIds()) {
            if (StandInBinders.userIdIfKnown(uid) != null) {
                StandInBinders.invite(meet.getBinderId(), uid, StandInBinders.ROLE_EDITOR);
            }
        }
        for (String email : invitees.getEmails()) {
            StandInBinders.invite(meet.getBinderId(), StandInBinders.userByEmail(email), StandInBinders.ROLE_EDITOR);
        }
        // A team invited is its members invited.
        for (String team : invitees.getTeamIds()) {
            for (String uid : com.belrazo.binder.model.StandInTeams.memberUserIds(team)) {
                StandInBinders.invite(meet.getBinderId(), uid, StandInBinders.ROLE_EDITOR);
            }
        }
        ok(callback);
    }

    @Override
    public void acceptMeet(UserBinder meet, Interactor.Callback<UserBinder> callback) {
        answerStatus(meet, 200, callback);
    }

    @Override
    public void declineMeet(UserBinder meet, Interactor.Callback<UserBinder> callback) {
        answerStatus(meet, 300, callback);
    }

    private void answerStatus(UserBinder meet, int status, Interactor.Callback<UserBinder> callback) {
        if (!signedIn(callback)) {
            return;
        }
        server.record(meet.getObjectId(), meet.getId()).put("status", status);
        server.push(StandInBinders.KIND_USER_BINDER, meet.getObjectId(), StandInServer.OP_UPDATED, meet);
        server.answer(callback, meet);
    }

    @Override
    public void deleteMeet(UserBinder meet, Interactor.Callback<UserBinder> callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (StandInBinders.myRole(meet.getBinderId()) < StandInBinders.ROLE_OWNER) {
            server.fail(callback, StandInServer.ERR_FORBIDDEN, "only the host can delete the meet");
            return;
        }
        StandInBinders.deleteBinder(meet.getBinderId());
        // The binder it was scheduled from is told it was removed (805); the deleted meet keeps its fields.
        if (StandInBinders.binderExists(meet.getOriginalBinderId())) {
            StandInBinders.addMeetFeed(meet.getOriginalBinderId(), 805, meet, meet.getName());
        }
        server.answer(callback, meet);
    }
}
