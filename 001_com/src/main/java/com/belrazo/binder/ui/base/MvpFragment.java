package com.belrazo.binder.ui.base;

public class MvpFragment<P extends MvpPresenter> extends MXFragment {
    protected P mPresenter;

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
