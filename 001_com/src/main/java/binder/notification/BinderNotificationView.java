package binder.notification;

import com.belrazo.binder.ui.base.MvpView;

/**
 * Shows a chat's notification level (all, related to me, nothing).
 */
public interface BinderNotificationView extends MvpView {

    /**
     * @param level  the level to check
     * @param notify whether the choice is also sent on to the presenter
     */
    void setNotificationLevel(int level, boolean notify);
}
