/*
 * Stand-in for the maker's core SDK data model: a transaction (approval flow) with its steps; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import org.json.JSONArray;
import org.json.JSONException;

import org.json.*;
import java.util.*;

public class BinderTransaction extends EntityBase {

    public BinderTransaction() {
    }

    public BinderTransaction(String objectId, String itemId) {
        super(objectId, itemId);
    }

    /** One step of a transaction, acted on by its assignee. */
    public static class Step extends EntityBase {
        public Step() {
        }

        public Step(String objectId, String itemId) {
            super(objectId, itemId);
        }

        public List<ActionLog> getActionLogs() {
            return list("action_logs");
        }

        /** The buttons offered on this step. */
        public JSONArray getActions() {
            Object v = field("actions");
            try {
                return v == null ? new JSONArray() : new JSONArray(String.valueOf(v));
            } catch (JSONException e) {
                return new JSONArray();
            }
        }

        public BinderMember getAssignee() {
            return obj("assignee");
        }

        public int getOrderNumber() {
            return (int) num("order_number");
        }
    }

    /** A file attached to a transaction. */
    public static class Attachment extends EntityBase {
        public Attachment() {
        }

        public Attachment(String objectId, String itemId) {
            super(objectId, itemId);
        }
    }

    /** A button click recorded on a step. */
    public static class ActionLog extends EntityBase {
        public ActionLog() {
        }

        public ActionLog(String objectId, String itemId) {
            super(objectId, itemId);
        }

        public String getClickBtnId() {
            return str("click_btn_id");
        }

        public long getClickBtnTime() {
            return num("click_btn_time");
        }
    }

    public String getContent() {
        return str("content");
    }

    public BinderMember getCreator() {
        return obj("creator");
    }

    public int getDisplayStatus() {
        return (int) num("display_status");
    }

    public long getExpiryDate() {
        return num("expiry_date");
    }

    public BinderFeed getFeed() {
        return obj("feed");
    }

    public List getReferences() {
        return list("references");
    }

    public long getSequence() {
        return num("sequence");
    }

    public List<BinderTransaction.Step> getSteps() {
        return list("steps");
    }

    public long getUpdatedTime() {
        return num("updated_time");
    }

    public boolean isActive() {
        return bool("active");
    }

    /** The step whose assignee is asked now: the first one not answered, while the transaction is active. */
    public Step getCurrentStep() {
        for (Step step : getSteps()) {
            if (isActive() && step.getActionLogs().isEmpty()) {
                return step;
            }
        }
        return null;
    }

    /** Whether the current step is the signed-in user's; a transaction without steps keeps the server's flag. */
    public boolean isAssignedToMe() {
        if (getSteps().isEmpty()) {
            return bool("assigned_to_me");
        }
        Step step = getCurrentStep();
        return step != null && step.getAssignee() != null && step.getAssignee().isMyself();
    }

    public boolean isExpired() {
        return bool("expired");
    }
}
