/*
 * Binds one transaction entity into a row of the flow details list. It shows the creator and
 * creation time, rich-text content, an optional expiry date, an attachment count badge, a status
 * view and one view per step. A tap on the attachment area goes to the listener's
 * onAttachmentItemClick; other clicks go to the base class. A long press on the content is passed
 * on as a long click on the whole row. Step views are rebuilt on each bind, with the chat
 * controller's button listener when one is registered for the flow's binder.
 */
package transaction.attachments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.widget.TransactionStatusView;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TransactionFlowViewHolder extends BaseFlowDetailsViewHolder {
    private final FlexibleRichTextView contentView;
    protected ViewGroup transactionAttachmentLayout;
    protected TextView transactionAttachmentCountView;
    protected RelativeLayout expiryLayout;
    protected TextView expiryDateView;
    private LinearLayout stepContainer;
    private TransactionStatusView statusView;
    /**
     * Looked up from ActionListenerManager under the key "ChatController". bindItem looks it up by
     * the transaction's object id, then bindSteps replaces it with the lookup by the flow's binder
     * id.
     */
    protected ChatControllerImpl chatController;

    public TransactionFlowViewHolder(Context context, View itemView, OnItemClickListener l) {
        super(context, itemView, l);
        transactionAttachmentLayout = (ViewGroup) itemView.findViewById(R.id.layout_transaction_attachment);
        // The holder handles this click itself; onClick sends it to onAttachmentItemClick.
        transactionAttachmentLayout.setOnClickListener(this);
        transactionAttachmentCountView = (TextView) itemView.findViewById(R.id.tv_transaction_attachment_count);
        expiryLayout = (RelativeLayout) itemView.findViewById(R.id.layout_expiry_date);
        expiryDateView = (TextView) itemView.findViewById(R.id.tv_expiry_date);
        contentView = itemView.findViewById(R.id.tv_transaction_content);
        contentView.setImgClickable(true);
        contentView.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        contentView.setLinkTextColor(ApplicationDelegate.getColor(R.color.mxColorPrimary));
        contentView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
        // Image, attachment, quote, button and root taps inside the content do nothing here. Only
        // a root long click is acted on.
        contentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onImgClick(ImageView view) {

            }

            @Override
            public void onAttClick(Attachment att) {

            }

            @Override
            public void onQuoteButtonClick(View view, boolean isReply) {

            }

            @Override
            public void onMxButtonClick(View button) {

            }

            @Override
            public void onRootViewClick(View view) {

            }

            // The long click is passed on to the row so its own long-click handling runs.
            // Returning true consumes it, so the content view does not handle it again.
            @Override
            public boolean onRootViewLongClick(View view) {
                if (itemView != null) {
                    itemView.performLongClick();
                }
                return true;
            }
        });
        // Covers long presses on the content view itself as well as those that arrive through the
        // rich-text root callback.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemView != null) {
                    itemView.performLongClick();
                }
                return true;
            }
        });

        stepContainer = itemView.findViewById(R.id.step_container);
        statusView = itemView.findViewById(R.id.tran_status);
    }

    @Override
    public void bindItem(int position) {
        super.bindItem(position);
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().
                getObject(((BinderTransaction) entity).getObjectId(), "ChatController");
        if (entity != null) {
            if (nameAndTimeView != null) {
                nameAndTimeView.setNameTextBold(true);
            }
            setActorAndTime(((BinderTransaction) entity).getCreator(), ((BinderTransaction) entity).getCreatedTime());
            if (contentView != null) {
                contentView.setText(((BinderTransaction) entity).getContent());
            }

            // An expiry date of 0 or less hides the expiry row. A positive date shows the Expired
            // string once isExpired is true, and otherwise the formatted date and time.
            long date = ((BinderTransaction) entity).getExpiryDate();
            if (expiryLayout != null) {
                expiryLayout.setVisibility(date > 0 ? View.VISIBLE : View.GONE);
            }

            if (date > 0 && expiryDateView != null) {
                expiryDateView.setText(((BinderTransaction) entity).isExpired() ? ApplicationDelegate.getString(R.string.Expired) : DateFormatUtil.formatDateTime(date, false));
            }


            List attachments = ((BinderTransaction) entity).getReferences();
            int attachmentCount = attachments.size();

            // Example: three references show the badge with "3". With none, the whole attachment
            // area is hidden, so there is nothing to tap.
            if (attachmentCount > 0) {
                transactionAttachmentLayout.setVisibility(View.VISIBLE);
                transactionAttachmentCountView.setText(String.valueOf(attachmentCount));
            } else {
                transactionAttachmentLayout.setVisibility(View.GONE);
            }
        }

        bindStatus();
        bindSteps();
    }

    @Override
    public void onClick(View v) {
        // A tap on the attachment area is dropped when there is no listener.
        if (v.getId() == R.id.layout_transaction_attachment) {
            if (listener != null)
                listener.onAttachmentItemClick();
        } else {
            super.onClick(v);
        }
    }

    public void bindStatus() {
        if (entity != null) {
            // The status view draws the entity's display status. Without an entity it keeps its
            // previous state.
            statusView.setStatus(((BinderTransaction) entity).getDisplayStatus());
        }
    }

    public void bindSteps() {
        if (stepContainer != null) {
            // Holders are recycled, so the previous entity's step views are removed first;
            // otherwise steps from earlier binds would pile up.
            stepContainer.removeAllViews();
            List<BinderTransaction.Step> stepList = ((BinderTransaction) entity).getSteps();
            if (stepList != null) {
                // One mutable holder is passed to every step call, so a value set while adding one
                // step is visible when adding the next. It starts at Integer.MIN_VALUE.
                AtomicInteger lastResult = new AtomicInteger(Integer.MIN_VALUE);
                int index = 0;
                // index and size tell each step its position. For example, with three steps the
                // calls get indices 0, 1 and 2 with size 3.
                final int size = stepList.size();

                chatController = (ChatControllerImpl) ActionListenerManager.getInstance().
                        getObject(flow.getBinderId(), "ChatController");
                for (BinderTransaction.Step step : stepList) {
                    // Without a registered controller, steps are added with a null button
                    // listener.
                    if (chatController != null) {
                        BinderFlowUtil.addTransStepView(context, stepContainer, chatController.getOnTransactionButtonClickedListener(),
                                (BinderTransaction) entity, step, lastResult, index, size, 0, 0, false);
                    } else {
                        BinderFlowUtil.addTransStepView(context, stepContainer, null,
                                (BinderTransaction) entity, step, lastResult, index, size, 0, 0, false);
                    }
                    index++;
                }
            }
        }
    }
}
