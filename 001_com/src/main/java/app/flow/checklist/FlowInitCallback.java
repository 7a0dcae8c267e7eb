/*
 * Finishes flow setup for a presenter. On success it marks the flow valid, takes the flow's base
 * object, subscribes to activities and checklists and tells the view the flow is ready. On failure
 * it logs and marks the flow invalid, so the presenter's next up-to-date event rebuilds the flow
 * interactor.
 */
package app.flow.checklist;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.flow.FlowDetailsView;
import com.belrazo.util.Log;

class FlowInitCallback implements Interactor.Callback<Void> {
    final FlowDetailsPresenter presenter;

    FlowInitCallback(FlowDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCompleted(Void result) {
        onInitSuccess(result);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(FlowDetailsPresenter.TAG, "initFlowInteractor: errorCode={}, message={}", errorCode, errorMessage);
        presenter.flowValid = false;
    }

    public void onInitSuccess(Void result) {
        Log.i(FlowDetailsPresenter.TAG, "initFlowInteractor: success");
        presenter.flowValid = true;
        presenter.baseObject = presenter.flow.getBaseObject();

        // The activities callback is given this object so it can reach the presenter's view
        // through it.
        presenter.flowInteractor.subscribeActivities(new FlowActivitiesCallback(this));
        presenter.subscribeChecklists();

        if (presenter.mView != null) {
            ((FlowDetailsView) presenter.mView).onFlowDataReady(presenter.flow);
        }
    }
}
