/*
 * Stand-in for the maker's core SDK (audit log interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class AuditLogInteractorImpl extends StandInInteractor implements AuditLogInteractor {

    private OnAuditLogCallback mCallback;
    private boolean mSubscribed;

    /** Every feed the signed-in user adds is an audited action of that user. */
    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (!mSubscribed || mCallback == null || !StandInBinders.KIND_FEED.equals(kind) || op != StandInServer.OP_CREATED) {
            return;
        }
        for (EntityBase e : items) {
            BinderFeed feed = (BinderFeed) e;
            if (!feed.isSentFromMyself()) {
                continue;
            }
            Map<String, Object> extra = new HashMap<>();
            extra.put("type", feed.getType());
            mCallback.onLogEvent(new AuditLogEvent(parentId, feed.getSequence(), feed.getType(), extra));
        }
    }

    public AuditLogInteractorImpl() {
    }

    private static final AuditLogInteractorImpl INSTANCE = new AuditLogInteractorImpl();

    public static AuditLogInteractorImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(AuditLogInteractor.OnAuditLogCallback callback) {
        mCallback = callback;
    }

    @Override
    public void subscribe() {
        mSubscribed = true;
        listen();
    }

    @Override
    public void cleanup() {
        mSubscribed = false;
        mCallback = null;
        stopListening();
    }
}
