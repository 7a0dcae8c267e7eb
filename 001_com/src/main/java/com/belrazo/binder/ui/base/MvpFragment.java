package com.belrazo.binder.ui.base;

public class MvpFragment<P extends MvpPresenter> extends MXFragment {
    /** Public: split-out listeners in other packages (menu, date and callback helpers) reach it. */
    public P mPresenter;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
    }
}
