/*
 * Fetches the binders shared with one user and hands them to the attached view. initialize must
 * come first: it stores the user and creates the interactor, and onViewCreate then attaches the
 * view and starts the fetch at once. Results arriving after onViewDestroy are dropped because the
 * view reference is null, and after cleanup the interactor is gone, so a later onViewCreate throws
 * IllegalStateException.
 */
package com.belrazo.binder.ui.profile;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.model.interactor.MemberProfileInteractorImpl;
import com.belrazo.util.Log;

import java.util.List;

public class SharedBindersPresenter implements SharedBindersContract.Presenter {
    private static final String TAG = "b";
    private UserObject userObject;
    private SharedBindersContract.View view;
    private MemberProfileInteractor interactor;

    @Override
    public void initialize(UserObject userObject) {
        this.userObject = userObject;
        interactor = new MemberProfileInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), this.userObject);
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(SharedBindersContract.View view) {
        this.view = view;
        this.fetchSharedBinders();
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    private void fetchSharedBinders() {
        if (interactor != null) {
            interactor.fetchSharedBinders(new Interactor.Callback() {
                @Override
                public void onCompleted(Object result) {
                    // The result is taken as a list whose items the fragment later reads as
                    // UserBinder on click.
                    List userBinders = (List) result;
                    Log.i(TAG, "onCompleted()");
                    if (view != null) {
                        view.showSharedBinders(userBinders);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                    if (view != null) {
                        // On error the view receives null, which the fragment treats as nothing to
                        // add.
                        view.showSharedBinders(null);
                    }

                }
            });
        } else {
            throw new IllegalStateException("mInteractor must not be null");
        }
    }
}
