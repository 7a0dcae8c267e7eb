package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The timeline (binder list) screen as its presenter drives it.
 */
public interface TimelineView extends MvpView {

    void setListItems(List<UserBinder> binders);

    void notifyItemsAdded(List<UserBinder> binders);

    void notifyItemsUpdated(List<UserBinder> binders);

    void notifyItemsDeleted(List<UserBinder> binders);

    void notifySubscriptionsUpdated();

    void openSubscriptionList();

    void openBinder(UserBinder binder);

    void openMeetInfo(UserBinder meet);

    void showBinderSettings(UserBinder binder);

    /**
     * 1, 2 or 3 as the connection interactor reports it.
     */
    void updateConnectionStatus(int status);

    /**
     * Opens or closes the filter dropdown, with the user's categories.
     */
    void showFilters(List<UserCategory> categories);

    void onDeclineBinderSuccess(InviteesVO inviteesVO);

    void startRing(UserBinder meet);
}
