/*
 * Creates the mentions list fragment for the current user and holds two listeners, one for opening
 * a feed and one for message-history-beyond-permission events, which the getters expose. The
 * constructor registers this controller with ActionListenerManager under "MentionsController", and
 * cleanup clears both listeners and removes that entry.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import app.mentions.MentionedMeFragment;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class MentionsControllerImpl implements MentionsController {
    private final static String TAG = "MentionsControllerImpl";
    /**
     * Raw types here; the setters and getters narrow them to FeedData and Long.
     */
    private ActionListener openFeedActionListener;
    private EventListener messageHistoryBeyondPermissionEventListener;

    public MentionsControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, "MentionsController", this);
    }

    @Override
    public Fragment createMentionsFragment() {
        Log.i(TAG, "Create Mentions Fragment...");
        final ListFragment fragment = new MentionedMeFragment();
        // Requires a current user from the profile interactor; a null user throws at the id reads
        // below.
        final UserObject user = InteractorFactory.getInstance().makeMyProfileInteractor().getCurrentUser();
        final Bundle extras = new Bundle();
        final EntityVO entity = new UserObjectVO();
        entity.setItemId(user.getId());
        entity.setObjectId(user.getObjectId());
        // The user's id and object id travel in a Parceler-wrapped UserObjectVO under the argument
        // key "entity".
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
        // Clearing through the setters leaves both getters returning null after cleanup.
        setOpenFeedActionListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        ActionListenerManager.getInstance().removeObject(null, "MentionsController");
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return this.openFeedActionListener;
    }

    public EventListener<Long> getMessageHistoryBeyondPermissionEventListener() {
        return this.messageHistoryBeyondPermissionEventListener;
    }
}
