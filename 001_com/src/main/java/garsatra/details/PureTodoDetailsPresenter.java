/*
 * Presenter for the to-do details screen that runs delete, copy and move through binderInteractor.
 * copyOrMoveTo records whether the action is a move and asks the view to pick a target binder. The
 * chosen binder arrives later as an Otto ActionEvent, and processEvent then starts the copy with a
 * CopyTodoCallback, which reads isMove to decide whether to delete the source afterward.
 */
package garsatra.details;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.garsatra.PureTodoDetailsView;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import app.flow.checklist.FlowDetailsPresenter;

public class PureTodoDetailsPresenter extends FlowDetailsPresenter {

    static final String TAG = "b";

    /**
     * Set by copyOrMoveTo before the chooser opens and read by CopyTodoCallback after the copy
     * completes, so it holds the user's most recent choice.
     */
    boolean isMove;

    public void deletePureTodo() {
        // With no interactor, nothing happens and no progress is shown.
        if (binderInteractor != null) {
            showProgress();
            binderInteractor.deleteTodo(flow, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onDeleteSuccess(response);
                }

                public void onDeleteSuccess(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "deletePureTodo errorCode = {}, message = {}", errCode, errMsg);
                    hideProgress();
                }
            });
        }
    }

    public void copyOrMoveTo(boolean move) {
        Log.i(TAG, "copyOrMoveTo: isMove={}", move);
        isMove = move;
        if (mView != null) {
            ((PureTodoDetailsView) mView).selectTargetBinder(move);
        }
    }

    /**
     * Copies the to-do into the binder picked as target.
     *
     * @param event action event
     */
    @Subscribe
    public void processEvent(ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_BINDER_PURE_TODO_COPY_MOVE:
                showProgress();
                // The event source is cast to UserBinder, so an event with this id must carry one.
                UserBinder targetBinder = (UserBinder) event.getSource();
                Log.i(TAG, "ACTION_BINDER_PURE_TODO_COPY_MOVE: targetBinder={}", targetBinder);
                if (binderInteractor != null) {
                    binderInteractor.copyTodo(flow, targetBinder, new CopyTodoCallback(this));
                }
                break;
            default:
                break;
        }
    }
}
