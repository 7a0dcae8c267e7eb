/*
 * Prepares and submits a new meeting for ScheduleMeetView. The expected order is initialize, which
 * registers on the event bus and sets up the interactors; then onViewCreate, which sends default
 * times to the view; then schedule; then cleanup, which releases the interactor and unregisters.
 * schedule checks user-count and duration limits, creates the meeting through the meets
 * interactor, then sends invitations sorted into team ids, emails and user ids. Invitee items
 * arriving on the bus are forwarded to the view.
 */
package app.meet;

import android.text.TextUtils;

import app.binder.share.ContactItem;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.calendar.ScheduleMeetPresenter;
import com.belrazo.binder.ui.calendar.ScheduleMeetView;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implementation of {@link ScheduleMeetPresenter}
 *
 */
public class ScheduleMeetPresenterImpl implements ScheduleMeetPresenter  {
    /**
     * Log tag used by every Log call in this class.
     */
    private final static String TAG = "l";

    private ScheduleMeetView view;
    private UserMeetsInteractor meetsInteractor;
    private MyProfileInteractor profileInteractor;
    /**
     * Date the meeting starts on; initialize stores it, and it stays 0 when no start time was
     * given.
     */
    private long startTime = 0;

    /**
     * Uses the date of startTime with the current time of day, rounded up to the next half hour,
     * and makes the meeting one hour long. For example, 10:10 becomes 10:30 to 11:30; 10:45
     * becomes 11:00 to 12:00; 10:30 exactly moves a full 30 minutes to 11:00.
     */
    private void setDefaultTimes(Long startTime, MeetInfo meetInfo) {
        // Set default start time and end time.
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startTime);
        Calendar currentCal = Calendar.getInstance();
        int hour = currentCal.get(Calendar.HOUR_OF_DAY);
        int minute = currentCal.get(Calendar.MINUTE);
        startCal.set(Calendar.HOUR_OF_DAY, hour);
        startCal.set(Calendar.MINUTE, minute);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);

        if (minute < 30) {
            startCal.add(Calendar.MINUTE, 30 - minute);
        } else {
            startCal.add(Calendar.MINUTE, 60 - minute);
        }
        if (meetInfo != null) {
            meetInfo.setStartTime(startCal.getTime());
        }

        startCal.add(Calendar.HOUR_OF_DAY, 1);

        if (meetInfo != null) {
            meetInfo.setEndTime(startCal.getTime());
        }
    }

    @Override
    public void initialize(Long startTime) {
        // Registration happens here and unregistration in cleanup, so onSubscribeEvent receives
        // events only between those two calls.
        BusProvider.getInstance().register(this);

        meetsInteractor = createMeetsInteractor();
        profileInteractor = MyProfileInteractorImpl.getInstance();

        if (startTime == 0) {
            Log.w(TAG, "initialize(), no data");
        } else {
            this.startTime = startTime;
        }
    }

    /**
     * Package-private so that a subclass in the same package can supply a different
     * UserMeetsInteractor.
     */
    UserMeetsInteractor createMeetsInteractor() {
        return new UserMeetsInteractorImpl();
    }

    @Override
    public void onViewCreate(ScheduleMeetView view) {
        this.view = view;

        MeetInfo meetInfo = new MeetInfo();
        setDefaultTimes(startTime, meetInfo);
        meetInfo.setRecurring(false);
        if (this.view != null) {
            this.view.updateUI(meetInfo, profileInteractor.getCurrentUser().getFirstName());
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * After this, schedule returns at once, because meetsInteractor is null.
     */
    @Override
    public void cleanup() {
        if (meetsInteractor != null) {
            meetsInteractor.cleanup();
            meetsInteractor = null;
        }
        if (profileInteractor != null) {
            profileInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }


    @Override
    public void schedule(final MeetInfo meetInfo, final List inviteeList, UserBinder binder, List binderMembers) {
        if (meetsInteractor == null || meetInfo == null) {
            return;
        }

        // Check for user capacity limitations
        if (UserCapUtil.checkSessionUsersLimitation(true, inviteeList == null ? 0 : inviteeList.size())) {
            return;
        }

        if (UserCapUtil.checkSessionDurationLimitation(meetInfo.getEndTime().getTime() - meetInfo.getStartTime().getTime())) {
            return;
        }

        String binderId = null;
        // The meeting is tied to the binder only when its members match the invitees; otherwise
        // binderId stays null.
        if (binder != null && BinderUtil.isBinderMembersSameAsInvitees(binderMembers, inviteeList)) {
            binderId = binder.getBinderId();
        }

        if (view != null) {
            view.showProgress();
        }
        meetsInteractor.scheduleMeet(meetInfo.getTopic(), meetInfo.getStartTime().getTime(), meetInfo.getEndTime().getTime(),
                binderId, meetInfo.getAgenda(), meetInfo.isRecurring(), meetInfo.getPassword(),
                new Interactor.Callback<UserBinder>() {
                    // This binder is the one returned for the new meeting and hides the parameter
                    // of the same name; invitations and the calendar entry use it.
                    @Override
                    public void onCompleted(UserBinder binder) {
                        Log.i(TAG, "schedule onCompleted()");

                        // Invite participants
                        if (inviteeList != null) {
                            List<String> emailList = new ArrayList<>();
                            List<String> userIdList = new ArrayList<>();
                            List<String> teamIdList = new ArrayList<>();
                            // Every element must be a ContactItem; null entries are skipped.
                            // Teams, whether a UserTeam or a BinderMember that is a team, go to
                            // teamIdList. Other contacts are invited by email when one is present,
                            // otherwise by user id, and are dropped when they have neither.
                            for (Object obj : inviteeList) {
                                ContactItem item = (ContactItem) obj;
                                if (item == null)
                                    continue;
                                if (item.getItem() instanceof UserTeam) {
                                    UserTeam team = (UserTeam) item.getItem();
                                    teamIdList.add(team.getTeamId());
                                    continue;
                                }
                                if (item.getItem() instanceof BinderMember && ((BinderMember) item.getItem()).isTeam()) {
                                    BinderMember member = (BinderMember) item.getItem();
                                    teamIdList.add(member.getTeam().getTeamId());
                                    continue;
                                }
                                String email = item.getEmail();
                                String userId = item.getId();
                                if (!TextUtils.isEmpty(email))
                                    emailList.add(email);
                                else if (!TextUtils.isEmpty(userId))
                                    userIdList.add(userId);
                            }

                            InviteesVO inviteesVO = new InviteesVO();
                            inviteesVO.setEmails(emailList);
                            inviteesVO.setUserIds(userIdList);
                            inviteesVO.setTeamIds(teamIdList);
                            meetsInteractor.inviteToMeet(binder, null, inviteesVO, null);
                        }

                        // The view may have been detached by onViewDestroy while the request ran.
                        // A locked meeting with a binder goes on to add it to the calendar; any
                        // other meeting closes the screen.
                        if (view != null) {
                            view.onScheduleSuccess();
                            if (meetInfo.isLocked() && binder != null) {
                                view.addToCalendar(binder);
                            } else {
                                view.onClose();
                            }
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.i(TAG, "schedule onError(), errorCode={}, message={}", errorCode, errorMessage);
                        if (view != null) {
                            view.onScheduleFailed(errorCode, errorMessage);
                            view.hideProgress();
                        }
                    }
                });
    }

    /**
     * Only the invitee event is handled; its source must be a List of attendee items.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            // Attendee items were added
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SCHEDULE_MEET: {
                Object data = event.getSource();
                List attendeeItemList = (List) data;
                if (view != null) {
                    view.notifyAttendeeItemsAdded(attendeeItemList);
                }
                break;
            }
            default:
                break;
        }
    }
}
