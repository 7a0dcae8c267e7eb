/*
 * Shows one scheduled meet in a flow-details screen. A header view holder reports clicks back
 * through the listener callbacks, and the presenter loads the meet's binder and pushes
 * participants, owner and recordings back through the view methods. A meet opened from the
 * calendar arrives as a parceled VO under "arg_meet_from_calendar" and becomes baseObject in
 * onCreate. When no initial flow was given, onViewCreated hands that meet to the presenter.
 * Starting or joining does not open the meet here: it returns the meet and a join flag to the
 * calling activity as its result, then finishes. Recording actions use a context menu whose target
 * id is stored by onMoreClick before the menu is built.
 */
package com.belrazo.binder.ui.flow.meet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import app.share.ShareHelper;

import java.util.List;

import org.parceler.Parcels;

import app.meet.flow.MeetFlowEditFragment;
import app.meet.flow.MeetParticipantsFragment;
import app.chooser.SelectBinderFragment;

public class MeetFlowDetailsFragment extends AbsFlowDetailsFragment<MeetFlowDetailsPresenter, UserBinder, MeetFlowViewHolder> implements MeetFlowDetailsView, MeetFlowViewHolder.OnMeetFlowListener {
    public static final String TAG = "a";
    /**
     * Set in onCreate only when initialFlow is null. onViewCreated then gives baseObject to the
     * presenter, empties the adapter and binds the header from baseObject itself.
     */
    private boolean needsInitialLoad = false;
    /**
     * The holder returned by createViewHolder, kept so presenter callbacks can update the header.
     * It is null until createViewHolder runs, hence the null checks in the update methods.
     */
    private MeetFlowViewHolder meetFlowViewHolder;
    /**
     * Only a context menu built after onMoreClick gets the Share and Copy items.
     * populateContextMenu clears this, so a later context menu on another view adds neither.
     */
    private boolean contextMenuPending = false;
    /**
     * Read by both the Share and the Copy handler. It keeps its value until the next onMoreClick.
     */
    private String selectedRecordId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initialFlow == null) {
            needsInitialLoad = true;
        }
        // Runs after super.onCreate, so the meet built from the calendar VO is the baseObject
        // every later step sees.
        if (getArguments().containsKey("arg_meet_from_calendar")) {
            UserBinderVO meetFromCalendar = Parcels.unwrap(getArguments().getParcelable("arg_meet_from_calendar"));
            baseObject = meetFromCalendar.toUserBinder();
        }
    }

    @Override
    protected MeetFlowDetailsPresenter createPresenter() {
        return new MeetFlowDetailsPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (inputBoxHelper != null) {
            inputBoxHelper.setAddButtonVisible(false);
        }
        // With no initial flow, the presenter's setBinder starts the binder load whose callbacks
        // later refresh the header, participants and recordings.
        if (needsInitialLoad) {
            if (mPresenter != null) {
                mPresenter.setBinder(baseObject);
            }
            if (adapter != null) {
                adapter.setItems(null);
                adapter.notifyDataSetChanged();
            }
            if (meetFlowViewHolder != null) {
                meetFlowViewHolder.setEntity(baseObject);
            }
        }
    }

    @Override
    protected MeetFlowViewHolder createViewHolder() {
        // Inflated with a null root and attachToRoot false, so the layout is not attached to any
        // container here.
        View viewRoot = LayoutInflater.from(getActivity()).inflate(R.layout.layout_meet_details, null, false);
        // Stored in the field as well as returned, so later presenter callbacks reach this same
        // instance.
        meetFlowViewHolder = new MeetFlowViewHolder(getContext(), viewRoot, this, this);
        return meetFlowViewHolder;
    }

    @Override
    public void onParticipantCellClick() {
        Bundle bundle = new Bundle();
        UserBinderVO meetFromCalendar = new UserBinderVO();
        // baseObject is copied into a parcelable VO because the entity itself is not put in the
        // bundle.
        meetFromCalendar.copyFrom(baseObject);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(meetFromCalendar));
        UIDevice.pushFragment(getActivity(), MeetParticipantsFragment.class, bundle, true, MeetParticipantsFragment.TAG);
    }

    /**
     * A recurring meet that has not ended gets the recurring-specific message. Every other case,
     * including a null baseObject, gets the plain confirmation. For example, a recurring meet that
     * has already ended shows the plain dialog.
     */
    public void showDeleteMeetDialog() {
        if (baseObject != null && baseObject.isRecurringMeet() && !baseObject.isMeetEnded()) {
            showDeleteRecurringDialog();
        } else {
            showDeleteConfirmDialog();
        }
    }

    /**
     * Deletion is offered only for a meet that has not started or has already ended. A started
     * meet that is still running (started true, ended false) shows the in-progress toast instead.
     */
    private void requestDeleteMeet() {
        if (!baseObject.isMeetStarted() || baseObject.isMeetEnded()) {
            showDeleteMeetDialog();
        } else {
            showMeetInProgressToast();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // The tags match those passed to showDialog in the two show methods. Either confirmation
        // asks the presenter to delete the meet, and the negative button is not handled here.
        String tag = dialog.getTag();
        if ("delete_confirm_dlg".equals(tag)) {
            if (mPresenter != null) {
                mPresenter.deleteMeet();
            }
        } else if ("delete_recurring_meet_confirm_dlg".equals(tag)) {
            if (mPresenter != null) {
                mPresenter.deleteMeet();
            }
        }
    }

    private void showDeleteConfirmDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.Do_you_want_to_delete_this_scheduled_meeting_));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.create(), "delete_confirm_dlg");
    }

    private void showDeleteRecurringDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.Msg_delete_recurring_meet));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        AlertDialogFragment dialog = builder.create();
        showDialog(dialog, "delete_recurring_meet_confirm_dlg");
    }

    public void showMeetInProgressToast() {
        UIDevice.showToastMessage(getActivity(), getString(R.string.Meet_In_Progress));
    }

    /**
     * Finds the record by id with a linear scan of the presenter's current record list. A missing
     * record or a null URL is only logged, with no message to the user.
     */
    private void playMeetRecording(String id) {
        BinderResource recording = null;
        // The cast is unchecked because getMeetRecordResources returns a raw List.
        List<BinderResource> recordList = (List<BinderResource>) mPresenter.getMeetRecordResources();
        for (BinderResource record : recordList) {
            if (id.equals(record.getId())) {
                recording = record;
                break;
            }
        }
        if (recording != null) {
            String uri = recording.getUrl();
            if (uri != null) {
                UIDevice.playVideo(getActivity(), uri);
            } else {
                Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
            }
        } else {
            Log.e(TAG, "PLAY_MEET_RECORDING, recording is null");
        }
    }

    private void startMeet() {
        // If any live meet is already running, the user is alerted and this screen stays open.
        if (LiveMeetManager.isMeetInProgress()) {
            showMeetInProgressAlert(false);
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        UserBinderVO meetFromCalendar = new UserBinderVO();
        meetFromCalendar.copyFrom(baseObject);
        bundle.putParcelable("arg_meet_from_calendar", Parcels.wrap(meetFromCalendar));
        // false marks a start. joinMeet puts true under the same key so the receiving activity can
        // tell the two apart.
        intent.putExtra("join_meer_flag", false);
        intent.putExtras(bundle);
        // Cleanup releases and nulls the presenter's interactors before the activity finishes.
        // After this, presenter requests return early.
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        ((Activity)getActivity()).setResult(Activity.RESULT_OK, intent);
        ((Activity)getActivity()).finish();
    }

    private void joinMeet() {
        // Same flow as startMeet, except for the join alert text and the flag value.
        if (LiveMeetManager.isMeetInProgress()) {
            showMeetInProgressAlert(true);
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        UserBinderVO meetFromCalendar = new UserBinderVO();
        meetFromCalendar.copyFrom(baseObject);
        bundle.putParcelable("arg_meet_from_calendar", Parcels.wrap(meetFromCalendar));
        intent.putExtra("join_meer_flag", true);
        intent.putExtras(bundle);
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        ((Activity)getActivity()).setResult(Activity.RESULT_OK, intent);
        ((Activity)getActivity()).finish();
    }

    private void showMeetInProgressAlert(boolean join) {
        // Uses the application context, and the join flag only chooses which message is shown.
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(join ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet),
                null);
    }

    @Override
    public void onStartMeetClick(View view) {
        // The view's tag holds the action: 2 joins, 1 starts the meet
        int action = (int)view.getTag();
        // The tag must be a non-null Integer for the cast to succeed. Any value other than 1 or 2
        // does nothing.
        if (action == 2) {
            joinMeet();
        } else if (action == 1) {
            startMeet();
        }
    }

    private void copyToClipboard(String text) {
        // TextUtils.isEmpty treats null and "" alike, so neither is passed to
        // ShareHelper.shareText.
        if (!TextUtils.isEmpty(text)) {
            ShareHelper.shareText(text);
        }
    }

    private void editMeet() {
        UserBinderVO meetFromCalendar = new UserBinderVO();
        meetFromCalendar.copyFrom(baseObject);
        Bundle bundle = new Bundle();
        bundle.putParcelable("UserBinderVO", Parcels.wrap(meetFromCalendar));
        // The binder id is null when binderObject is not set.
        bundle.putString("key_binder_id", binderObject != null ? binderObject.getObjectId() : null);
        UIDevice.showAdaptiveUI(getActivity(), MXStackActivity.class, MeetFlowEditFragment.class.getName(), bundle, MeetFlowEditFragment.TAG);
    }

    @Override
    public void onEditMeetClick(View view) {
        editMeet();
    }

    @Override
    public void onDeleteMeetClick(View view) {
        requestDeleteMeet();
    }

    @Override
    public void onPlayRecord(View view, String resourceId) {
        playMeetRecording(resourceId);
    }

    @Override
    public void onMoreClick(View view, String resourceId) {
        // Remembered for the next context menu and its item handlers
        contextMenuPending = true;
        selectedRecordId = resourceId;
    }

    @Override
    protected void populateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (contextMenuPending) {
            contextMenuPending = false;

            // Group 11 and item ids 1 and 2 must match the checks in onContextItemSelected.
            menu.add(11, 1, 0, R.string.Share);
            menu.add(11, 2, 0, R.string.Copy_to);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from other groups skip straight to super. The two record items also reach super
        // after being handled, and super's result is always returned.
        if (item.getGroupId() == 11) {
            switch (item.getItemId()) {
                case 1: {
                    if (mPresenter != null) {
                        // The presenter resolves the record and requests its public view URL. The
                        // answer arrives through onPublicViewUrlSuccess or onPublicViewUrlFailed.
                        mPresenter.requestPublicViewUrl(selectedRecordId);
                    }
                    break;
                }
                case 2: {
                    Bundle arguments = new Bundle();
                    // This action id and record_id are what the presenter's onSubscribeEvent needs
                    // to run the copy.
                    arguments.putInt("action_id", ActionEvent.ACTION_COPY_RECORD_TO);
                    arguments.putBoolean("only_show_folders", true);
                    arguments.putBoolean("show_current_binder", false);
                    arguments.putString("action_type", "action_copy");
                    // The VO this fragment was opened with is passed on unchanged.
                    arguments.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
                    arguments.putString("record_id", selectedRecordId);

                    // The chooser opens in the stack activity under the "select_binder_fragment"
                    // tag.
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), arguments, "select_binder_fragment");
                    break;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onShareLinkClick(View view) {
        copyToClipboard((String) view.getTag());
    }

    @Override
    public void onPublicViewUrlSuccess(String publicViewUrl) {
        // The progress HUD is dismissed on both the success and failure paths.
        MXProgressHUD.dismiss();
        UIDevice.shareText(ApplicationDelegate.getContext(), null, publicViewUrl);
    }

    @Override
    public void onPublicViewUrlFailed() {
        MXProgressHUD.dismiss();
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Public_share_link_is_not_ready_yet_please_try_later);
    }

    @Override
    public void showProgressWithMsg() {
        // The presenter calls this just before copyResource, and both copy callbacks hide the
        // progress again.
        if (!isDetached()) {
            String msg = ApplicationDelegate.getString(R.string.Copying);
            MXProgressHUD.show(getActivity(), msg);
        }
    }

    @Override
    public void onCopyBoardResourceSuccess() {
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onCopyBoardResourceFailed(int errorCode, String message) {
        // 110 is the only error code with its own message. Every other code shows the generic
        // failure toast.
        if (errorCode == 110) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.You_have_reached_the_limit_on_the_number_of_pages_allowed_in_a_binder);
        } else {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed_to_forward);
        }
    }

    @Override
    public void updateUI() {
        // Only adapter position 0 is rebound, not the whole list.
        adapter.notifyItemChanged(0);
    }

    @Override
    public void updateAutoRecordingState(boolean includeDisabledHeader) {
        if (meetFlowViewHolder != null) {
            meetFlowViewHolder.showRecords(mPresenter.getMeetRecordResources(), includeDisabledHeader);
        }
    }

    @Override
    public void updateMeetOwner(BinderMember owner) {
        if (meetFlowViewHolder != null) {
            meetFlowViewHolder.bindCreatorName(owner);
        }
    }

    @Override
    public void showMeetParticipant(List participantList) {
        if (meetFlowViewHolder != null) {
            meetFlowViewHolder.bindParticipants(participantList);
        }
    }

    @Override
    public void navigateToMeet(String binderId) {
        Bundle bundle = new Bundle();
        Navigator.navigateToMeet(getContext(), bundle);
    }

    @Override
    public void navigateToCall(BinderMember peer) {
        Bundle data = new Bundle();
        // The peer member is wrapped as a UserImpl under "call_peer_user" for the audio call
        // screen.
        data.putParcelable("call_peer_user", new UserImpl(peer));
        Navigator.navigateToAudioCall(getContext(), null, data);
    }

    @Override
    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }

    @Override
    protected void updateInputVisibility() {
        // When the flag is on, the base class decides input visibility. When it is off, the input
        // box is always hidden.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_meet)) {
            super.updateInputVisibility();
        } else {
            if (inputBoxLayout != null) {
                inputBoxLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initHeaderViews(View container) {
        super.initHeaderViews(container);
        if (bookmarkView != null) {
            bookmarkView.setVisibility(View.GONE);
        }
    }

    /**
     * The bar names the screen, as the to-do detail screen's bar names its own.
     */
    @Override
    protected void onExtraSetup() {
        if (actionBar != null) {
            actionBar.setTitle(R.string.Meet);
        }
    }

    @Override
    protected String getBinderId() {
        if (initialFlow != null) {
            return initialFlow.getBinderId();
        }
        if (baseObject != null) {
            return baseObject.getBinderId();
        }
        return "";
    }

    @Override
    protected boolean canWrite() {
        // A meet opened from the calendar is always writable, whatever the base class would
        // decide.
        if (getArguments().containsKey("arg_meet_from_calendar")) {
            return true;
        }
        return super.canWrite();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
