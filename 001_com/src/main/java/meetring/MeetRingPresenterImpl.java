/*
 * Drives the incoming-meet ring screen from the user's meet stream and the join and decline calls.
 * initialize stores the ringing binder and subscribes to meets; the first list and each later
 * update go through onMeetsUpdated, and deletions go through onMeetsDeleted. Both match the
 * ringing meet by session key with isRinging and call the view's onMeetEnded. Accept goes through
 * checkJoin, which chooses the waiting room or joinMeet. Every view call is skipped while no view
 * is attached.
 */
package meetring;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.MeetRingPresenter;
import com.belrazo.binder.ui.meet.ring.MeetRingView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Presenter of the ring screen. It watches the user's meets so that the ring stops when the
 * meet ends unanswered, joins on accept and declines on dismiss.
 */
public class MeetRingPresenterImpl implements MeetRingPresenter, UserMeetsInteractor.OnUserMeetCallback {
    private static final String TAG = "MeetRingPresenterImpl";

    /**
     * Set by onViewCreate and null again after onViewDestroy; callbacks that arrive while it is
     * null do nothing.
     */
    private MeetRingView view;
    private UserBinder userBinder;
    private UserMeetsInteractor userMeetsInteractor;

    @Override
    public void initialize(UserBinder binder) {
        this.userBinder = binder;
        userMeetsInteractor = new UserMeetsInteractorImpl();
        // The callback is set before subscribing, so no update that follows the subscription is
        // lost.
        userMeetsInteractor.setOnUserMeetCallback(this);
        // Subscribing makes the meets' later changes reach onMeetsUpdated/onMeetsDeleted.
        userMeetsInteractor.subscribeMeets(new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> meets) {
                if (meets != null) {
                    // The first snapshot reuses the update path, so a meet that has already ended
                    // stops the ring at once. If no view is attached yet, that signal is dropped.
                    onMeetsUpdated(new ArrayList<>(meets));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeMeets: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onViewCreate(MeetRingView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        if (userMeetsInteractor != null) {
            // The callback is detached before the interactor is cleaned up, so no event reaches
            // this presenter afterwards.
            userMeetsInteractor.setOnUserMeetCallback(null);
            userMeetsInteractor.cleanup();
            userMeetsInteractor = null;
        }
    }

    @Override
    public void checkJoin(final String sessionKey) {
        if (view != null) {
            view.showProgress();
        }
        // Progress stays shown through joinMeet until a join result arrives. A null binderObject
        // is not a personal room, so it also goes to joinMeet.
        MyProfileInteractorImpl.getInstance().subscribeMeetRoom(sessionKey, new Interactor.Callback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                if (binderObject != null && binderObject.isPersonalRoom()) {
                    if (view != null) {
                        view.hideProgress();
                        view.enterWaitingRoom(binderObject, sessionKey);
                    }
                } else {
                    joinMeet(sessionKey);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "checkJoin: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.showError(message);
                    view.stopRing();
                }
            }
        });
    }

    private void joinMeet(String sessionKey) {
        LiveMeetManager.getInst().joinMeet(sessionKey, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                if (view != null) {
                    view.hideProgress();
                    view.navigateToMeet();
                    view.stopRing();
                }
            }

            // Only logged: progress and the ring are left as they are on this path.
            @Override
            public void onPersonalRoomJoined(LiveMeetManager.PersonalRoomState state) {
                Log.i(TAG, "onPersonalRoomJoined: state={}", state);
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String message) {
                Log.e(TAG, "joinMeet: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.showError(message);
                    view.stopRing();
                }
            }
        }, null);
    }

    @Override
    public void dismiss() {
        // A decline is sent only between initialize and cleanup. The view is dismissed at once,
        // without waiting for the decline's result.
        if (userBinder != null && userMeetsInteractor != null) {
            userMeetsInteractor.declineMeet(userBinder, new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder binder) {
                    Log.i(TAG, "declineMeet: done");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "declineMeet: errorCode={}, message={}", errorCode, message);
                }
            });
        }
        if (view != null) {
            view.dismiss();
        }
    }

    private boolean isRinging(UserBinder binder) {
        return binder != null && userBinder != null
                && TextUtils.equals(binder.getSessionKey(), userBinder.getSessionKey());
    }

    @Override
    public void onMeetsCreated(List<UserBinder> list) {
        // A new meet is not the one ringing; only its updates and deletion matter.
        Log.d(TAG, "onMeetsCreated");
    }

    @Override
    public void onMeetsUpdated(List<UserBinder> list) {
        if (list == null) {
            return;
        }
        for (UserBinder binder : list) {
            // An update stops the ring only once the matching meet is marked ended; the first
            // match returns.
            if (isRinging(binder) && binder.isMeetEnded()) {
                if (view != null) {
                    view.onMeetEnded();
                }
                return;
            }
        }
    }

    @Override
    public void onMeetsDeleted(List<UserBinder> list) {
        if (list == null) {
            return;
        }
        for (UserBinder binder : list) {
            // Deleting the ringing meet ends the ring whether or not it was marked ended.
            if (isRinging(binder)) {
                if (view != null) {
                    view.onMeetEnded();
                }
                return;
            }
        }
    }
}
