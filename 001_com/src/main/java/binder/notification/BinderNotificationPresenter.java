package binder.notification;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Changes the notification level of one chat.
 */
public interface BinderNotificationPresenter extends MvpPresenter<BinderNotificationView, UserBinder> {

    void updateNotificationLevel(int level);
}
