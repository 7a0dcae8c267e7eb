/*
 * Runs a keyword search inside one binder once that binder has finished loading. The presenter
 * creates one of these per binder, holding the binder and its time range. On load success it uses
 * the presenter's search interactor and hands the answer to a BinderSearchResultCallback, which
 * reports back through this object. Every other binder event is ignored, so a failed load sends
 * nothing to the view.
 */
package app.globalsearch;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;

import java.util.List;

class BinderSearchLoadCallback implements BinderInteractor.OnBinderCallback {

    final BindersResultPresenterImpl presenter;
    final UserBinder binder;
    final long fromTime;
    final long toTime;

    BinderSearchLoadCallback(BindersResultPresenterImpl presenter, UserBinder binder, long fromTime, long toTime) {
        this.presenter = presenter;
        this.binder = binder;
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    /**
     * The keyword is read from the presenter when the load finishes, not when this callback was
     * made. A newer search typed in the meantime therefore wins.
     */
    public void onBinderLoadSuccess(boolean hasTodoChanged) {
        this.presenter.binderSearchInteractor.search(this.presenter.keyword, this.binder, 0, 100, this.fromTime, this.toTime, new BinderSearchResultCallback(this));
    }

    public void onBinderLoadFailed(int errorCode, String errorMessage) {
    }

    public void onBinderUpToDate() {
    }

    public void onBinderUpToDateFailed(int errorCode, String errorMessage) {
    }

    public void onBinderMembersCreated(List binderMembers) {
    }

    public void onBinderMembersUpdated(List binderMembers) {
    }

    public void onBinderMembersDeleted(List binderMembers) {
    }

    public void onBinderThumbnailUpdated() {
    }

    public void onBinderUpdated() {
    }

    public void onBinderDeleted() {
    }

    public void onBinderMemberTyping(BinderMember member, long timestamp) {
    }

    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
    }

    public void onBinderLoadError(int errorCode, String errorMessage) {
    }
}
