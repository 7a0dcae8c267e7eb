/*
 * Drives a team profile screen: it loads the member list, applies team actions such as rename,
 * delete, leave, invite, remove, transfer of ownership and calling a member, and pushes results to
 * the attached view. initialize must run first, because it builds the UserTeam from the contact's
 * ids, creates the interactor with this presenter as its callback, and registers on the event bus.
 * cleanup undoes the subscription and the bus registration. The view is attached in onViewCreate
 * and cleared in onViewDestroy. Every asynchronous callback reads the view field when it fires, so
 * results that arrive after the view is gone are dropped.
 */
package app.teams.profile;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TeamProfileInteractor;
import com.belrazo.binder.model.interactor.TeamProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.teams.profile.TeamProfilePresenter;
import com.belrazo.binder.ui.teams.profile.TeamProfileView;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import app.binder.share.ContactItem;
import call.CallSession;

public class TeamProfilePresenterImpl
        implements TeamProfilePresenter, TeamProfileInteractor.OnTeamProfileCallback {
    /**
     * Tag shared by every log line in this class.
     */
    private static final String TAG = "b";
    private TeamProfileView view;
    private TeamProfileInteractor interactor;
    /**
     * Created with the presenter and filled with ids in initialize. The same instance goes to the
     * interactor, to the view's action bar and to the member-count check in deleteTeam.
     */
    private UserTeam team = new UserTeam();

    /**
     * contact must be non-null, since its ids are read unguarded. Bus registration lets
     * onSubscribeEvent receive invite events. Passing this to init routes member additions,
     * updates and removals to the onTeamMembers methods.
     */
    @Override
    public void initialize(EntityVO contact) {
        BusProvider.getInstance().register(this);
        team.setObjectId(contact.getObjectId());
        team.setId(contact.getItemId());
        TeamProfileInteractor interactor = new TeamProfileInteractorImpl();
        this.interactor = interactor;
        interactor.init(team, this);
        this.interactor.subscribe();
    }

    /**
     * Needs initialize to have run, because interactor is used without a null check.
     */
    @Override
    public void cleanup() {
        interactor.unsubscribe();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * The view is stored even when null. A spinner is shown until the first member list arrives.
     * Without an interactor the list is never requested.
     */
    @Override
    public void onViewCreate(TeamProfileView v) {
        view = v;
        if (v != null) {
            v.showProgress();
        }
        TeamProfileInteractor interactor = this.interactor;
        if (interactor != null) {
            interactor.subscribeTeamMembers(new Interactor.Callback<List<TeamMember>>() {
                @Override
                public void onCompleted(List<TeamMember> result) {
                    if (result != null && view != null) {
                        view.setListItems(result);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Refreshes the action bar from the current team state on every resume.
     */
    @Override
    public void onViewResume() {
        TeamProfileView view = this.view;
        if (view != null) {
            view.updateActionBar(team);
        }
    }

    /**
     * After this, each pending callback finds no view and skips its UI work. The presenter stays
     * on the bus until cleanup.
     */
    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Incremental list changes from the interactor go straight to the view. They are lost while no
     * view is attached.
     */
    @Override
    public void onTeamMembersAdded(List<TeamMember> members) {
        Log.d(TAG, "onTeamMembersAdded");
        TeamProfileView view = this.view;
        if (view != null) {
            view.notifyItemsAdded(members);
        }
    }

    @Override
    public void onTeamMembersUpdated(List<TeamMember> members) {
        Log.d(TAG, "onTeamMembersUpdated");
        TeamProfileView view = this.view;
        if (view != null) {
            view.notifyItemsUpdated(members);
        }
    }

    @Override
    public void onTeamMembersRemoved(List<TeamMember> members) {
        Log.d(TAG, "onTeamMembersRemoved");
        TeamProfileView view = this.view;
        if (view != null) {
            view.notifyItemsDeleted(members);
        }
    }

    /**
     * Only logged; the screen is not updated here.
     */
    @Override
    public void onTeamOwnerChanged(TeamMember m) {
        Log.d(TAG, "onTeamOwnerChanged");
    }

    @Override
    public void onTeamUpdated() {
        Log.d(TAG, "onTeamUpdated");
    }

    /**
     * Does nothing until initialize has created the interactor. The callbacks read the view field
     * again instead of the local copy, so a view destroyed mid-request is not touched.
     */
    @Override
    public void changeTeamName(String newName) {
        if (interactor != null) {
            TeamProfileView view = this.view;
            if (view != null) {
                view.showProgress();
            }
            interactor.updateTeamName(newName, new Interactor.Callback<UserTeam>() {
                @Override
                public void onCompleted(UserTeam result) {
                    Log.i(TAG, "onCompleted()");
                    TeamProfileView view = TeamProfilePresenterImpl.this.view;
                    if (view != null) {
                        view.hideProgress();
                        view.onChangeTeamNameSuccess(result);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                    TeamProfileView view = TeamProfilePresenterImpl.this.view;
                    if (view != null) {
                        view.hideProgress();
                        view.onChangeTeamNameFailed(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Deletion is offered only when the team has at most one member. For example, a count of 2
     * shows the not-empty error, while 1 or 0 asks for confirmation. The actual delete happens
     * only in deleteTeamConfirmed.
     */
    @Override
    public void deleteTeam() {
        if (team.getMemberCount() > 1) {
            TeamProfileView view = this.view;
            if (view != null) {
                view.showTeamNotEmptyError();
            }
        }
        else {
            if (view != null) {
                view.showDeleteTeamConfirm(team);
            }
        }
    }

    @Override
    public void deleteTeamConfirmed() {
        if (interactor != null) {
            // This local is used only to show the spinner; the callbacks below read the field.
            final TeamProfileView view = this.view;
            if (view != null) {
                view.showProgress();
            }
            interactor.deleteTeam(new Interactor.Callback<UserTeam>() {
                @Override
                public void onCompleted(UserTeam result) {
                    Log.i(TAG, "onCompleted()");
                    TeamProfileView view = TeamProfilePresenterImpl.this.view;
                    if (view != null) {
                        view.hideProgress();
                        view.onDeleteTeamSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                    TeamProfileView view = TeamProfilePresenterImpl.this.view;
                    if (view != null) {
                        view.hideProgress();
                        view.onDeleteTeamFailed(errorCode);
                    }
                }
            });
        }
    }

    /**
     * On success the view decides what to do after leaving; the presenter keeps its team and
     * subscription.
     */
    @Override
    public void leaveTeam() {
        if (interactor != null) {
            final TeamProfileView view = this.view;
            if (view != null) {
                view.showProgress();
            }
            interactor.leaveTeam(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "onCompleted()");
                    TeamProfileView view = TeamProfilePresenterImpl.this.view;
                    if (view != null) {
                        view.hideProgress();
                        view.onLeaveTeamSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                    TeamProfileView view = TeamProfilePresenterImpl.this.view;
                    if (view != null) {
                        view.hideProgress();
                        view.onLeaveTeamFailed(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Called by the Otto bus because initialize registered this presenter. Events with any other
     * id are ignored. The source is cast without a check to a list of contacts.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        // Event carrying the contacts picked for invitation
        if (id != ActionEvent.ACTION_INVITEE_MEMBERS_TO_TEAM) {
            return;
        }
        List<ContactItem> list = (List<ContactItem>) event.getSource();
        inviteMembers(list);
    }

    /**
     * Each contact adds its email when non-empty, otherwise its user id when the wrapped item is a
     * UserObject; other contacts are dropped. For example, A with an email, B with no email
     * wrapping a user, and C with neither give emails [A] and userIds [B's id]. The interactor is
     * used directly, so this must follow initialize.
     */
    public void inviteMembers(List<ContactItem> items) {
        if (items == null || items.isEmpty()) {
            Log.w(TAG, "inviteMembers(), no invitees");
            return;
        }
        final InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        // The lists are attached before filling, so the invitees object sees the entries added
        // below.
        invitees.setEmails(emails);
        invitees.setUserIds(userIds);
        for (ContactItem item : items) {
            if (!StringUtils.isEmpty(item.getEmail())) {
                emails.add(item.getEmail());
            }
            else {
                Object o = item.getItem();
                if (o instanceof UserObject) {
                    UserObject userObject = (UserObject) o;
                    userIds.add(userObject.getUserId());
                }
            }
        }

        // Progress is shown even if every contact was dropped and both lists are empty.
        if (view != null) {
            view.showProgress();
        }
        // Only the spinner is handled here. Any list change is expected through the interactor's
        // member callbacks.
        interactor.addMembers(invitees, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Only the spinner is managed; no success or failure message is shown to the user.
     */
    @Override
    public void removeMember(TeamMember member) {
        if (interactor != null) {
            final TeamProfileView view = this.view;
            if (view != null) {
                view.showProgress();
            }
            interactor.removeMember(member, new Interactor.Callback<TeamMember>() {
                @Override
                public void onCompleted(TeamMember result) {
                    TeamProfileView view = TeamProfilePresenterImpl.this.view;
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    TeamProfileView view = TeamProfilePresenterImpl.this.view;
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Like removeMember, the outcome only hides the spinner; onTeamOwnerChanged just logs.
     */
    @Override
    public void setAsTeamOwner(TeamMember member) {
        if (interactor != null) {
            final TeamProfileView view = this.view;
            if (view != null) {
                view.showProgress();
            }
            interactor.setAsTeamOwner(member, new Interactor.Callback<TeamMember>() {
                @Override
                public void onCompleted(TeamMember result) {
                    TeamProfileView view = TeamProfilePresenterImpl.this.view;
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    TeamProfileView view = TeamProfilePresenterImpl.this.view;
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * A null member is logged and ignored. When VOIP is enabled, a direct audio call is placed.
     * Otherwise a meet is started and the member is invited to it.
     */
    @Override
    public void startAudioCall(final TeamMember member) {
        if (member == null) {
            Log.w(TAG, "startMeet: obj is null!");
            return;
        }

        if (MXUIFeatureConfig.hasVOIP()) {
            if (view != null) {
                view.showAudioCallProgress();
            }
            LiveMeetManager.getInst().startAudioCall(null, new UserImpl(member), null, new ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession result) {
                    // The session is stored before navigating, so the call screen can find it.
                    MXAudioCallManager.getInstance().setCallSession(result);
                    if (view != null) {
                        view.navigateToCall(member);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.showCallFailedAlert();
                        view.hideProgress();
                    }
                }
            });
        }
        else {
            if (view != null) {
                view.showStartMeetProgress();
            }

            // The meet's title comes from the _Meet string formatted with the current user's name.
            String meetName = ApplicationDelegate.getString(R.string._Meet, MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
            LiveMeetManager.getInst().startMeet(meetName, null, new LiveMeetManager.OnMeetStartCallback() {
                @Override
                public void onMeetStarted(String meetId) {
                    // The email is preferred. The user id is used only when the email is empty, so
                    // the invite carries one address or the other, never both. For example, a
                    // member with an email is invited by email alone.
                    InviteesVO invitees = new InviteesVO();
                    List<String> emails = new ArrayList<>();
                    if (!StringUtils.isEmpty(member.getEmail())) {
                        emails.add(member.getEmail());
                    }
                    invitees.setEmails(emails);
                    // Members without an email are invited by user id
                    if (emails.isEmpty()) {
                        List<String> ids = new ArrayList<>();
                        ids.add(member.getUserId());
                        invitees.setUserIds(ids);
                    }
                    // The invite result is not awaited, so navigation to the meet proceeds at
                    // once.
                    LiveMeetManager.getInst().invite(invitees, null, null);
                    if (view != null) {
                        view.navigateToMeet();
                        view.hideProgress();
                    }
                }

                @Override
                public void onMeetStartFailed(int errorCode, String errorMessage) {
                    // On failure only the spinner is hidden; no alert is shown, unlike the audio
                    // call path.
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }
}
