/*
 * Screen that either starts a new meet (meetType 1) or joins an existing one by meet ID, meet link
 * or personal room URL (any other meetType). onCreate reads the arguments and builds the invite
 * helper and the presenter; onViewCreated wires the views and hides or shows them per mode. Each
 * user action (the Start/Cancel bar text, the join button, or Done on the keyboard) ends in
 * performPrimaryAction, which first asks for any missing microphone or camera permission and
 * resumes from onRequestPermissionsResult once it is granted. The presenter does the network work
 * and reports back through the MeetJoinView callbacks, such as navigateToMeet, enterWaitingRoom,
 * onMeetJoinFailed and showError.
 */
package com.belrazo.binder.ui.calendar;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.common.InviteFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.meetroom.WaitingRoomFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import app.meet.MeetJoinPresenterImpl;

import app.binder.share.ContactItem;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class MeetJoinFragment extends MXFragment implements SimpleBarConfigurationFactory,
        View.OnClickListener, TextView.OnEditorActionListener, MeetJoinView, InviteMembersHelper.ClickEventListener {
    public static String TAG = "MeetJoinFragment";

    /**
     * Argument keys read in onCreate, joinMeetById and getUserBinder; ARG_MEET_TYPE must be
     * present, because onCreate casts and unboxes it without a default.
     */
    public static String ARG_MEET_TYPE = "arg_meet_type";
    public static String ARG_MEET_ID_EDIT_ENABLE = "arg_meet_id_edit_enable";
    public static String ARG_JOIN_MEET_ID = "arg_join_meet_id";
    /**
     * 1 selects start mode; every other value is treated as join mode throughout the fragment.
     */
    public int meetType = 1;
    public boolean meetIdEditEnable = true;

    protected LinearLayout membersLayout;
    private RelativeLayout personalMeetUrlLayout;
    private SwitchCompat videoSwitch;
    private SwitchCompat audioSwitch;
    private SwitchCompat personalMeetSwitch;
    private LinearLayout autoRecordLayout;
    private SwitchCompat autoRecordSwitch;
    private EditText meetNumberEdit;
    private TextView personalMeetUrlView;
    private EditText agendaEdit;
    private MeetJoinPresenter presenter;
    private InviteMembersHelper inviteHelper;

    private ActionBarView actionBar;
    private BrandingStateButton joinButton;

    /**
     * Topic shown in start mode and restored when the personal-room switch is turned off; it stays
     * null in join mode because only the meetType 1 branch of onViewCreated sets it.
     */
    private String defaultTopic;
    private int startMeetFrom = 0;

    /**
     * Attached only in join mode; lets the meet-ID field be reformatted by
     * BinderUtil.formatSessionNumber and makes deleting a formatting space also delete the
     * neighbouring character.
     */
    private TextWatcher meetNumberWatcher = new TextWatcher() {

        // Set while afterTextChanged edits the text itself, so the watcher callbacks that this
        // edit triggers return at once instead of recursing.
        private boolean updating;
        public int spacePosition;
        public boolean cursorAfterSpace;
        public boolean pendingSpaceDelete;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (updating) {
                return;
            }
            // Collapsed selection means a plain cursor; a range deletion over a space is not
            // treated specially.
            int selectionStart = Selection.getSelectionStart(s);
            int selectionEnd = Selection.getSelectionEnd(s);
            // Matches exactly one character being removed with nothing inserted, where that
            // character is a space, e.g. backspace in "123 456" with the cursor at 4 gives start
            // 3, count 1, after 0.
            if (s.length() > 1 
                    && count == 1 
                    && after == 0 
                    && s.charAt(start) == ' ' 
                    && selectionStart == selectionEnd) {
                pendingSpaceDelete = true;
                spacePosition = start;
                // With the cursor right after the space (selectionStart 4 == start 3 + 1) this was
                // a backspace; otherwise, such as a forward delete from before the space, the
                // cursor sat on the other side.
                if (selectionStart == start + 1) {
                    cursorAfterSpace = true;
                } else {
                    cursorAfterSpace = false;
                }
            } else {
                pendingSpaceDelete = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the bar's right text (Start/Cancel) enabled only while the field has text;
            // this runs on every change, including ones made while updating is set.
            if (actionBar != null) {
                if (TextUtils.isEmpty(s)) {
                    actionBar.setRightTextEnabled(false);
                } else {
                    actionBar.setRightTextEnabled(true);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (updating) {
                return;
            }
            updating = true;
            // Index 0 is skipped because there is no character before it. For backspace the
            // character now at spacePosition - 1 is the one before the removed space: "123 456"
            // becomes "123456" and then "12456". For forward delete the character at
            // spacePosition, the one after the space, is removed.
            if (pendingSpaceDelete && spacePosition > 0) {
                if (cursorAfterSpace) {
                    if (spacePosition - 1 < s.length()) {
                        s.delete(spacePosition - 1, spacePosition);
                    }
                } else {
                    if (spacePosition < s.length()) {
                        s.delete(spacePosition, spacePosition + 1);
                    }
                }
            }
            
            // Reformats after every user edit, still under the updating guard, so the formatter's
            // own changes do not re-enter this method.
            BinderUtil.formatSessionNumber(s);
            updating = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing ARG_MEET_TYPE leaves a null that fails when it is unboxed, so callers must
        // always supply it; ARG_MEET_ID_EDIT_ENABLE defaults to true.
        meetType = (int) getArguments().get(ARG_MEET_TYPE);
        meetIdEditEnable = getArguments().getBoolean(ARG_MEET_ID_EDIT_ENABLE, true);
        List<EntityVO> attendeeItems = null;
        if (super.getArguments().containsKey("invitees")) {
            // Preselected invitees are unwrapped from a Parceler parcel; attendeeItems stays null
            // when none were passed, and the presenter receives that null.
            attendeeItems = Parcels.unwrap(super.getArguments().getParcelable("invitees"));
        }
        // where the meet was started from
        if (super.getArguments().containsKey("arg_start_meet_from")) {
            startMeetFrom = super.getArguments().getInt("arg_start_meet_from");
        }

        // The helper is built before any view exists; its container is given later in
        // onViewCreated.
        inviteHelper = new InviteMembersHelper(getActivity(), 0, true, this);

        presenter = new MeetJoinPresenterImpl();
        presenter.initialize(attendeeItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_join_meet, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        agendaEdit = (EditText) view.findViewById(R.id.tv_agenda);
        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        videoSwitch = (SwitchCompat) view.findViewById(R.id.switch_video_on);
        audioSwitch = (SwitchCompat) view.findViewById(R.id.switch_audio_on);

        // Personal Meet Url
        final String personalUrl = MyProfileInteractorImpl.getInstance().getPersonalUrl();
        personalMeetUrlLayout = (RelativeLayout) view.findViewById(R.id.personal_meet_url_layout);
        personalMeetSwitch = (SwitchCompat) view.findViewById(R.id.switch_personal_meet_on);
        personalMeetSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the switch on asks the presenter to create a room URL only when the
                // profile had none at view creation. The topic is swapped only when it still holds
                // the default or is empty, so a topic the user typed is kept.
                if (personalMeetSwitch.isChecked()) {
                    if (TextUtils.isEmpty(personalUrl) && presenter != null) {
                        presenter.createMeetUrl(ApplicationDelegate.getString(R.string.x_personal_meet_room,
                                MyProfileInteractorImpl.getInstance().getCurrentUser().getName()));
                    }
                    if (meetNumberEdit != null && 
                            (meetNumberEdit.getText().toString().equals(defaultTopic) || 
                            TextUtils.isEmpty(meetNumberEdit.getText().toString()))) {
                        meetNumberEdit.setText(ApplicationDelegate.getString(R.string.x_personal_meet_room,
                                MyProfileInteractorImpl.getInstance().getCurrentUser().getName()));                        
                    }
                    
                } else {
                    // Turning the switch off restores defaultTopic only when the field still holds
                    // the personal-room title or is empty, which mirrors the swap made when it is
                    // turned on.
                    if (meetNumberEdit != null && 
                            (meetNumberEdit.getText().toString().equals(ApplicationDelegate.getString(R.string.x_personal_meet_room,
                                    MyProfileInteractorImpl.getInstance().getCurrentUser().getName())) || 
                            TextUtils.isEmpty(meetNumberEdit.getText().toString()))) {
                        meetNumberEdit.setText(defaultTopic);
                    }
                }
            }
        });

        personalMeetUrlView = (TextView) view.findViewById(R.id.tv_personal_meet_url);
        // When no personal URL exists yet, the view keeps its layout text until showMeetRoomUrl
        // fills it.
        if (!TextUtils.isEmpty(personalUrl)) {
            personalMeetUrlView.setText(personalUrl);
        }

        autoRecordLayout = (LinearLayout) view.findViewById(R.id.layout_auto_record);
        autoRecordSwitch = (SwitchCompat) view.findViewById(R.id.switch_auto_record);

        meetNumberEdit = (EditText) mRootView.findViewById(R.id.et_meet_number);
        meetNumberEdit.setOnEditorActionListener(this);

        joinButton = (BrandingStateButton) mRootView
                .findViewById(R.id.btn_join);
        joinButton.setOnClickListener(this);
        joinButton.activate();

        // Start mode: the join button is hidden and the bar's Start text is the trigger. The
        // default topic is the user-name meet title, or the passed binder's display title when one
        // is given.
        if (meetType == 1) {
            joinButton.setVisibility(View.GONE);
            defaultTopic = ApplicationDelegate.getString(R.string._Meet,
                    MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
            UserBinder userBinder = getUserBinder();
            if (userBinder != null) {
                defaultTopic = BinderUtil.getDisplayTitle(userBinder);
            }
            meetNumberEdit.setText(defaultTopic);
            meetNumberEdit.setHint(getString(R.string.Meet_Topic));
            membersLayout.setVisibility(View.VISIBLE);
            if (Flaggr.getInstance().isEnabled(R.bool.enable_pmr)) {
                personalMeetUrlLayout.setVisibility(View.VISIBLE);
            } else {
                personalMeetUrlLayout.setVisibility(View.GONE);
            }
        } else {
            // Join mode: only this mode formats input through meetNumberWatcher, and the hint
            // mentions personal URLs when the enable_pmr flag is on.
            joinButton.setVisibility(View.VISIBLE);
            meetNumberEdit.addTextChangedListener(meetNumberWatcher);
            if (Flaggr.getInstance().isEnabled(R.bool.enable_pmr)) {
                meetNumberEdit.setHint(getString(R.string.enter_meet_id_or_personal_meet_url));
            } else {
                meetNumberEdit.setHint(getString(R.string.Enter_Meet_ID));
            }
            membersLayout.setVisibility(View.GONE);
            personalMeetUrlLayout.setVisibility(View.GONE);
            autoRecordLayout.setVisibility(View.GONE);
            agendaEdit.setVisibility(View.GONE);
        }
        if (meetIdEditEnable) {
            meetNumberEdit.setVisibility(View.VISIBLE);
        } else {
            meetNumberEdit.setVisibility(View.GONE);
        }
        // Hidden switches count as off in isVideoOn, isAudioOn and isAutoRecordOn, so features
        // turned off by MXUIFeatureConfig are never requested even if the switch is checked.
        if (!MXUIFeatureConfig.hasVideo()) {
            videoSwitch.setVisibility(View.GONE);
        }
        if (!MXUIFeatureConfig.hasVOIP()) {
            audioSwitch.setVisibility(View.GONE);
        }
        if (!MXUIFeatureConfig.hasAutoRecording()) {
            autoRecordSwitch.setVisibility(View.GONE);            
        }
        inviteHelper.setContainer(membersLayout);

        // Called last, once every view field is assigned and the helper has its container, so
        // presenter callbacks such as setAttendeeItems find them set.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (meetNumberEdit != null) {
            // Undoes the addTextChangedListener from onViewCreated; in start mode the watcher was
            // never added.
            meetNumberEdit.removeTextChangedListener(meetNumberWatcher);
        }
        if (presenter != null) {
            presenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In start mode the watcher is not attached, so this is where the Start text is enabled
        // for the prefilled topic. actionBar is assigned in the bar configuration's configure
        // callback, and this line relies on that having run.
        if (meetNumberEdit != null && !TextUtils.isEmpty(meetNumberEdit.getText().toString())) {
            actionBar.setRightTextEnabled(true);
        }
        // Shows the keyboard for the meet field after a 300 ms delay.
        UIDevice.showSoftKeyboardDelayed(meetNumberEdit, getActivity(), 300L);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right text means Start in start mode but Cancel in join mode (see
        // getBarConfiguration), hence the split.
        if (R.id.btn_right_text == id) {
            if (meetType == 1) {
                startMeetIfAllowed();
            } else {
                close();
            }
        } else if (R.id.btn_left_text == id) {
            close();
        } else if (R.id.btn_join == id) {
            joinMeetIfAllowed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 104 is used whenever the microphone was needed; the list may also hold
            // the camera, but only the first result is checked. On grant performPrimaryAction runs
            // again, and it rechecks permissions from scratch.
            case 104:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    performPrimaryAction();
                } else {
                    // Re-enables the join button that joinMeetIfAllowed disabled, so the user can
                    // retry.
                    if (joinButton != null) {
                        joinButton.setClickable(true);
                    }
                    MXAlertDialog.showAlert(getActivity(), getResources().getString(R.string.You_have_no_privilege_to_use_the_microphone), R.string.OK, null);
                }
                break;
            // A camera denial shows no alert and only re-enables the join button.
            case 110:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    performPrimaryAction();
                } else if (joinButton != null) {
                    joinButton.setClickable(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClose() {
        // Hides the keyboard and tears down the adaptive UI hosting this fragment; it is used for
        // both cancelling and leaving after a successful join or a waiting-room hand-off.
        UIDevice.hideSoftKeyboard(getActivity(), meetNumberEdit);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void setAttendeeItems(List<ContactItem> attendeeItems) {
        // Attendees apply only in start mode, where the members layout is visible.
        if (meetType == 1) {
            inviteHelper.setAttendees(attendeeItems, true);
        }
    }

    @Override
    public void notifyAttendeeItemsAdded(List<ContactItem> attendeeItems) {
        if (meetType == 1 && inviteHelper != null) {
            inviteHelper.addAttendees(attendeeItems);
        }
    }

    @Override
    public void navigateToMeet() {
        boolean isVideoOn = isVideoOn();
        boolean isAudioOn = isAudioOn();
        // Stores the chosen audio/video state in LiveMeetManager before navigating, using the
        // application context.
        LiveMeetManager.getInst().setMeetFlags(isAudioOn, isVideoOn);
        Navigator.navigateToMeet(ApplicationDelegate.getContext(), null);
    }

    @Override
    public void navigateToCall(UserObject object) {
        Bundle bundle = new Bundle();
        // Wraps the peer in a UserImpl under "call_peer_user" for the audio call screen.
        bundle.putParcelable("call_peer_user", new UserImpl(object));
        Navigator.navigateToAudioCall(getContext(), null, bundle);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean showArrow) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView titlebar) {
                // Keeps the bar so the text watcher and onResume can enable or disable its right
                // text.
                actionBar = titlebar;
                if (meetType == 1) {
                    titlebar.setTitle(R.string.Meet_Now);
                    titlebar.showRightTextRegular(R.string.Start);
                    titlebar.showLeftText(R.string.Cancel);
                } else {
                    titlebar.setTitle(R.string.Meet);
                    titlebar.showRightTextRegular(R.string.Cancel);
                }
            }
        };
    }

    /*
     * When user presses "Done" on the soft keyboard.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only Done is consumed. It goes straight to performPrimaryAction, so unlike the bar and
        // button paths it skips the meet-in-progress check and does not disable the join button.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            performPrimaryAction();
            handled = true;
        }
        return handled;
    }

    @Override
    public void clickOnInvite(View view) {
        Bundle args = new Bundle();
        // Opens the invite screen in start-meet mode; chosen contacts come back through
        // notifyAttendeeItemsAdded.
        args.putInt("invite_type", InviteFragment.TYPE_START_MEET);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
    }

    @Override
    public void remove(ContactItem contactItem) {

    }

    @Override
    public void showAlert() {
        MXAlertDialog.showAlert(getContext(), getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again), null);
    }

    @Override
    public void onMeetJoinSuccess() {
        navigateToMeet();
        onClose();
    }

    @Override
    public void onMeetJoinFailed(int code, String msg) {
        // Re-enables joining after a failed attempt. Codes with no mapped message (any besides
        // 404, 60010, 60020, 3000 and 403) show no alert.
        if (joinButton != null) {
            joinButton.setClickable(true);
        }
        String msgText = null;
        if (code == 404) {
            msgText = ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
        } else if (code == 60010) {
            msgText = ApplicationDelegate.getString(R.string.The_Meet_has_not_started);
        } else if (code == 60020) {
            msgText = ApplicationDelegate.getString(R.string.Meet_ended);
        } else if (code == 3000) {
            msgText = ApplicationDelegate.getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again);
        }  else if (code == 403) {
            msgText = ApplicationDelegate.getString(R.string.meet_is_locked);
        }

        if (msgText != null) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), msgText, null);
        }
    }

    @Override
    public void enterWaitingRoom(BinderObject binderObject, String sessioncode) {
        Bundle args = new Bundle();
        BinderObjectVO vo = new BinderObjectVO();
        // The binder is copied into a VO and wrapped with Parceler so it can travel in the Bundle,
        // together with the session code and the current audio/video choices for the waiting room.
        vo.copyFrom(binderObject);
        args.putParcelable("BinderObjectVO", Parcels.wrap(vo));
        args.putString("sessioncode", sessioncode);
        args.putBoolean("isVideoOn", isVideoOn());
        args.putBoolean("isAudioOn", isAudioOn());
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), WaitingRoomFragment.class.getName(), args);
        onClose();
    }

    @Override
    public void showError(int code, String errorMsg) {
        // Same code-to-message mapping as onMeetJoinFailed, except that 406 is also treated as a
        // bad meet ID and any progress HUD is dismissed first.
        if (joinButton != null) {
            joinButton.setClickable(true);
        }
        MXProgressHUD.dismiss();
        String msg = null;
        if (code == 404 || code == 406) {
            msg = ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
        } else if (code == 60010) {
            msg = ApplicationDelegate.getString(R.string.The_Meet_has_not_started);
        } else if (code == 60020) {
            msg = ApplicationDelegate.getString(R.string.Meet_ended);
        } else if (code == 3000) {
            msg = ApplicationDelegate.getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again);
        }  else if (code == 403) {
            msg = ApplicationDelegate.getString(R.string.meet_is_locked);
        }
        if (msg != null) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), msg, null);
        }
    }

    @Override
    public void showMeetRoomUrl(String url) {
        if (personalMeetUrlView != null) {
            // Displays the personal URL as read back from the profile interactor.
            personalMeetUrlView.setText(MyProfileInteractorImpl.getInstance().getPersonalUrl());
        }
    }

    @Override
    public void showStartMeetProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Starting));
    }

    @Override
    public void showAudioCallProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Connecting));
    }

    private void close() {
        onClose();
    }

    private void joinMeetById() {
        // When permissions are being requested this returns at once; onRequestPermissionsResult
        // calls performPrimaryAction again after a grant, which re-enters here.
        boolean waitForMediaPermissions = requestMediaPermissions();
        if (waitForMediaPermissions) {
            return;
        }
        String sessionKey = "";
        if (meetIdEditEnable) {
            String meetId = meetNumberEdit.getText().toString();
            // Three input shapes are handled: a meet link uses its last path segment as the key; a
            // custom personal URL is resolved on the server first; anything else is read as a
            // typed meet number.
            if (BinderUtil.isMeetLink(meetId)) {
                Uri uri = Uri.parse(meetId);
                // If the URI cannot be parsed, sessionKey stays empty and the empty key is still
                // passed to joinSession.
                if (uri != null) {
                    sessionKey = uri.getLastPathSegment();
                }
                joinSession(sessionKey);
            } else if (BinderUtil.isCustomPersonalUrl(meetId)) {
                // fetch Personal Url
                Uri uri = Uri.parse(meetId);
                List<String> segments = uri.getPathSegments();
                // The last two path segments are passed to fetchPersonalRoom, e.g. a path "/x/y"
                // gives "x" and "y". This relies on the path having at least two segments; with
                // fewer, get(size - 2) throws.
                int size = segments.size();
                MyProfileInteractorImpl.getInstance().fetchPersonalRoom(segments.get(size - 2), segments.get(size - 1), new Interactor.Callback<MyProfileInteractor.PersonalRoomData>() {
                    @Override
                    public void onCompleted(MyProfileInteractor.PersonalRoomData result) {
                        // Resolution is asynchronous; the returned room key then goes through the
                        // same personal-room check as a typed ID.
                        joinSession(result.meetKey);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "fetchPersonalRoom: errorCode={}, message={}", errorCode, message);
                        // Lookup failure re-enables the button and shows the bad-meet-ID message;
                        // the server error is only logged.
                        if (joinButton != null) {
                            joinButton.setClickable(true);
                        }
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                                ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again), null);
                    }
                });
            } else {
                // The field holds text formatted by the watcher, so BinderUtil.getSessionNumber
                // derives the key from that formatted text.
                joinSession(BinderUtil.getSessionNumber(meetNumberEdit.getText()));
            }

        } else {
            // With the ID field hidden, the key comes from ARG_JOIN_MEET_ID in the arguments.
            sessionKey = getArguments().getString(MeetJoinFragment.ARG_JOIN_MEET_ID);
            joinSession(sessionKey);
        }
    }

    private void joinSession(String sessionKey) {
        UserBinder userBinder = MyProfileInteractorImpl.getInstance().getPersonalRoom();
        // Joining one's own personal room key starts that room as host through startPersonalMeet
        // instead of running the presenter's join check.
        if (userBinder != null && userBinder.getSessionKey().equals(sessionKey)) {
            startPersonalMeet();
        } else {
            if (presenter != null) {
                presenter.checkJoin(sessionKey);
            }
        }
    }

    private void startMeet() {
        boolean waitForMediaPermissions = requestMediaPermissions();
        if (waitForMediaPermissions) {
            return;
        }
        String topic = meetNumberEdit.getText().toString();
        // An empty field falls back to defaultTopic. The personal-room switch below then overrides
        // any topic and marks the meet as personal (pmrOn).
        if (StringUtils.isEmpty(topic)) {
            topic = defaultTopic;
        }
        boolean pmrOn = false;
        if (personalMeetSwitch != null && personalMeetSwitch.isChecked()) {
            pmrOn = true;
            topic = ApplicationDelegate.getString(R.string.x_personal_meet_room,
                    MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
        }
        UIDevice.hideSoftKeyboard(getActivity(), meetNumberEdit);
        if (presenter != null && inviteHelper != null) {
            // Audio, video and recording flags come from the switches, which count as off when
            // hidden.
            CallModel.CallConfig config = new CallModel.CallConfig();
            config.isAudioOn = isAudioOn();
            config.isVideoOn = isVideoOn();
            config.isRecordOn = isAutoRecordOn();
            presenter.startMeet(topic, getUserBinder(),
                    agendaEdit.getText().toString(), pmrOn, config, inviteHelper.getAttendees());
        }
    }

    private void startPersonalMeet() {
        boolean waitForMediaPermissions = requestMediaPermissions();
        if (waitForMediaPermissions) {
            return;
        }
        // Always uses the personal-room title and passes true for the personal flag, whatever the
        // switch shows.
        String topic = ApplicationDelegate.getString(R.string.x_personal_meet_room,
                MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
        if (presenter != null && inviteHelper != null) {
            CallModel.CallConfig config = new CallModel.CallConfig();
            config.isAudioOn = isAudioOn();
            config.isVideoOn = isVideoOn();
            config.isRecordOn = isAutoRecordOn();
            presenter.startMeet(topic, getUserBinder(),
                    agendaEdit.getText().toString(), true, config, inviteHelper.getAttendees());
        }
    }

    /*
        Binder passed in the arguments, or null if there is none
     */
    private UserBinder getUserBinder() {
        // Unwraps and converts the parcelled UserBinderVO anew on each call.
        if (getArguments() != null && getArguments().containsKey("UserBinderVO")) {
            return Parcels.<UserBinderVO>unwrap(getArguments().getParcelable("UserBinderVO")).toUserBinder();
        }
        return null;
    }

    private void performPrimaryAction() {
        if (meetType == 1) {
            startMeet();
        } else {
            joinMeetById();
        }
    }

    private void startMeetIfAllowed() {
        // Refused while LiveMeetManager reports a meet in progress; the alert says the user cannot
        // start.
        if (LiveMeetManager.isMeetInProgress()) {
            showMeetInProgressAlert(false);
            return;
        }
        startMeet();
    }

    private void joinMeetIfAllowed() {
        if (LiveMeetManager.isMeetInProgress()) {
            showMeetInProgressAlert(true);
            return;
        }
        // Disabled to stop repeated taps; the failure paths (onMeetJoinFailed, showError, a
        // microphone or camera denial, a failed personal-room lookup) turn it back on.
        if (joinButton != null) {
            joinButton.setClickable(false);
        }
        joinMeetById();
    }

    private void showMeetInProgressAlert(boolean isJoin) {
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                isJoin ? ApplicationDelegate.getString(R.string.Msg_Unable_Join_Meet) :
                        ApplicationDelegate.getString(R.string.Msg_Unable_Start_Meet),
                null);
    }

    /**
     * Checks the switch's own visibility, not that of its enclosing layout.
     */
    private boolean isAutoRecordOn() {
        return autoRecordSwitch != null
                && autoRecordSwitch.getVisibility() != View.GONE
                && autoRecordSwitch.isChecked();
    }

    private boolean isAudioOn() {
        return audioSwitch != null
                && audioSwitch.getVisibility() != View.GONE
                && audioSwitch.isChecked();
    }

    private boolean isVideoOn() {
        return videoSwitch != null
                && videoSwitch.getVisibility() != View.GONE
                && videoSwitch.isChecked();
    }
    
    /**
     * A permission is listed when AndroidUtils.checkSelfPermission returns true for it and its
     * switch is on. Returns true when a request was made and the caller must wait for
     * onRequestPermissionsResult.
     */
    private boolean requestMediaPermissions() {
        List<String> permissions = new ArrayList<String>();
        if (isAudioOn() && AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(), Manifest.permission.RECORD_AUDIO)) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (isVideoOn() && AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(), Manifest.permission.CAMERA)) {
            permissions.add(Manifest.permission.CAMERA);
        }
        // Code 104 is chosen whenever the microphone is needed, and the camera may ride along in
        // the same request; 110 is used only when the camera alone is needed. When neither is
        // needed this returns false and the caller continues.
        if (isAudioOn() && AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request RECORD_AUDIO permission.");
            requestPermissions(permissions.toArray(new String[0]), 104);
            return true;
        } else if (isVideoOn() && AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(), Manifest.permission.CAMERA)) {
            Log.i(TAG, "Request RECORD_AUDIO permission.");
            requestPermissions(permissions.toArray(new String[0]), 110);
            return true;
        }
        return false;
    }
}
