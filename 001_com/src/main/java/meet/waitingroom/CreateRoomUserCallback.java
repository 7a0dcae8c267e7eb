/*
 * Handles the room-user subscription started by the presenter's createRoomUser. An empty or
 * missing roster list leads it to ask the presenter's interactor to create this user, chaining
 * EnterWaitingRoomCallback to handle the result. Otherwise the view joins the meet directly with
 * the stored meet id. An error is logged and only hides progress.
 */
package meet.waitingroom;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import java.util.List;

 class CreateRoomUserCallback implements Interactor.Callback<List<SessionRoster>> {
    /**
     * These fields are read by EnterWaitingRoomCallback to reach the view, meet id and room
     * object.
     */
    final WaitingRoomPresenterImpl presenter;
    final String name;
    final String meetId;
    final BinderObject binderObject;
    CreateRoomUserCallback(WaitingRoomPresenterImpl presenterImpl,String meetId,String name,BinderObject binderObject){
        this.presenter = presenterImpl;
        this.meetId = meetId;
        this.name = name;
        this.binderObject = binderObject;
    }

    @Override
    public void onCompleted(List<SessionRoster> data) {
        handleRoomUsers(data);
    }

    public void handleRoomUsers(List<SessionRoster> rosters) {
        if (rosters==null||rosters.size() < 1) {
            presenter.interactor.createRoomUser(name, new EnterWaitingRoomCallback(this));
        }else{
            if(presenter.view!=null) {
                presenter.view.joinMeet(meetId);
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.e(WaitingRoomPresenterImpl.TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, errorMsg);
        if(presenter.view!=null) {
            presenter.view.hideProgress();
        }
    }
};
