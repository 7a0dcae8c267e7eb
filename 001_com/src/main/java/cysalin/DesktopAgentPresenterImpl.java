/*
 * Connects the desktop agent screen to a DesktopAgentInteractorImpl. initialize registers on the
 * event bus and builds the interactor for the current user, with this presenter as the callback
 * for pushed creations, updates and deletions. onViewCreate shows progress and subscribes; the
 * first list, or null on error, goes to setListItems. Later pushes are forwarded to the view's
 * notify methods. cleanup undoes initialize, and after it the interactor is gone, so download link
 * requests and subscriptions do nothing.
 */
package cysalin;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.DesktopAgentInteractor;
import com.belrazo.binder.model.interactor.DesktopAgentInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.xeagent.DesktopAgentPresenter;
import com.belrazo.binder.ui.xeagent.DesktopAgentView;
import com.belrazo.util.Log;

import java.util.List;

public class DesktopAgentPresenterImpl extends MvpPresenterBase<DesktopAgentView, UserObject> implements
        DesktopAgentPresenter, DesktopAgentInteractor.OnDesktopAgentCallback {
    private static final String TAG = "g";

    private DesktopAgentInteractor interactor;

    @Override
    public void initialize(UserObject parent) {
        // Registration here is paired with unregister in cleanup; skipping cleanup leaves this
        // presenter on the bus.
        BusProvider.getInstance().register(this);

        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        interactor = new DesktopAgentInteractorImpl();
        // Passing this makes the onAgents callbacks below receive the interactor's pushed changes.
        interactor.init(me, DesktopAgentPresenterImpl.this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);

        if (interactor != null) {
            interactor.cleanup();
            // Dropping the reference turns later requestDownloadLink and onViewCreate calls into
            // no-ops.
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(DesktopAgentView attachedView) {
        super.onViewCreate(attachedView);
        // Both callback paths hide the progress again, so it is not left showing after success or
        // error.
        showProgress();
        if (interactor != null) {
            interactor.subscribeAgents(new Interactor.Callback<List<DesktopAgent>>() {
                @Override
                public void onCompleted(List<DesktopAgent> result) {
                    // Completion goes through onSuccess, so both handle a result the same way.
                    onSuccess(result);
                }

                public void onSuccess(List<DesktopAgent> data) {
                    hideProgress();

                    // The view may be gone by the time the result arrives, so each delivery checks
                    // mView.
                    if (mView != null) {
                        mView.setListItems(data);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideProgress();

                    if (mView != null) {
                        // Null makes the fragment show its empty state.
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
            // The link is read synchronously from the interactor and handed straight to the view
            // for sharing.
            String downloadLink = interactor.getAgentDownloadLink();
            if (mView != null) {
                mView.onShareDownloadLink(downloadLink);
            }
        }
    }

    @Override
    public void onAgentsCreated(List<DesktopAgent> agents) {
        // Pushed changes are dropped, not queued, while no view is attached.
        if (mView != null) {
            mView.notifyItemsAdded(agents);
        }
    }


    @Override
    public void onAgentsUpdated(List<DesktopAgent> agents) {
        if (mView != null) {
            mView.notifyItemsUpdated(agents);
        }
    }

    @Override
    public void onAgentsDeleted(List<DesktopAgent> agents) {
        if (mView != null) {
            mView.notifyItemsDeleted(agents);
        }
    }
}
