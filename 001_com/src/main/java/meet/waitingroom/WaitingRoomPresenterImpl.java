/*
 * Drives a meet waiting-room screen. checkJoin looks up the meet room and picks a path; joinMeet
 * and autoJoinMeet join through LiveMeetManager; createRoomUser subscribes to the room's users so
 * the two callback classes can create this user and enter the waiting room. The view set in
 * onViewCreate receives progress and outcome calls, and each use checks it for null. Roster
 * callbacks keep myRoster current: an approved status triggers one automatic join, and a denied
 * one shows unavailability. initialize registers on MeetEventBus and cleanup unregisters.
 */
package meet.waitingroom;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.meetroom.WaitingRoomPresenter;
import com.belrazo.binder.ui.meet.meetroom.WaitingRoomView;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class WaitingRoomPresenterImpl implements WaitingRoomPresenter,BinderInteractor.OnRoomUserCallback {
    /**
     * Shared with CreateRoomUserCallback and EnterWaitingRoomCallback for their log lines.
     */
    static final String TAG = "a";

    /**
     * Package-private so the callback classes can reach the view; only onViewCreate assigns it.
     */
    WaitingRoomView view;
    /**
     * Package-private so CreateRoomUserCallback can call createRoomUser on it. It is replaced by
     * initialize and by createRoomUser.
     */
    BinderInteractorImpl interactor;
    /**
     * This user's roster entry, picked by isMyself from the subscription result and from created
     * or updated lists. It is null until first seen.
     */
    private SessionRoster myRoster;
    /**
     * Set after the first approved update so view.autoJoinMeet fires only once; nothing shown here
     * resets it.
     */
    private boolean autoJoined = false;
    public WaitingRoomPresenterImpl() {

    }

    @Override
    public void joinMeet(String name, final String meetId) {
        if(view!=null){
            // Progress is shown before the asynchronous join and hidden in both outcomes, but only
            // while a view is attached.
            view.showProgress();
        }
        LiveMeetManager.getInst().joinSessionAsAnonymousForApp(meetId, name, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                Log.i(TAG, "onMeetJoined(), meetId={}", meetId);
                if(view!=null){
                    view.hideProgress();
                    view.joinMeetSuccess();
                }
            }


            @Override
            public void onPersonalRoomJoined(LiveMeetManager.PersonalRoomState ret) {

            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                if(view!=null){
                    view.hideProgress();
                    Log.w(TAG, "onMeetJoinFailed(), errCode={}, errMsg={}", errCode, errMsg);
                    // Only 413 and 130 reach showJoinError, which shows the participant-limit
                    // message; any other code shows the check-Meet-ID message of showJoinErrorLimit.
                    if(errCode==413||errCode==130) {
                        view.showJoinError(errCode,errMsg);
                    }else{
                        view.showJoinErrorLimit();
                    }

                }
            }
        });
    }


    @Override
    public void checkHostExist(String sessionKey) {

    }

    @Override
    public void joinAudio() {

    }

    @Override
    public void initialize(BinderObject binder) {
        if(binder!=null){
            interactor = new BinderInteractorImpl(binder);
            // Later created, updated and deleted roster lists reach the presenter through this
            // callback; the initial subscription result only seeds myRoster.
            interactor.setOnRoomUserCallback(this);
            interactor.subscribeRoomUsers(new Interactor.Callback<List<SessionRoster>>() {
                @Override
                public void onCompleted(List<SessionRoster> data) {
                    handleRoomUsers(data);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, errorMsg);
                }
                public void handleRoomUsers(List<SessionRoster> rosters) {
                    Log.i(TAG,"subscribeRoomUsers=="+rosters);
                    if(rosters!=null) {
                        for (SessionRoster roster : rosters) {
                            if (roster.isMyself()) {
                                myRoster = roster;
                            }
                        }
                    }
                }
            });
        }
        // Registration happens even with a null binder, so host events still arrive; cleanup must
        // run to unregister.
        MeetEventBus.register(this);
    }

    @Override
    public void cleanup() {
        // createRoomUser releases a previous interactor before replacing it; this releases the current one.
        if(interactor!=null) {
            interactor.cleanup();
            interactor = null;
        }
        MeetEventBus.unregister(this);
    }

    @Override
    public void onViewCreate(WaitingRoomView v) {
        view = v;
    }

    @Override
    public void onViewDestroy() {

    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.RosterEvent event) {
        switch (event.getType()) {
            // Only event type 1025 is handled. When its roster is the host, LiveMeetManager joins
            // the others and the view is told the join succeeded; non-host rosters are ignored.
            case 1025:
                if(event.roster!=null && event.roster.isHost()){
                    LiveMeetManager.getInst().joinOthersAfterHostJoined();
                    if(view!=null){
                        view.joinMeetSuccess();
                    }
                }
                break;
        }
    }


    public void leaveMeetRoom() {
        // Without a known roster this does nothing, and the outcome is only logged.
        if(myRoster!=null) {
            interactor.leaveWaitingRoom(myRoster, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(final Void data) {
                    handleLeft(data);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, errorMsg);
                }

                public void handleLeft(Void v) {
                    Log.i(TAG,"leaveMeetRoom");
                }
            });
        }
    }

    @Override
    public void subscribeRoomUsers(BinderObject binder) {

    }

    @Override
    public void onRoomUsersCreated(List<SessionRoster> list) {
        Log.i(TAG,"onRoomUsersCreated=="+list);
        if(list!=null) {
            for (SessionRoster roster : list) {
                if (roster.isMyself()) {
                    myRoster = roster;
                }
            }
        }
    }

    @Override
    public void onRoomUsersUpdated(List<SessionRoster> list) {
        Log.i(TAG,"onRoomUsersUpdated=="+list);
        // Updates are ignored until myRoster has been set by the subscription or by
        // onRoomUsersCreated. A denied status shows unavailability on every matching update,
        // unlike the one-time approved join.
        if(list!=null&&myRoster!=null) {
            for (SessionRoster roster : list) {
                if (roster.isMyself()) {
                    myRoster = roster;
                    if(myRoster.getWaitingStatus() == Constants.WaitingStatus.approved){
                        if(!autoJoined){
                            if(view!=null){
                                view.autoJoinMeet();
                            }
                            autoJoined = true;
                        }
                    }else if(myRoster.getWaitingStatus() == Constants.WaitingStatus.denied){
                        if(view!=null){
                            view.showNotAvailable();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRoomUsersDeleted(List<SessionRoster> list) {
        Log.i(TAG,"onRoomUsersDeleted=="+list);
        // Deleting this user's roster clears myRoster, so leaveMeetRoom and updates
        // do nothing until the roster is seen again.
        if(list!=null) {
            for (SessionRoster roster : list) {
                if (roster.isMyself()) {
                    myRoster = null;
                }
            }
        }
    }

    @Override
    public void autoJoinMeet(String meetId) {
        if(view!=null){
            view.showProgress();
        }
        // Unlike joinMeet, every failure code goes to showJoinError.
        LiveMeetManager.getInst().joinMeet(meetId, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                if(view!=null){
                    view.hideProgress();
                    view.joinMeetSuccess();
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.PersonalRoomState state) {

            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                if(view!=null){
                    view.hideProgress();
                    view.showJoinError(errCode,errMsg);
                }
            }
        }, null);
    }

    @Override
    public void checkJoin(final String meetId) {
        // No progress is shown here. The meet room's type decides the path: a personal room goes
        // to view.joinMeetRoom with the room object, anything else to view.joinMeet.
        MyProfileInteractorImpl.getInstance()
                .subscribeMeetRoom(meetId, new Interactor.Callback<BinderObject>() {
                    @Override
                    public void onCompleted(final BinderObject data) {
                        handleMeetRoom(data);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if(view!=null){
                            view.showJoinError(errorCode,errorMsg);
                        }
                       Log.e(TAG, "onError checkJoin with: errorCode = {}, message = {}", errorCode, errorMsg);
                    }

                    public void handleMeetRoom(BinderObject roomObject) {
                        // A null room object or a detached view drops the result silently.
                        if(roomObject!=null&&view!=null) {
                            if(roomObject.isPersonalRoom()){
                                view.joinMeetRoom(meetId,roomObject);
                            }else {
                                view.joinMeet(meetId);
                            }
                        }
                    }
                });
    }

    @Override
    public void createRoomUser(String meetId, BinderObject roomObject, final String name) {
        if(view!=null){
            view.showProgress();
        }
        // The new interactor is bound to the given room object rather than the one from
        // initialize. Its first roster result goes to CreateRoomUserCallback, which creates this
        // user or joins directly. The progress shown above is hidden on errors or after entering
        // the waiting room.
        if(interactor!=null) {
            interactor.cleanup();
        }
        interactor = new BinderInteractorImpl(roomObject);
        interactor.setOnRoomUserCallback(this);
        interactor.subscribeRoomUsers(new CreateRoomUserCallback(this,meetId,name,roomObject));

    }


}
