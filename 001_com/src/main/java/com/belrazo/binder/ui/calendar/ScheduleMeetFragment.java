/*
 * Runs the screen for scheduling a meeting. onCreate reads the arguments to pick a start time and
 * a schedule type, plus a prefilled invitee list for type 1, then initialises the presenter.
 * updateUI, called through the ScheduleMeetView interface, fills the form from a MeetInfo. The
 * date and time picker listeners write start and end times back into mMeetInfo, and the repeat
 * screens return a RepeatEntity through onActivityResult. A click carrying the right bar button's
 * id gathers the form into mMeetInfo, checks the dates and hands everything to the presenter,
 * which answers through onScheduleSuccess, onScheduleFailed or addToCalendar.
 */
package com.belrazo.binder.ui.calendar;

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

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.common.InviteFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BizGroupMemberVO;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserContactVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import app.meet.RepeatEndFragment;
import app.meet.RepeatFragment;
import app.meet.ScheduleMeetPresenterImpl;

import app.share.AppState;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

import app.binder.share.ContactItem;

public class ScheduleMeetFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener, ScheduleMeetView, InviteMembersHelper.ClickEventListener {
    private final static String TAG = "ScheduleMeetFragment";

    /**
     * Current repeat rule. It starts as never/never in onCreate and is later replaced by results
     * from the repeat screens or parsed from mMeetInfo. collectMeetInfo turns it back into an
     * RRule string.
     */
    protected RepeatEntity repeatEntity ;
    /**
     * A value of 1 means scheduling with prefilled invitees and a binder taken from the arguments;
     * any other value is the plain flow. It chooses the invite helper's mode and which
     * presenter.schedule call is made.
     */
    private  int scheduleType = 0;

    /**
     * Saved and restored by Icepick across recreation, so bindMeetInfo builds a fresh one only
     * when none was restored, and the user's edits survive.
     */
    @State MeetInfo mMeetInfo;

    protected LinearLayout membersLayout;
    protected InviteMembersHelper inviteMembersHelper;
    /**
     * Prefilled ContactItems built in onCreate and pushed into the helper by refreshInvitees.
     */
    protected List invitees = new ArrayList<>();

    /**
     * Binder kept by addToCalendar so the permission callback can retry with the same binder.
     */
    private UserBinder userBinder;
    /**
     * BinderMembers taken from the arguments. They are passed to the presenter only when
     * scheduleType is 1.
     */
    protected List selectedMembers = new ArrayList<>();
    /**
     * Name part given to updateUI, reused by collectMeetInfo to rebuild a default topic when the
     * title field is left empty.
     */
    private String defaultName = "";
    private EditText meetTitleEdit;
    private EditText agendaEdit;
    private RelativeLayout startTimeLayout;
    private TextView startTimeText;
    private RelativeLayout endTimeLayout;
    private TextView endTimeText;
    private RelativeLayout repeatLayout;
    private TextView repeatText;
    private RelativeLayout endRepeatLayout;
    private TextView endRepeatText;
    private BrandingSwitch addToCalendarSwitch;
    private BrandingSwitch autoRecordSwitch;

    private ScheduleMeetPresenter presenter;


    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repeatEntity=new RepeatEntity(RepeatEntity.FREQUENCY_TYPE_NEVER,RepeatEntity.END_TYPE_NEVER);
        if (getArguments() != null) {
            scheduleType=getArguments().getInt("schedule_type");
        }
        // A missing or zero schedule_time, or one already past, falls back to now, so the
        // presenter is never initialised with a past start. For example, a value one hour ago
        // becomes the current millis.
        long startTime=0;
        if (getArguments() != null && getArguments().containsKey("schedule_time")) {
            startTime= getArguments().getLong("schedule_time");
        }
        long now=System.currentTimeMillis();
        if(startTime==0||startTime<now){
            startTime=now;
        }
        presenter=new ScheduleMeetPresenterImpl();
        presenter.initialize(startTime);
        // Restores mMeetInfo after the presenter is initialised. On a first creation there is
        // nothing to restore and mMeetInfo stays null until bindMeetInfo runs.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // The helper gets mode 1 for the plain flow and mode 3 for the prefilled flow.
        if(scheduleType!=1){
            inviteMembersHelper = new InviteMembersHelper(getActivity(), 1, true, this);
        }else{
            inviteMembersHelper = new InviteMembersHelper(getActivity(), 3, true, this);
            // Arguments are dereferenced without a check on this path, so type 1 requires them.
            // Each VO is rebuilt as a bare entity carrying only its object id and item id, and
            // elements of any other type are skipped.
            ArrayList  tempInvitees= Parcels.unwrap(getArguments().getParcelable("invitees"));
            if(tempInvitees!=null){
                for (Object invitee : tempInvitees) {
                    if (invitee instanceof UserContactVO) {
                        UserContact contact = new UserContact();
                        contact.setObjectId(((UserContactVO) invitee).getObjectId());
                        contact.setId(((UserContactVO) invitee).getItemId());
                        invitees.add(new ContactItem(contact));
                    } else if (invitee instanceof BinderMemberVO) {
                        BinderMember member = new BinderMember();
                        member.setObjectId(((BinderMemberVO) invitee).getObjectId());
                        member.setId(((BinderMemberVO) invitee).getItemId());
                        // Binder members are kept only when this check passes, and the kept ones
                        // also go into selectedMembers for the presenter.
                        if(member.isTeam()||!member.isMyself()) {
                            selectedMembers.add(member);
                            invitees.add(new ContactItem(member));
                        }
                    } else if (invitee instanceof UserTeamVO) {
                        UserTeam team = new UserTeam();
                        team.setObjectId(((UserTeamVO) invitee).getObjectId());
                        team.setId(((UserTeamVO) invitee).getItemId());
                        invitees.add(new ContactItem(team));
                    }else if(invitee instanceof BizGroupMemberVO){
                        BizGroupMember member = new BizGroupMember();
                        member.setObjectId(((BizGroupMemberVO) invitee).getObjectId());
                        member.setId(((BizGroupMemberVO) invitee).getItemId());
                        invitees.add(new ContactItem(member));
                    }
                }
            }

            // Local and Google contacts already arrive as their own types and are wrapped
            // directly, without rebuilding.
            ArrayList  tempLocalInvitees= Parcels.unwrap(getArguments().getParcelable("local_invitees"));
            if(tempLocalInvitees!=null){
                for (Object localInvitee : tempLocalInvitees) {
                    if (localInvitee instanceof LocalContact) {
                        LocalContact contact = (LocalContact) localInvitee;
                        invitees.add(new ContactItem(contact));
                    }
                }
            }


            ArrayList  tempGoogleInvitees= Parcels.unwrap(getArguments().getParcelable("google_invitees"));
            if(tempGoogleInvitees!=null){
                for (Object googleInvitee : tempGoogleInvitees) {
                    if (googleInvitee instanceof GoogleContact) {
                        GoogleContact contact = (GoogleContact) googleInvitee;
                        invitees.add(new ContactItem(contact));
                    }
                }
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        cleanupPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_meet_flow_edit, container, false);
        mRootView = root;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_agenda).setVisibility(View.GONE);
        meetTitleEdit = (EditText) view.findViewById(R.id.et_meet_title);
        agendaEdit = (EditText) view.findViewById(R.id.et_meet_agenda);
        agendaEdit.setHint( getString(R.string.Agenda));

        startTimeLayout = (RelativeLayout) view.findViewById(R.id.layout_start_time);
        startTimeLayout.setOnClickListener(this);
        startTimeText = view.findViewById(R.id.tv_start_time);
        endTimeLayout = (RelativeLayout) view.findViewById(R.id.layout_end_time);
        endTimeLayout.setOnClickListener(this);
        endTimeText = view.findViewById(R.id.tv_end_time);

        repeatLayout = (RelativeLayout) view.findViewById(R.id.layout_repeat);
        repeatLayout.setOnClickListener(this);
        repeatText = view.findViewById(R.id.tv_repeat);
        endRepeatLayout = (RelativeLayout) view.findViewById(R.id.layout_end_repeat);
        endRepeatLayout.setOnClickListener(this);
        endRepeatText = view.findViewById(R.id.tv_end_repeat);
        View delete = view.findViewById(R.id.tv_delete);
        delete.setVisibility(View.GONE);
        addToCalendarSwitch = view.findViewById(R.id.switch_add_to_calendar);
        autoRecordSwitch = view.findViewById(R.id.switch_auto_record);
        membersLayout=(LinearLayout) view.findViewById(R.id.layout_members);
        // The helper was created in onCreate, which must have run first. The presenter is told
        // only after every view reference is set, so any update it triggers finds the views bound.
        inviteMembersHelper.setContainer(membersLayout);

        if(presenter!=null){
            presenter.onViewCreate(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the base class tears the views down.
        if(presenter!=null){
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter!=null){
            presenter.cleanup();
        }
        this.userBinder=null;
    }



    @Override
    public void updateUI(MeetInfo meetInfo,String input){
        bindMeetInfo(meetInfo, input);
    }

    /**
     * Prefers the input_topic argument. When that is absent or empty, it builds a name from the
     * _Meet string with defaultName inserted.
     */
    public String resolveMeetName(String defaultName) {
        String meetName = getInputTopic();
        if (TextUtils.isEmpty(meetName)) {
            meetName = buildDefaultName(defaultName);
        }

        return meetName;
    }

    /**
     * Parses the RRule string held in mMeetInfo's password field, which collectMeetInfo writes,
     * back into repeatEntity. Without an IcalFactory the current repeatEntity is kept. The repeat
     * labels are refreshed either way.
     */
    protected void applyRecurrence(MeetInfo meetInfo) {
        if (meetInfo == null) {
            return;
        }

        IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
        if (icalFactory != null) {
            repeatEntity= icalFactory.getProvider().fromRRule(mMeetInfo.getPassword());
        }
        updateRepeatText();
    }

    /**
     * Guards against a null switch because this can run before onViewCreated has bound the views.
     */
    public void setAutoRecordChecked(boolean checked) {
        if (autoRecordSwitch != null) {
            autoRecordSwitch.setChecked(checked);
        }
    }

    public void setAddToCalendarChecked(boolean checked) {
        if (addToCalendarSwitch != null) {
            addToCalendarSwitch.setChecked(checked);
        }
    }




    private void cleanupPause() {
    }

    private String getInputTopic() {
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString("input_topic", null);
    }

    /**
     * The left and right texts are the cancel and schedule actions, which onClick routes by their
     * view ids.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView barView) {
                barView.setTitle(R.string.Meet);
                barView.showLeftText(R.string.Cancel);
                barView.showRightTextBold(R.string.Schedule);
            }
        };
    }

    /**
     * Both repeat screens receive the current repeatEntity wrapped by Parceler and open for a
     * result under 1001 or 1002, which onActivityResult matches. The end-repeat screen also gets
     * the start time in millis read from mMeetInfo, so mMeetInfo must be set by then.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.btn_left_text == id) {
            onClose();
        }else if (R.id.btn_right_text == id) {
            scheduleMeet();
        } else if (R.id.layout_start_time == id) {
            showStartDatePicker();
        } else if (R.id.layout_end_time == id) {
            showEndDatePicker();
        } else if (R.id.layout_repeat == id) {
            Bundle extras = new Bundle();
            extras.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 1001, Navigator.getActivity(Navigator.STACK_ACTIVITY), RepeatFragment.class.getName(), extras);
        }else if (R.id.layout_end_repeat == id) {
            Bundle extras = new Bundle();
            extras.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            extras.putLong("extra_schedule_meet_start_time", mMeetInfo.getStartTime().getTime());
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 1002, Navigator.getActivity(Navigator.STACK_ACTIVITY), RepeatEndFragment.class.getName(), extras);
        }
    }

    /**
     * Hides the keyboard before tearing down the adaptive UI. It runs on cancel, after adding to
     * the calendar, and when the calendar permission is refused.
     */
    @Override
    public void onClose() {
        AndroidUtils.hideSoftKeyboard(getActivity(), meetTitleEdit);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void notifyAttendeeItemsAdded(List items) {
        // Null or empty lists are ignored; other lists are appended through the helper.
        if(items==null||items.isEmpty()){
            return;
        }
        if(inviteMembersHelper!=null) {
            inviteMembersHelper.addAttendees(items);
          }
    }

    @Override
    public void notifyAttendeeItemsDeleted(List items) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 112 matches the request made in addToCalendar. Only the first result is checked, and it
        // belongs to WRITE_CALENDAR because that comes first in the requested array. On grant the
        // stored binder is retried; otherwise the screen closes without writing an event.
        if (requestCode == 112) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addToCalendar(userBinder);
            } else {
                onClose();
            }
        }
    }

    @Override
    public void addToCalendar(UserBinder binder) {
        if (binder == null) {
            Log.w(TAG, "addToCalendar(), <meet> cannot be null!");
            return;
        }
        // The binder is stored before the permission check so a permission round trip can come
        // back to it.
        this.userBinder=binder;

        // When this helper returns true, both calendar permissions are requested and the method
        // returns. onRequestPermissionsResult calls back in.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR)) {
            Log.i(TAG, "Request <WRITE_CALENDAR> permission");
            requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CALENDAR}, 112);
            return;
        }

        long beginTime = binder.getScheduledStartTime();
        long endTime = binder.getScheduledEndTime();
        String description = String.format("%s://?action=meetlist&boardid=%s",AppState.appName,binder.getBinderId());
        CalendarUtils.updateEvent(ApplicationDelegate.getContext(), beginTime, endTime, binder.getName(),
                binder.getAgenda(), description,binder.getRRule());
        onClose();
    }

    @Override
    public void onScheduleSuccess() {
        UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(com.belrazo.binder.R.string.Schedule_Meet_successfully));
    }

    @Override
    public void onScheduleFailed(int errCode, String errMsg) {
        // Errors recognised as meet-limitation codes get no toast here; any other error shows the
        // given message.
        if (!UserCapUtil.checkMeetLimitationErrorCode(errCode)) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), errMsg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result keeps the current entity. On success the extras must be present. Both
        // codes replace the whole repeatEntity; 1001 refreshes both labels through
        // updateRepeatText, while 1002 refreshes only the end label.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                repeatEntity = Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));
                updateRepeatText();
            } else if (requestCode == 1002) {
                repeatEntity = Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));
                updateEndRepeatText();
            }
        }
    }

    @Override
    public void clickOnInvite(View view) {
        // Opens the invite screen in schedule-meet mode, without a result code.
        Bundle extras=new Bundle();
        extras.putInt("invite_type",InviteFragment.TYPE_SCHEDULE_MEET);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), extras);
    }

    @Override
    public void remove (ContactItem removed) {

    }


    /**
     * The dialog starts on the current start date and blocks days before today. The listener's
     * calendar is seeded with mMeetInfo's start, so the time picker opens at the old hour and
     * minute.
     */
    public void showStartDatePicker() {
        final Calendar now = Calendar.getInstance();
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(mMeetInfo.getStartTime());
        StartDateSetListener dateSetListener = new StartDateSetListener(this, dateCalendar);
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(dateSetListener,
                dateCalendar.get(Calendar.YEAR),
                dateCalendar.get(Calendar.MONTH),
                dateCalendar.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setMinDate(now);
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Seeds the pickers from the current end and sets the earliest date to the start day, so the
     * end day cannot precede it. EndDateSetListener adds the time floor on that day.
     */
    public void showEndDatePicker() {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(mMeetInfo.getEndTime());
        EndDateSetListener dateSetListener = new EndDateSetListener(this, dateCalendar);
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(dateSetListener,
                dateCalendar.get(Calendar.YEAR),
                dateCalendar.get(Calendar.MONTH),
                dateCalendar.get(Calendar.DAY_OF_MONTH)
        );
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(mMeetInfo.getStartTime().getTime());
        dpd.setMinDate(now);
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }


    /**
     * Invitees are pushed first. A MeetInfo is built from the given one only when none was
     * restored. It takes its topic from input_topic or the default name and has locked set to
     * true, which turns the add-to-calendar switch on. Otherwise the restored values win over the
     * given meetInfo. Recurrence is applied only when the enable_recurring_meet flag is on.
     */
    private void bindMeetInfo(MeetInfo meetInfo, String defaultName) {
        refreshInvitees();
        if (mMeetInfo == null) {
            mMeetInfo = new MeetInfo();
            mMeetInfo.setTopic(resolveMeetName(defaultName));
            mMeetInfo.setStartTime(meetInfo.getStartTime());
            mMeetInfo.setEndTime(meetInfo.getEndTime());
            mMeetInfo.setLocked(true);
        }
        setMeetName(mMeetInfo.getTopic());
        setMeetAgenda(mMeetInfo.getAgenda());
        setStartTimeText(mMeetInfo.getStartTime().getTime());
        setEndTimeText(mMeetInfo.getEndTime().getTime());
        setAutoRecordChecked(mMeetInfo.isRecurring());
        setAddToCalendarChecked(mMeetInfo.isLocked());
        if (Flaggr.getInstance().isEnabled(R.bool.enable_recurring_meet)) {
            applyRecurrence(mMeetInfo);
        }
        this.defaultName = defaultName;
    }



    private void refreshInvitees(){
        inviteMembersHelper.setAttendees(invitees,true);
    }

    private String buildDefaultName(String defaultName) {
        return ApplicationDelegate.getString(R.string._Meet, defaultName);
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
    * Package-private so the picker listeners can update the label. The format flags are passed as
    * one combined int, and the call is skipped while the view is unbound.
    */
   void setStartTimeText(long time) {
        Log.i(TAG, "setMeetStartTimes");
        if (startTimeText != null) {
            String startTime = DateUtils.formatDateTime(getActivity(), time, 65617);
            startTimeText.setText(startTime);
        }
    }

    void setEndTimeText(long time) {
        Log.i(TAG, "setMeetEndTimes");
        if (endTimeText != null) {
            String endTime = DateUtils.formatDateTime(getActivity(), time, 65617);
            endTimeText.setText(endTime);
        }
    }

    /**
     * A null repeatEntity leaves the label unchanged. Never hides the end-repeat row. Any other
     * frequency shows the row with a description and refreshes its end label too.
     */
    private void updateRepeatText() {
        if (repeatText == null) {
            return;
        }

        if (repeatEntity != null) {
            String repeat = null;
            if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_NEVER) {
                repeat = getString(R.string.Never);
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(View.GONE);
                }
            } else {
                repeat = BinderUtil.getRepeatMeetFrequencyDescription(repeatEntity);
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(View.VISIBLE);
                }
                updateEndRepeatText();
            }
            repeatText.setText(repeat);
        }
    }

    /**
     * Any end type other than never requires getEndDate to be non-null, because the date is
     * formatted directly.
     */
    private void updateEndRepeatText() {
        if (repeatEntity == null || endRepeatText == null) {
            return;
        }

        if (repeatEntity.getEndType() == RepeatEntity.END_TYPE_NEVER) {
            endRepeatText.setText(getString(R.string.Never));
        } else {
            String date = DateUtils.formatDateTime(getContext(), repeatEntity.getEndDate().getTime(), 65556);
            endRepeatText.setText(date);
        }
    }

    /**
     * Copies the form into mMeetInfo before scheduling. An empty title falls back to
     * resolveMeetName, which itself prefers input_topic. The repeat rule goes into the password
     * field as an RRule when an IcalFactory exists. The add-to-calendar switch sets locked and the
     * auto-record switch sets recurring, with a missing switch counting as off.
     */
    private void collectMeetInfo() {
        if (mMeetInfo == null) {
            Log.w(TAG, "doneButtonPressed(), <mMeetInfo> cannot be null!");
            return;
        }

        String topic = meetTitleEdit.getText().toString();
        if (TextUtils.isEmpty(topic)) {
            topic = resolveMeetName(defaultName);
        }
        mMeetInfo.setTopic(topic);
        mMeetInfo.setAgenda(agendaEdit.getText().toString());

        IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
        if (icalFactory != null) {
            mMeetInfo.setPassword(icalFactory.getProvider().toRRule(repeatEntity));
       }
        mMeetInfo.setLocked(addToCalendarSwitch != null && addToCalendarSwitch.isChecked());
       mMeetInfo.setRecurring(autoRecordSwitch != null && autoRecordSwitch.isChecked());

    }

    private void scheduleMeet() {
        UIDevice.hideSoftKeyboard(getActivity());

        collectMeetInfo();
        Date now = new Date();
        Date startDate = mMeetInfo.getStartTime();
        Date endDate = mMeetInfo.getEndTime();
        // Each failed check only logs and returns, with no message shown. For example, a start
        // picked for 10:00 but submitted at 10:01 is rejected. An end equal to the start passes,
        // since before is strict.
        if (startDate.before(now)) {
            Log.w(TAG, "Schedule meet start date is before now.");
            return;
        }

        if (endDate.before(startDate)) {
            Log.w(TAG, "Schedule meet end date is before start date.");
            return;
        }

        // A repeat end date set earlier than the start also stops scheduling; a null end date
        // skips this check.
        if (repeatEntity != null) {
            if (repeatEntity.getEndDate() != null) {
                if (repeatEntity.getEndDate().before(startDate)) {
                    Log.w(TAG, "Schedule meet end repeat date is before start date.");
                    return;
                }
            }
        }

        if (presenter != null) {
            List<ContactItem> invitees=null;
            if(inviteMembersHelper!=null){
                invitees=inviteMembersHelper.getAttendees();
            }
            // Only type 1 sends the binder from the arguments and the selected members; the plain
            // flow passes null for both.
            if(scheduleType==1){
               presenter.schedule(mMeetInfo,invitees,getUserBinderArg(),selectedMembers);
            }else{
               presenter.schedule(mMeetInfo,invitees,null,null);
            }
        }
    }

    /**
     * Unwraps the UserBinderVO argument and converts it. It returns null only when there are no
     * arguments at all.
     */
    private UserBinder getUserBinderArg(){
        if(getArguments() == null) {
            return null;
        }
        return ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).toUserBinder();
    }

}
