/*
 * Receives binder lifecycle events from the interactor for a settings presenter and passes the
 * presenter's state on to its view. On a successful load it starts member observation and
 * refreshes the child items. It then decides whether to offer the owner-delegate option when the
 * current user owns a binder that is not a conversation, and requests owner capabilities through
 * OwnerCapCallback, which reads the presenter state set here. Member create, update and delete
 * events rebuild the member lists through the presenter, and binder and thumbnail updates refresh
 * the binder info.
 */
package app.binder.edit;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.util.StringUtils;

import java.util.List;

class BinderLoadCallback implements BinderInteractor.OnBinderCallback {
    /**
     * Reads and writes the presenter's package-private fields (view, interactor, binder,
     * binderObject, ownerDelegate) directly, which the language allows only because both classes
     * share this package.
     */
    final BinderSettingsPresenterImpl presenter;

    BinderLoadCallback(BinderSettingsPresenterImpl impl) {
        presenter = impl;
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus ack) {

    }

    @Override
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    public void onBinderLoadSuccess(boolean createNew) {
        // All view work, including the owner-capability fetch, is skipped once cleanup has cleared
        // the view, so a load that finishes after the screen closes does nothing.
        if (presenter.mView != null) {
            presenter.mView.onBinderLoadSuccess();
            presenter.observeMembers();

            presenter.mView.updateChildItems(presenter.binder);

            if (!presenter.binderObject.isConversation() && presenter.binderObject.getOwner() != null && presenter.binderObject.getOwner().isMyself()) { //show/hide the binder Owner delegate(use)
                // For a binder the user owns, the delegate flag comes from the user's own profile;
                // for binders owned by others, OwnerCapCallback sets it from the fetched
                // capabilities instead. The option is offered only when no delegate exists yet and
                // the owner has a non-empty org id.
                presenter.ownerDelegate = MyProfileInteractorImpl.getInstance().hasDelegate();
                presenter.mView.updateChildItems(presenter.binderObject);
                presenter.mView.showDelegateOption(presenter.binderObject, !presenter.ownerDelegate &&  !StringUtils.isEmpty(presenter.binderObject.getOwner().getOrgId()));
            }

            presenter.interactor.fetchOwnerCap(new OwnerCapCallback(this));

        }
    }

    public void onBinderLoadFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {

    }

    @Override
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    public void onBinderMembersCreated(List<BinderMember> members) {
        // Create and delete events only rebuild the member lists, while an update also refreshes
        // the child items below.
        presenter.refreshMembers();
    }

    @Override
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    public void onBinderMembersUpdated(List<BinderMember> members) {
        presenter.refreshMembers();
        // binderObject is created in onViewCreate, so an update arriving before that refreshes the
        // lists but skips the child items.
        if (presenter.mView != null && presenter.binderObject != null) {
            presenter.mView.updateChildItems(presenter.binderObject);
        }
    }

    @Override
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    public void onBinderMembersDeleted(List<BinderMember> members) {
        presenter.refreshMembers();
    }

    @Override
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    public void onBinderThumbnailUpdated() {
        if (presenter.mView != null) {
            presenter.mView.updateBinderInfo(presenter.binder);
        }
    }

    @Override
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    public void onBinderUpdated() {
        if (presenter.mView != null) {
            presenter.mView.updateBinderInfo(presenter.binder);
            presenter.mView.updateChildItems(presenter.binderObject);
        }
    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember user, long when) {

    }
}
