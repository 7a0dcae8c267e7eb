/*
 * Drives the screen for editing a scheduled meet. onCreate rebuilds the UserBinder from the
 * arguments and hands it to the presenter; onViewCreated binds the views and calls
 * presenter.onViewCreate, after which the view-interface methods updateUI and showAttendeeList
 * fill the form. The picker listeners in this package and the field editors all change the shared
 * meetInfo, and saveMeet copies the form into it before asking the presenter whether anything
 * changed. Device-calendar writes go through a permission step, in which pendingCalendarBinder and
 * pendingEventUpdate keep the request so onRequestPermissionsResult can replay it.
 */
package app.meet.flow;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.calendar.InviteMembersHelper;
import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.InviteFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.meet.MeetFlowEditPresenter;
import com.belrazo.binder.ui.flow.meet.MeetFlowEditView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.meet.RepeatEndFragment;
import app.meet.RepeatFragment;
import app.share.AppState;
import app.binder.share.ContactItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

public class MeetFlowEditFragment extends MvpFragment<MeetFlowEditPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory,
        InviteMembersHelper.ClickEventListener, MeetFlowEditView {

    public static final String TAG = "a";
    private UserBinder pendingCalendarBinder; // task that waits for Permission
    /**
     * Keeps the isFromEdit argument of updateEvent while WRITE_CALENDAR is being requested, so the
     * replay in onRequestPermissionsResult uses the same value.
     */
    private boolean pendingEventUpdate;
    /**
     * Records whether the device calendar held an event for this meet's location string when
     * updateAddToCalendarSwitch last ran; saveMeet and updateEvent compare it with the switch to
     * decide whether to touch the calendar.
     */
    private boolean calendarEventExists;

    private TextView deleteText;
    private EditText meetTitleEdit;

    /**
     * Working copy of the meet being edited. It is package-private so the date and time listeners
     * can write start and end times into it. It is created once in updateUI and left alone on
     * later calls.
     */
    MeetInfo meetInfo;
    private String binderId;
    private UserBinder userBinder;
    private BinderObject binderObject;

    private RelativeLayout startTimeLayout;
    private TextView startTimeText;

    private RelativeLayout endTimeLayout;
    private TextView endTimeText;

    /**
     * Attendees added in this session, as ContactItem objects that inviteHelper accepted; remove()
     * takes entries back out of here before it records a removal.
     */
    private List addedAttendees = new ArrayList();
    /**
     * BinderMember entries built in remove() for attendees that were not added in this session;
     * they are sent together with addedAttendees on submit.
     */
    private List removedAttendees = new ArrayList();

    private RelativeLayout repeatLayout;
    /**
     * Repeat rule being edited. loadRepeatFromBinder fills it from the meet's RRule, the repeat
     * screens' results replace it wholesale, and fillMeetInfoFromViews turns it back into an
     * RRule.
     */
    protected RepeatEntity repeatEntity = null;
    private TextView repeatText;

    private RelativeLayout endRepeatLayout;
    private TextView endRepeatText;

    protected InviteMembersHelper inviteHelper;
    protected LinearLayout membersLayout;
    private EditText agendaEdit;

    private BrandingSwitch addToCalendarSwitch;
    private BrandingSwitch autoRecordSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy.
        BusProvider.getInstance().register(this);

        Bundle extras = getArguments();
        // Without arguments, userBinder and binderObject stay null and the presenter is
        // initialised with null.
        if (extras != null) {
            // Get <binder> parcelable from Bundle and generate <Binder> entity
            UserBinderVO userBinderVO = (UserBinderVO)
                    Parcels.unwrap(extras.getParcelable("UserBinderVO"));
            // Only the id and objectId are copied into the entity that the presenter receives.
            userBinder = new UserBinder();
            userBinder.setId(userBinderVO.getItemId());
            userBinder.setObjectId(userBinderVO.getObjectId());
            // Get binderId
            binderId = extras.getString("key_binder_id");

            binderObject = new BinderObject();
            binderObject.setObjectId(binderId);
        }

        // The presenter must exist before onViewCreated, which calls its onViewCreate.
        mPresenter = new MeetFlowEditPresenterImpl();
        mPresenter.initialize(userBinder);

        // This fragment is passed as the helper's listener.
        inviteHelper = new InviteMembersHelper(getActivity(), 2,
                this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_flow_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        meetTitleEdit = view.findViewById(R.id.et_meet_title);
        agendaEdit = view.findViewById(R.id.et_meet_agenda);

        startTimeLayout = (RelativeLayout) view.findViewById(R.id.layout_start_time);
        startTimeLayout.setOnClickListener(this);
        startTimeText = (TextView) view.findViewById(R.id.tv_start_time);

        endTimeLayout = (RelativeLayout) view.findViewById(R.id.layout_end_time);
        endTimeLayout.setOnClickListener(this);
        endTimeText = (TextView) view.findViewById(R.id.tv_end_time);

        repeatLayout = (RelativeLayout) view.findViewById(R.id.layout_repeat);
        repeatLayout.setOnClickListener(this);
        repeatText = (TextView) view.findViewById(R.id.tv_repeat);

        endRepeatLayout = (RelativeLayout) view.findViewById(R.id.layout_end_repeat);
        endRepeatLayout.setOnClickListener(this);
        endRepeatText = (TextView) view.findViewById(R.id.tv_end_repeat);

        deleteText = (TextView) view.findViewById(R.id.tv_delete);
        deleteText.setOnClickListener(this);
        addToCalendarSwitch = (BrandingSwitch) view.findViewById(R.id.switch_add_to_calendar);
        autoRecordSwitch = (BrandingSwitch) view.findViewById(R.id.switch_auto_record);
        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        // The helper gets its container before any attendees are set; this first call passes no
        // attendees and allows editing.
        inviteHelper.setContainer(membersLayout);
        inviteHelper.setAttendees(null, true);

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right action-bar button shows either Save or Close depending on edit rights (see
        // getBarConfiguration), so its text decides whether to close or save.
        if (id == R.id.btn_right_text) {
            if (v instanceof TextView &&
                    TextUtils.equals(((TextView) v).getText().toString(),
                            getResources().getString(R.string.Close))) {
                onClose();
            } else {
                saveMeet();
            }
        } else if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.layout_start_time == id) {
            showStartDatePicker();
        } else if (R.id.layout_end_time == id) {
            showEndDatePicker();
        } else if (R.id.layout_repeat == id) {
            // Both repeat screens receive the current repeatEntity and return a replacement under
            // the same key; request codes 1001 and 1002 are matched in onActivityResult.
            Bundle extras = new Bundle();
            extras.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 1001,
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    RepeatFragment.class.getName(), extras);
        } else if (R.id.layout_end_repeat == id) {
            Bundle extras = new Bundle();
            extras.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            // meetInfo must already have been set by updateUI here, since its start time is read
            // directly.
            extras.putLong("extra_schedule_meet_start_time", meetInfo.getStartTime().getTime());
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 1002,
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    RepeatEndFragment.class.getName(), extras);
        } else if (R.id.tv_delete == id) {
            tryDeleteMeet();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isPortrait) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                // With no presenter, write access is assumed, so editing then depends only on
                // BinderUtil.canEditMeet.
                boolean canWrite = (null != mPresenter) ? mPresenter.canWrite() : true;
                boolean canEditMeet = canWrite && BinderUtil.canEditMeet(userBinder);
                // Users without edit rights get a single Close button, which onClick routes to
                // onClose.
                if (canEditMeet) {
                    actionBar.showLeftText(R.string.Cancel);
                    actionBar.showRightTextRegular(R.string.Save);
                } else {
                    actionBar.showRightTextRegular(R.string.Close);
                }
                actionBar.setTitle(getString(R.string.Edit_meet));
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        BusProvider.getInstance().unregister(this);
        // Drops any meet still waiting on the calendar permission.
        pendingCalendarBinder = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave repeatEntity as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                repeatEntity = (RepeatEntity) Parcels.unwrap(data.getExtras()
                        .getParcelable("RepeatEntity"));
                // refreshRepeatText also refreshes the end-repeat text when the rule is not Never,
                // so code 1001 needs no separate call.
                refreshRepeatText();
            } else if (requestCode == 1002) {
                repeatEntity = (RepeatEntity) Parcels.unwrap(data.getExtras()
                        .getParcelable("RepeatEntity"));
                refreshEndRepeatText();
            }
        }
    }

    /**
     * Recurring meets that have not ended get a different warning; both dialogs route their
     * positive button through onClickPositive to presenter.deleteMeet.
     */
    public void confirmDeleteMeet() {
        if (userBinder != null && userBinder.isRecurringMeet()
                && !userBinder.isMeetEnded()) {
            showDeleteRecurringConfirmDialog();
        } else {
            showDeleteConfirmDialog();
        }

    }

    public void showMeetInProgressToast() {
        UIDevice.showToastMessage(getActivity(), getString(R.string.Meet_In_Progress));
    }

    @Override
    public void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void clickOnInvite(View view) {
        Bundle arguments = new Bundle();
        arguments.putInt("invite_type", InviteFragment.TYPE_SCHEDULE_MEET);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY),
                arguments);
    }

    @Override
    public void remove(ContactItem item) {
        if (item == null) {
            return;
        }

        Object itemObj = item.getItem();
        if (!(itemObj instanceof EntityBase)) {
            return;
        }

        // A BinderMember carrying the removed contact's id and objectId is what gets recorded in
        // removedAttendees.
        BinderMember memberEntity = new BinderMember();
        memberEntity.setObjectId((((EntityBase) itemObj).getObjectId()));
        memberEntity.setId((((EntityBase) itemObj).getId()));

        boolean contains = false;
        Object matchedItem = null;
        // A match needs both id and objectId to be equal, and only UserObject items are checked.
        // For example, adding and then removing the same user cancels out: the entry leaves
        // addedAttendees and nothing is sent as removed.
        for (Object addedItem : addedAttendees) {
            Object addObj = ((ContactItem) addedItem).getItem();
            if (addObj instanceof UserObject) {
                if (((UserObject) addObj).getId().equals(memberEntity.getId())
                        && ((UserObject) addObj).getObjectId().equals(memberEntity.getObjectId())) {
                    contains = true;
                    matchedItem = addedItem;
                    break;
                }
            }
        }

        if (contains) {
            addedAttendees.remove(matchedItem);
        } else {
            removedAttendees.add(memberEntity);
        }
    }

    @Override
    public void notifyAttendeeItemsAdded(List list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        // Items count as added only when inviteHelper.addAttendees returns true; otherwise the
        // whole list is ignored.
        if (inviteHelper != null && inviteHelper.addAttendees(list)) {
            addedAttendees.addAll(list);
        }
    }

    @Override
    public void updateUI(UserBinder userBinder, boolean isAutoRecord) {
        if (userBinder == null) {
            return;
        }

        // meetInfo is built only on the first call, so later calls redisplay the user's edits
        // instead of the binder's values.
        if (meetInfo == null) {
            meetInfo = new MeetInfo();
            // Update details
            long startTime;
            long endTime;
            // Started or future meets show their scheduled times; otherwise the real start and end
            // times from BinderUtil are used.
            if (userBinder.isMeetStarted() || BinderUtil.isFutureMeet(userBinder)) {
                startTime = BinderUtil.getMeetStartTime(userBinder);
                endTime = BinderUtil.getMeetEndTime(userBinder);
            } else {
                startTime = BinderUtil.getMeetRealStartTime(userBinder);
                endTime = BinderUtil.getMeetRealEndTime(userBinder);

            }
            meetInfo.setTopic(userBinder.getName());
            meetInfo.setStartTime(new Date(startTime));
            meetInfo.setEndTime(new Date(endTime));
            meetInfo.setAgenda(userBinder.getAgenda());
            // The meet's RRule is kept in meetInfo through the password field, and
            // fillMeetInfoFromViews writes it back the same way.
            meetInfo.setPassword(userBinder.getRRule());
        }


        setMeetName(meetInfo.getTopic());
        setMeetAgenda(meetInfo.getAgenda());
        setMeetStartTimes(meetInfo.getStartTime().getTime());
        setMeetEndTimes(meetInfo.getEndTime().getTime());

        if (Flaggr.getInstance().isEnabled(R.bool.enable_recurring_meet)) {
            loadRepeatFromBinder(userBinder);
        }

        setAutoRecordChecked(isAutoRecord);

        // When the check reports true, READ_CALENDAR is requested with code 113 and the switch is
        // set later in onRequestPermissionsResult; otherwise the switch is set now.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR)) {
            Log.i(TAG, "Request <READ_CALENDAR> permission");
            String[] perms = new String[]{Manifest.permission.READ_CALENDAR};
            super.requestPermissions(perms, 113);
        } else {
            updateAddToCalendarSwitch(userBinder);
        }

        // Edit access is applied after all fields have been filled.
        updateEditableState(userBinder);
    }

    protected void loadRepeatFromBinder(UserBinder binder) {
        if (binder == null) {
            return;
        }

        IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
        if (icalFactory != null) {
            // Without an IcalFactory, the existing repeatEntity and its text are kept.
            repeatEntity = icalFactory.getProvider().fromRRule(binder.getRRule());
            refreshRepeatText();
        }
    }

    public void setAutoRecordChecked(boolean checked) {
        if (autoRecordSwitch != null) {
            autoRecordSwitch.setChecked(checked);
        }
    }

    public void showStartDatePicker() {
        // min is the current moment, so past days cannot be picked for the start.
        Calendar min = Calendar.getInstance();

        Calendar now = Calendar.getInstance();
        now.setTime(meetInfo.getStartTime());

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new StartDateSetListener(this, now),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setMinDate(min);
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    public void showEndDatePicker() {
        Calendar now = Calendar.getInstance();
        now.setTime(meetInfo.getEndTime());

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new EndDateSetListener(this, now),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        // The end date can be no earlier than the start date; the time listener further blocks
        // times before the start on that day.
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(meetInfo.getStartTime().getTime());
        dpd.setMinDate(min);
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // The dialog tag decides the action: both delete tags call presenter.deleteMeet, and the
        // update tag submits the edited meet.
        if ("update_recurring_meet_confirm_dlg".equals(tag)) {
            submitMeetUpdate();
        } else if ("delete_confirm_dlg".equals(tag)) {
            if (null != mPresenter) {
                mPresenter.deleteMeet();
            }
        } else if ("delete_recurring_meet_confirm_dlg".equals(tag)) {
            if (null != mPresenter) {
                mPresenter.deleteMeet();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 112 follows a WRITE_CALENDAR request: a stored pending meet is added to the
        // calendar; otherwise updateEvent is replayed with the saved pendingEventUpdate. A denied
        // request does nothing.
        if (requestCode == 112) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingCalendarBinder != null) {
                    addToCalendar(pendingCalendarBinder);
                } else {
                    // Add or update Event
                    updateEvent(meetInfo, pendingEventUpdate);
                }
            }
        } else if (requestCode == 113) {
            // Code 113 follows the READ_CALENDAR request from updateUI.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateAddToCalendarSwitch(userBinder);
            }
        }
    }

    @Override
    public void addToCalendar(UserBinder meet) {
        if (meet == null) {
            Log.w(TAG, "addToCalendar(), <meet> cannot be null!");
            return;
        }
        // Stored before the permission check so the 112 result can replay this call; it is cleared
        // only after the calendar write.
        pendingCalendarBinder = meet;
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR)) {
            Log.i(TAG, "Request <WRITE_CALENDAR> permission");
            String[] perms = new String[]{Manifest.permission.WRITE_CALENDAR};
            super.requestPermissions(perms, 112);
            return;
        }
        // Times come from the binder's scheduled values, not from meetInfo as in updateEvent.
        long startTime = meet.getScheduledStartTime();
        long endTime = meet.getScheduledEndTime();
        // The event is identified by this location string. updateEvent and
        // updateAddToCalendarSwitch build the same format to find it, so all three must stay
        // identical.
        String location = String.format("%s://?action=meetlist&boardid=%s", AppState.appName,
                meet.getBinderId());
        // Update Event
        CalendarUtils.updateEvent(ApplicationDelegate.getContext(), startTime, endTime, meet.getName(),
                meet.getAgenda(), location, meet.getRRule());
        pendingCalendarBinder = null;
    }

    @Override
    public void updateEvent(MeetInfo meetInfo, boolean isFromEdit) {
        if (userBinder == null) {
            Log.w(TAG, "updateEvent(), <mUserBinder> cannot be null!");
            return;
        }
        // Saved before the permission check so the 112 result can replay with the same flag.
        pendingEventUpdate = isFromEdit;
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR)) {
            Log.i(TAG, "Request <WRITE_CALENDAR> permission");
            String[] perms = new String[]{Manifest.permission.WRITE_CALENDAR};
            super.requestPermissions(perms, 112);
            return;
        }
        String location = String.format("%s://?action=meetlist&boardid=%s", AppState.appName,
                userBinder.getBinderId());
        // meetInfo's locked flag holds the add-to-calendar switch. With the switch off the event
        // is deleted; with it on the event is written only for an edit or when none exists. For
        // example, switch on, event present and isFromEdit false means nothing is written.
        if (!meetInfo.isLocked()) {
            Log.d(TAG, "updateEvent(), delete this event.");
            CalendarUtils.deleteEventByLocation(ApplicationDelegate.getContext(), location);
        } else if (meetInfo.isLocked() && (isFromEdit || !calendarEventExists)) {
            Log.d(TAG, "updateEvent(), update this event.");
            long startTime = meetInfo.getStartTime().getTime();
            long endTime = meetInfo.getEndTime().getTime();
            CalendarUtils.updateEvent(ApplicationDelegate.getContext(), startTime, endTime,
                    meetInfo.getTopic(), meetInfo.getAgenda(), location, meetInfo.getPassword());
        }

    }

    @Override
    public void showAttendeeList(List meetAttendees) {
        if (inviteHelper == null || meetAttendees == null || userBinder == null) {
            return;
        }

        List<ContactItem> list = new ArrayList<>();
        // Every element is treated as a BinderMember, and each is wrapped as a ContactItem for the
        // helper.
        for (BinderMember member : (List<BinderMember>) meetAttendees) {
            ContactItem item = new ContactItem(member);
            list.add(item);
        }
        boolean canWrite = (null != mPresenter) ? mPresenter.canWrite() : true;
        boolean canEditMeet = canWrite && BinderUtil.canEditMeet(userBinder);
        if (membersLayout != null) {

            // With no attendees and no edit rights the section is hidden; otherwise the helper
            // shows the list and allows changes only when canEditMeet is true.
            if (meetAttendees.isEmpty() && !canEditMeet) {
                membersLayout.setVisibility(View.GONE);
            } else {
                membersLayout.setVisibility(View.VISIBLE);
                if (inviteHelper != null) {
                    inviteHelper.setAttendees(list, canEditMeet);
                }
            }
        }
    }

    private void tryDeleteMeet() {
        // A meet that has started and not ended is not deleted here; the user only sees a toast.
        if (userBinder.isMeetStarted() && !userBinder.isMeetEnded()) {
            showMeetInProgressToast();
        } else {
            confirmDeleteMeet();
        }
    }

    private void showDeleteConfirmDialog() {
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.Do_you_want_to_delete_this_scheduled_meeting_));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        // onClickPositive uses this tag to pick the delete action.
        super.showDialog(builder.create(), "delete_confirm_dlg");
    }

    private void showDeleteRecurringConfirmDialog() {
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(
                ApplicationDelegate.getString(R.string.Msg_delete_recurring_meet));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "delete_recurring_meet_confirm_dlg");
    }

    private void saveMeet() {
        UIDevice.hideSoftKeyboard(getActivity());
        boolean canWrite = (null != mPresenter) ? mPresenter.canWrite() : true;
        // Without a presenter, the save is refused the same way as without write access.
        if (!canWrite || null == mPresenter) {
            MXAlertDialog.showAlert(getActivity(), getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder,
                    binderObject.getName()), null);
            return;
        }

        // A repeat end date before the start date stops the save with only a log entry, and the
        // screen stays open.
        if (repeatEntity != null && repeatEntity.getEndDate() != null
                && repeatEntity.getEndDate().before(meetInfo.getStartTime())) {
            Log.w(TAG, "Schedule meet end repeat date is before start date.");
            return;
        }
        // Must run before isMeetInfoChanged so the comparison sees the form's current values.
        fillMeetInfoFromViews();

        // Meet or attendee changes go to the presenter, behind a confirmation for recurring meets;
        // the screen is not closed on this path.
        if (mPresenter.isMeetInfoChanged(meetInfo)
                || !addedAttendees.isEmpty() || !removedAttendees.isEmpty()) {
            if (userBinder.isRecurringMeet()) {
                showRecurringUpdateDialog("update_recurring_meet_confirm_dlg");
            } else {
                submitMeetUpdate();
            }
            return;
        }

        // With no other change, only a toggled calendar switch needs work; for example, the switch
        // on with no event yet makes updateEvent write one.
        if (calendarEventExists != meetInfo.isLocked()) {
            updateEvent(meetInfo, false);
        }
        onClose();
    }

    private void fillMeetInfoFromViews() {
        if (meetInfo == null) {
            Log.w(TAG, "doneButtonPressed(), <mMeetInfo> cannot be null!");
            return;
        }
        meetInfo.setTopic(meetTitleEdit.getText().toString());
        meetInfo.setAgenda(agendaEdit.getText().toString());
        IcalFactory factory = ApplicationDelegate.getInstance().getIcalFactory();
        if (factory != null) {
            // repeatEntity is stored as an RRule string through setPassword; the add-to-calendar
            // switch goes into locked and the auto-record switch into recurring.
            meetInfo.setPassword(factory.getProvider().toRRule(repeatEntity));
        }
        meetInfo.setLocked(addToCalendarSwitch != null && addToCalendarSwitch.isChecked());
        meetInfo.setRecurring(autoRecordSwitch != null && autoRecordSwitch.isChecked());

    }

    private void updateEditableState(UserBinder userBinder) {
        boolean canWrite = (null != mPresenter) ? mPresenter.canWrite() : true;
        // Content controls need canEditMeet, while the delete link below needs only canWrite.
        boolean canEditMeet = canWrite && BinderUtil.canEditMeet(userBinder);

        if (meetTitleEdit != null) {
            meetTitleEdit.setEnabled(canEditMeet);
        }

        if (agendaEdit != null) {
            agendaEdit.setEnabled(canEditMeet);
        }

        if (startTimeLayout != null) {
            startTimeLayout.setEnabled(canEditMeet);
        }

        if (endTimeLayout != null) {
            endTimeLayout.setEnabled(canEditMeet);
        }

        if (repeatLayout != null) {
            repeatLayout.setEnabled(canEditMeet);
        }

        if (endRepeatLayout != null) {
            endRepeatLayout.setEnabled(canEditMeet);
        }

        if (addToCalendarSwitch != null) {
            addToCalendarSwitch.setEnabled(canEditMeet);
        }

        if (autoRecordSwitch != null) {
            autoRecordSwitch.setEnabled(canEditMeet);
        }

        if (deleteText != null) {
            deleteText.setEnabled(canWrite);
        }

    }

    private void setMeetName(String name) {
        Log.i(TAG, "setMeetName");
        if (meetTitleEdit != null) {
            meetTitleEdit.setText(name);
        }
    }

    private void setMeetAgenda(String agenda) {
        Log.i(TAG, "setMeetAgenda");
        if (agendaEdit != null) {
            agendaEdit.setText(agenda);
        }
    }

    /**
     * Package-private so the picker listeners can update the label; the format flags are passed as
     * given.
     */
    void setMeetStartTimes(long timestamp) {
        Log.i(TAG, "setMeetStartTimes");
        if (startTimeText != null) {
            String str = DateUtils.formatDateTime(getActivity(), timestamp,
                    65617);
            startTimeText.setText(str);
        }
    }

    /**
     * Uses the same format as setMeetStartTimes and is called by both time listeners.
     */
    void setMeetEndTimes(long timestamp) {
        Log.i(TAG, "setMeetEndTimes");
        if (endTimeText != null) {
            String str = DateUtils.formatDateTime(getActivity(), timestamp,
                    65617);
            endTimeText.setText(str);
        }
    }

    private void refreshRepeatText() {
        if (repeatText == null) {
            return;
        }
        int gone = View.GONE;
        if (repeatEntity != null) {
            // Never hides the end-repeat row; any other frequency shows it and refreshes its text.
            // A null repeatEntity leaves the row as it is.
            if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_NEVER) {
                repeatText.setText(getString(R.string.Never));
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(gone);
                }
            } else {
                repeatText.setText(BinderUtil.getRepeatMeetFrequencyDescription(repeatEntity));
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(View.VISIBLE);
                }
                refreshEndRepeatText();
            }
        }
    }

    private void refreshEndRepeatText() {
        if (repeatEntity != null && endRepeatText != null) {
            // Any end type other than Never needs a non-null end date, which is shown as an
            // abbreviated month, day and year.
            if (repeatEntity.getEndType() == RepeatEntity.END_TYPE_NEVER) {
                endRepeatText.setText(getString(R.string.Never));
            } else {
                endRepeatText.setText(DateUtils.formatDateTime(getContext(), repeatEntity.getEndDate().getTime(),
                        DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_MONTH));
            }
        }
    }

    /**
     * Positive answers come back through onClickPositive with the given tag.
     */
    private void showRecurringUpdateDialog(String tag) {
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(
                ApplicationDelegate.getString(R.string.Warning_update_recurring_meet));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), tag);
    }

    private void submitMeetUpdate() {
        // Sends the full attendee list together with the added and removed differences.
        if (null != mPresenter && null != meetInfo && null != inviteHelper) {
            mPresenter.updateMeetInfo(meetInfo, inviteHelper.getAttendees(), addedAttendees, removedAttendees);
        }
    }

    private void updateAddToCalendarSwitch(UserBinder userBinder) {
        if (userBinder != null) {
            if (addToCalendarSwitch != null) {
                String location = String.format("%s://?action=meetlist&boardid=%s", AppState.appName,
                        userBinder.getBinderId());
                // Check whether the calendar already holds an event for this meet
                calendarEventExists = CalendarUtils.getEventIDByLocation(ApplicationDelegate.getContext(),
                        location) != -1;
                addToCalendarSwitch.setChecked(calendarEventExists);
            }
        } else if (addToCalendarSwitch != null) {
            addToCalendarSwitch.setChecked(false);
        }
    }
 }
