/*
 * Loads the binder of a feed and fetches that feed's read statuses for a ReadReceiptsView.
 * initialize stores the binder, and onViewCreate builds and loads a BinderInteractor with this
 * presenter as its listener. Only after that can fetchReadReceipts run; before it, or after
 * cleanup, a fetch shows progress and fetches nothing. Of the binder callbacks, only
 * onUserEnterBinder is passed on to the view.
 */
package app.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.chat.ReadReceiptsPresenter;
import com.belrazo.binder.ui.chat.ReadReceiptsView;

import java.util.List;

public class ReadReceiptsPresenterImpl implements ReadReceiptsPresenter, BinderInteractor.OnBinderCallback {
    private ReadReceiptsView view;
    private BinderInteractor interactor;
    private BinderObject binder;

    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
    }

    @Override
    public void fetchReadReceipts(BinderFeed feed) {
        // Progress is hidden again on error and on a non-null result; a null result leaves it
        // showing.
        if (view != null)
            view.showProgress();

        if (interactor != null) {
            interactor.fetchFeedStatus(feed, new Interactor.Callback<List<BinderInteractor.ReadStatus>>() {
                @Override
                public void onCompleted(List<BinderInteractor.ReadStatus> readStatuses) {
                    if (readStatuses != null && view != null) {
                        view.hideProgress();
                        view.setReadStatus(readStatuses);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null)
                        view.hideProgress();
                }
            });
        }
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            // Nulled so that a fetch after cleanup does not reach the released interactor.
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(ReadReceiptsView v) {
        this.view = v;
        this.interactor = new BinderInteractorImpl(binder);
        interactor.init(this);

        // binder must already have been set by initialize, since its object id is read here.
        interactor.load(binder.getObjectId(), null);
    }

    @Override
    public void onViewDestroy() {

    }

    /**
     * The load, sync, member and typing callbacks are left empty: the list is filled by
     * fetchReadReceipts, not by binder events.
     */
    @Override
    public void onBinderLoadSuccess(boolean networkConnected) {

    }

    @Override
    public void onBinderLoadFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderMembersCreated(List members) {

    }

    @Override
    public void onBinderMembersUpdated(List members) {

    }

    @Override
    public void onBinderMembersDeleted(List members) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        if (view != null) {
            view.onUserEnterBinder(status);
        }
    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }
}
