/*
 * Shows the live meeting's participant list in a RecyclerView and lets the user act on a
 * participant through a context menu. A ParticipantPresenterImpl, created in onCreate, pushes
 * roster changes into the fragment through the ParticipantView callbacks, which pass them to
 * MeetRoomParticipantAdapter once it exists. Tapping a row opens the context menu, and
 * hasMenuItems and addRosterMenuItems choose its actions from my role, the target's role, online
 * state, audio channel state and feature flags. A chosen item returns through
 * onContextItemSelected, which looks the roster up again by adapter position and calls the
 * matching presenter method or posts a MeetEventBus event. The action bar offers Cancel, which
 * closes the adaptive UI, and Invite, unless inviting is turned off for this user.
 */
package com.belrazo.binder.ui.meet.participant.meetingroom;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import participant.ParticipantListItems;
import app.meet.participant.ParticipantPresenterImpl;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.InviteFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.participant.ParticipantPresenter;
import com.belrazo.binder.ui.meet.participant.ParticipantView;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MeetRoomParticipantFragment extends MXFragment implements ParticipantView,
        GroupedRecyclerViewAdapter.OnChildClickListener, SimpleBarConfigurationFactory,
        View.OnClickListener, MeetRoomParticipantAdapter.WaitingUserUpdateListener {

    private static final String TAG = "c";

    /**
     * Item ids for the context menu, all added under group 13; they only need to be distinct from
     * one another, since onContextItemSelected switches on them.
     */
    private static final int MENU_ID_MUTE = 0;
    private static final int MENU_ID_MAKE_PRESENTER = 1;
    private static final int MENU_ID_MUTE_ALL = 2;
    private static final int MENU_ID_LEAVE_TELE_CONFERENCE = 3;
    private static final int MENU_ID_UNMUTE = 5;
    private static final int MENU_ID_INVITE_AGAIN = 6;
    private static final int MENU_ID_MAKE_HOST = 7;
    private static final int MENU_ID_REMOVE = 8;
    private static final int MENU_ID_CALL_USING_VOIP = 9;
    private static final int MENU_ID_DIAL_IN = 10;

    /**
     * The adapter is null before onViewCreated and after onDestroy, and the presenter is null
     * after onDestroy, so the callbacks below check them before use.
     */
    private RecyclerView participantList;
    private MeetRoomParticipantAdapter adapter;
    private ParticipantPresenter presenter;

    /**
     * Quick gate that tells whether the target row gets any action, judged from my own roster
     * rather than LiveMeetManager's role flags; addRosterMenuItems builds nothing when this
     * returns false. Example: as host tapping an online attendee, showMakeHost and
     * showMakePresenter are set, so the result is true; as an attendee tapping another online
     * attendee, no flag is set and the result is false.
     */
    private boolean hasMenuItems(SessionRoster target) {
        boolean hasMenu = false;
        SessionRoster mine = LiveMeetManager.getInst().getMyRoster();
        if (target == null || mine == null) {
            return false; // check roster null firstly
        }

        boolean showMakeHost = false;
        boolean showMuteAll = false;
        boolean showMakePresenter = false;
        boolean showInviteAgain = false;
        boolean showLeaveTeleConference = false;
        boolean showMute = false;
        boolean showUnmute = false;

        boolean isHost = mine.isHost();
        boolean isPresenter = mine.isPresenter();
        boolean isMySelf = target.isMyself();

        boolean isMineInChannel = false;
        if (mine.isInVoipChannel() && isMySelf) {
            isMineInChannel = true;
        }
        if (isHost || isPresenter) {
            if (isHost && !target.isHost()) {
                showMakeHost = true;
            }
            if (!target.isPresenter()) {
                showMakePresenter = true;
            }
            // Muting someone else needs both of us in VoIP and that user not already muted; my own
            // row never sets this flag here.
            if (target.isInVoipChannel() && !target.isVoipMuted() && !isMySelf && mine.isInVoipChannel()) {
                showMute = true;
            }
            if (mine.isInVoipChannel()) {
                showMuteAll = true;
            }
        }
        if (isMySelf && mine.isInVoipChannel()) {
            showLeaveTeleConference = true;
        }
        if (isMySelf && !mine.isInVoipChannel()) {
            showUnmute = true;
        }
        // an offline target loses the options that need it online
        if (!target.isRosterOnline()) {
            showMakeHost = false;
            showMakePresenter = false;
            showLeaveTeleConference = false;
            showUnmute = false;
            showMuteAll = false;
            showMute = false;
            // Invite-again is offered only to offline targets that never answered or have left.
            if (target.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE ||
                    target.getInvitedState() == SessionRoster.InviteState.LEFT) {
                showInviteAgain = true;
            }
        }
        if (showMakeHost ||
                showMakePresenter ||
                showMute ||
                isMineInChannel ||
                showMuteAll ||
                showLeaveTeleConference ||
                showUnmute ||
                showInviteAgain) {
            hasMenu = true;
        }

        return hasMenu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and initialized before any view exists; it gets this fragment
        // as its view only in onViewCreated.
        presenter = new ParticipantPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        // Images held by the adapter's views are recycled first; the adapter and presenter are
        // then set to null, so late callbacks find nothing to update.
        ImageRecycler.recycleAdapterView(adapter);
        adapter = null;
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_meet_room_participant_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        participantList = (RecyclerView)mRootView.findViewById(R.id.participant_list);
        participantList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is wired up, with this fragment as its click and waiting-user listener,
        // before the presenter attaches, so the first roster push already finds an adapter.
        adapter = new MeetRoomParticipantAdapter(getActivity());
        adapter.setWaitingUserUpdateListener(this);
        adapter.setOnChildClickListener(this);
        participantList.setAdapter(adapter);
        // Registering the list lets onChildClick open a row's context menu through
        // showContextMenuForChild.
        registerForContextMenu(participantList);
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // menuInfo is cast to ChildMenuInfo with no check; the position it carries indexes the
        // adapter's rosters.
        final ContextMenuRecyclerView.ChildMenuInfo info = (ContextMenuRecyclerView.ChildMenuInfo) menuInfo;
        int position = info.position;
        SessionRoster roster = adapter.getRosterAt(position);
        // the list placeholder gets no context menu
        if (roster == null || roster == ParticipantListItems.placeholder) return;
        // dont create context menu for waiting users
        if (roster.getWaitingStatus() == Constants.WaitingStatus.pending) return;
        // Group 13 marks the items built here; onContextItemSelected hands items of any other
        // group to the superclass.
        addRosterMenuItems(menu, roster, 13);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isReadOnly) {
        // Cancel sits on the left and Invite on the right; onClick handles their view ids.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Participants);
                actionBarView.showLeftText(R.string.Cancel);
                actionBarView.showRightTextRegular(R.string.INVITE);
                boolean isAttendee = LiveMeetManager.getInst().isAttendee();

                // Hide the invite button when inviting is not allowed for this user
                if (!MXUIFeatureConfig.hasInviteParticipant() || (!MXUIFeatureConfig.hasInviteForAttendee() && isAttendee)) {
                    actionBarView.hideRightFlipper();
                }
            }
        };
    }

    @Override
    public void onChildClick(GroupedRecyclerViewAdapter adapter, ParticipantViewHolder holder, int groupPosition, int childPosition, View v) {
        // Clicks that arrive before the list is bound are ignored.
        if (participantList == null) {
            return;
        }
        participantList.showContextMenuForChild(v);
    }

    @Override
    public void onClick(View v) {
        // Cancel tears down the adaptive UI that hosts this fragment, and Invite runs
        // inviteParticipants.
        if (v.getId() == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (R.id.btn_right_text == v.getId()) {
            inviteParticipants();
        }
    }

    @Override
    public void setListItems(List items) {
        // Each item must be a SessionRoster or the cast throws; the whole list is regrouped and
        // every group is marked changed, and the items are dropped if no adapter exists yet.
        List<SessionRoster> rosters = new ArrayList<>();
        for (Participant p : (List<Participant>)items) {
            rosters.add((SessionRoster)p);
        }
        if (adapter != null) {
            adapter.groupRosters(rosters);
            adapter.notifyGroupRangeChanged(0, adapter.getGroupCount());
        }
    }

    @Override
    public void onUserRosterEnter(SessionRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onUserRosterEnter(), roster is null");
            return;
        }
        if (adapter != null) {
            adapter.addRoster(roster);
        }
    }

    @Override
    public void onUserRosterUpdated(SessionRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onUserRosterUpdated(), roster is null");
            return;
        }
        if (adapter != null) {
            // Rosters are matched by SSRC: an unknown one is added as if it had just entered, and
            // a known one triggers a refresh of the list.
            if (adapter.findRosterBySsrc(roster.getSsrc()) == null) {
                adapter.addRoster(roster);
            } else {
                adapter.refresh();
            }
        }
    }

    @Override
    public void onUserRosterLeft(SessionRoster roster) {
        if (roster != null && adapter != null) {
            adapter.removeRoster(roster);
        }
    }

    @Override
    public void onPresenterChanged() {
        if (adapter != null) {
            // Presenter and audio quality changes only redraw the rows; no roster is added or
            // removed.
            adapter.notifyDataChanged();
        }
    }

    @Override
    public void showAlert(int strId) {
        MXAlertDialog.showAlert(getContext(), getString(strId), null);
    }

    @Override
    public void updateFooterView(boolean visible) {
    }

    @Override
    public void notifyAudioQualityUpdated(List qualities) {
        if (adapter != null) {
            adapter.notifyDataChanged();
        }
    }

    @Override
    public void showInviteSuccess() {
        UIDevice.showShortToast(this.getContext(), R.string.Invitation_has_been_sent);
    }

    @Override
    public void showToastMessage(int strId) {

        Toast.makeText(this.getContext(),strId, Toast.LENGTH_SHORT).show();
    }

    protected void addRosterMenuItems(ContextMenu menu, SessionRoster target, int groupId) {
        boolean showMakeHost = false;
        boolean showMuteAll = false;
        boolean showMakePresenter = false;
        boolean showRemove = false;
        boolean showInviteAgain = false;
        boolean showLeaveTeleConference = false;
        boolean showMute = false;
        boolean showUnmute = false;
        boolean showInviteMoreParticipant = false;


        if (target!= null && hasMenuItems(target)) {
            boolean isHost = LiveMeetManager.getInst().isHost();
            boolean isPresenter = LiveMeetManager.getInst().isPresenter();
            // if I am not host or presenter, only my own roster item gets the audio options
            if (isHost || isPresenter) {
                // host or presenter
                if (target.isRosterOnline()) {
                    if (isHost && !target.isHost() && Flaggr.getInstance().isEnabled(R.bool.enable_make_host)) {
                        showMakeHost = true;
                    }
                    if (!target.isPresenter()) {
                        showMakePresenter = true;
                    }
                    // Remove is limited to a host in a personal room.
                    if (isHost && LiveMeetManager.getInst().getBinderObject().isPersonalRoom()) {
                        showRemove = true;
                    }
                    if (LiveMeetManager.getInst().getMyRoster() != null) {
                        showMuteAll = true;
                    }
                    if (target.isInVoipChannel() && !target.isVoipMuted()) {
                        showMute = true;
                    }
                    // On my own row, out of VoIP and off the phone, the join choices are offered;
                    // each is added below only if its feature is on.
                    if (target.isMyself()) {
                        if (target.isInVoipChannel()) {
                            if (target.isVoipMuted()) {
                                showUnmute = true;
                            }
                            showLeaveTeleConference = true;
                        } else {
                            if (!target.isInTelephonyChannel()) {
                                if (MXUIFeatureConfig.hasVOIP()) {
                                    showInviteMoreParticipant = true;
                                }
                                if (MXUIFeatureConfig.hasTelephony()) {
                                    showInviteMoreParticipant = true;
                                }
                            }

                        }
                    } else if (((isHost && MXUIFeatureConfig.hasUnMuteAttendeeForHost()) || (isPresenter && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter()))
                            && target.isVoipMuted()) {
                        showUnmute = true;
                    }
                }
            } else {
                // attendee
                if (target.isMyself()) {
                    if (target.isInVoipChannel()) {
                        if (target.isVoipMuted()) {
                            if (MXUIFeatureConfig.hasUnmuteForAttendee()) {
                                showUnmute = true;
                            }
                        } else {
                            showMute = true;
                        }
                        showLeaveTeleConference = true;
                    } else {
                        if (!target.isInTelephonyChannel()) {
                            if (MXUIFeatureConfig.hasVOIP()) {
                                showInviteMoreParticipant = true;
                            }
                            if (MXUIFeatureConfig.hasTelephony()) {
                                showInviteMoreParticipant = true;
                            }
                        }
                    }
                }
            }

            // Invite-again is decided outside the role branches, so any role can re-invite an
            // offline target that never answered or has left.
            SessionRoster.InviteState inviteState = target.getInvitedState();

            if (!target.isRosterOnline() && (inviteState == SessionRoster.InviteState.NO_RESPONSE || inviteState == SessionRoster.InviteState.LEFT)) {
                showInviteAgain = true;
            }

            // Each flag adds at most one item.
            if (showInviteAgain) {
                menu.add(groupId, MENU_ID_INVITE_AGAIN, 0, R.string.Invite_again);
            }

            if (showMakeHost) {
                menu.add(groupId, MENU_ID_MAKE_HOST, 0, R.string.make_host);
            }

            if (showMakePresenter) {
                menu.add(groupId, MENU_ID_MAKE_PRESENTER, 0, R.string.Make_Presenter);
            }

            if (showRemove) {
                menu.add(groupId, MENU_ID_REMOVE, 0, R.string.Remove);
            }

            if (showMuteAll) {
                menu.add(groupId, MENU_ID_MUTE_ALL, 0, R.string.Mute_All);
            }

            if (showUnmute) {
                menu.add(groupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
            }

            if (showMute) {
                menu.add(groupId, MENU_ID_MUTE, 0, R.string.Mute);
            }

            if (showLeaveTeleConference) {
                menu.add(groupId, MENU_ID_LEAVE_TELE_CONFERENCE, 0, R.string.Leave_Audio);
            }
            if (showInviteMoreParticipant) {
                if (MXUIFeatureConfig.hasVOIP()) {
                    menu.add(groupId, MENU_ID_CALL_USING_VOIP, 0, R.string.Call_using_Internet_Audio);
                }
                if (MXUIFeatureConfig.hasTelephony()) {
                    menu.add(groupId, MENU_ID_DIAL_IN, 0, R.string.Dial_in);
                }
            }
        }
    }

    private void onMuteAll() {
        // Each action handler writes a user-action line to the meet log before it acts.
        LiveMeetManager.postMeetLog("[UserAction]onMuteAllButtonPressed of ParticipantFragment");
        if (presenter != null) {
            presenter.muteAll();
        }
    }

    private void onMute(ContextMenuRecyclerView.ChildMenuInfo info) {
        LiveMeetManager.postMeetLog("[UserAction]onMute of ParticipantFragment");
        // The roster is looked up again by the position saved when the menu opened. My own row
        // goes through muteMyself and any other row through mute.
        SessionRoster roster = adapter.getRosterAt(info.position);
        if (presenter != null) {
            if (roster.isMyself()) {
                presenter.muteMyself();
            } else {
                presenter.mute(roster);
            }
        }
    }

    private void onUnmute(ContextMenuRecyclerView.ChildMenuInfo info) {
        LiveMeetManager.postMeetLog("[UserAction]onUnmute of ParticipantFragment");
        SessionRoster roster = adapter.getRosterAt(info.position);
        SessionRoster mine = LiveMeetManager.getInst().getMyRoster();
        if (presenter != null) {
            if (roster.isMyself()) {
                presenter.unmuteMyself();
            } else {
                // The permission is checked again for another user's row, while my own row is
                // unmuted with no role check.
                if ((mine.isHost() && MXUIFeatureConfig.hasUnMuteAttendeeForHost()) ||
                        (mine.isPresenter() && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter())) {
                    presenter.unmute(roster);
                }
            }
        }
    }

    private void onMakeHost(ContextMenuRecyclerView.ChildMenuInfo info) {
        LiveMeetManager.postMeetLog("[UserAction]onMakeHost of ParticipantFragment");
        SessionRoster roster = adapter.getRosterAt(info.position);
        if (roster != null) {
            presenter.setHostTo(roster);
        }
    }

    private void onMakePresenter(ContextMenuRecyclerView.ChildMenuInfo info) {
        LiveMeetManager.postMeetLog("[UserAction]onMakePresenter of ParticipantFragment");
        SessionRoster roster = adapter.getRosterAt(info.position);
        if (presenter != null) {
            presenter.setPresenterTo(roster);
        }
    }

    private void onInviteAgain(ContextMenuRecyclerView.ChildMenuInfo info) {
        LiveMeetManager.postMeetLog("[UserAction]onInviteAgain of ParticipantFragment");
        SessionRoster roster = adapter.getRosterAt(info.position);
        // When an app-level re-invite callback is set, it receives the meet id and URL plus the
        // roster's org and unique ids in a Bundle, and the presenter is bypassed; otherwise the
        // presenter re-invites.
        if (MXUICustomizer.getReInviteToMeetCallback() != null) {
            String meetUrl = LiveMeetManager.getInst().getMeetUrl();
            String meetId = LiveMeetManager.getInst().getMeetId();
            String organizationId = roster.getOrgId();
            String uniqueId = roster.getIdentifyId();
            Bundle attachment = new Bundle();
            attachment.putString("KEY_ORG_ID", organizationId);
            attachment.putString("KEY_UNIQUE_ID", uniqueId);
            MXUICustomizer.getReInviteToMeetCallback().onInviteToMeet(meetId, meetUrl, attachment);
            Log.i(TAG, "Reinvite to meet: meetId = {}, meetUrl = {}, orgId = {}, uniqueId = {}",
                    meetId, meetUrl, organizationId, uniqueId);
        } else {
            if (presenter != null) {
                presenter.reInvite(roster);
            }
        }
    }

    private void onLeaveVoip() {
        LiveMeetManager.postMeetLog("[UserAction]onLeaveVoip of ParticipantFragment");
        if (presenter != null) {
            presenter.leaveVoip();
        }
    }

    private void onRemove(ContextMenuRecyclerView.ChildMenuInfo info) {
        SessionRoster roster = adapter.getRosterAt(info.position);
        if (presenter != null) {
            presenter.onRemoveParticipant(roster);
        }
    }

    protected void inviteParticipants() {
        final String meetUrl = LiveMeetManager.getInst().getMeetUrl();
        final String meetId = LiveMeetManager.getInst().getMeetId();
        // An invite listener registered on this meet's session controller takes precedence;
        // without one, the built-in invite screen opens in live-meet mode.
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(meetId, "MeetSessionController");

        if (controller != null && controller.getInviteMemberActionListener() != null) {
            controller.getInviteMemberActionListener().onAction(null, null);
        } else {
            Bundle args = new Bundle();
            args.putInt("invite_type", InviteFragment.TYPE_LIVE_MEET);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 13 items belong to this fragment.
        if (item.getGroupId() != 13) {
            return super.onContextItemSelected(item);
        }
        int itemId = item.getItemId();
        ContextMenuRecyclerView.ChildMenuInfo info = (ContextMenuRecyclerView.ChildMenuInfo)item.getMenuInfo();
        switch (itemId) {
            case MENU_ID_MUTE:
                onMute(info);
                return true;
            case MENU_ID_UNMUTE:
                onUnmute(info);
                return true;
            case MENU_ID_MAKE_HOST:
                onMakeHost(info);
                return true;
            case MENU_ID_MAKE_PRESENTER:
                onMakePresenter(info);
                return true;
            case MENU_ID_INVITE_AGAIN:
                onInviteAgain(info);
                return true;
            case MENU_ID_MUTE_ALL:
                onMuteAll();
                return true;
            case MENU_ID_LEAVE_TELE_CONFERENCE:
                onLeaveVoip();
                return true;
            case MENU_ID_REMOVE:
                onRemove(info);
                return true;
            // These two items only post a fixed event code on MeetEventBus, and whatever
            // subscribes acts on it.
            case MENU_ID_CALL_USING_VOIP:
                LiveMeetManager.postMeetLog("[UserAction]onParticipantFragment: MENU_ID_CALL_USING_VOIP");
                MeetEventBus.post(new MeetEventBus.SimpleEvent(4097));
                return true;
            case MENU_ID_DIAL_IN:
                LiveMeetManager.postMeetLog("[UserAction]onParticipantFragment: MENU_ID_DIAL_IN");
                MeetEventBus.post(new MeetEventBus.SimpleEvent(4098));
                return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onRoomUsersCreated(List users) {
        if (LiveMeetManager.getInst().isHost() && adapter != null) {
            adapter.addRosters(users);
        }
    }

    @Override
    public void onRoomUsersUpdate(List users) {
        if (LiveMeetManager.getInst().isHost() && adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void onRoomUsersDeleted(List users) {
        // Deletion also needs a non-null list, unlike the create and set callbacks.
        if (LiveMeetManager.getInst().isHost() && users != null && adapter != null) {
            adapter.removeRosters(users);
        }
    }

    @Override
    public void setRoomUsers(List users) {
        if (LiveMeetManager.getInst().isHost() && adapter != null) {
            adapter.addRosters(users);
        }
    }

    @Override
    public void onApproved(SessionRoster roster) {
        // Approve and deny from the adapter's waiting-user rows go straight to the presenter.
        if (presenter != null) {
            presenter.onApproved(roster);
        }
    }

    @Override
    public void onDenied(SessionRoster roster) {
        if (presenter != null) {
            presenter.onDenied(roster);
        }
    }
}
