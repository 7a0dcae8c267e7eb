/*
 * Turns binder feed entries into display text and builds one row per step of a transaction view.
 * getOperationInfo and getTransFeedContent switch on the feed's integer type and pick a localized
 * string through ApplicationDelegate, filling in actor names, dates or file names.
 * addTransStepView is called once per step, in order, with the same root and a shared
 * AtomicInteger. It inflates a row, decides whether the step was already acted on or is the
 * current one, colours the previous row's connector and wires up to two action buttons. Those
 * buttons hand a TransactionData to the caller's listener, or show an alert if the transaction has
 * expired.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.TransactionButton;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.MethodWrapper;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so any state shared between calls comes from the
 * arguments, such as the AtomicInteger passed to addTransStepView.
 */
public class BinderFlowUtil {
    /**
     * Returns one sentence describing the feed's action. It returns null when the type matches no
     * case, or when a nested branch (sign status 0 with an incomplete signee, or an unmatched sign
     * status) sets nothing, so callers must handle null. The actor name is resolved up front even
     * for cases that never use it, such as the due-today and recording-ready strings.
     */
    public static String getOperationInfo(BinderFeed feed) {
        String operationInfo = null;
        String actorName = UserNameUtil.getActorFullNameFromFeed(feed);
        // Codes listed together fall through to one shared string, so adding a code to a group
        // only changes which feeds get that text.
        switch (feed.getType()) {
            case 104:
            case 262:
            case 638:
                operationInfo = ApplicationDelegate.getString(R.string.deleted_a_message_, actorName);
                break;
            case 230:
                operationInfo = ApplicationDelegate.getString(R.string.added_an_annotation, actorName);
                break;
            case 240:
                operationInfo = ApplicationDelegate.getString(R.string.updated_the_note, actorName);
                break;
            case 602:
                operationInfo = ApplicationDelegate.getString(R.string.Feed_Todo_Updated, actorName);
                break;
            case 604:
                BinderMember feedEffectedUser = feed.getEffectedUser();
                String nameStr = UserNameUtil.getEffectedActorFullNameFromFeed(feed);
                // A missing effected user, or one whose name resolves empty, is shown as removal
                // of the assignee rather than as an assignment.
                if (feedEffectedUser == null || StringUtils.isEmpty(nameStr)) {
                    operationInfo = ApplicationDelegate.getString(R.string.x_removed_the_assignee, actorName);
                } else if (feedEffectedUser.isMyself()) {
                    operationInfo = ApplicationDelegate.getString(R.string.Msg_Assigned_To_You, actorName);
                } else {
                    operationInfo = ApplicationDelegate.getString(R.string.Msg_Assigned_To_Someone, actorName, nameStr);
                }
                break;
            case 607:
            case 622:// for flow
                long dueDate = 0;
                if (feed.getType() == 607) {
                    BinderTodo todo = feed.getActivityTodo();
                    if (todo != null) {
                        dueDate = todo.getDueDate();
                    }
                } else {
                    dueDate = feed.getActivityFlow().getDueDate();

                }
                if (dueDate == 0) {
                    operationInfo = ApplicationDelegate.getString(R.string.removed_the_due_date, actorName);
                } else {
                    // A non-zero date is formatted by AndroidUtils.formatDueDate and inserted
                    // after the actor name.
                    String date = AndroidUtils.formatDueDate(dueDate);
                    operationInfo = ApplicationDelegate.getString(R.string.set_a_due_date_x, actorName, date);
                }
                break;
            case 608:
            case 625:
                operationInfo = ApplicationDelegate.getString(R.string.Msg_Completed_Todo, actorName);
                break;
            case 609:
            case 626:
                operationInfo = ApplicationDelegate.getString(R.string.Msg_Reopened_Todo, actorName);
                break;
            case 610:
            case 623:
                operationInfo = ApplicationDelegate.getString(R.string.flow_activity_due_today);
                break;
            case 624:
                // Unlike the 604 case, the assignee comes from the activity flow, and only a null
                // assignee means removal. The assignee's name is resolved from the member itself,
                // not from the feed.
                BinderMember todoAssignedFeed = feed.getActivityFlow().getAssignee();
                if (todoAssignedFeed == null) {
                    operationInfo = ApplicationDelegate.getString(R.string.x_removed_the_assignee, actorName);
                } else if (todoAssignedFeed.isMyself()) {
                    operationInfo = ApplicationDelegate.getString(R.string.Msg_Assigned_To_You, actorName);
                } else {
                    String assineeName = UserNameUtil.getActorFullName(todoAssignedFeed);
                    operationInfo = ApplicationDelegate.getString(R.string.Msg_Assigned_To_Someone, actorName, assineeName);
                }
                break;
            case 606:
                String todoName = BinderReferenceUtil.getFileName(feed.getTodoReference());
                operationInfo = ApplicationDelegate.getString(R.string.Msg_Delete_Attachment, actorName, todoName);
                break;
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                String flowName = FlowReferenceUtil.getFileName(feed.getFlowReference());
                operationInfo = ApplicationDelegate.getString(R.string.Msg_Delete_Attachment, actorName, flowName);
                break;
            case 627:
                operationInfo = ApplicationDelegate.getString(R.string.Msg_Enable_Todo_Option, actorName);
                break;
            case 628:
                operationInfo = ApplicationDelegate.getString(R.string.Msg_Disable_Todo_Option, actorName);
                break;
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
                operationInfo = ApplicationDelegate.getString(R.string.added_a_checklist, actorName);
                break;
            case 660:
            case 661:
            case 662:
            case 666:
            case 667:
                operationInfo = ApplicationDelegate.getString(R.string.updated_a_checklist, actorName);
                break;
            case 670:
            case 671:
            case 672:
            case 676:
            case 677:
                operationInfo = ApplicationDelegate.getString(R.string.removed_the_checklist, actorName);
                break;
            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                operationInfo = ApplicationDelegate.getString(R.string.recorded_a_clip, actorName);
                break;
            case 780:
                operationInfo = ApplicationDelegate.getString(R.string.edited_todo_title, actorName);
                break;
            case 781:
                operationInfo = ApplicationDelegate.getString(R.string.updated_todo_description, actorName);
                break;
            case 801:
                operationInfo = ApplicationDelegate.getString(R.string.Msg_Reschedule_in_Flow, actorName);
                break;
            case 802:
                operationInfo = ApplicationDelegate.getString(R.string.started_the_meet, actorName);
                break;
            case 803:
                operationInfo = ApplicationDelegate.getString(R.string.ended_the_meet, actorName);
                break;
            case 804:
                operationInfo = ApplicationDelegate.getString(R.string.Msg_Recording_Ready_in_Flow);
                break;
            case 805:
                operationInfo = ApplicationDelegate.getString(R.string.canceled_the_meet, actorName);
                break;
            case 270:
            case 1202:
                operationInfo = ApplicationDelegate.getString(R.string.Msg_Flow_Rename_File, actorName);
                break;
            case 806:
                operationInfo = ApplicationDelegate.getString(R.string.Msg_Rename_Meet, actorName);
                break;
            case 1200:
                // The nested switch yields text for only four sign statuses; any other status
                // leaves the result null.
                int binderSignStatus = feed.getSignatureFile().getSignStatus();

                switch (binderSignStatus){
                    case 0:
                        // For status 0, the signed-a-file text appears only once the signee has
                        // completed; otherwise nothing is set and null is returned.
                        if(feed.getSignee().isCompleted()){
                            operationInfo = ApplicationDelegate.getString(R.string.signed_a_file, actorName);
                        }
                        break;
                    case 20:
                        operationInfo = ApplicationDelegate.getString(R.string.Created_a_document_to_sign);
                        break;
                    case 30:
                        // if self signed, we only show "Signed a document";
                        // otherwise we show "Signature of this document was completed". Both have status 30, so check isSelfSigned
                        if(feed.isSelfSigned()){
                            operationInfo = ApplicationDelegate.getString(R.string.signed_a_file, actorName);
                        } else {
                            operationInfo = ApplicationDelegate.getString(R.string.Signature_of_this_document_completed);
                        }
                        break;
                    case 40:
                        // Status 40 uses the declined-to-sign string with the actor name.
                        operationInfo = ApplicationDelegate.getString(R.string.decline_to_sign, actorName);
                        break;
                    default:
                        break;
                }
                break;
            case 1201:
                // The deleted file's name comes from SignUtils and is inserted after the actor
                // name.
                String signfileName = SignUtils.getSignatureFileName(feed);
                operationInfo = ApplicationDelegate.getString(R.string.deleted, actorName, signfileName);
                break;
        }
        return operationInfo;
    }

    /**
     * Builds the body text for transaction feeds. The result starts as an empty string, which
     * stays in place for unhandled types and for handled types whose checks fail.
     */
    public static String getTransFeedContent(BinderFeed feed) {
        String transContent = "";
        switch (feed.getType()) {
            case 1222:
                if (feed.getTransaction() != null) {
                    List<BinderTransaction.Step> steps = feed.getSteps();
                    // Status text is produced only when the transaction is inactive or has no step
                    // list. An active transaction with steps yields the empty string.
                    if (!feed.isTransactionActive() || steps == null) {
                        JSONObject status = feed.getTransactionDisplayStatus();
                        if (status != null) {
                            // optString returns an empty string when "text" is absent, so the
                            // message is still built, just without a status word.
                            transContent = ApplicationDelegate.getString(R.string.Transaction_Updated, status.optString("text"));
                        }
                    }
                }
                break;
            case 1227:
                transContent = ApplicationDelegate.getString(R.string.Transaction_expired);
                break;
            case 1225:
                transContent = BinderFeedUtil.getSubmittedFeedMsg(feed);
                break;
            default:
                break;
        }

        return transContent;
    }

    /**
     * Inflates and appends the row for one step. pos is this step's index among size steps, and
     * root must already hold the rows for earlier steps, because the row at pos - 1 is restyled.
     * currentOrder must start at Integer.MIN_VALUE and be shared across all steps of one
     * transaction, so the first step without a click becomes the current one. A colour argument of
     * 0 keeps the layout's colour. useClickTsViewOjb moves the click time from the name line into
     * its own view.
     */
    public static void addTransStepView(final Context context,
                                        ViewGroup root,
                                        final ActionListener<TransactionData> clickListener,
                                        final BinderTransaction transaction,
                                        final BinderTransaction.Step step,
                                        final AtomicInteger currentOrder,
                                        int pos,
                                        int size,
                                        int clickTimeTextColor,
                                        int nameTextColor,
                                        boolean useClickTsViewOjb) {
        // The row is inflated with no parent and added to root only at the end, after the previous
        // row has been restyled. With a null parent, the layout_ attributes on the row's root
        // element are not applied.
        View stepView = LayoutInflater.from(context).inflate(R.layout.layout_transaction_assignee_item, null, false);

        LinearLayout progressBar = stepView.findViewById(R.id.progressBar);
        if (progressBar != null) {
            // The vertical progress column is shown only when the transaction has more than one
            // step.
            progressBar.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
        }

        MXAvatarImageView ivAssigneeAvatar = (MXAvatarImageView) stepView.findViewById(R.id.iv_avatar);
        NameAndTimeTextView tvAssignee = stepView.findViewById(R.id.tv_actor_name);

        AppCompatTextView tvClickTs = null;
        if (useClickTsViewOjb) {
            tvClickTs = stepView.findViewById(R.id.tv_click_ts);
        }

        View space = stepView.findViewById(R.id.space);
        AppCompatImageView radioView = ((AppCompatImageView) stepView.findViewById(R.id.radio));
        if (radioView != null) {
            // ColorStateList takes the first matching state, so the not-enabled entry comes first.
            // Disabled radios get the disabled step colour, and enabled ones get the branding
            // colour.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled}
            };
            int[] colors = new int[]{
                    ApplicationDelegate.getColor(R.color.transaction_step_disabled),
                    OrgBranding.getInstance().getBrandingColor()
            };
            radioView.setSupportImageTintList(new ColorStateList(states, colors));
        }

        View progress = stepView.findViewById(R.id.progress);
        // The connector below a row is hidden for the last step and for single-step transactions.
        // With size 3, rows 0 and 1 show it and row 2 does not.
        if (progress != null)
            progress.setVisibility((size > 1 && pos != (size - 1)) ? View.VISIBLE : View.GONE);


        // With a null assignee, the avatar is never loaded and isAssigneeMyself stays false, so
        // nobody can act on the step.
        BinderMember assignee = step.getAssignee();
        boolean isAssigneeMyself = false;
        if (assignee != null) {
            isAssigneeMyself = assignee.isMyself();
            ivAssigneeAvatar.loadAvatar(assignee.getPicture(), UserNameUtil.getInitials(assignee));
            ivAssigneeAvatar.setEnabled(true);
        }
        // Zero means "keep the layout colour", so a fully transparent colour of value 0 cannot be
        // requested here.
        if (clickTimeTextColor != 0) {
            if (tvClickTs != null) {
                tvClickTs.setTextColor(clickTimeTextColor);
            }
            tvAssignee.setTimeTextColor(clickTimeTextColor);
        }
        if (nameTextColor != 0) {
            tvAssignee.setNameTextColor(nameTextColor);
        }

        List<BinderTransaction.ActionLog> actionLogs = step.getActionLogs();
        BinderTransaction.ActionLog clickedActionLog = null;

        // Only the last action log counts as the click. Any log at all puts the step in the done
        // branch below.
        if (actionLogs != null && actionLogs.size() > 0) {
            clickedActionLog = actionLogs.get(actionLogs.size() - 1);
        }

        final JSONArray actions = step.getActions();

        TransactionButton btnPrimary = stepView.findViewById(R.id.btn_action_1);
        TransactionButton btnSecondary = stepView.findViewById(R.id.btn_action_2);
        TextView tvStatus = stepView.findViewById(R.id.tv_status);
        if (clickedActionLog != null) {// action not empty, clicked button
            if (useClickTsViewOjb) {
                // When the separate timestamp view is used, the name line gets an empty time part;
                // otherwise the click time is appended after a space.
                tvAssignee.setText(UserNameUtil.getActorFullName(assignee), "");
            } else {
                tvAssignee.setText(UserNameUtil.getActorFullName(assignee), String.format(" %s", DateFormatUtil.formatTime(clickedActionLog.getClickBtnTime())));
            }

            if (tvClickTs != null) {
                tvClickTs.setVisibility(View.VISIBLE);
                tvClickTs.setText(DateFormatUtil.formatTime(clickedActionLog.getClickBtnTime()));
            }

            String feedMsg = null;
            String text = null;
            if (actions != null) {
                // Looks for the action whose id equals the clicked button id and stops at the
                // first match. A JSONException also ends the loop, which leaves feedMsg and text
                // null.
                for (int i = 0; i < actions.length(); i++) {
                    try {
                        JSONObject action = actions.getJSONObject(i);
                        if (action != null && TextUtils.equals(clickedActionLog.getClickBtnId(), action.optString("id"))) {
                            feedMsg = action.optString("feed_msg");
                            text = action.optString("text");
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            if (tvStatus != null) {
                tvStatus.setVisibility(View.VISIBLE);
                // With no feed_msg, the fallback joins the assignee's first name with the button
                // text. text is null if no action matched.
                if (TextUtils.isEmpty(feedMsg)) {
                    feedMsg = ApplicationDelegate.getString(R.string.Default_Transaction_Button_Clicked, UserNameUtil.getActorFirstName(assignee), text);
                }
                tvStatus.setText(feedMsg);
            }

            // A done step offers no actions, so both buttons are hidden.
            if (btnPrimary != null)
                btnPrimary.setVisibility(View.GONE);
            if (btnSecondary != null)
                btnSecondary.setVisibility(View.GONE);

            if (radioView != null) {
                radioView.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
                // Selected marks the step as done. The space view copies the radio's visibility so
                // rows stay aligned.
                radioView.setSelected(true);
                if (space != null)
                    space.setVisibility(radioView.getVisibility());
            }

            // colour the connector of the previous step
            if (pos > 0 && pos < size && root != null) {
                // Assumes root's child at pos - 1 is the previous step's row, which holds only if
                // rows are added in order and root has no other children. A done step colours the
                // incoming connector with the branding colour.
                View preView = root.getChildAt(pos - 1);
                if (preView != null) {
                    progress = preView.findViewById(R.id.progress);
                    if (progress != null) {
                        progress.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
                    }
                }
            }
        } else {
            tvAssignee.setText(UserNameUtil.getActorFullName(assignee), "");
            if (tvClickTs != null) {
                tvClickTs.setVisibility(View.GONE);
            }
            // The first unclicked step in the pass claims the current order, and later steps
            // compare against it. With orders 1, 2, 3 and only step 1 clicked, currentOrder
            // becomes 2, so step 3 is not current.
            if (currentOrder.get() == Integer.MIN_VALUE) {
                currentOrder.set(step.getOrderNumber());
            }
            if (tvStatus != null) {
                tvStatus.setVisibility(View.GONE);
            }
            // An inactive transaction has no current step, so every unclicked row is shown
            // disabled.
            boolean isCurrentStep = transaction.isActive() ? (currentOrder.get() == step.getOrderNumber()) : false;
            boolean shouldActTheStep = isAssigneeMyself && isCurrentStep;

            // This overrides any nameTextColor given earlier, greying the name and disabling the
            // avatar unless it is the viewer's turn.
            if (!shouldActTheStep) {
                tvAssignee.setNameTextColor(ApplicationDelegate.getColor(R.color.transaction_step_disabled));
                ivAssigneeAvatar.setEnabled(false);
            }

            if (radioView != null) {
                radioView.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
                // Only the current step's radio is enabled, so only it takes the branding tint.
                radioView.setEnabled(isCurrentStep);
                radioView.setSelected(false);
                if (space != null)
                    space.setVisibility(radioView.getVisibility());
            }

            // colour the connector of the previous step
            if (pos > 0 && pos < size && root != null) {
                View preView = root.getChildAt(pos - 1);
                if (preView != null) {
                    progress = preView.findViewById(R.id.progress);
                    if (progress != null) {
                        // The connector into this row gets the branding colour only when this row
                        // is the current step; otherwise it gets the mxCommon5 colour.
                        progress.setBackgroundColor(isCurrentStep ? OrgBranding.getInstance().getBrandingColor() :
                                ApplicationDelegate.getColor(R.color.mxCommon5));
                    }
                }
            }

            // An expired transaction replaces the actions with an italic expired notice in the
            // mxCommon4 colour.
            if (transaction.isExpired()) {

                if (tvStatus != null) {
                    tvStatus.setVisibility(View.VISIBLE);
                    String expiredStr = ApplicationDelegate.getString(R.string.The_transaction_has_expired);
                    SpannableString expiredSS = new SpannableString(expiredStr);
                    expiredSS.setSpan(new StyleSpan(Typeface.ITALIC), 0, expiredStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvStatus.setText(expiredSS);
                    tvStatus.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon4));
                }

                if (btnPrimary != null)
                    btnPrimary.setVisibility(View.GONE);
                if (btnSecondary != null)
                    btnSecondary.setVisibility(View.GONE);

            } else {

                if (btnPrimary != null) {
                    // The primary button maps to actions[0]. If there is no such action the button
                    // is hidden, and its tag becomes null.
                    JSONObject action = null;
                    if (actions != null) {
                        try {
                            if (actions.length() > 0) {
                                action = actions.getJSONObject(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    btnPrimary.setVisibility((action != null) ? View.VISIBLE : View.GONE);
                    if (action != null) {
                        btnPrimary.setUIStyle(action.optString("style"));
                        btnPrimary.setText(action.optString("text"));
                    }
                    btnPrimary.setTag(action);
                    // The button stays visible but disabled unless the viewer is the assignee of
                    // the current step.
                    btnPrimary.setEnabled(shouldActTheStep);

                    // Fields are read once here and captured by the listener. They are null or
                    // false when there is no action, which the listener still forwards.
                    final String payload = (action != null) ? action.optString("payload") : null;
                    final String buttonId = (action != null) ? action.optString("id") : null;
                    final boolean isAdditionalTc = (action != null) ? action.optBoolean("additional_tc") : false;

                    btnPrimary.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Expiry is checked again at click time, because the transaction can
                            // expire after the row was bound. An expired transaction shows the
                            // alert and does not call the listener.
                            if (transaction.isExpired()) {
                                showTransactionExpiredAlert(context);
                                return;
                            }

                            if (clickListener != null) {
                                // The listener gets the clicked view plus TransactionData built
                                // from the transaction, the step, the button id, the payload and
                                // the additional_tc flag.
                                clickListener.onAction(v, MethodWrapper.getTransactionData(transaction, step, buttonId, payload, isAdditionalTc));
                            }
                        }
                    });
                }

                if (btnSecondary != null) {
                    JSONObject action = null;
                    if (actions != null) {

                        try {
                            // The secondary button exists only when at least two actions are
                            // present; otherwise it is hidden like the primary.
                            if (actions.length() > 1) {
                                action = actions.getJSONObject(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    btnSecondary.setVisibility((action != null) ? View.VISIBLE : View.GONE);
                    if (action != null) {
                        btnSecondary.setUIStyle(action.optString("style"));
                        btnSecondary.setText(action.optString("text"));
                    }
                    btnSecondary.setTag(action);
                    btnSecondary.setEnabled(shouldActTheStep);

                    final String payload = (action != null) ? action.optString("payload") : null;
                    final String buttonId = (action != null) ? action.optString("id") : null;
                    final boolean isAdditionalTc = (action != null) ? action.optBoolean("additional_tc") : false;

                    btnSecondary.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same click-time expiry check as the primary button, so a stale
                            // secondary button also shows the alert instead of acting.
                            if (transaction.isExpired()) {
                                showTransactionExpiredAlert(context);
                                return;
                            }

                            if (clickListener != null) {
                                clickListener.onAction(v, MethodWrapper.getTransactionData(transaction, step, buttonId, payload, isAdditionalTc));
                            }
                        }
                    });
                }
            }
        }
        if (root != null) {
            // Added last, so the next call with pos + 1 finds this row at index pos.
            root.addView(stepView);
        }
    }

    private static void showTransactionExpiredAlert(final Context context) {
        // Shows the expired title, the no-action message and a Dismiss button. The cancel callback
        // does nothing, so dismissing has no further effect.
        MXAlertDialog.showAlert(context, context.getString(R.string.The_transaction_has_expired), context.getString(R.string.No_action_can_be_performed),
                R.string.Dismiss, new MXAlertDialog.OnAlertDialogListener() {

                    @Override
                    public void onCancelled() {

                    }
                });

    }
}
