/*
 * Shows a small floating overlay button for a minimized waiting room and runs a one-minute join
 * timeout, through one instance shared across the app. showWaitingBar adds a 60 dp view at the
 * top-right of the screen and keeps the arguments it was given; tapping the view removes it and
 * reopens the waiting room screen with those arguments. startJoinTimeout schedules a delayed task
 * that asks LiveMeetManager to leave or end the meet and then tells the registered
 * WaitingJoinTimeOutListener. cancelJoinTimeout drops that task, and a screen that registered as
 * listener removes itself through removeTimeOutListener.
 */
package com.belrazo.binder.ui.meet.meetroom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

public class MeetWaitingBarManager {

    private View waitingView;
    private WindowManager windowManager;
    private ImageView statusImage;
    private WaitingJoinTimeOutListener timeOutListener;
    private Handler timeOutHandler;

    private static MeetWaitingBarManager instance;
    private Bundle launchArgs;

    private MeetWaitingBarManager() {
    }

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each building an instance.
     */
    public static MeetWaitingBarManager getInstance() {
        if (instance == null) {
            synchronized (MeetWaitingBarManager.class) {
                if (instance == null) {
                    instance = new MeetWaitingBarManager();
                }
            }
        }
        return instance;
    }

    private boolean showing;

    /**
     * Each call inflates and adds a new view and replaces waitingView; the arguments are stored so
     * that a tap reopens the room with them.
     */
    public void showWaitingBar(Bundle args) {
        launchArgs = args;
        WindowManager.LayoutParams params;
        // From Android O on, app overlays must use TYPE_APPLICATION_OVERLAY, while older releases
        // use TYPE_SYSTEM_ALERT; FLAG_NOT_FOCUSABLE lets key input go on to the windows behind the
        // button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(UIDevice.dip2px(ApplicationDelegate.getContext(), 60), UIDevice.dip2px(ApplicationDelegate.getContext(), 60), WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(UIDevice.dip2px(ApplicationDelegate.getContext(), 60), UIDevice.dip2px(ApplicationDelegate.getContext(), 60), WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        // Pins the button to the top-right corner of the screen.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        waitingView = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.layout_waiting_room_minimize, null);
        statusImage = waitingView.findViewById(R.id.waiting_room_minimize_status);
        statusImage.setImageResource(R.drawable.waiting);
        waitingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is removed before the room screen opens, and launchArgs is read at
                // tap time, so the screen gets the arguments from the latest showWaitingBar call.
                hideWaitingBar();
                UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY), WaitingRoomFragment.class.getName(), launchArgs);
            }
        });

        // The window manager comes from the application context once, and the same one is used by
        // hideWaitingBar to remove the view.
        if (windowManager == null) {
            windowManager = (WindowManager) ApplicationDelegate.getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        windowManager.addView(waitingView, params);
    }

    /**
     * Clearing waitingView after removal makes a repeat call do nothing; any exception thrown by
     * removeView, such as for a view no longer attached, is ignored.
     */
    public void hideWaitingBar() {
        showing = false;
        try {
            if (windowManager != null && waitingView != null) {
                windowManager.removeView(waitingView);
                waitingView = null;
            }
        } catch (Exception e) {
        }

    }

    public void startJoinTimeout() {
        // Only one timeout can be pending; calls made while one exists do not restart it. The
        // handler is cleared when it fires, so a later call schedules a new timeout.
        if (timeOutHandler == null) {
            // A Handler built with no arguments uses the calling thread's Looper, so this must be
            // called on a Looper thread such as the main thread, and the timeout runs there.
            timeOutHandler = new Handler();
            timeOutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The handler is cleared before anything else, so the listener, or a later
                    // call, can schedule a fresh timeout.
                    timeOutHandler = null;
                    // The result of leaving is not used; both callbacks are empty.
                    LiveMeetManager.getInst().leaveOrEndMeet(new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {

                        }

                        @Override
                        public void onFailed(SessionError sessionError) {

                        }
                    });
                    // The listener is told right after the leave request is sent, not after it
                    // completes.
                    if (timeOutListener != null) {
                        timeOutListener.waitingJoinTimeOut();
                    }
                }
            }, 1 * 60 * 1000);
        }

    }

    /**
     * removeCallbacksAndMessages(null) drops every pending task on this handler, which only holds
     * the timeout; nulling the handler lets the next startJoinTimeout schedule again.
     */
    public void cancelJoinTimeout() {
        if (timeOutHandler != null) {
            timeOutHandler.removeCallbacksAndMessages(null);
            timeOutHandler = null;
        }
    }

    /**
     * Lets the manager tell the current waiting room screen that the join wait ran out.
     */
    public interface WaitingJoinTimeOutListener {
        void waitingJoinTimeOut();
    }

    /**
     * Only one listener is held; setting a new one replaces the previous one.
     */
    public void setTimeOutListener(WaitingJoinTimeOutListener waitingJoinTimeOutListener) {
        this.timeOutListener = waitingJoinTimeOutListener;
    }

    /**
     * Drops the listener while it is still the given one, so a timeout never reaches a destroyed
     * screen; a screen that has replaced it keeps it.
     */
    public void removeTimeOutListener(WaitingJoinTimeOutListener waitingJoinTimeOutListener) {
        if (timeOutListener == waitingJoinTimeOutListener) {
            timeOutListener = null;
        }
    }
}
