/*
 * Connects the binder edit screen to a BinderInteractor. initialize stores the binder, creates the
 * interactor, registers its callback and registers this presenter on the event bus. onViewCreate
 * attaches the view and starts the load, and cleanup detaches the view, releases the interactor
 * and unregisters from the bus. Description edits go to the interactor with no callback. Renames
 * and cover changes post an ActionEvent on success. Calls must come in the order initialize, then
 * onViewCreate; initialize with null creates no interactor, so the later calls throw.
 */
package app.binder.edit;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.conversation.settings.BinderInfoEditPresenter;
import com.belrazo.binder.ui.conversation.settings.BinderInfoEditView;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Presenter for the binder edit screen. Of the interactor callbacks, only load success, binder
 * updates and a failed rename reach the view, all through updateViews.
 */
public class BinderInfoEditPresenterImpl extends MvpPresenterBase<BinderInfoEditView, UserBinder> implements BinderInfoEditPresenter {
    private static final String TAG = "e";
    private UserBinder binder;
    private BinderInteractor interactor;

    /**
     * Package-private, so a subclass in this package can supply a different interactor.
     */
    BinderInteractor createInteractor() {
        return new BinderInteractorImpl();
    }

    public BinderInfoEditPresenterImpl() {
        // A placeholder binder keeps the field non-null until initialize replaces it.
        binder = new UserBinder();
    }

    @Override
    public void initialize(UserBinder binder) {
        // Returns before the interactor or the bus registration is created, so onViewCreate and
        // updateDescription will throw afterwards.
        if (binder == null) {
            Log.w(TAG, "initialize(), no data");
            return;
        }
        this.binder = binder;
        interactor = createInteractor();
        interactor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadError(int errorCode, String errorMessage) {}

            @Override
            public void onBinderUpToDate() {}

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMessage) {}

            @Override
            public void onBinderMembersCreated(List newMembers) {}

            @Override
            public void onBinderMembersUpdated(List updatedMembers) {}

            @Override
            public void onBinderMembersDeleted(List removedMembers) {}

            @Override
            public void onBinderThumbnailUpdated() {}

            @Override
            public void onBinderUpdated() {
                if (mView != null) {
                    mView.updateViews(BinderInfoEditPresenterImpl.this.binder);
                }
            }

            @Override
            public void onBinderDeleted() {}

            @Override
            public void onBinderMemberTyping(BinderMember typingMember, long timestamp) {}

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {}

            @Override
            public void onBinderLoadSuccess(boolean offline) {
                if (mView != null) {
                    mView.updateViews(BinderInfoEditPresenterImpl.this.binder);
                }
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMessage) {}
        });

        // Balanced by the unregister call in cleanup.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(BinderInfoEditView view) {
        this.mView = view;
        if (interactor != null) {
            if (view != null) {
                // Loads the binder given to initialize; a successful load reaches the view through
                // onBinderLoadSuccess.
                interactor.load(binder, null);
            } else {
                throw new IllegalStateException("mView must not be null");
            }
        } else {
            throw new IllegalStateException("mInteractor must not be null");
        }
    }

    @Override
    public void cleanup() {
        // The view is cleared first, so callbacks that arrive late skip their view updates.
        this.mView = null;
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void updateDescription(String description) {
        // A null callback means the result of this call is not handled here.
        if (interactor != null)
            interactor.updateDescription(description, null);
        else throw new IllegalStateException("mInteractor must not be null");
    }

    @Override
    public void updateBinderName(String name) {
        // Needs the interactor from initialize; with none, this throws NullPointerException.
        interactor.renameBinder(name, new Interactor.Callback<Void>() {

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "updateBinderName(), errorCode=" + errorCode + ", message=" + message);
                if (mView != null) {
                    // Refreshing from the stored binder sets back the name label that renameBinder
                    // already changed.
                    mView.updateViews(binder);
                }
            }

            @Override
            public void onCompleted(Void result) {
                // On success, posts the rename event tagged with the new name. Errors refresh the view.
                ActionEvent event = new ActionEvent(binder, ActionEvent.ACTION_ON_RENAME_BINDER_SUCCESS);
                event.setTag(name);
                BusProvider.getInstance().post(event);
            }
        });
    }

    @Override
    public void updateBinderCover(String binderCoverPath, String updateBinderCoverJson) {
        // A null or empty path does nothing: no upload, no event and no error dialog.
        if (!TextUtils.isEmpty(binderCoverPath)) {
            interactor.updateThumbnail(binderCoverPath, updateBinderCoverJson, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // Posts ACTION_ON_BINDER_COVER_CHANGE_SUCCESS tagged with the local file path.
                    ActionEvent event = new ActionEvent(binder, ActionEvent.ACTION_ON_BINDER_COVER_CHANGE_SUCCESS);
                    event.setTag(binderCoverPath);
                    BusProvider.getInstance().post(event);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (mView != null) {
                        // The fragment shows an alert only for code 2050.
                        mView.showUploadCoverErrorDialog(errorCode, message);
                    }
                }
            });
        }
    }

    @Override
    public String getDescription() {
        // Returns null before initialize has created an interactor and after cleanup.
        if (interactor != null)
            return interactor.getBinder().getDescription();
        return null;
    }
}
