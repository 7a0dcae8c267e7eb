/*
 * Presenter for a meet's participant list. initialize creates the interactors and registers on the
 * event bus, and it must run before onViewCreate, which uses the binder interactor it creates.
 * onViewCreate attaches the view and loads the binder; a successful load or any member change
 * makes refreshAttendees fetch the members and push them to the view. Invite events from the bus
 * are sorted into team ids, emails and user ids and sent as one invite request. onViewDestroy only
 * drops the view, while cleanup releases the interactors and unregisters from the bus.
 */
package app.meet.flow;

import android.text.TextUtils;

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
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.meet.MeetParticipantsPresenter;
import com.belrazo.binder.ui.flow.meet.MeetParticipantsView;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.binder.share.ContactItem;

public class MeetParticipantsPresenterImpl implements MeetParticipantsPresenter {

    private static final String TAG = "d";

    private UserBinder binder;

    private MeetParticipantsView view;

    private BinderInteractor binderInteractor;

    private UserMeetsInteractor userMeetsInteractor;

    private MyProfileInteractor profileInteractor;

    /**
     * Package-private and non-final, so a subclass in this package can supply a different meets
     * interactor; initialize takes it only from here.
     */
    UserMeetsInteractor createUserMeetsInteractor() {
        return new UserMeetsInteractorImpl();
    }

    @Override
    public void initialize(UserBinder binder) {
        // Registering here lets onSubscribeEvent receive invite events from the moment initialize
        // returns, even before a view is attached.
        BusProvider.getInstance().register(this);
        userMeetsInteractor = createUserMeetsInteractor();
        profileInteractor = MyProfileInteractorImpl.getInstance();
        this.binder = binder;
        this.binderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void onViewCreate(MeetParticipantsView view) {
        this.view = view;
        // The callback is registered before the load call at the end of this method, so the load
        // result is delivered to it.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean needLeave) {
                // Members are fetched again in full rather than patched from a change list; the
                // member-change callbacks below do the same.
                refreshAttendees();
            }

            @Override
            public void onBinderLoadFailed(int code, String message) {

            }

            @Override
            public void onBinderLoadError(int code, String message) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int code, String message) {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
                refreshAttendees();
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
                refreshAttendees();
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
                refreshAttendees();
            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }

            @Override
            public void onBinderDeleted() {
                Log.d(TAG, "onBinderDeleted");
                // The view may already have been dropped by onViewDestroy, so a close request is
                // sent only while one is attached.
                if (MeetParticipantsPresenterImpl.this.view != null) {
                    MeetParticipantsPresenterImpl.this.view.onClose();
                }
            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long when) {

            }
        });
        binderInteractor.load(binder, null);
    }

    private void refreshAttendees() {
        // The interactor is null after cleanup, and then no refresh happens.
        if (binderInteractor != null) {
            binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> params) {
                    handleMembers(params);
                }

                @Override
                public void onError(int code, String message) {

                }

                private void handleMembers(List<BinderMember> members) {
                    // If the view is gone, the fetched list is discarded.
                    if (view != null) {
                        view.showAttendeeList(members);
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        // Interactors and bus registration stay alive until cleanup; callbacks that arrive in
        // between are dropped by the view null checks.
        view = null;
    }

    @Override
    public void cleanup() {
        // Nulling each interactor makes later refreshAttendees and removeMembers calls do nothing.
        if (userMeetsInteractor != null) {
            userMeetsInteractor.cleanup();
            userMeetsInteractor = null;
        }
        // The profile interactor comes from getInstance and is only dereferenced here; no cleanup
        // is called on it.
        if (profileInteractor != null) {
            profileInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    /*-- ActionEvent ----------------------------------------------------------------------------*/

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only the schedule-meet invite action is handled; its source is cast without a check and
        // must be a list of ContactItem.
        if (event.getId() == ActionEvent.ACTION_INVITEE_MEMBER_TO_SCHEDULE_MEET) {
            List<ContactItem> items = (List<ContactItem>) event.getSource();
            inviteAttendees(items);
        }
    }

    /*-- binder request ------------------------------------------------------------------------*/

    @Override
    public void removeMembers(List<BinderMember> members) {
        // Sends one removeMember request per member, each with its own callback, so there is no
        // combined result; failures are only logged.
        for (BinderMember member : members) {
            if (binderInteractor != null) {
                binderInteractor.removeMember(member, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void params) {
                        handleRemoved(params);
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "removeMember errorCode{} message{}", code, message);
                    }

                    private void handleRemoved(Void nil) {
                        Log.d(TAG, "removeMember success");
                    }
                });
            }
        }
    }

    public void inviteAttendees(final List<ContactItem> items) {

        // With no items or no binder, neither a request nor a view update happens.
        if (items == null || binder == null) {
            return;
        }

        List<String> emails = new ArrayList<String>();
        List<String> userIds = new ArrayList<String>();
        List<String> teamIds = new ArrayList<String>();
        for (ContactItem item : items) {
            if (item == null) {
                continue;
            }
            // Teams are matched first, either as a UserTeam or as a BinderMember that is a team.
            // Other items use their email if present, otherwise their id, and an item with neither
            // is skipped. For example, an item with email "a@x" and id "u1" goes only into emails.
            if (item.getItem() instanceof UserTeam) {
                teamIds.add(((UserTeam) item.getItem()).getTeamId());
            } else if (item.getItem() instanceof BinderMember
                    && ((BinderMember) item.getItem()).isTeam()) {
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

        // All three lists are set even when empty.
        InviteesVO inviteesVO = new InviteesVO();
        inviteesVO.setEmails(emails);
        inviteesVO.setUserIds(userIds);
        inviteesVO.setTeamIds(teamIds);

        userMeetsInteractor.inviteToMeet(binder, null, inviteesVO, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void params) {
                handleInvited(params);
            }

            @Override
            public void onError(int code, String message) {
                // On failure the error is only logged and the view is not told.
                Log.e(TAG, "inviteToMeet errorCode{} message{}", code, message);
            }

            private void handleInvited(Void nil) {
                Log.d(TAG, "inviteToMeet success");
                if (view != null) {
                    // The view gets the original items list, including any null or skipped
                    // entries, not the sorted ids.
                    view.notifyAttendeeItemsAdded(items);
                }
            }
        });
    }

}
