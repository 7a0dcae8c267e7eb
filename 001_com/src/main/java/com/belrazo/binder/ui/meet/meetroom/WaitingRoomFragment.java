/*
 * Runs a meet waiting room screen in one of three modes, chosen in onViewCreated from its
 * arguments: waiting for the host with a room object, entering a name to join with a session code,
 * or showing the host-not-available state at once. A presenter does the join work and calls back
 * through the view methods, such as enterWaitingRoom, joinMeetSuccess, autoJoinMeet and the error
 * methods. The screen registers as the timeout listener of the shared MeetWaitingBarManager,
 * starts its one-minute timeout while waiting, and cancels it on cancel, close, leave or a
 * successful join. waitingState drives both the layout and the action bar, whose buttons cancel,
 * minimize to the floating overlay, or close.
 */
package com.belrazo.binder.ui.meet.meetroom;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.parceler.Parcels;

import app.meet.floating.FloatingMeetManager;
import meet.waitingroom.WaitingRoomPresenterImpl;

public class WaitingRoomFragment extends MXFragment implements WaitingRoomView, SimpleBarConfigurationFactory, TextWatcher, View.OnClickListener, MeetWaitingBarManager.WaitingJoinTimeOutListener {

    /**
     * Created in onCreateView, before onViewCreated initializes it; the methods below still check
     * it for null.
     */
    private WaitingRoomPresenter presenter;
    private LinearLayout joinLayout;
    private LinearLayout waitingLayout;
    private TextView titleView;
    private EditText nameInput;
    private Button enterButton;
    private ImageView statusImage;
    private TextView joinStatusView;
    private TextView waitTextView;
    /**
     * Non-null means the user waits for the host; it comes from the arguments or is built in
     * enterWaitingRoom.
     */
    private BinderObjectVO binderObjectVO;
    /**
     * Set only when the bar configuration runs, so code that changes the bar checks it for null
     * first.
     */
    private ActionBarView actionBar;

    // 1: waiting in the room, 2: opened with type 2 (host not available), 3: joining with a session code
    private int waitingState;
    private String sessionCode;

    /**
     * The same Bundle the screen was opened with; the minimize button writes the room object into
     * it before handing it to the overlay.
     */
    private Bundle arguments;

    /**
     * Reads the session code from the arguments each time rather than from the field; without
     * arguments or a presenter nothing happens.
     */
    private void checkJoin() {
        if (arguments != null && presenter != null) {
            String sessionCode = arguments.getString("sessioncode");
            presenter.checkJoin(sessionCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_anonymous_waiting_room, viewGroup, false);
        presenter = new WaitingRoomPresenterImpl();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        arguments = getArguments();

        joinLayout = mRootView.findViewById(R.id.anonymous_join_layout);
        waitingLayout = mRootView.findViewById(R.id.waiting_layout);
        titleView = mRootView.findViewById(R.id.waiting_room_title);
        nameInput = mRootView.findViewById(R.id.et_name);
        nameInput.addTextChangedListener(this);

        enterButton = mRootView.findViewById(R.id.btn_enter);
        enterButton.setOnClickListener(this);
        joinStatusView = mRootView.findViewById(R.id.tx_join_status);
        statusImage = mRootView.findViewById(R.id.status_img);
        waitTextView = mRootView.findViewById(R.id.tx_wait);

        // Registered before the timeout below is started, so a timeout fired from this screen
        // reaches it.
        MeetWaitingBarManager.getInstance().setTimeOutListener(this);

        // The bundle is read without a null check, so the screen has to be opened with arguments.
        Bundle bundle = super.getArguments();
        Parcelable parcelable = bundle.getParcelable("BinderObjectVO");
        binderObjectVO = Parcels.unwrap(parcelable);
        sessionCode = arguments.getString("sessioncode");
        // A room object wins over a session code, which wins over type 2: arguments holding both
        // BinderObjectVO and "sessioncode" give state 1.
        if (binderObjectVO != null) {
            waitingState = 1;
            // The bar may be configured before or after this runs; both paths show the minimize
            // button for state 1.
            if (actionBar != null) {
                showMinimizeButton(actionBar);
            }
            waitingLayout.setVisibility(View.VISIBLE);
            joinLayout.setVisibility(View.GONE);
            String name = binderObjectVO.toBinderObject().getOwner().getName();
            joinStatusView.setText(String.format(ApplicationDelegate.getString(R.string.x_has_been_notified), name));
            // If a timeout is already pending, for example when reopened from the overlay, it
            // keeps its original deadline instead of restarting.
            MeetWaitingBarManager.getInstance().startJoinTimeout();
        } else if (arguments != null && !TextUtils.isEmpty(sessionCode)) {
            waitingState = 3;
            String topic = arguments.getString("topic", "");
            titleView.setText(topic);
            joinLayout.setVisibility(View.VISIBLE);
            waitingLayout.setVisibility(View.GONE);
        } else if (arguments != null) {
            // type defaults to 1, so with no other match waitingState stays 0 and neither layout
            // is switched here.
            if (arguments.getInt("type", 1) == 2) {
                waitingState = 2;
                waitingLayout.setVisibility(View.VISIBLE);
                joinLayout.setVisibility(View.GONE);
                // Goes straight to the host-not-available view without waiting for the timeout.
                waitingJoinTimeOut();
            }
        }

        if (presenter != null) {
            // In join mode the presenter gets null; onViewCreate runs after initialize.
            presenter.initialize(binderObjectVO == null ? null : binderObjectVO.toBinderObject());
            presenter.onViewCreate(this);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isWhiteBar) {
        // configure reads waitingState when it runs, so the bar matches whatever mode was chosen
        // by then.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBar = actionBarView;
                actionBarView.showLeftText(R.string.Cancel);
                // State 3 shows Join with no right controls, state 2 a Close text with the left
                // switcher hidden, state 1 the minimize image, and state 0 only the waiting room
                // title.
                if (waitingState == 3) {
                    actionBarView.hideRightFlipper();
                    actionBarView.setTitle(R.string.Join);
                } else if (waitingState == 2) {
                    actionBarView.setTitle(R.string.waiting_room);
                    actionBarView.hideLeftSwitcher();
                    actionBarView.showRightTextRegular(R.string.Close);
                } else {
                    actionBarView.setTitle(R.string.waiting_room);
                    if (waitingState == 1) {
                        showMinimizeButton(actionBarView);
                    }
                }
                // The bar's buttons go to onClick below, which tells them apart by view id.
                actionBarView.setOnClickListener(WaitingRoomFragment.this);
            }
        };
    }

    /**
     * While waiting, the bar's right button minimizes the waiting room to its floating button.
     */
    private static void showMinimizeButton(ActionBarView bar) {
        bar.showRightImage(R.drawable.video_thumbs_minimize, 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The enter button is enabled only while a name is typed; the isEnabled check skips a
     * redundant call.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            enterButton.setEnabled(false);
        } else if (!enterButton.isEnabled()) {
            enterButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_enter) {
            checkJoin();
        } else if (v.getId() == R.id.btn_left_text) {
            // Cancel leaves the room through the presenter, drops the timeout and closes the
            // screen.
            if (presenter != null) {
                presenter.leaveMeetRoom();
            }
            MeetWaitingBarManager.getInstance().cancelJoinTimeout();
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (v.getId() == R.id.btn_right_image) {
            // Storing the room object lets the overlay reopen the screen in state 1; the timeout
            // keeps running while minimized.
            if (binderObjectVO != null) {
                arguments.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
            }
            MeetWaitingBarManager.getInstance().showWaitingBar(arguments);
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (v.getId() == R.id.btn_right_text) {
            // Close appears in state 2 or after a timeout, when the room has already been left, so
            // only the timeout is cancelled.
            UIDevice.destroyAdaptiveUI(getActivity());
            MeetWaitingBarManager.getInstance().cancelJoinTimeout();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Grant system alert permission if need
        AndroidUtils.requestSystemAlertPermission(this);
    }

    @Override
    public void joinMeetSuccess() {
        // The overlay and timeout are removed before navigating, so the timeout cannot end the
        // meet just joined.
        MeetWaitingBarManager.getInstance().hideWaitingBar();
        MeetWaitingBarManager.getInstance().cancelJoinTimeout();
        if (arguments != null) {
            // Audio and video default to off when the arguments lack the flags.
            LiveMeetManager.getInst().setMeetFlags(arguments.getBoolean("isAudioOn", false), arguments.getBoolean("isVideoOn", false));
        }
        Navigator.navigateToMeet(ApplicationDelegate.getContext(), null);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void showJoinError() {
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo), R.string.OK, null);
    }

    @Override
    public void showJoinErrorLimit() {
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again), R.string.OK, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener only if it is still this screen, so a newer screen keeps its
        // registration.
        MeetWaitingBarManager.getInstance().removeTimeOutListener(this);
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void leaveMeet() {
        MeetWaitingBarManager.getInstance().cancelJoinTimeout();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Dismisses the floating meet window while this screen is visible.
        FloatingMeetManager.getInstance().dismiss();
    }

    @Override
    public void waitingJoinTimeOut() {
        if (actionBar != null) {
            actionBar.hideLeftSwitcher();
            actionBar.showRightTextRegular(R.string.Close);
        }
        if (presenter != null) {
            presenter.leaveMeetRoom();
        }
        statusImage.setImageResource(R.drawable.host_not_available);
        if (binderObjectVO != null) {
            waitTextView.setText(String.format(ApplicationDelegate.getString(R.string.host_not_available), binderObjectVO.toBinderObject().getOwner().getName()));
            joinStatusView.setText(String.format(ApplicationDelegate.getString(R.string.x_may_be_busy_at_the_moment), binderObjectVO.toBinderObject().getOwner().getName()));
        }
    }

    @Override
    public void autoJoinMeet() {
        // With no name typed, the presenter joins by code alone, otherwise under the typed name;
        // nothing happens without a session code.
        if (presenter != null && !TextUtils.isEmpty(sessionCode)) {
            String name = nameInput.getText().toString();
            if (TextUtils.isEmpty(name)) {
                presenter.autoJoinMeet(sessionCode);
            } else {
                presenter.joinMeet(name, sessionCode);
            }
        }
    }

    @Override
    public void showJoinError(final int errorCode, String errorMessage) {
        // Maps codes to messages: 60020, for example, shows Meet ended, while codes outside the
        // list show nothing except 413 and 130.
        String errorString = null;
        if (errorCode == 404 || errorCode == 406) {
            errorString = ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
        } else if (errorCode == 60010) {
            errorString = ApplicationDelegate.getString(R.string.The_Meet_has_not_started);
        } else if (errorCode == 60020) {
            errorString = ApplicationDelegate.getString(R.string.Meet_ended);
        } else if (errorCode == 3000) {
            errorString = ApplicationDelegate.getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again);
        } else if (errorCode == 403) {
            errorString = ApplicationDelegate.getString(R.string.meet_is_locked);
        }

        if (errorString != null) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), errorString, null);
        }

        if (errorCode == 413 || errorCode == 130) {
            // The limit message is shown on the activity rather than the application context.
            MXAlertDialog.showAlert(getActivity(), ApplicationDelegate.getString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo), R.string.OK, null);
        }

    }

    /**
     * Hands the typed name to the presenter so the room user is created under it.
     */
    @Override
    public void joinMeetRoom(String meetID, BinderObject me) {
        if (presenter != null) {
            // For anonymous
            presenter.createRoomUser(meetID, me, nameInput.getText().toString());
        }
    }

    @Override
    public void joinMeet(String meetID) {
        // The typed name is passed as entered, and it may be empty.
        if (presenter != null) {
            String userName = nameInput.getText().toString();
            presenter.joinMeet(userName, meetID);
        }
    }

    @Override
    public void enterWaitingRoom(BinderObject binderObject, String binderId) {
        waitingState = 1;
        if (binderObjectVO==null) {
            binderObjectVO = new BinderObjectVO();
            binderObjectVO.copyFrom(binderObject);
        }
        MeetWaitingBarManager.getInstance().startJoinTimeout();
        if (actionBar != null) {
            showMinimizeButton(actionBar);
        }
        waitingLayout.setVisibility(View.VISIBLE);
        String name = binderObjectVO.toBinderObject().getOwner().getName();
        joinStatusView.setText(String.format(ApplicationDelegate.getString(R.string.x_has_been_notified), name));
        joinLayout.setVisibility(View.GONE);
    }


    @Override
    public void showNotAvailable() {
        waitingJoinTimeOut();
    }


}
