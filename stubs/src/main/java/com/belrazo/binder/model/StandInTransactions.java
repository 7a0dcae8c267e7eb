/*
 * Stand-in for the maker's server: transactions (approval flows that a member's request through
 * the server's API puts in a binder), their steps in turn, each assigned to a member and offering
 * the buttons the request names, and the answers given on them; not the real server.
 */
package com.belrazo.binder.model;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StandInTransactions {

    public static final String KIND_TRANSACTION = "transaction";
    public static final String KIND_STEP = "transaction_step";
    /** The base object type of a transaction's flow, as Navigator.navigateToFlow opens it. */
    public static final int FLOW_TRANSACTION = 80;
    /** The feed type of a new transaction, one of those (1220 to 1299) the chat shows as a transaction. */
    public static final int FEED_TRANSACTION = 1220;
    /** Display states, as TransactionStatusView shows them. */
    public static final int STATUS_IN_PROGRESS = 10;
    public static final int STATUS_COMPLETED = 20;

    private StandInTransactions() {
    }

    private static StandInServer server() {
        return StandInServer.get();
    }

    /**
     * Makes a transaction of the signed-in member: a step for each assignee, in the order given,
     * each offering the buttons named (the first the primary one); its flow is made with it.
     */
    public static BinderTransaction create(String binderId, String title, String content, List<String> assigneeIds,
                                           String... buttons) {
        String id = "x" + StandInServer.newId();
        Map<String, Object> r = StandInBinders.newRecord(binderId, id, KIND_TRANSACTION, binderId, "creator");
        r.put("title", title);
        r.put("content", content);
        r.put("sequence", StandInBinders.nextSequence(binderId));
        r.put("active", true);
        r.put("display_status", STATUS_IN_PROGRESS);
        List<JSONObject> actions = new ArrayList<>();
        for (int i = 0; i < buttons.length; i++) {
            Map<String, Object> action = new HashMap<>();
            action.put("id", buttons[i].toLowerCase(Locale.ROOT));
            action.put("text", buttons[i]);
            action.put("style", i == 0 ? "branding" : "normal");
            actions.add(new JSONObject(action));
        }
        List<BinderTransaction.Step> steps = new ArrayList<>();
        for (int i = 0; i < assigneeIds.size(); i++) {
            String stepId = "s" + StandInServer.newId();
            Map<String, Object> s = server().record(binderId, stepId, KIND_STEP, id);
            s.put("assignee", new BinderMember(binderId, StandInBinders.memberItemId(assigneeIds.get(i))));
            s.put("order_number", i + 1);
            s.put("actions", new JSONArray(actions).toString());
            steps.add(new BinderTransaction.Step(binderId, stepId));
        }
        r.put("steps", steps);
        BinderTransaction transaction = new BinderTransaction(binderId, id);
        r.put("flow", StandInBinders.newFlow(binderId, transaction, FLOW_TRANSACTION, title));
        // The chat tells of it: a transaction feed (1220) with the transaction and its flow.
        Map<String, Object> feed = new HashMap<>();
        feed.put("transaction", transaction);
        feed.put("flow", r.get("flow"));
        r.put("feed", StandInBinders.addFeed(binderId, FEED_TRANSACTION, feed));
        server().push(KIND_TRANSACTION, binderId, StandInServer.OP_CREATED, transaction);
        return transaction;
    }

    /**
     * The signed-in user's answer on a step, as the host's backend hands on what the user pressed
     * (TransactionData: the chat, the transaction's sequence, the step, the button): the step keeps
     * it and the next step's assignee is asked; after the last step the transaction is completed.
     * False when the step is not the user's turn.
     */
    public static boolean answer(String binderId, long sequence, String stepId, String buttonId) {
        for (BinderTransaction t : StandInBinders.children(KIND_TRANSACTION, binderId, binderId, BinderTransaction.class)) {
            BinderTransaction.Step step = t.getCurrentStep();
            if (t.getSequence() != sequence || step == null || !step.getId().equals(stepId) || !step.getAssignee().isMyself()) {
                continue;
            }
            String logId = "l" + StandInServer.newId();
            Map<String, Object> log = server().record(binderId, logId, "transaction_action_log", stepId);
            log.put("click_btn_id", buttonId);
            log.put("click_btn_time", StandInBinders.now());
            List<BinderTransaction.ActionLog> logs = step.getActionLogs();
            logs.add(new BinderTransaction.ActionLog(binderId, logId));
            server().record(binderId, stepId).put("action_logs", logs);
            Map<String, Object> r = server().record(binderId, t.getId());
            r.put("updated_time", StandInBinders.now());
            if (t.getCurrentStep() == null) {
                r.put("active", false);
                r.put("display_status", STATUS_COMPLETED);
            }
            server().push(KIND_STEP, t.getId(), StandInServer.OP_UPDATED, step);
            server().push(KIND_TRANSACTION, binderId, StandInServer.OP_UPDATED, t);
            return true;
        }
        return false;
    }
}
