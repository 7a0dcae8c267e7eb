/*
 * Creates the favorites list fragment for the signed-in user and stores two listeners, one for
 * opening a feed and one for message-history-beyond-permission events, that are read back through
 * the getters. Construction registers this controller with ActionListenerManager under
 * "MyFavoritesController", and cleanup nulls both listeners before removing that entry.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.search.FavoritesFragment;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class MyFavoritesControllerImpl implements MyFavoritesController {
    private final static String TAG = "MyFavoritesControllerImpl";
    /**
     * Stored with raw types; the setters and getters use FeedData and Long.
     */
    private ActionListener openFeedActionListener;
    private EventListener messageHistoryBeyondPermissionEventListener;

    public MyFavoritesControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, "MyFavoritesController", this);
    }

    @Override
    public Fragment createMyFavoritesFragment() {
        Log.i(TAG, "Create Mentions Fragment...");
        final ListFragment fragment = new FavoritesFragment();
        // A current user must exist, since its id and object id are read without a null check.
        final UserObject user = InteractorFactory.getInstance().makeMyProfileInteractor().getCurrentUser();
        final Bundle extras = new Bundle();
        final EntityVO entity = new UserObjectVO();
        entity.setItemId(user.getId());
        entity.setObjectId(user.getObjectId());
        // The user identity is packed as a UserObjectVO, wrapped with Parceler and stored under
        // "entity" in the fragment's arguments.
        extras.putParcelable("entity", Parcels.wrap(entity));
        fragment.setArguments(extras);
        return fragment;
    }

    public void setOpenFeedActionListener(ActionListener<FeedData> listener) {
        this.openFeedActionListener = listener;
    }

    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        this.messageHistoryBeyondPermissionEventListener = listener;
    }

    @Override
    public void cleanup() {
        // Going through the setters means both getters return null once cleanup has run.
        setOpenFeedActionListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        ActionListenerManager.getInstance().removeObject(null, "MyFavoritesController");
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return this.openFeedActionListener;
    }

    public EventListener<Long> getMessageHistoryBeyondPermissionEventListener() {
        return this.messageHistoryBeyondPermissionEventListener;
    }
}
