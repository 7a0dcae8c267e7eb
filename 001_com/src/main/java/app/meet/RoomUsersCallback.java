/*
 * Receives the first list of room users for a personal room found by checkJoin. If users are
 * present, the presenter joins by the session key. If the list is null or empty, it asks for a
 * room user to be created, and CreateRoomUserCallback then enters the waiting room.
 */
package app.meet;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import java.util.List;

class RoomUsersCallback implements Interactor.Callback<List> {
    final String sessionKey;
    final BinderObject binderObject;
    final MeetJoinPresenterImpl presenter;

    RoomUsersCallback(MeetJoinPresenterImpl presenterParam, String sessionKeyParam, BinderObject binderObjectParam) {
        presenter = presenterParam;
        sessionKey = sessionKeyParam;
        binderObject = binderObjectParam;
    }

    public void onRoomUsersLoaded(List roomUsers) {
        if (roomUsers != null && roomUsers.size() > 0) {
            presenter.joinMeet(sessionKey, null);
        } else {
            // binderInteractor was set by subscribeRoomUsers before this callback was registered.
            // Its binderObject and sessionKey reach CreateRoomUserCallback through this object.
            presenter.binderInteractor.createRoomUser(null, new CreateRoomUserCallback(this));
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        // An error here leaves the join unfinished. The view hides progress and shows the error.
        Log.e(MeetJoinPresenterImpl.TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, message);
        if (presenter.view != null) {
            presenter.view.hideProgress();
            presenter.view.showError(errorCode, message);
        }
    }

    @Override
    public void onCompleted(List object) {
        onRoomUsersLoaded(object);
    }
}
