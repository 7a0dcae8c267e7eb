/*
 * Drives the screen for starting or joining a meet. initialize must run first: it registers on the
 * event bus, creates the interactors and turns the given attendees into members and list items.
 * onViewCreate then attaches the view, which every asynchronous callback checks for null because
 * onViewDestroy clears it. startMeet picks a direct audio call or a full meet, while checkJoin and
 * joinMeet enter an existing meet by its pin. The callback classes of this package report back
 * through the view, meetInteractor and binderInteractor fields, and cleanup releases the
 * interactors and leaves the bus.
 */
package app.meet;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.MockUserObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.calendar.MeetJoinPresenter;
import com.belrazo.binder.ui.calendar.MeetJoinView;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.binder.share.ContactItem;

/**
 * Implementation of Presenter for <code>MeetJoinView</code>.
 *
 */
public class MeetJoinPresenterImpl implements MeetJoinPresenter {
    static final String TAG = "e";
    /**
     * Package-visible so the callback classes can reach it. It is null while no view is attached.
     */
    MeetJoinView view;
    /**
     * Set in initialize and cleared in cleanup. MeetStartCallback reads it to rename a new meet
     * and skips the rename when it is null.
     */
    UserMeetsInteractor meetInteractor;
    /**
     * Assigned only in subscribeRoomUsers. RoomUsersCallback calls it to create a room user, so it
     * must be set before that callback runs.
     */
    BinderInteractorImpl binderInteractor;
    private MyProfileInteractor profileInteractor;
    /**
     * Filled by initialize alongside members, one item per kept member, and pushed to the view in
     * onViewCreate.
     */
    List attendeeItems = new ArrayList<>();
    /**
     * Compared with the invitees in startMeet to decide whether the caller's binder can be reused.
     */
    List members = new ArrayList<>();

    public MeetJoinPresenterImpl() {
    }

    private void subscribeRoomUsers(final BinderObject binderObject, final String sessionKey) {
        binderInteractor = new BinderInteractorImpl(binderObject);
        // These change callbacks only log. The first load of room users is handled by
        // RoomUsersCallback, which joins or creates a room user.
        binderInteractor.setOnRoomUserCallback(new BinderInteractor.OnRoomUserCallback() {
            @Override
            public void onRoomUsersCreated(List created) {
                Log.i(TAG, "onRoomUsersCreated==" + created);
            }

            @Override
            public void onRoomUsersUpdated(List updated) {
                Log.i(TAG, "onRoomUsersUpdated==" + updated);
            }

            @Override
            public void onRoomUsersDeleted(List deleted) {
                Log.i(TAG, "onRoomUsersDeleted==" + deleted);
            }
        });
        binderInteractor.subscribeRoomUsers(new RoomUsersCallback(this, sessionKey, binderObject));
    }

    /**
     * Being non-private and non-final, this can be overridden to supply another
     * UserMeetsInteractor.
     */
    UserMeetsInteractor createMeetInteractor() {
        return new UserMeetsInteractorImpl();
    }

    @Override
    public void initialize(List attendees) {
        // Registering lets onSubscribeEvent receive ActionEvents. Otto's unregister throws if the
        // object was never registered, so cleanup must follow this call.
        BusProvider.getInstance().register(this);
        meetInteractor = createMeetInteractor();
        profileInteractor = MyProfileInteractorImpl.getInstance();
        if (attendees != null) {
            // Elements that are not EntityVOs make the cast throw. EntityVOs of other kinds than
            // BinderMemberVO are skipped.
            for (EntityVO member : (List<EntityVO>) attendees) {
                if (!(member instanceof BinderMemberVO)) {
                    continue;
                }
                BinderMember binderMember = ((BinderMemberVO) member).toBinderMember();
                // The current user is left out unless the member is a team. For example, attendees
                // [me, Ann, TeamX] give members [Ann, TeamX].
                if (binderMember.isTeam() || !binderMember.isMyself()) {
                    members.add(binderMember);
                    attendeeItems.add(ContactItem.createWithSortLetter(binderMember));
                }
            }
        }
    }

    @Override
    public void onViewCreate(MeetJoinView view) {
        // Items built in initialize are pushed as soon as a view attaches.
        this.view = view;
        if (this.view != null) {
            view.setAttendeeItems(attendeeItems);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        // Each interactor is nulled after cleanup, so later callbacks that check for null, such as
        // the meet rename, do nothing.
        if (meetInteractor != null) {
            meetInteractor.cleanup();
            meetInteractor = null;
        }

        if (profileInteractor != null) {
            // The profile interactor comes from getInstance, so only this reference is dropped and
            // it gets no cleanup call.
            profileInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only the invitee-added event is handled. Its source must be a List, which is forwarded
        // to the view.
        switch (event.getId()) {
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_START_MEET: {
                List items = (List) event.getSource();
                if (view != null) {
                    view.notifyAttendeeItemsAdded(items);
                }
                break;
            }
        }
    }

    @Override
    public void startMeet(final String title, UserBinder originalBinder, final String topic, boolean needVideo, CallModel.CallConfig callConfig, final List invitees) {
        UserBinder binder = originalBinder;
        // The caller's binder is kept only when BinderUtil finds its members the same as the
        // invitees. Otherwise the meet starts without a binder id.
        if (binder == null || !BinderUtil.isBinderMembersSameAsInvitees(members, invitees)) {
            binder = null;
        }
        // 0: meet, 1: one-to-one audio call
        int callType = 0;
        // Only a single invitee can turn this into an audio call. A team or a team BinderMember
        // keeps 0, a UserObject or LocalContact gives 1, and any other type or count keeps 0.
        if (invitees != null && invitees.size() == 1) {
            Object obj = ((ContactItem) invitees.get(0)).getItem();
            if (obj instanceof UserTeam || obj instanceof BinderMember && ((BinderMember) obj).isTeam()) {
                callType = 0;
            } else if (obj instanceof UserObject || obj instanceof LocalContact) {
                callType = 1;
            }
        }

        // Without VOIP, a one-to-one request falls through to the meet branch below.
        if (callType != 0 && MXUIFeatureConfig.hasVOIP()) {
            //chat 1:1, start audio call directly
            Object obj = ((ContactItem) invitees.get(0)).getItem();
            UserObject u = null;
            if (obj instanceof UserObject) {
                u = (UserObject) obj;
            } else if (obj instanceof LocalContact) {
                LocalContact localContact = (LocalContact) obj;
                // A LocalContact is wrapped in a MockUserObject carrying only its email and name;
                // the other three arguments are empty.
                u = new MockUserObject("", "", localContact.getEmail(), localContact.getName(), "");
            }
            if (u != null) {
                if (view != null) {
                    view.showAudioCallProgress();
                }
                if (callConfig != null) {
                    // The caller's original binder goes into the call config, not the possibly
                    // cleared local one.
                    callConfig.originalBinder = originalBinder;
                }
                LiveMeetManager.getInst().startAudioCall(title, new UserImpl(u), callConfig, new AudioCallCallback(this, u));
            }
        } else {
            if (invitees != null && invitees.size() > 0) {
                // When the limitation check returns true, nothing starts and no progress is shown.
                // A null or empty invitee list skips the check.
                if (UserCapUtil.checkSessionUsersLimitation(true, invitees.size())) {
                    return;
                }
            }

            if (view != null) {
                view.showStartMeetProgress();
            }
            // Recording is off unless a call config turns it on.
            boolean recordOn = callConfig != null && callConfig.isRecordOn;
            // The topic, not the title, goes to MeetStartCallback, which uses it for the rename.
            // needVideo decides there whether a failure falls back to the personal room.
            LiveMeetManager.getInst().startMeet(title, null, binder != null ? binder.getBinderId() : null, needVideo, recordOn , new MeetStartCallback(this, invitees, topic, recordOn, needVideo));
        }
    }

    /**
     * Fallback that MeetStartCallback uses when a video meet fails to start with code 409. It
     * joins the user's personal room by its session key and, once joined, invites the same items
     * and moves the view to the meet. Nothing happens when there is no personal room.
     */
    final void joinPersonalRoomAndInvite(final List items) {
        if (MyProfileInteractorImpl.getInstance().getPersonalRoom() != null) {
            LiveMeetManager.getInst().joinMeet(MyProfileInteractorImpl.getInstance().getPersonalRoom().getSessionKey(), true, new LiveMeetManager.OnMeetJoinCallback() {
                @Override
                public void onMeetJoined(String mobPinNumber) {
                    // Invites and navigation happen only while a view is attached. Invite failures
                    // are logged and the error code is passed to the limitation check.
                    if (MeetJoinPresenterImpl.this.view != null) {
                        if (items != null && items.size() > 0) {
                            List<String> emails = new ArrayList<>();
                            List<String> userIds = new ArrayList<>();
                            List<String> teamIds = new ArrayList<>();
                            List<String> uniqueIds = new ArrayList<>();
                            // Each item lands in at most one list: team ids for teams, otherwise
                            // the first non-empty of email, user id and unique id. For example, an
                            // empty email with id "u7" adds "u7" to userIds, and an item with all
                            // three empty is dropped.
                            for (Object o : items) {
                                ContactItem item = (ContactItem) o;
                                if (item == null) continue;
                                Object object = item.getItem();
                                if (object instanceof UserTeam) {
                                    teamIds.add(((UserTeam) object).getTeamId());
                                    continue;
                                }
                                if (object instanceof BinderMember) {
                                    BinderMember binderMember = (BinderMember) object;
                                    if (binderMember.isTeam()) {
                                        UserTeam team = binderMember.getTeam();
                                        if (team != null) {
                                            teamIds.add(team.getTeamId());
                                        }
                                        continue;
                                    }
                                }
                                String email = item.getEmail();
                                String id = item.getId();
                                String uniqueId = item.getUniqueId();
                                if (!TextUtils.isEmpty(email)) {
                                    emails.add(email);
                                } else if (!TextUtils.isEmpty(id)) {
                                    userIds.add(id);
                                } else if (!TextUtils.isEmpty(uniqueId)) {
                                    uniqueIds.add(uniqueId);
                                }
                            }
                            InviteesVO inviteesVO = new InviteesVO();
                            inviteesVO.setEmails(emails);
                            inviteesVO.setUserIds(userIds);
                            inviteesVO.setTeamIds(teamIds);
                            inviteesVO.setUniqueIds(uniqueIds);
                            LiveMeetManager.getInst().invite(inviteesVO, null, new ApiCallback<Void>() {
                                public void onInvited(Void result) {
                                }

                                @Override
                                public void onFailed(SessionError error) {
                                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", error.getErrorCode(), error.getErrorMessage());
                                    UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode());
                                }

                                @Override
                                public void onCompleted(Void result) {
                                    onInvited(result);
                                }
                            });
                        }
                        // Navigation does not wait for the invite request to finish.
                        MeetJoinPresenterImpl.this.view.navigateToMeet();
                        MeetJoinPresenterImpl.this.view.onClose();
                    }
                }

                @Override
                public void onMeetJoinFailed(int errorCode, String message) {
                }

                @Override
                public void onPersonalRoomJoined(LiveMeetManager.PersonalRoomState state) {
                }

            }, null);
        }
    }

    @Override
    public void checkJoin(final String mobPinNumber) {
        if (view != null) {
            view.showProgress();
        }
        // The pin serves as the lookup key here and as the session key later. A personal room goes
        // through the room-user check, and any other room is joined directly.
        MyProfileInteractorImpl.getInstance().subscribeMeetRoom(mobPinNumber, new Interactor.Callback<BinderObject>() {
            public void onBinderLoaded(BinderObject binderObject) {
                if (binderObject != null) {
                    if (binderObject.isPersonalRoom()) {
                        subscribeRoomUsers(binderObject, mobPinNumber);
                    } else {
                        joinMeet(mobPinNumber, null);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorCode, message);
                }
                Log.e(TAG, "onError checkJoin with: errorCode = {}, message = {}", errorCode, message);
            }

            @Override
            public void onCompleted(BinderObject object) {
                onBinderLoaded(object);
            }
        });
    }

    @Override
    public void joinMeet(String mobPinNumber, CallModel.CallConfig callConfig) {
        if (view != null) {
            view.showProgress();
        }
        // The progress shown above is hidden by whichever of the joined or failed callbacks fires.
        LiveMeetManager.getInst().joinMeet(mobPinNumber, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String mobPinNumber) {
                if (view != null) {
                    view.hideProgress();
                    view.onMeetJoinSuccess();
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.PersonalRoomState state) {

            }

            @Override
            public void onMeetJoinFailed(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                    view.onMeetJoinFailed(errorCode, message);
                }
            }
        }, null);
    }

    @Override
    public void createMeetUrl(String roomId) {
        // roomId is passed on to the profile interactor. A null URL is ignored, and errors go to
        // the view when one is attached.
        MyProfileInteractorImpl.getInstance().createPersonalRoom(new Interactor.Callback<String>() {
            public void onMeetRoomUrlCreated(String url) {
                if (url != null) {
                    if (MeetJoinPresenterImpl.this.view != null) {
                        MeetJoinPresenterImpl.this.view.showMeetRoomUrl(url);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (MeetJoinPresenterImpl.this.view != null) {
                    MeetJoinPresenterImpl.this.view.showError(errorCode, message);
                }
            }

            @Override
            public void onCompleted(String url) {
                onMeetRoomUrlCreated(url);
            }
        }, roomId);
    }
}
