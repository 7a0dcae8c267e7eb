/*
 * Takes the activity list produced for a flow and gives it to the presenter's view as list data,
 * reaching the presenter through the FlowInitCallback that created it. Errors are ignored, and
 * nothing is shown once the view is gone.
 */
package app.flow.checklist;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.flow.FlowDetailsView;

import java.util.List;

class FlowActivitiesCallback implements Interactor.Callback<List<BinderFeed>> {
    final FlowInitCallback initCallback;

    FlowActivitiesCallback(FlowInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void onCompleted(List<BinderFeed> result) {
        handleActivities(result);
    }

    @Override
    public void onError(int errorCode, final String errorMessage) {
    }

    private void handleActivities(List<BinderFeed> result) {
        // The view is looked up at delivery time, so a result that arrives after the view has gone
        // is dropped.
        if (initCallback.presenter.mView != null) {
            ((FlowDetailsView) initCallback.presenter.mView).setListData(result);
        }
    }

}
