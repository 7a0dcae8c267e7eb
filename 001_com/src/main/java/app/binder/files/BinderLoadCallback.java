/*
 * Receives binder load and member events for a BinderFilesPresenter, reading its package-private
 * fields directly. When the load succeeds, it starts the owner capability fetch, the member
 * subscription and the bot fetch, each answered by its own callback class that holds this object.
 * It then opens the presenter's current folder. Member updates refresh role-dependent views and
 * reload an open signature folder when the current user is among the updated members; the other
 * events are ignored.
 */
package app.binder.files;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor;

import java.util.Iterator;
import java.util.List;

class BinderLoadCallback implements BinderInteractor.OnBinderCallback {
    final BinderFilesPresenter presenter;

    BinderLoadCallback(BinderFilesPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The three requests are skipped once binderInteractor is null. The first load opens the null
     * folder, since currentFolder stays null until a folder is opened.
     */
    public void onBinderLoadSuccess(boolean fromLocal) {
        if (null != this.presenter.binderInteractor) {
            this.presenter.binderInteractor.fetchOwnerCap(new OwnerCapCallback(this));
            this.presenter.binderInteractor.subscribeMembers(new MembersCallback(this));
            this.presenter.binderInteractor.fetchBots(new BotsCallback(this));
        }

        this.presenter.openFolder(this.presenter.currentFolder);
    }

    public void onBinderLoadError(int errorCode, String message) {
    }

    public void onBinderLoadFailed(int errorCode, String message) {
    }

    public void onBinderUpToDate() {
    }

    public void onBinderUpToDateFailed(int errorCode, String message) {
    }

    public void onBinderMembersCreated(List members) {
    }

    public void onBinderMembersUpdated(List members) {
        if (null != this.presenter.view) {
            this.presenter.view.updateViewsAfterRoleChange();
        }

        // Only the current user's own member record triggers the reload, and a single match is
        // enough.
        if (null != this.presenter.currentFolder && this.presenter.currentFolder.isSignFolder()) {
            Iterator iterator = members.iterator();

            while(iterator.hasNext()) {
                BinderMember member = (BinderMember)iterator.next();
                if (member.isMyself()) {
                    this.presenter.reloadCurrentFolder();
                    break;
                }
            }

        }
    }

    public void onBinderMembersDeleted(List members) {
    }

    public void onBinderThumbnailUpdated() {
    }

    public void onBinderUpdated() {
    }

    public void onBinderDeleted() {
    }

    public void onBinderMemberTyping(BinderMember member, long time) {
    }

    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
    }
}
