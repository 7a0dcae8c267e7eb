/*
 * Rings the device for incoming meets. Enabling creates a meet repository and listens for created
 * and updated meets, and starts a ring for a meet that is started, not ended and owned by someone
 * else. A list of session keys stops a meet from ringing twice. Disabling or cleanup tears the
 * repository down. Cleanup also drops the accept listener and removes the controller from
 * ActionListenerManager, where the constructor registered it.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetRingController;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.repo.MeetRepo;

import java.util.ArrayList;
import java.util.List;

import meetring.RingManager;

public class MeetRingControllerImpl implements MeetRingController {
    private MeetRepo meetRepo;
    private ActionListener acceptActionListener;

    /**
     * Session keys already handled in onCreated or onUpdated; nothing here removes them, so each
     * key rings at most once for this controller's lifetime, even across disable and enable.
     */
    private ArrayList notifiedSessionKeys = new ArrayList();

    public MeetRingControllerImpl() {
        // Registered with a null scope under this name; cleanup removes the same pair.
        ActionListenerManager.getInstance().putObject(null, "MeetRingController", this);
    }


    @Override
    public void cleanup() {
        setAcceptActionListener(null);
        if (meetRepo != null) {
            meetRepo.cleanup();
            meetRepo = null;
        }
        // After this, a later setMeetRingEnabled(true) still builds a repository, but the
        // controller is no longer registered.
        ActionListenerManager.getInstance().removeObject(null, "MeetRingController");
    }


    @Override
    public void setAcceptActionListener(ActionListener<Meet> listener) {
        this.acceptActionListener = listener;
    }

    @Override
    public void setMeetRingEnabled(boolean isEnabled) {
        if (isEnabled) {
            // Enabling twice keeps the existing repository and listener instead of creating a
            // second one.
            if (meetRepo == null) {
                meetRepo = ChatClient.getClientDelegate().createMeetRepo();
                meetRepo.setOnChangedListener(new BaseRepo.OnRepoChangedListener() {
                    @Override
                    public void onCreated(List list) {
                        if (list == null || list.isEmpty()) return;
                        // Only the first meet in the list is checked; any others in the same
                        // callback are ignored.
                        MeetImpl meet = (MeetImpl) list.get(0);
                        UserBinder binder = meet.getUserBinder();
                        // The key is recorded, so the updates that follow the invitation do not
                        // ring for it again.
                        if (binder.isMeetStarted() && !binder.isMeetEnded() && !(binder
                                .getOwner().isMyself()) && !notifiedSessionKeys.contains(binder.getSessionKey())) {
                            notifiedSessionKeys.add(binder.getSessionKey());
                            RingManager.getInstance().startRing(binder);
                        }
                    }

                    @Override
                    public void onUpdated(List list) {
                        if (list == null || list.isEmpty()) return;
                        MeetImpl meet = (MeetImpl) list.get(0);
                        UserBinder binder = meet.getUserBinder();
                        // Ring only once per session key
                        if (binder.isMeetStarted() && !notifiedSessionKeys.contains(binder
                                .getSessionKey())) {
                            // The key is marked as soon as the meet is started, before the ended
                            // and owner checks. So a meet first seen as started, but already ended
                            // or owned by this user, never rings on later updates either.
                            notifiedSessionKeys.add(binder.getSessionKey());
                            if (!binder.isMeetEnded() && !(binder.getOwner()
                                    .isMyself())) {
                                RingManager.getInstance().startRing(binder);
                            }
                        }
                    }

                    @Override
                    public void onDeleted(List list) {
                    }
                });
            }
        } else {
            if (meetRepo != null) {
                meetRepo.cleanup();
                meetRepo = null;
            }
        }
    }

    /**
     * Returns null when no listener was set or after cleanup.
     */
    public ActionListener<Meet> getAcceptActionListener() {
        return acceptActionListener;
    }
}
