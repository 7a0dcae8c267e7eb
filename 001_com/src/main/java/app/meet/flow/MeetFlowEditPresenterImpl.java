/*
 * Drives the meet edit screen: after initialize and onViewCreate it loads the binder, shows its
 * details and member list, and on save runs a chain of server calls. updateMeetInfo first removes
 * dropped members, then invites newly added attendees, then either updates the existing meet or
 * schedules a new one, each step started from the callbacks of the one before. The shared
 * pendingCount first counts outstanding removals, then is reset and reused for the update and
 * schedule requests, so the view is closed only after the last of those succeeds. Invitees picked
 * on another screen arrive through the event bus and are forwarded to the view; cleanup releases
 * the interactors and unregisters from the bus.
 */
package app.meet.flow;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.meet.MeetFlowEditPresenter;
import com.belrazo.binder.ui.flow.meet.MeetFlowEditView;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.binder.share.ContactItem;

import org.apache.commons.lang3.time.DateUtils;

public class MeetFlowEditPresenterImpl implements MeetFlowEditPresenter {
    private static final String TAG = "b";
    private MeetFlowEditView view;
    private MyProfileInteractor myProfileInteractor;
    private UserMeetsInteractor userMeetsInteractor;
    private UserBinder binder;
    private BinderInteractor binderInteractor;
    /**
     * Outstanding server calls for the current save: removeMembers sets it to the number of
     * removals, updateMeet resets it to 0 and it is then raised once for each update or schedule
     * request sent.
     */
    private int pendingCount = 0;
    /**
     * Original binder id captured in initialize; scheduleNewMeet receives it as the origin binder,
     * which a new meet reuses only when the members match the invitees.
     */
    private String binderId;

    @Override
    public void initialize(UserBinder binder) {
        // Registered first so onSubscribeEvent receives invitee events; cleanup unregisters it.
        BusProvider.getInstance().register(this);
        userMeetsInteractor = createMeetsInteractor();
        myProfileInteractor = MyProfileInteractorImpl.getInstance();
        this.binder = binder;
        // binder must be non-null, since getOriginalBinderId is called on it without a check.
        this.binderId = binder.getOriginalBinderId();
        binderInteractor = new BinderInteractorImpl();
    }

    /**
     * Package-private factory called once from initialize; a subclass can override it to supply a
     * different meets interactor.
     */
    UserMeetsInteractor createMeetsInteractor() {
        return new UserMeetsInteractorImpl();
    }

    @Override
    public void onViewCreate(MeetFlowEditView view) {
        this.view = view;
        // A successful load pushes the binder and its auto-recording flag to the view and fetches
        // members; every member create, update or delete fetches them again so the attendee list
        // stays current, and a deleted binder closes the view.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean hasData) {
                if (MeetFlowEditPresenterImpl.this.view != null) {
                    MeetFlowEditPresenterImpl.this.view.updateUI(binder, binderInteractor.isMeetAutoRecordingEnabled());
                }
                subscribeMembers();
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String message) {
            }

            @Override
            public void onBinderLoadError(int errorCode, String message) {
            }

            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String message) {
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
                subscribeMembers();
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
                subscribeMembers();
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
                subscribeMembers();
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }

            @Override
            public void onBinderUpdated() {
            }

            @Override
            public void onBinderDeleted() {
                Log.d(TAG, "onBinderDeleted");
                if (null != MeetFlowEditPresenterImpl.this.view) {
                    MeetFlowEditPresenterImpl.this.view.onClose();
                }
            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long typingStartAt) {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

            }
        });
        // The load is requested after init so the callback above is already in place when results
        // come back.
        binderInteractor.load(binder, null);
    }

    /**
     * Fetches the binder's members, shows them and caches them in attendees, which scheduleNewMeet
     * later compares with the chosen invitees; on error nothing changes and the cache keeps its
     * previous value.
     */
    private void subscribeMembers() {
        if (binderInteractor != null) {
            binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                public void onSuccess(List<BinderMember> members) {
                    if (view != null) {
                        view.showAttendeeList(members);
                    }
                    attendees = members;
                }

                @Override
                public void onError(int errCode, String errMsg) {
                }

                @Override
                public void onCompleted(List<BinderMember> result) {
                    // onCompleted goes through onSuccess so both result paths refresh the view and
                    // the cache the same way.
                    onSuccess(result);
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        // Only the view reference is dropped; callbacks check view for null, so late results are
        // discarded, while the interactors live on until cleanup.
        view = null;
    }

    @Override
    public void cleanup() {
        if (userMeetsInteractor != null) {
            userMeetsInteractor.cleanup();
            userMeetsInteractor = null;
        }

        if (myProfileInteractor != null) {
            myProfileInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    /**
     * True when any edited field differs from the stored binder: topic vs name, start and end
     * instants, agenda, isRecurring vs the binder's auto-recording setting, and getPassword vs the
     * binder's RRule string. binderInteractor is used without a null check, so this must run
     * between initialize and cleanup.
     */
    @Override
    public boolean isMeetInfoChanged(MeetInfo meetInfo) {
        boolean isChanged = false;
        Date startDate = new Date(binder.getScheduledStartTime());
        Date endDate = new Date(binder.getScheduledEndTime());
        String agenda = binder.getAgenda();

        boolean cacheAutoRecordingEnabled = binderInteractor.isMeetAutoRecordingEnabled();
        // isSameInstant compares to the millisecond, so a start of 10:00:00.000 against a stored
        // 10:00:00.500 counts as changed; it throws IllegalArgumentException if either date is
        // null.
        if (!TextUtils.equals(meetInfo.getTopic(), binder.getName()) || !DateUtils.isSameInstant(meetInfo.getStartTime(), startDate) || !DateUtils.isSameInstant(meetInfo.getEndTime(), endDate) || !TextUtils.equals(agenda, meetInfo.getAgenda())
                || cacheAutoRecordingEnabled != meetInfo.isRecurring()
                || !TextUtils.equals(meetInfo.getPassword(), binder.getRRule())) {
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Otto delivers bus events here; only the invitee-to-scheduled-meet action is handled, its
     * source being the list of picked ContactItems, and other ids are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent ae) {
        switch (ae.getId()) {
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SCHEDULE_MEET: {
                List<ContactItem> items = (List<ContactItem>) ae.getSource();
                if (view != null) {
                    view.notifyAttendeeItemsAdded(items);
                }
            }
            break;
        }
    }

    /**
     * The save is dropped when checkSessionDurationLimitation returns true for the span; for
     * example, 10:00 to 12:30 is checked as 9,000,000 ms.
     */
    @Override
    public void updateMeetInfo(MeetInfo meetInfo, List<ContactItem> attendees, List<ContactItem> topAtees, List<BinderMember> removedMembers) {
        if (binder == null || userMeetsInteractor == null) {
            return;
        }
        long duration = meetInfo.getEndTime().getTime() - meetInfo.getStartTime().getTime();
        if (UserCapUtil.checkSessionDurationLimitation(duration)) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        // Removals run first because applyMeetUpdate is started only from their callbacks; with
        // nothing to remove, the chain starts directly at applyMeetUpdate.
        if (removedMembers != null && !removedMembers.isEmpty()) {
            removeMembers(meetInfo, attendees, topAtees, removedMembers);
        } else {
            applyMeetUpdate(meetInfo, attendees, topAtees);
        }
    }

    /**
     * Both success and error decrement pendingCount, so a failed removal still lets the chain go
     * on; with three removals, applyMeetUpdate runs once, on the third callback. If
     * binderInteractor is null, no removal is sent and applyMeetUpdate is not reached.
     */
    private void removeMembers(final MeetInfo meetInfo, final List<ContactItem> attendees, final List<ContactItem> topAtees, List<BinderMember> removedMembers) {
        pendingCount = removedMembers.size();
        for (BinderMember removeMember : removedMembers) {
            if (binderInteractor != null) {
                binderInteractor.removeMember(removeMember, new Interactor.Callback<Void>() {
                    public void onSuccess(Void result) {
                        Log.d(TAG, "removeMember success");
                        pendingCount--;
                        if (pendingCount == 0) {
                            applyMeetUpdate(meetInfo, attendees, topAtees);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "removeMember errorCode{} message{}", errCode, errMsg);
                        pendingCount--;
                        if (pendingCount == 0) {
                            applyMeetUpdate(meetInfo, attendees, topAtees);
                        }
                    }

                    @Override
                    public void onCompleted(Void result) {
                        onSuccess(result);
                    }
                });
            }
        }

    }

    /**
     * New attendees in topAtees are invited first and updateMeet then runs from the invite
     * callback; with none, updateMeet runs directly.
     */
    private void applyMeetUpdate(MeetInfo meetInfo, List<ContactItem> attendees, List<ContactItem> topAtees) {
        if (topAtees != null && !topAtees.isEmpty()) {
            inviteAttendees(meetInfo, attendees, topAtees);
        } else {
            updateMeet(meetInfo, attendees);
        }
    }

    /**
     * Sorts the contacts into team ids, emails and user ids and sends one invite for the current
     * binder; success and error both continue with updateMeet, so a failed invite does not stop
     * the meet details from being saved.
     */
    public void inviteAttendees(final MeetInfo meetInfo, final List<ContactItem> attendees, List<ContactItem> topAtees) {
        if (topAtees == null || binder == null) {
            return;
        }

        List<String> teamIds = new ArrayList<String>();

        List<String> emails = new ArrayList<String>();
        List<String> userIds = new ArrayList<String>();

        for (ContactItem item : topAtees) {
            if (item == null) {
                continue;
            }
            // Teams arrive either as UserTeam items or as team-type BinderMembers; other contacts
            // use their email, fall back to their user id, and are dropped when they have neither.
            if (item.getItem() instanceof UserTeam) {
                teamIds.add(((UserTeam) item.getItem()).getTeamId());
            } else if (item.getItem() instanceof BinderMember && ((BinderMember) item.getItem()).isTeam()) {
                teamIds.add(((BinderMember) item.getItem()).getTeam().getTeamId());
            } else {
                String email = item.getEmail();
                String userId = item.getId();
                if (!TextUtils.isEmpty(email)) {
                    emails.add(email);
                } else if (!TextUtils.isEmpty(userId)) {
                    userIds.add(userId);
                }
            }
        }
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(emails);
        invitees.setUserIds(userIds);
        invitees.setTeamIds(teamIds);

        userMeetsInteractor.inviteToMeet(binder, null, invitees, new Interactor.Callback<Void>() {
            public void onSuccess(Void data) {
                Log.d(TAG, "inviteToMeet success");
                updateMeet(meetInfo, attendees);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "inviteToMeet errorCode{} message{}", errCode, errMsg);
                updateMeet(meetInfo, attendees);
            }

            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }
        });
    }

    /**
     * Chooses the start and end times to send: an ended one-off meet that now has a recurrence
     * rule is scheduled as a new meet instead; otherwise the first field that differs, in the
     * order start time, end time, recurrence rule, selects the branch. If none differ, startTime
     * and endTime stay 0 and are sent as 0.
     */
    private void updateMeet(MeetInfo meetInfo, final List<ContactItem> attendees) {
        // Clears the count left over from removeMembers so that only the requests sent below are
        // counted.
        pendingCount = 0;
        Date startDate = new Date(binder.getScheduledStartTime());
        Date endDate = new Date(binder.getScheduledEndTime());
        long startTime = 0, endTime = 0;
        // getPassword carries the recurrence rule string here, the same value that is compared
        // with binder.getRRule and set from toRRule below.
        if (binder.isMeetEnded() && !binder.isRecurringMeet() && !TextUtils.isEmpty(meetInfo.getPassword())) {
            scheduleNewMeet(meetInfo, attendees, binderId);
            return;
        }
        if (!DateUtils.isSameInstant(meetInfo.getStartTime(), startDate)) { //start time changed
            // Moving the start of a later occurrence of a recurring meet splits the series: a new
            // meet is scheduled from the edited info, and the existing series is given an end date
            // on the day before this occurrence.
            if (binder.isRecurringMeet() && !BinderUtil.isFirstMeetOfRecurringMeet(binder.getOriginalRecurringMeet(), binder)) { // not the first meet of recurring meet, create new meet
                scheduleNewMeet(meetInfo, attendees, binderId);
                //means fork current meet's future recurring meet and create new one.
                IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
                if (icalFactory != null) {
                    RepeatEntity repeat = icalFactory.getProvider().fromRRule(binder.getRRule());
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(startDate.getTime());
                    // For example, an occurrence starting on the 15th at 09:00 gives a series end
                    // of the 14th at 23:59:59.999 local time, before this occurrence's day.
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    c.set(Calendar.HOUR_OF_DAY, 23);
                    c.set(Calendar.MINUTE, 59);
                    c.set(Calendar.SECOND, 59);
                    c.set(Calendar.MILLISECOND, 999);
                    repeat.setEndDate(c.getTime());
                    repeat.setEndType(RepeatEntity.END_TYPE_ON_DATE);
                    meetInfo.setPassword(icalFactory.getProvider().toRRule(repeat));
                }
                // The old series is sent with its original times, name, agenda and auto-recording
                // flag (held in isRecurring), so only its end changes; scheduleNewMeet already
                // read the edited values before they were overwritten here.
                startTime = binder.getOriginalRecurringMeet().getScheduledStartTime();
                endTime = binder.getOriginalRecurringMeet().getScheduledEndTime();
                meetInfo.setTopic(binder.getName());//has been forked when scheduling new meet, so keep original meet's binder name.
                meetInfo.setAgenda(binder.getAgenda());
                // for auto recording
                meetInfo.setRecurring(binderInteractor.isMeetAutoRecordingEnabled());
            } else { //regular or first meet of recurring meet
                startTime = meetInfo.getStartTime().getTime();
                endTime = meetInfo.getEndTime().getTime();
            }
        } else if (!DateUtils.isSameInstant(meetInfo.getEndTime(), endDate)) { //end time changed
            // For a recurring meet the change in end time is added to the series' original end;
            // moving this occurrence's end 30 minutes later adds 1,800,000 ms and keeps the
            // original start.
            if (binder.isRecurringMeet()) {
                //time start from original recurring meet
                startTime = binder.getOriginalRecurringMeet().getScheduledStartTime();
                endTime = binder.getOriginalRecurringMeet().getScheduledEndTime() + (meetInfo.getEndTime().getTime() - endDate.getTime());
            } else {
                startTime = meetInfo.getStartTime().getTime();
                endTime = meetInfo.getEndTime().getTime();
            }
        } else if (!TextUtils.equals(meetInfo.getPassword(), binder.getRRule())) {
            if (binder.isRecurringMeet()) {
                startTime = binder.getOriginalRecurringMeet().getScheduledStartTime();
                endTime = binder.getOriginalRecurringMeet().getScheduledEndTime();
            } else {
                startTime = meetInfo.getStartTime().getTime();
                endTime = meetInfo.getEndTime().getTime();
            }
        }
        // If scheduleNewMeet above sent a request, it has already added its own count, so the view
        // closes only after both requests succeed.
        pendingCount++;
        userMeetsInteractor.updateMeet(binder, binder.getOriginalBinderId(), meetInfo.getTopic(), startTime, endTime, meetInfo.getAgenda(), meetInfo.isRecurring(), meetInfo.getPassword(), new Interactor.Callback<UserBinder>() {
            public void onSuccess(UserBinder userBinder) {
                if (view != null) {
                    view.hideProgress();

                    // The count drops only while a view is attached, and an error leaves it
                    // raised, so a failed update hides the progress but keeps the screen open.
                    pendingCount--;
                    if (pendingCount <= 0) {
                        view.onClose();
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "updateMeetInfo errorCode{} message{}", errCode, errMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onCompleted(UserBinder result) {
                onSuccess(result);
            }
        });

        // The view gets the new event details at once, without waiting for the server result.
        if (view != null) {
            view.updateEvent(meetInfo, true);
        }
    }

    /**
     * Schedules a meet from the edited info and then invites every selected contact into it,
     * stopping early when the attendee count or the duration hits the user's caps. attendees has
     * its size read before anything else, so it must be non-null.
     */
    private void scheduleNewMeet(final MeetInfo meetInfo, final List<ContactItem> attendees, final String originBinderId) {
        if (userMeetsInteractor == null || meetInfo == null) {
            return;
        }
        // With an origin binder one entry is subtracted; for example, 5 selected contacts are
        // checked as 4.
        long selectedEntityCount = !TextUtils.isEmpty(originBinderId) ? attendees.size() - 1 : attendees.size();
        if (UserCapUtil.checkSessionUsersLimitation(true, selectedEntityCount)) {
            return;
        }

        long duration = meetInfo.getEndTime().getTime() - meetInfo.getStartTime().getTime();
        if (UserCapUtil.checkSessionDurationLimitation(duration)) {
            return;
        }

        // check if the invitees in invite page and chat member list are the same
        String schedMeetBinderId = originBinderId;
        // The origin binder is passed only when its cached members from subscribeMembers match the
        // selected invitees; otherwise the binder id sent is null.
        if (!TextUtils.isEmpty(originBinderId) && !BinderUtil.isBinderMembersSameAsInvitees(this.attendees, attendees)) {
            schedMeetBinderId = null;
        }

        if (view != null) {
            view.showProgress();
        }
        pendingCount++;
        userMeetsInteractor.scheduleMeet(meetInfo.getTopic(), meetInfo.getStartTime().getTime(), meetInfo.getEndTime().getTime(), schedMeetBinderId, meetInfo.getAgenda(), meetInfo.isRecurring(), meetInfo.getPassword(), new Interactor.Callback<UserBinder>() {
            public void onSuccess(UserBinder userBinder) {
                Log.i(TAG, "schedule onCompleted()");
                // let's start invite members.
                if (attendees != null) {
                    List<ContactItem> items = attendees;
                    List<String> teamIds = new ArrayList<String>();
                    List<String> emails = new ArrayList<String>();
                    List<String> userIds = new ArrayList<String>();
                    for (ContactItem item : items) {
                        if (item == null) {
                            continue;
                        }
                        if (item.getItem() instanceof UserTeam) {
                            teamIds.add(((UserTeam) item.getItem()).getTeamId());
                        } else if (item.getItem() instanceof BinderMember && ((BinderMember) item.getItem()).isTeam()) {
                            teamIds.add(((BinderMember) item.getItem()).getTeam().getTeamId());
                        } else {
                            String email = item.getEmail();
                            String userId = item.getId();
                            if (!TextUtils.isEmpty(email)) {
                                emails.add(email);
                            } else if (!TextUtils.isEmpty(userId)) {
                                userIds.add(userId);
                            }
                        }
                    }
                    InviteesVO invitees = new InviteesVO();
                    invitees.setEmails(emails);
                    invitees.setUserIds(userIds);
                    invitees.setTeamIds(teamIds);

                    // The invite has no callback, so its outcome has no effect on closing the
                    // screen.
                    if (userMeetsInteractor != null) {
                        userMeetsInteractor.inviteToMeet(userBinder, null, invitees, null);
                    }
                }
                UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Schedule_Meet_successfully));

                if (view != null) {
                    // The new meet is added to the calendar only when isLocked is set and a binder
                    // came back.
                    if (meetInfo.isLocked() && userBinder != null) {
                        view.addToCalendar(userBinder);
                    }
                    view.hideProgress();

                    pendingCount--;
                    if (pendingCount <= 0) {
                        view.onClose();
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.i(TAG, "schedule onError(), errorCode={}, message={}", errCode, errMsg);
                if (view != null) {
                    view.hideProgress();
                }
                // An error code recognised as a meet limit shows no toast here; any other error
                // shows errMsg as a toast.
                boolean bLimitExceed = UserCapUtil.checkMeetLimitationErrorCode(errCode);
                if (!bLimitExceed) {
                    UIDevice.showToastMessage(ApplicationDelegate.getContext(), errMsg);
                }
            }

            @Override
            public void onCompleted(UserBinder result) {
                onSuccess(result);
            }
        });
    }

    /**
     * Sends the delete; both callbacks are empty, so no progress, close or error reaches the view
     * from this call.
     */
    @Override
    public void deleteMeet() {
        if (userMeetsInteractor == null || binder == null) {
            return;
        }

        Log.i(TAG, "deleteMeet");

        userMeetsInteractor.deleteMeet(binder, new Interactor.Callback<UserBinder>() {
            public void onSuccess(UserBinder data) {
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }

            @Override
            public void onCompleted(UserBinder result) {
                onSuccess(result);
            }
        });
    }

    /**
     * Returns false once cleanup has cleared binderInteractor.
     */
    @Override
    public boolean canWrite() {
        if (binderInteractor != null) {
            return binderInteractor.canWrite();
        }
        return false;
    }

    /**
     * Last member list from subscribeMembers; it stays null until the first successful fetch and
     * is only read by scheduleNewMeet when comparing members with invitees.
     */
    private List<BinderMember> attendees = null;
}
