/*
 * Presenter for the binder chooser that loads binders and creates new ones through a
 * UserBindersInteractor and reports results to the attached view. initialize must run first: it
 * registers on the event bus and creates the interactor that loadBinders and createBinder use.
 * Attaching a view shows progress and starts a load. cleanup releases the interactor and
 * unregisters from the bus. onBoardSelected reports a choice by posting an ActionEvent on the bus.
 */
package app.chooser;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.chooser.binder.SelectBinderPresenter;
import com.belrazo.binder.ui.chooser.binder.SelectBinderView;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.Collection;

public class SelectBinderPresenterImpl extends MvpPresenterBase<SelectBinderView, Void> implements SelectBinderPresenter {

    private static final String TAG = "d";
    private UserBindersInteractor interactor;

    /**
     * Package-visible, so a different interactor can be supplied by overriding this.
     */
    UserBindersInteractor createInteractor() {
        return new UserBindersInteractorImpl();
    }

    @Override
    public void initialize(Void data) {
        BusProvider.getInstance().register(this);
        interactor = createInteractor();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(SelectBinderView view) {
        super.onViewCreate(view);
        // Progress is shown before the load, and the load callbacks hide it again.
        mView.showProgress();
        loadBinders();
    }

    @Override
    public void loadBinders() {
        // Success arrives through onCompleted, which casts the response to a Collection. An error
        // only hides progress and leaves the shown list unchanged. An answer after cleanup finds
        // no view and is dropped.
        interactor.retrieveBinders(true, new Interactor.Callback() {
            public void onBindersRetrieved(Collection binders) {
                hideProgress();
                if (mView != null)
                    mView.updateBinders(binders);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Error when retrieveBinders: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
            }

            @Override
            public void onCompleted(Object response) {
                onBindersRetrieved((Collection) response);
            }
        });
    }

    @Override
    public void onBoardSelected(UserBinder binder, Bundle args) {
        // args must not be null. A missing "action_id" gives 0, and the whole bundle goes along as
        // the event tag so receivers can read its other keys.
        ActionEvent event = new ActionEvent(binder, args.getInt("action_id"));
        event.setTag(args);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void createBinder(String binderName) {
        // Progress is hidden on both success and error. A null view means the result is only
        // logged.
        showProgress();
        interactor.createBinder(binderName, new Interactor.Callback() {

            public void onBinderCreated(UserBinder binder) {
                Log.i(TAG, "onCompleted called with: response = {}", binder);
                hideProgress();
                if (mView != null)
                    mView.onNewBinderCreateSuccess(binder);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                if (mView != null)
                    mView.onNewBinderCreateFailed(errorCode, message);
            }

            @Override
            public void onCompleted(Object response) {
                onBinderCreated((UserBinder) response);
            }
        });
    }
}
