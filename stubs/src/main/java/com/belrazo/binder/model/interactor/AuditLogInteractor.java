/*
 * Stand-in for the maker's core SDK (audit log interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;

public interface AuditLogInteractor extends Interactor {

    interface OnAuditLogCallback {
        void onLogEvent(AuditLogEvent event);
    }

    /** One audited user action. */
    class AuditLogEvent {
        public String binderId;
        public long feedId;
        public int actionId;
        public Map<String, Object> extraInfo;

        public AuditLogEvent(String binderId, long feedId, int actionId, Map<String, Object> extraInfo) {
            this.binderId = binderId;
            this.feedId = feedId;
            this.actionId = actionId;
            this.extraInfo = extraInfo;
        }
    }

    void init(AuditLogInteractor.OnAuditLogCallback callback);

    void subscribe();

    void cleanup();
}
