package meetring;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.util.Log;

/**
 * Starts the ring screen for a meet or one-on-one call the user is invited to, and remembers
 * the ring being shown so that a second one is not started over it.
 */
public class RingManager {
    private static final String TAG = "RingManager";

    /**
     * A call rings as a one-on-one call (a UC meet), anything else as a meet.
     */
    public enum RingType {
        MEET, CALL
    }

    private static volatile RingManager instance;

    /**
     * The binder of the ring on screen; MeetRingActivity sets it when shown and clears it when
     * gone.
     */
    private UserBinder lastRingCall;

    public static RingManager getInstance() {
        if (instance == null) {
            synchronized (RingManager.class) {
                if (instance == null) {
                    instance = new RingManager();
                }
            }
        }
        return instance;
    }

    public void startRing(UserBinder userBinder) {
        if (userBinder == null) {
            Log.w(TAG, "startRing: no meet binder");
            return;
        }
        RingType type = userBinder.isUCMeet() ? RingType.CALL : RingType.MEET;
        Log.i(TAG, "startRing: type={}", type);
        Navigator.navigateToRing(ApplicationDelegate.getContext(), userBinder, type);
    }

    public UserBinder getLastRingCall() {
        return lastRingCall;
    }

    public void setLastRingCall(UserBinder userBinder) {
        this.lastRingCall = userBinder;
    }
}
