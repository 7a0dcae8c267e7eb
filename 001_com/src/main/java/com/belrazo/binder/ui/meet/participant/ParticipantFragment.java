/*
 * Shows the live meeting's participant roster in a list whose adapter comes from a subclass, and
 * turns user actions on it into calls on a ParticipantPresenter. The fragment also implements
 * ParticipantView, so the presenter pushes roster changes back through setListItems and the
 * onUserRoster callbacks, which edit the adapter. Tapping a row opens its context menu:
 * addContextMenuItems picks item ids from the local user's role and the tapped roster, and
 * onContextItemSelected sends those ids to the private action methods. For hosts, waiting-room
 * requests collect in pendingRosters and are shown in one knock-in dialog. The presenter is
 * created in onCreate, bound to the view in onViewCreated after the adapter exists, unbound in
 * onDestroyView and cleaned up in onDestroy.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.InviteFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.KnockInMeetDialog;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.participant.meetingroom.MeetRoomParticipantFragment;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.meet.participant.ParticipantPresenterImpl;
import app.meet.participant.RosterAdapter;

/**
 * Abstract because createAdapter is left to subclasses. Subclasses also build their own context
 * menus, calling addContextMenuItems with a group id.
 */
public abstract class ParticipantFragment extends MXFragment implements ParticipantView, SimpleBarConfigurationFactory, View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "a";
    protected AbsListView listView;
    private RosterAdapter adapter;
    private ParticipantPresenter presenter;
    /**
     * Looked up by meeting id in onCreate and may stay null. In that case sessionConfig also stays
     * null.
     */
    protected MeetSessionControllerImpl sessionController;
    /**
     * A null config counts as "invite enabled" in addContextMenuItems.
     */
    protected MeetSessionConfig sessionConfig;
    /**
     * Kept across calls so that new knock-in requests update a dialog that is already visible
     * instead of stacking a second one.
     */
    private KnockInMeetDialog dialog;
    /**
     * Waiting-room requests the host has not yet decided on, filled by setRoomUsers and
     * onRoomUsersCreated and pruned by onRoomUsersUpdate and onRoomUsersDeleted. Only the first
     * entry is acted on by the dialog's approve or deny buttons.
     */
    private List pendingRosters = new ArrayList<SessionRoster>();

    // [START] of Toolbar methods
    private void onClose() {
        // Reached from the left toolbar text button; closes the adaptive UI that hosts this
        // fragment.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void muteAll() {
        LiveMeetManager.postMeetLog("[UserAction]onMuteAllButtonPressed of ParticipantFragment");
        if (presenter != null) {
            presenter.muteAll();
        }
    }

    private void reclaimHost() {
        LiveMeetManager.postMeetLog("[UserAction]onReclaimHostPressed of ParticipantFragment");
        if (presenter != null) {
            presenter.reclaimHost();
        }
    }
    // [END] of Toolbar methods

    // [START] of ContextMenu methods
    private void muteParticipant(AdapterView.AdapterContextMenuInfo info) {
        LiveMeetManager.postMeetLog("[UserAction]onMute of ParticipantFragment");
        // The row's own roster decides the call: muting yourself goes through muteMyself, while
        // any other row is muted by roster.
        SessionRoster roster = (SessionRoster) listView.getItemAtPosition(info.position);
        if (presenter != null) {
            if (roster.isMyself()) {
                presenter.muteMyself();
            } else {
                presenter.mute(roster);
            }
        }
    }

    private void unmuteParticipant(AdapterView.AdapterContextMenuInfo info) {
        LiveMeetManager.postMeetLog("[UserAction]onUnmute of ParticipantFragment");
        SessionRoster roster = (SessionRoster) listView.getItemAtPosition(info.position);
        // Unmuting another participant also needs the local user's roster. The same host or
        // presenter permission check gates the Unmute item in addContextMenuItems.
        SessionRoster my = LiveMeetManager.getInst().getMyRoster();
        if (presenter != null) {
            if (roster.isMyself()) {
                presenter.unmuteMyself();
            } else if ((my.isHost() && MXUIFeatureConfig.hasUnMuteAttendeeForHost())
                    || (my.isPresenter() && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter())) {
                // Reached only when the local user's role has unmute permission in
                // MXUIFeatureConfig; otherwise selecting Unmute on someone else does nothing.
                presenter.unmute(roster);
            }
        }
    }

    private void makeHost(AdapterView.AdapterContextMenuInfo info) {
        LiveMeetManager.postMeetLog("[UserAction]onMakeHost of ParticipantFragment");
        SessionRoster roster = (SessionRoster) listView.getItemAtPosition(info.position);
        if (roster != null) {
            presenter.setHostTo(roster);
        }
    }

    private void makePresenter(AdapterView.AdapterContextMenuInfo info) {
        LiveMeetManager.postMeetLog("[UserAction]onMakePresenter of ParticipantFragment");
        SessionRoster roster = (SessionRoster) listView.getItemAtPosition(info.position);
        if (presenter != null) {
            presenter.setPresenterTo(roster);
        }
    }

    private void inviteAgain(AdapterView.AdapterContextMenuInfo info) {
        LiveMeetManager.postMeetLog("[UserAction]onInviteAgain of ParticipantFragment");
        SessionRoster roster = (SessionRoster) listView.getItemAtPosition(info.position);
        // When the embedding app has registered a re-invite callback, the app handles the invite.
        // It gets the meet id and URL, plus the roster's org id and unique id under KEY_ORG_ID and
        // KEY_UNIQUE_ID. Otherwise the presenter sends the re-invite itself.
        if (MXUICustomizer.getReInviteToMeetCallback() != null) {
            String meetNumber = LiveMeetManager.getInst().getMeetUrl();
            String meetId = LiveMeetManager.getInst().getMeetId();
            String orgId = roster.getOrgId();
            String uniqueId = roster.getIdentifyId();
            Bundle extra = new Bundle();
            extra.putString("KEY_ORG_ID", orgId);
            extra.putString("KEY_UNIQUE_ID", uniqueId);
            MXUICustomizer.getReInviteToMeetCallback().onInviteToMeet(meetId, meetNumber, extra);
            Log.i(TAG, "Reinvite to meet: meetId = {}, meetUrl = {}, orgId = {}, uniqueId = {}", meetId, meetNumber, orgId, uniqueId);
        } else {
            if (presenter != null) {
                presenter.reInvite(roster);
            }
        }
    }

    private void leaveVoip() {
        LiveMeetManager.postMeetLog("[UserAction]onLeaveVoip of ParticipantFragment");
        if (presenter != null) {
            presenter.leaveVoip();
        }
    }

    private void removeParticipant(AdapterView.AdapterContextMenuInfo info) {
        SessionRoster roster = (SessionRoster) listView.getItemAtPosition(info.position);
        if (presenter != null) {
            presenter.onRemoveParticipant(roster);
        }
    }
    // [END] of ContextMenu methods

    private boolean hasContextActions(SessionRoster roster) {
        SessionRoster my = LiveMeetManager.getInst().getMyRoster();

        if (roster == null || my == null) {
            return false;
        }

        boolean invite = false;
        boolean makeHost = false;
        boolean unmuteUser = false;
        boolean myVoipStatus = false;
        boolean myVoipLeave = false;
        boolean myVoipJoin = false;
        boolean muteUser = false;
        boolean makePresenter = false;

        boolean isHost = my.isHost();
        boolean isPresenter = my.isPresenter();
        boolean isMyself = roster.isMyself();

        // Set only for your own row while you are on VoIP. The offline block below does not clear
        // it.
        if (my.isInVoipChannel() && isMyself) {
            myVoipStatus = true;
        }
        // Host or presenter rights. Make-host needs host, make-presenter needs the row not to be
        // presenter already, and mute needs both you and the target on VoIP with the target
        // unmuted.
        if (isHost || isPresenter) {
            makeHost = isHost && !roster.isHost();
            makePresenter = !roster.isPresenter();
            if (roster.isInVoipChannel() && !roster.isVoipMuted() && !isMyself && my.isInVoipChannel()) {
                muteUser = true;
            }

            if (my.isInVoipChannel()) {
                unmuteUser = true;
            }
        }

        if (isMyself && my.isInVoipChannel()) {
            myVoipLeave = true;
        }
        if (isMyself && !my.isInVoipChannel()) {
            myVoipJoin = true;
        }

        // An offline roster loses every live action, and only re-invite can remain. For example,
        // an offline roster in LEFT state gives invite = true and the method returns true; an
        // offline roster in any other invite state returns false unless myVoipStatus was set.
        if (!roster.isRosterOnline()) {
            makeHost = false;
            makePresenter = false;
            unmuteUser = false;
            myVoipLeave = false;
            myVoipJoin = false;
            muteUser = false;
            if (roster.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE
                    || roster.getInvitedState() == SessionRoster.InviteState.LEFT) {
                invite = true;
            }
        }

        return (makeHost || makePresenter || muteUser || myVoipStatus || unmuteUser || myVoipLeave || myVoipJoin || invite);
    }

    /**
     * Chooses the dialog layout from the number of pending requests. With 1 it shows that name
     * with an Approve button. With 2 it shows both names. With more than 2 it shows the first name
     * plus a count of the rest, so 4 pending shows the first name and 3. Approve is hidden
     * whenever more than one request waits.
     */
    private void showPendingDialog(List pendingRosters) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any button closes the dialog first. Deny or approve then applies only to
                // pendingRosters.get(0), and the bottom button opens the meeting-room participant
                // screen to handle the full list.
                if (dialog != null && dialog.isVisible()) {
                    dialog.dismiss();
                }

                if (v.getId() == R.id.btn_deny) {
                    if (presenter != null) {
                        presenter.onDenied((SessionRoster) pendingRosters.get(0));
                    }
                } else if (v.getId() == R.id.btn_approve) {
                    if (presenter != null) {
                        presenter.onApproved((SessionRoster) pendingRosters.get(0));
                    }
                } else if (v.getId() == R.id.bottom) {
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                            MeetRoomParticipantFragment.class.getName(), null);
                }
            }
        };

        // Nothing happens for a null or empty list; callers dismiss the dialog themselves when the
        // list empties.
        if (pendingRosters != null && pendingRosters.size() > 0) {
            if (pendingRosters.size() > 2) {
                if (dialog != null && dialog.isVisible()) {
                    dialog.showAttendeeCount(((SessionRoster) pendingRosters.get(0)).getName(),
                            pendingRosters.size() - 1);
                } else {
                    dialog = new KnockInMeetDialog.Builder().setCount(pendingRosters.size() - 1).setMessage(((SessionRoster) pendingRosters.get(0)).getName())
                            .setShowApprove(false).build(clickListener);
                }
            } else if (pendingRosters.size() == 2) {
                if (dialog != null && dialog.isVisible()) {
                    dialog.showAttendeeMessage(((SessionRoster) pendingRosters.get(0)).getName(),
                            ((SessionRoster) pendingRosters.get(1)).getName());
                } else {
                    dialog = new KnockInMeetDialog.Builder().setMessage(((SessionRoster) pendingRosters.get(0)).getName())
                            .setSecondaryMessage(((SessionRoster) pendingRosters.get(1)).getName())
                            .setShowApprove(false).build(clickListener);
                }
            } else {
                if (dialog != null && dialog.isVisible()) {
                    dialog.showApproveMessage(((SessionRoster) pendingRosters.get(0)).getName());
                } else {
                    dialog = new KnockInMeetDialog.Builder().setMessage(((SessionRoster) pendingRosters.get(0)).getName())
                            .setShowApprove(true).build(clickListener);
                }
            }

            // Only a newly built dialog is not yet visible, so an open dialog whose text was
            // updated above is not shown twice. Any exception thrown while showing is logged and
            // dropped.
            if (dialog != null && !dialog.isVisible()) {
                try {
                    dialog.show(getFragmentManager(), "");
                } catch (Exception ex) {
                    Log.e(TAG, "show dialog error");
                }
            }
        }
    }

    // [START] of MVPFragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists. It is attached to this view later, in onViewCreated.
        presenter = new ParticipantPresenterImpl();
        presenter.initialize(null);

        // The session controller is registered under the meeting id with the key
        // "MeetSessionController". inviteParticipants repeats the same lookup.
        sessionController =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                        "MeetSessionController");
        if (sessionController != null) {
            sessionConfig = sessionController.getMeetSessionConfig();
        }
    }

    @Override
    public void onDestroy() {
        // Recycle the image background lists
        ImageRecycler.recycleAdapterView(adapter);
        // Cleared so that later presenter callbacks skip adapter work through their adapter !=
        // null checks.
        adapter = null;

        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }
    // [END] of MVPFragment

    // [START] of AbsListView.OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbsListView absListView = (AbsListView) parent;
        // Rows have no separate tap action; a tap opens the same context menu as a long press,
        // built through onCreateContextMenu.
        absListView.showContextMenuForChild(view);
    }
    // [END] of AbsListView.OnItemClickListener

    // [START] of Fragment methods
    protected abstract RosterAdapter createAdapter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter and list must exist before presenter.onViewCreate(this), because the
        // presenter may call setListItems or the roster callbacks straight away.
        adapter = createAdapter();
        listView = view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnCreateContextMenuListener(this);
        listView.setOnItemClickListener(this);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    // [END] of Fragment methods

    // [START] of ParticipantView
    @Override
    public void setListItems(List items) {
        // Null or empty input leaves the adapter untouched. Notifications are paused during the
        // adds so the list redraws once, after refresh, rather than once per item.
        if (items != null && !items.isEmpty()) {
            ((EnhancedArrayAdapter) adapter).setNotifyOnChange(false);
            for (Participant item : (List<Participant>) items) {
                ((EnhancedArrayAdapter) adapter).add((SessionRoster) item);
            }
            adapter.refresh();
            ((EnhancedArrayAdapter) adapter).setNotifyOnChange(true);
        }
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity(), false);
    }

    @Override
    public void onUserRosterEnter(SessionRoster roster) {
        // A null roster is logged and ignored.
        if (roster == null) {
            Log.w(TAG, "onUserRosterEnter(), roster is null");
            return;
        }

        // Adds the newcomer, runs the adapter's refresh, then redraws once with notifications
        // still paused.
        if (adapter != null) {
            ((EnhancedArrayAdapter) adapter).setNotifyOnChange(false);
            ((EnhancedArrayAdapter) adapter).add(roster);
            adapter.refresh();
            ((EnhancedArrayAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void onUserRosterUpdated(SessionRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onUserRosterUpdated(), roster is null");
            return;
        }

        if (adapter != null) {
            ((EnhancedArrayAdapter) adapter).setNotifyOnChange(false);
            // Rosters are matched by SSRC. An unknown SSRC is added as a new row, and a known one
            // is only redrawn, so changed state such as mute shows up without duplicating the row.
            SessionRoster oldRoster = adapter.getRosterBySsrc(roster.getSsrc());
            if (oldRoster == null) {
                ((EnhancedArrayAdapter) adapter).add(roster);
                adapter.refresh();
            }
            ((EnhancedArrayAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void onUserRosterLeft(SessionRoster roster) {
        // Removal uses the adapter's current notify setting and does not call refresh.
        if (adapter != null) {
            ((EnhancedArrayAdapter) adapter).remove(roster);
        }
    }
    // [END] of ParticipantView

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        SessionRoster roster = (SessionRoster) listView.getItemAtPosition(position);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // only handle items of this fragment's context menu group
        if (item.getGroupId() != 13) {
            return super.onContextItemSelected(item);
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 0:
                muteParticipant(info);
                return true;
            case 1:
                makePresenter(info);
                return true;
            case 2:
                muteAll();
                return true;
            case 3:
                leaveVoip();
                return true;
            case 5:
                unmuteParticipant(info);
                return true;
            case 6:
                inviteAgain(info);
                return true;
            case 7:
                makeHost(info);
                return true;
            case 8:
                removeParticipant(info);
                return true;
            case 9: {
                // Joining audio by internet or dial-in is not handled in this fragment; an event
                // code is posted on MeetEventBus instead.
                LiveMeetManager.postMeetLog("[UserAction]onParticipantFragment: MENU_ID_CALL_USING_VOIP");
                MeetEventBus.post(new MeetEventBus.SimpleEvent(4097));
                return true;
            }
            case 10: {
                LiveMeetManager.postMeetLog("[UserAction]onParticipantFragment: MENU_ID_DIAL_IN");
                MeetEventBus.post(new MeetEventBus.SimpleEvent(4098));
                return true;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
    }

    // [START] of OnClick listener
    @Override
    public void onClick(View v) {
        // Handles the toolbar buttons: left text closes, right image invites, and two buttons mute
        // everyone or reclaim host.
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            onClose();
        } else if (R.id.btn_right_image == id) {
            inviteParticipants();
        } else if (R.id.btn_mute_all == id) {
            muteAll();
        } else if (R.id.btn_reclaim_host == id) {
            reclaimHost();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean userVisibleHint) {
        // The right-hand invite button is hidden when invites are disabled in MXUIFeatureConfig,
        // or when the local user is an attendee and attendee invites are disabled.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView barView) {
                barView.setTitle(R.string.Participants);
                barView.showLeftText(R.string.Cancel);
                barView.showRightText(R.drawable.add_contact_button);
                if (!MXUIFeatureConfig.hasInviteParticipant()) {
                    barView.hideRightFlipper();
                }
                boolean isAttendee = LiveMeetManager.getInst().isAttendee();
                if (!MXUIFeatureConfig.hasInviteForAttendee() && isAttendee) {
                    barView.hideRightFlipper();
                }
            }
        };
    }
    // [END] of OnClickListener


    // [START] of ParticipantView
    @Override
    public void onPresenterChanged() {
        // Presenter changes add or remove no rows, so this only re-runs refresh and redraws.
        if (adapter != null) {
            ((EnhancedArrayAdapter) adapter).setNotifyOnChange(false);
            adapter.refresh();
            ((EnhancedArrayAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void updateFooterView(boolean show) {

    }

    @Override
    public void showAlert(int resId) {
        MXAlertDialog.showAlert(getContext(), getString(resId), null);
    }

    @Override
    public void showInviteSuccess() {
        UIDevice.showShortToast(getContext(), R.string.Invitation_has_been_sent);
    }

    @Override
    public void notifyAudioQualityUpdated(List points) {
        // The quality points are not read here; redrawing lets the rows pick up the new quality
        // from the data they already use.
        if (adapter != null) {
            ((EnhancedArrayAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void showToastMessage(int res) {
        Toast.makeText(getContext(), res, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRoomUsersCreated(List inRequests) {
        // Only the host handles knock-in requests. For anyone else the requests are dropped
        // without touching pendingRosters.
        boolean isHost = LiveMeetManager.getInst().isHost();
        if (!isHost) {
            return;
        }

        // Appended without the pending-status filter that setRoomUsers applies.
        pendingRosters.addAll(inRequests);

        if (pendingRosters.size() > 0) {
            showPendingDialog(pendingRosters);
        }
    }

    @Override
    public void onRoomUsersUpdate(List inRequests) {
        boolean isHost = LiveMeetManager.getInst().isHost();
        if (!isHost) {
            return;
        }
        Iterator iterator;
        // For each update, a matching entry is removed once its waiting status is no longer
        // pending, for example after approval or denial elsewhere. Entries still pending stay.
        for (SessionRoster updateRoster : (List<SessionRoster>) inRequests) {
            iterator = pendingRosters.iterator();
            while (iterator.hasNext()) {
                SessionRoster oldRoster = ((SessionRoster) iterator.next());
                if (oldRoster.getId().equals(updateRoster.getId())) {
                    if (updateRoster.getWaitingStatus() != Constants.WaitingStatus.pending) {
                        iterator.remove();
                    }
                }
            }
        }

        if (pendingRosters.size() > 0) {
            showPendingDialog(pendingRosters);
        } else {
            // Nulled after dismissing so that the next request builds a fresh dialog.
            if (dialog != null && dialog.isVisible()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    @Override
    public void onRoomUsersDeleted(List inRequests) {
        // Unlike the other room-user callbacks this one has no host check, and matches are removed
        // whatever their status.
        for (SessionRoster roster : (List<SessionRoster>) inRequests) {
            Iterator iterator = pendingRosters.iterator();
            while (iterator.hasNext()) {
                SessionRoster oldRoster = ((SessionRoster) iterator.next());
                if (oldRoster.getId().equals(roster.getId())) {
                    iterator.remove();
                }
            }
        }

        if (pendingRosters.size() > 0) {
            showPendingDialog(pendingRosters);
        } else {
            if (dialog != null && dialog.isVisible()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    @Override
    public void setRoomUsers(List items) {
        boolean isHost = LiveMeetManager.getInst().isHost();
        if (!isHost) {
            return;
        }
        // Only requests still pending are kept. They are added to whatever pendingRosters already
        // holds.
        for (SessionRoster roster : (List<SessionRoster>) items) {
            if (roster.getWaitingStatus() == Constants.WaitingStatus.pending) {
                pendingRosters.add(roster);
            }
        }

        if (pendingRosters != null && pendingRosters.size() > 0) {
            showPendingDialog(pendingRosters);
        }
    }
    // [END] of ParticipantView

    protected void addContextMenuItems(ContextMenu menu, SessionRoster roster, int groupId) {
        // Rows with no applicable action, as decided by hasContextActions, get no items. Each id
        // added here matches a case in onContextItemSelected.
        if (roster == null || !hasContextActions(roster)) {
            return;
        }
        SessionRoster.InviteState state = roster.getInvitedState();
        // Re-invite needs an offline roster that never answered or has left. It also needs invites
        // enabled in the session config, and a null config counts as enabled.
        if (!roster.isRosterOnline()
                && (state == SessionRoster.InviteState.NO_RESPONSE || state == SessionRoster.InviteState.LEFT)
                && (sessionConfig == null || sessionConfig.isInviteParticipantEnabled())) {
            menu.add(groupId, 6, 0, R.string.Invite_again);
        }

        boolean isHost = LiveMeetManager.getInst().isHost();
        boolean isPresenter = LiveMeetManager.getInst().isPresenter();
        // Host or presenter rights only add items for online rosters, so offline rows get at most
        // Invite again.
        if (isHost || isPresenter) {
            if (roster.isRosterOnline()) {
                // Make-host needs the local user to be host, a target that is not host, and the
                // enable_make_host flag on in Flaggr.
                if (isHost && !roster.isHost() && Flaggr.getInstance().isEnabled(R.bool.enable_make_host)) {
                    menu.add(groupId, 7, 0, R.string.make_host);
                }
                if (!roster.isPresenter()) {
                    menu.add(groupId, 1, 0, R.string.Make_Presenter);
                }
                // Remove is offered only to a host, and only when the meeting's binder is a
                // personal room.
                if (isHost && LiveMeetManager.getInst().getBinderObject().isPersonalRoom()) {
                    menu.add(groupId, 8, 0, R.string.Remove);
                }
                if (roster.isInVoipChannel() && !roster.isVoipMuted()) {
                    menu.add(groupId, 0, 0, R.string.Mute);
                }
                // Mute All appears on every online row once the local roster is known, since it
                // does not act on the tapped roster.
                if (LiveMeetManager.getInst().getMyRoster() != null) {
                    menu.add(groupId, 2, 0, R.string.Mute_All);
                }
                // On your own row: Unmute appears only while muted, and Leave Audio whenever on
                // VoIP. With neither VoIP nor phone audio, internet audio and dial-in are offered
                // as far as MXUIFeatureConfig allows.
                if (roster.isMyself()) {
                    if (roster.isInVoipChannel()) {
                        if (roster.isVoipMuted()) {
                            menu.add(groupId, 5, 0, R.string.Unmute);
                        }
                        menu.add(groupId, 3, 0, R.string.Leave_Audio);
                    } else {
                        if (!roster.isInTelephonyChannel()) {
                            if(MXUIFeatureConfig.hasVOIP()) {
                                menu.add(groupId, 9, 0, R.string.Call_using_Internet_Audio);
                            }

                            if(MXUIFeatureConfig.hasTelephony()) {
                                menu.add(groupId, 10, 0, R.string.Dial_in);
                            }
                        }

                    }
                } else {
                    // The same role-based permission as unmuteParticipant, applied only to rows
                    // that are currently muted.
                    if ((isHost && MXUIFeatureConfig.hasUnMuteAttendeeForHost())
                        || (isPresenter && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter())) {
                        if (roster.isVoipMuted()) {
                            menu.add(groupId, 5, 0, R.string.Unmute);
                        }
                    }
                }
            }
        } else {
            // An attendee gets items only on their own row. On VoIP this is a mute or unmute
            // toggle plus Leave Audio, and Unmute also needs hasUnmuteForAttendee.
            if (roster.isMyself()) {
                if (roster.isInVoipChannel()) {
                    if (roster.isVoipMuted()) {
                        if (MXUIFeatureConfig.hasUnmuteForAttendee()) {
                            menu.add(groupId, 5, 0, R.string.Unmute);
                        }
                    } else {
                        menu.add(groupId, 0, 0, R.string.Mute);
                    }
                    menu.add(groupId, 3, 0, R.string.Leave_Audio);
                } else {
                    if (!roster.isInTelephonyChannel()) {
                        if(MXUIFeatureConfig.hasVOIP()) {
                            menu.add(groupId, 9, 0, R.string.Call_using_Internet_Audio);
                        }

                        if(MXUIFeatureConfig.hasTelephony()) {
                            menu.add(groupId, 10, 0, R.string.Dial_in);
                        }
                    }
                }

            }
        }
    }

    /**
     * If the session controller has an invite listener, inviting is handed to it. Otherwise the
     * invite activity is opened with the live-meet invite type.
     */
    protected void inviteParticipants() {
        String meetNumber = LiveMeetManager.getInst().getMeetUrl();
        String meetId = LiveMeetManager.getInst().getMeetId();
        MeetSessionControllerImpl impl = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(meetId, "MeetSessionController");
        if (impl != null && impl.getInviteMemberActionListener() != null) {
            impl.getInviteMemberActionListener().onAction(null, null);
        } else {
            Bundle extras = new Bundle();
            extras.putInt("invite_type", InviteFragment.TYPE_LIVE_MEET);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), extras);
        }
    }
}
