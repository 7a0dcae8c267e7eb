package com.belrazo.binder.ui.profile;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The binders that the signed-in user shares with one other user.
 */
public interface SharedBindersContract {

    interface Presenter extends MvpPresenter<View, UserObject> {
    }

    interface View extends MvpView {

        /**
         * The shared binders (UserBinder) to append to the list, or null when the fetch failed.
         */
        void showSharedBinders(List sharedBinders);
    }
}
