package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The timeline: the user's binders and meets as they change, and what a row's tap, menu and
 * buttons do.
 */
public interface TimelinePresenter extends MvpPresenter<TimelineView, Void> {

    void onItemClick(UserBinder binder);

    void markAsRead(UserBinder binder);

    void onMenuSettings(UserBinder binder);

    void mute(UserBinder binder, boolean mute);

    void markAsFavorite(UserBinder binder, boolean favorite);

    /**
     * Loads the categories and has the view show the filter dropdown.
     */
    void onFilterButtonClick();

    /**
     * The single row that stands for all subscription apps.
     */
    SubscriptionsUserBinder getSubscriptionsUserBinder();

    boolean hasSubscriptions();

    /**
     * Accepts the invitation to the binder.
     */
    void acceptBinder(UserBinder binder);

    /**
     * Declines the invitation to the binder.
     */
    void declineBinder(UserBinder binder);
}
