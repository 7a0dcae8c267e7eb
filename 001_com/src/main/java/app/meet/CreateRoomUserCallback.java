/*
 * Ends the personal-room join path after RoomUsersCallback found no room users and asked for one
 * to be created. On success the view enters the waiting room, using the binder and session key
 * that RoomUsersCallback holds. On error it shows the error.
 */
package app.meet;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class CreateRoomUserCallback implements Interactor.Callback<Void> {
    final RoomUsersCallback roomUsers;

    CreateRoomUserCallback(RoomUsersCallback roomUsersParam) {
        roomUsers = roomUsersParam;
    }

    public void onRoomUserCreated(Void obj) {
        // The view is null once onViewDestroy ran, so the result is then dropped.
        if (roomUsers.presenter.view != null) {
            roomUsers.presenter.view.hideProgress();
            roomUsers.presenter.view.enterWaitingRoom(roomUsers.binderObject, roomUsers.sessionKey);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(MeetJoinPresenterImpl.TAG, "onError createRoomUser with: errorCode = {}, message = {}", errorCode, message);
        if (roomUsers.presenter.view != null) {
            roomUsers.presenter.view.hideProgress();
            roomUsers.presenter.view.showError(errorCode, message);
        }
    }

    @Override
    public void onCompleted(Void obj) {
        onRoomUserCreated(obj);
    }
}
