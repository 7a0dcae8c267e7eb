/*
 * Changes a meet's topic or agenda through a chain of two callbacks. Each update loads the meet's
 * binder by id, then sends the update through userMeetsInteractor, then completes the caller's
 * callback with a new Meet. The two interactors are made once per instance and read directly by
 * the callback classes through package-level fields. cleanup releases both.
 */
package com.belrazo.sdk.meet.impl;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetDetail;
import com.belrazo.util.Log;

public class MeetDetailImpl implements MeetDetail {

    static final String TAG = "MeetDetailImpl";
    final Meet meet;
    final UserMeetsInteractor userMeetsInteractor;
    final BinderInteractor binderInteractor;

    /**
     * MeetImpl.getMeetDetail makes a new instance on every call, so each call gets its own pair of
     * interactors, released only by that instance's cleanup.
     */
    public MeetDetailImpl(Meet meet) {
        this.meet = meet;
        userMeetsInteractor = InteractorFactory.getInstance().makeUserMeetsInteractor();
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
    }

    @Override
    public void updateMeetTopic(String newTopic, @NonNull ApiCallback<Meet> apiCallback) {
        Log.i(TAG, "updateMeetTopic() called with: meetID = {}, new topic = {}, apiCallback = {}",
                meet.getID(), newTopic, apiCallback);
        // The cast needs the meet to be a MeetImpl; any other Meet causes a ClassCastException
        // before anything is loaded.
        UserBinderUtils.loadBinder(binderInteractor, ((MeetImpl) meet).getUserBinder().getBinderId(),
                new TopicBinderCallback(this, newTopic, apiCallback));
    }

    @Override
    public void updateMeetAgenda(String newAgenda, @NonNull ApiCallback<Meet> apiCallback) {
        Log.i(TAG, "updateMeetAgenda() called with: meetID = {}, new agenda = {}, apiCallback = {}",
                meet.getID(), newAgenda, apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, ((MeetImpl) meet).getUserBinder().getBinderId(),
                new AgendaBinderCallback(this, newAgenda, apiCallback));
    }

    @Override
    public void cleanup() {
        // The null checks let cleanup finish even if the factory returned no interactor.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
        if (userMeetsInteractor != null) {
            userMeetsInteractor.cleanup();
        }
    }
}
