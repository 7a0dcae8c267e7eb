/*
 * Finishes the room-user creation chain. On success the view enters the waiting room with the room
 * object and meet id held by the creating callback, then hides progress. On error the code is
 * logged and progress is hidden. Every view call goes through the creating callback's presenter
 * and is skipped when the view is null.
 */
package meet.waitingroom;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

 class EnterWaitingRoomCallback implements Interactor.Callback<Void> {
    final CreateRoomUserCallback createCallback;
    EnterWaitingRoomCallback(CreateRoomUserCallback createRoomUserCallback){
        this.createCallback = createRoomUserCallback;
    }

    @Override
    public void onCompleted(final Void data) {
        handleRoomUserCreated(data);

    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.e(WaitingRoomPresenterImpl.TAG, "onError createRoomUser with: errorCode = {}, message = {}", errorCode, errorMsg);
        if(createCallback.presenter.view!=null) {
            createCallback.presenter.view.hideProgress();
        }
    }

    public void handleRoomUserCreated(Void v) {
        if(createCallback.presenter.view!=null) {
            createCallback.presenter.view.enterWaitingRoom(createCallback.binderObject,createCallback.meetId);
            createCallback.presenter.view.hideProgress();
        }
    }
};
