/*
 * Presenter base that holds a nullable view reference, set by onViewCreate and cleared by
 * onViewDestroy or cleanup. Progress and error display reach the view only while that reference is
 * set. getCallbackWithHideProgressOnly builds interactor callbacks that log the outcome under a
 * tag, hide progress and report errors through the view.
 */
package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

public abstract class MvpPresenterBase<T extends MvpView, V> implements MvpPresenter<T, V> {
    /** Public, like the progress and error helpers below: split-out callbacks in other packages reach them. */
    public T mView;

    public void showProgress() {
        if (mView != null) {
            mView.showProgress();
        }
    }

    public void hideProgress() {
        if (mView != null) {
            mView.hideProgress();
        }
    }

    public void showError(String error) {
        if (mView != null) {
            mView.showError(error);
        }
    }

    public void showError(int errRes) {
        if (mView != null) {
            mView.showError(ApplicationDelegate.getString(errRes));
        }
    }

    /**
     * By default, progress is hidden on error as well as on completion.
     */
    protected <M> Interactor.Callback<M> getCallbackWithHideProgressOnly(Class<M> clazz, String tag) {
        return getCallbackWithHideProgressOnly(clazz, tag, true);
    }

    /**
     * The Class argument only fixes the response type, and the response itself is only logged. On
     * error, progress is hidden unless hideProgressOnError is false, and the message goes to
     * showError in either case.
     */
    protected <M> Interactor.Callback<M> getCallbackWithHideProgressOnly(Class<M> clazz, String tag, boolean hideProgressOnError) {
        return new Interactor.Callback<M>() {
            @Override
            public void onCompleted(M response) {
                Log.i(tag, "onCompleted called with: response = {}", response);
                MvpPresenterBase.this.hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(tag, "onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                if (hideProgressOnError) {
                    MvpPresenterBase.this.hideProgress();
                }
                MvpPresenterBase.this.showError(errorMessage);
            }
        };
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @Override
    public void onViewCreate(T view) {
        mView = view;
    }

    @Override
    public void cleanup() {
        mView = null;
    }
}
