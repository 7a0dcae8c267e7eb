/*
 * Holds the binder and an interactor created in initialize. onViewCreate pushes the binder's
 * stored level to the view, and updateNotificationLevel saves a new level through the interactor.
 * initialize must run before the other calls. After cleanup, the interactor is null, so later
 * updates are silently dropped.
 */
package binder.notification;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.util.Log;

public class BinderNotificationPresenterImpl implements BinderNotificationPresenter {
    private static final String LOG_TAG = "a";
    private UserBinder binder;
    private UserBindersInteractor interactor;
    private BinderNotificationView view;

    @Override
    public void initialize(UserBinder userBinder) {
        this.binder = userBinder;
        this.interactor = new UserBindersInteractorImpl();
    }

    @Override
    public void cleanup() {
        UserBindersInteractor userBindersInteractor = this.interactor;
        if (userBindersInteractor != null) {
            userBindersInteractor.cleanup();
            this.interactor = null;
        }
    }

    @Override
    public void onViewCreate(BinderNotificationView binderNotificationView) {
        this.view = binderNotificationView;
        // false tells the view only to display the level, not to send it back here for saving.
        this.view.setNotificationLevel(this.binder.getNotificationLevel(), false);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void updateNotificationLevel(int i) {
        String str = LOG_TAG;
        Log.i(str, "updateNotificationLevel: level={}", Integer.valueOf(i));
        UserBindersInteractor userBindersInteractor = this.interactor;
        if (userBindersInteractor != null) {
            // Both the success and error callbacks do nothing, so the view keeps the newly chosen
            // level even if saving fails.
            userBindersInteractor.setNotificationLevel(this.binder, i, new Interactor.Callback<Void>() {
                public void onLevelUpdated(Void voidR) {
                }

                @Override
                public void onCompleted(Void voidR) {
                    onLevelUpdated(voidR);
                }

                @Override
                public void onError(int i, String str) {
                }
            });
        }
    }
}
