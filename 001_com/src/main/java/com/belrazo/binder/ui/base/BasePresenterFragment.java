/*
 * Fragment base that ties a presenter to the lifecycle: the presenter is told when the view is
 * destroyed, then cleaned up and released on destroy.
 */
package com.belrazo.binder.ui.base;

public class BasePresenterFragment<P extends MvpPresenter> extends BaseListFragment {

    protected P presenter;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }
}
