package com.belrazo.binder.ui.highlights;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * Source of user binders for highlight screens, backed by a cache that callers can drop.
 */
public interface TrackingListProvider {
    /***
     * invalidate cached binder list
     */
    void invalidateCache();

    /***
     * try to find userbinder accord binderid
     * @param binderid
     * @return userbinder
     */
    UserBinder fetchUserBinder(String binderid);
}
