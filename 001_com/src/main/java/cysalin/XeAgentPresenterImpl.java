package cysalin;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.xeagent.XeAgentPresenter;
import com.belrazo.binder.ui.xeagent.XeAgentView;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Subscribes to the current user's agents and passes the first list, plus later create, update and
 * delete events, to the view.
 */
public class XeAgentPresenterImpl extends MvpPresenterBase<XeAgentView, UserObject> implements
        XeAgentPresenter, XeAgentInteractor.OnXeAgentCallback {
    private static final String TAG = "g";

    private XeAgentInteractor interactor;

    @Override
    public void initialize(UserObject parent) {
        // Registration pairs with the unregister in cleanup. Each initialize needs a matching
        // cleanup.
        BusProvider.getInstance().register(this);

        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        interactor = new XeAgentInteractorImpl();
        // This presenter receives onAgentsCreated, onAgentsUpdated and onAgentsDeleted.
        interactor.init(me, XeAgentPresenterImpl.this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);

        if (interactor != null) {
            interactor.cleanup();
            // Nulling it makes later onViewCreate and requestDownloadLink calls do nothing.
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(XeAgentView attachedView) {
        super.onViewCreate(attachedView);
        // Both success and error hide this progress, so every path of the subscription must end in
        // one of them.
        showProgress();
        if (interactor != null) {
            interactor.subscribeAgents(new Interactor.Callback<List<XeAgent>>() {
                @Override
                public void onCompleted(List<XeAgent> result) {
                    // onSuccess is a plain helper, not an override. Only onCompleted and onError
                    // are called back.
                    onSuccess(result);
                }

                public void onSuccess(List<XeAgent> data) {
                    hideProgress();

                    // The view may have been detached before the result arrived.
                    if (mView != null) {
                        mView.setListItems(data);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideProgress();

                    if (mView != null) {
                        // An error reaches the view as null, so it shows the empty state.
                        mView.setListItems(null);
                    }
                    Log.e(TAG, "Error when subscribeAgents: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void requestDownloadLink() {
        if (interactor != null) {
            // The link goes to the view as returned, with no check for null or empty.
            String downloadLink = interactor.getAgentDownloadLink();
            if (mView != null) {
                mView.onShareDownloadLink(downloadLink);
            }
        }
    }

    @Override
    public void onAgentsCreated(List<XeAgent> agents) {
        if (mView != null) {
            mView.notifyItemsAdded(agents);
        }
    }


    @Override
    public void onAgentsUpdated(List<XeAgent> agents) {
        if (mView != null) {
            mView.notifyItemsUpdated(agents);
        }
    }

    @Override
    public void onAgentsDeleted(List<XeAgent> agents) {
        if (mView != null) {
            mView.notifyItemsDeleted(agents);
        }
    }
}
