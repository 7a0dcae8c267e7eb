/*
 * Process-wide singleton that shows and hides the floating meet indicator and moves the user
 * between it and the full-screen call or meet screens. switchToFloating checks that a meet is
 * running, its UI is not in front and overlay permission is granted, then stores the return page,
 * shows the view and picks an exit animation from the orientation saved last time.
 * switchToFullScreen saves the float view's orientation, navigates back and removes the view. The
 * floating flag, return page, orientation and view persist across calls. show creates the view
 * lazily, and removeViews drops it so the next show inflates a new one.
 */
package app.meet.floating;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewImpl;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

public class FloatingMeetManager {
    private final static String logTag = "b";
    private static FloatingMeetManager instance;
    /**
     * Page code handed to Navigator when returning from the floating view to full screen.
     */
    private int returnPage;
    private boolean floating;
    /**
     * Starts at 0, is updated from the float view in switchToFullScreen, and chooses the animation
     * on the next switchToFloating.
     */
    private int orientation = 0;
    private MeetFloatViewImpl floatView;

    private FloatingMeetManager() {
    }

    /**
     * The instance is created on the first call, under the class lock, and reused afterwards.
     */
    public static FloatingMeetManager getInstance() {
        if (instance == null) {
            synchronized (FloatingMeetManager.class) {
                if (instance == null) {
                    instance = new FloatingMeetManager();
                }
            }
        }
        return instance;
    }

    public boolean isFloating() {
        return floating;
    }

    public void switchToFloating(int intent, Activity activity) {
        if (activity == null) {
            Log.w(logTag, "switchToFloating(), <activity> cannot be null!");
            return;
        }

        // Does nothing, and keeps the current state, if no meet is running, the meet screen is
        // still showing, or overlay permission is missing.
        if (!LiveMeetManager.isMeetInProgress() || LiveMeetManager.getInst().isMeetUIActive()
                || !AndroidUtils.isSystemAlertPermissionGranted(activity)) {
            Log.i(logTag, "switchToFloating: meet in-progress={}", LiveMeetManager.isMeetInProgress());
            Log.i(logTag, "switchToFloating: meet ui active={}", LiveMeetManager.getInst().isMeetUIActive());
            Log.w(logTag, "switchToFloating(), the meet is ended.");
            return;
        }
        Log.i(logTag, "switchToFloating(), mFloatingOrientation={}", orientation);
        // Stored before show so switchToFullScreen can return to the same page.
        returnPage = intent;
        show();
        // Each saved orientation value 0 to 7 maps to one exit animation, e.g. 0 uses
        // zoom_out_to_north_east; any other value keeps the default transition.
        switch (orientation) {
            case 5:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_east);
                break;
            case 6:
                activity.overridePendingTransition(0, R.anim.zoom_in_from_south);
                break;
            case 7:
                activity.overridePendingTransition(0, R.anim.zoom_in_from_north);
                break;
            case 2:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_west);
                break;
            case 0:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_north_east);
                break;
            case 4:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_south_east);
                break;
            case 3:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_south_west);
                break;
            case 1:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_north_west);
                break;
            default:
                break;
        }
    }

    public void switchToFullScreen() {
        Log.d(logTag, "switchToFullScreen()");
        floating = false;
        // Read before removeViews nulls the view; with no view, currentOrientation gives 0.
        orientation = currentOrientation();
        // For this user agent, control returns through the meet session controller's normal-view
        // listener instead of Navigator; nothing happens if no controller or listener is
        // registered.
        if ("Acme Toolkit".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (controller != null && controller.getSwitchToNormalViewActionListener() != null) {
                controller.getSwitchToNormalViewActionListener().onAction(floatView, null);
            }
        } else {
            // An active audio call takes precedence over a PBX call, and both over the plain meet
            // screen.
            if (MXAudioCallManager.getInstance().getCallSession() != null) {
                Navigator.backToAudioCall(ApplicationDelegate.getContext(), returnPage, orientation);
            } else if (PBXCallManager.getInstance().getCallSession() != null) {
                Navigator.backToPBXCall(ApplicationDelegate.getContext(), returnPage, orientation);
            } else {
                Navigator.backToMeet(ApplicationDelegate.getContext(), returnPage, orientation);
            }
        }
        // Runs after navigation in both branches, so the indicator is always torn down.
        removeViews();
    }

    private int currentOrientation() {
        if (floatView == null) {
            return 0;
        }
        return floatView.getOrientation();
    }

    /**
     * dismiss, hideViews and removeViews all tear the view down fully rather than just hiding it.
     */
    public void dismiss() {
        hideViews();
    }

    public void hideViews() {
        removeViews();
    }

    public void showViews() {
        show();
    }

    private void show() {
        // Same overlay-permission and meet-UI checks as switchToFloating, so showViews can be
        // called directly without first checking either.
        if (!AndroidUtils.isSystemAlertPermissionGranted(ApplicationDelegate.getContext())) {
            Log.w(logTag, "switchToFloating(), no permission to perform SYSTEM_ALERT_WINDOW");
            return;
        }
        if (LiveMeetManager.getInst().isMeetUIActive()) {
            Log.w(logTag, "show: ignore, meet ui is active.");
            return;
        }
        Log.i(logTag, "show");
        // Set before the view is built, and cleared again by removeViews.
        floating = true;
        createView();
        // The presenter is told the view exists before it becomes visible, so the view is filled
        // with meet state before it appears.
        floatView.notifyPresenterViewCreated();
        floatView.setVisibility(View.VISIBLE);
    }

    private void createView() {
        // Reuses an existing view, so repeated show calls do not inflate a second indicator.
        if (floatView == null) {
            LayoutInflater inflater = LayoutInflater.from(ApplicationDelegate.getContext());
            floatView = (MeetFloatViewImpl) inflater.inflate(R.layout.layout_meet_indicator, null);
        }
    }

    public void removeViews() {
        Log.d(logTag, "removeViews()");
        // Clears the flag even when there is no view to remove.
        floating = false;
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            floatView.removePageContainer();
            floatView.removeAvatarView();
            floatView.showVideoView(false);
            // Dropping the reference makes currentOrientation fall back to 0 and the next show
            // inflate a new view.
            floatView = null;
        }
    }
}
