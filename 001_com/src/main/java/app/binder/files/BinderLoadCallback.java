package app.binder.files;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor;

import java.util.Iterator;
import java.util.List;

/**
 * Binder-load listener for the presenter. Most events are ignored.
 */
class BinderLoadCallback implements BinderInteractor.OnBinderCallback {
    final BinderFilesPresenter presenter;

    BinderLoadCallback(BinderFilesPresenter var1) {
        this.presenter = var1;
    }

    /**
     * Owner capabilities, members and bots are requested only while the binder interactor exists.
     * The current folder is opened either way, which also hides the progress shown in
     * onViewCreate.
     */
    public void onBinderLoadSuccess(boolean var1) {
        if (null != this.presenter.binderInteractor) {
            this.presenter.binderInteractor.fetchOwnerCap(new OwnerCapCallback(this));
            this.presenter.binderInteractor.subscribeMembers(new MembersCallback(this));
            this.presenter.binderInteractor.fetchBots(new BotsCallback(this));
        }

        this.presenter.openFolder(this.presenter.currentFolder);
    }

    public void onBinderLoadError(int var1, String var2) {
    }

    public void onBinderLoadFailed(int var1, String var2) {
    }

    public void onBinderUpToDate() {
    }

    public void onBinderUpToDateFailed(int var1, String var2) {
    }

    public void onBinderMembersCreated(List var1) {
    }

    /**
     * A sign folder is reloaded only when the changed members include me, and at most once per
     * call.
     */
    public void onBinderMembersUpdated(List var1) {
        if (null != this.presenter.view) {
            this.presenter.view.updateViewsAfterRoleChange();
        }

        if (null != this.presenter.currentFolder && this.presenter.currentFolder.isSignFolder()) {
            Iterator var2 = var1.iterator();

            while(var2.hasNext()) {
                BinderMember var3 = (BinderMember)var2.next();
                if (var3.isMyself()) {
                    this.presenter.reloadCurrentFolder();
                    break;
                }
            }

        }
    }

    public void onBinderMembersDeleted(List var1) {
    }

    public void onBinderThumbnailUpdated() {
    }

    public void onBinderUpdated() {
    }

    public void onBinderDeleted() {
    }

    public void onBinderMemberTyping(BinderMember var1, long var2) {
    }

    public void onUserEnterBinder(BinderInteractor.ReadStatus var1) {
    }
}
