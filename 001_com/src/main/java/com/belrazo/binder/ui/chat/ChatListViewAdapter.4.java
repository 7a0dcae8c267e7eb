package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter2;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import app.binder.share.ChatItem;

/**
 * Binds chat feed rows to their view holders. Each bind path first hides the optional views,
 * because a holder may still show state from the item it held before. Every branch that does not
 * show a view again leaves it hidden.
 */
public abstract class ChatListViewAdapter extends FilterableArrayAdapter2 implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG15 = "ChatListViewAdapter";
    protected ChatControllerImpl chatController;

    private ChatListViewAdapterNotification notification;
    private ChatConfig chatConfig;


    private Bitmap bitmapD;
    private Bitmap secondaryBitmap;
    private int maxImageWidth;
    private int maxImageHeight;


    /**
     * Kind of icon span placed in front of a feed's text.
     */
    enum SpanType {
        QUOTE, FILE, MEET, TODO, TRANSACTION,
        BOARDCREATE
    }

    private int disabledIconColor;
    private int activeIconColor;
    private int activeTextColor;
    private int otherTextColor;
    private int otherQuoteColor;
    private int myAccentColor;
    private int myTextColor;
    private int bottomMargin;
    private int deletedTodoColor;
    private int bottomMargin2;
    private int descriptionColor;
    private int fileIconSize;
    private int errorColor;
    private int incomingTextColorG;
    private int checkboxView;
    private Context context2;
    private int mentionColor;
    private int linkColor;

    private List<ChatItem> items2;


    private void bindTransactionFeed(ViewHolder holder, ChatItem item) {
        // These three resets must run before the switch, since only some feed types show the hint
        // again.
        holder.replyAvatarContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.hintText1.setVisibility(View.GONE);

        if (holder.downloadProgress != null) {
            // The progress view stays visible until the feed comes from the server.
            if (item.getFeed().isServerFeed()) {
                holder.downloadProgress.setVisibility(View.GONE);
            } else {
                holder.downloadProgress.setVisibility(View.VISIBLE);
            }
        }

        BinderTransaction transaction = item.getFeed().getTransaction();

        if (holder.valueText3 != null) {
            holder.valueText3.setVisibility((transaction != null) ? View.VISIBLE : View.GONE);
            if (transaction != null) {
                String actorFullName = UserNameUtil.getActorFullName(transaction.getCreator());
                holder.valueText3.setText(ApplicationDelegate.getString(R.string.Created_by_, actorFullName));
            }
        }

        if (holder.ownerContainer1 != null) {
            holder.ownerContainer1.setVisibility(View.VISIBLE);
            holder.ownerContainer1.setBackgroundDrawable(null);
        }
        if (holder.meetImage != null) {
            holder.meetImage.setImageResource(R.drawable.ic_trans_logo);
            holder.meetImage.setVisibility(View.VISIBLE);
        }
        if (holder.titleText != null) {
            holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (holder.ownerText2 != null) {
            holder.ownerText2.setVisibility(View.GONE);
        }
        if (holder.positionPreview != null) {
            holder.positionPreview.setVisibility(View.GONE);
        }

        BinderFeed feed = item.getFeed();
        // Feed types not listed keep only the header set above. Except for 1226, each case fills
        // the title and hint only when the feed has a transaction.
        switch (feed.getType()) {
            case 1222:
                if (transaction != null) {
                    setTransactionTitle(holder, item, transaction);
                    List<BinderTransaction.Step> steps = feed.getSteps();
                    // Assignees are listed only while the transaction is active. Each step becomes
                    // "@" plus the assignee's name, joined with spaces, so two steps give
                    // "@<name1> @<name2>".
                    if (feed.isTransactionActive() && steps != null) {
                        String[] strings = new String[steps.size()];
                        int i = 0;
                        for (BinderTransaction.Step step : steps) {
                            strings[i++] = String.format("@%s", UserNameUtil.getActorFullName(step.getAssignee()));
                        }
                        String chatHint = ApplicationDelegate.getString(
                                R.string.Main_Chat_Transaction_Action_Required, StringUtils.join(strings, " "));
                        // imagetag + chatHint
                        String txt4 = "[QUOTE]" + chatHint;
                        SpannableStringBuilder tagQuoteStr = new SpannableStringBuilder(txt4);
                        // The span covers the seven characters of the "[QUOTE]" prefix, range 0 to
                        // 7, so the icon replaces the placeholder and the hint text starts right
                        // after it. Renaming the placeholder means changing the 7 as well.
                        tagQuoteStr.setSpan(getTypeIconSpan(item, SpanType.QUOTE),
                                txt4.indexOf("[QUOTE]"), txt4.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        if (holder.hintText1 != null) {
                            holder.hintText1.setVisibility(View.VISIBLE);
                            holder.hintText1.setText(tagQuoteStr);
                        }
                    } else {
                        // An inactive transaction shows its display status instead. org.json's
                        // optString returns an empty string when "text" is missing. A null status
                        // leaves the hint hidden.
                        JSONObject status = feed.getTransactionDisplayStatus();
                        if (status != null) {
                            String chatHint = ApplicationDelegate.getString(R.string.Transaction_Updated, status.optString("text"));

                            // imagetag + chatHint
                            String txt4 = "[QUOTE]" + chatHint;
                            SpannableStringBuilder tagQuoteStr = new SpannableStringBuilder(txt4);
                            tagQuoteStr.setSpan(getTypeIconSpan(item, SpanType.QUOTE),
                                    txt4.indexOf("[QUOTE]"), txt4.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (holder.hintText1 != null) {
                                holder.hintText1.setVisibility(View.VISIBLE);
                                holder.hintText1.setText(tagQuoteStr);
                            }
                        }
                    }
                }
                break;
            case 1226:
                setTransactionTitle(holder, item, transaction);
                break;
            case 1227:
                if (transaction != null) {
                    setTransactionTitle(holder, item, transaction);
                    String chatHint = ApplicationDelegate.getString(R.string.Transaction_expired);

                    // imagetag + chatHint
                    String txt4 = "[QUOTE]" + chatHint;
                    SpannableStringBuilder tagQuoteStr = new SpannableStringBuilder(txt4);
                    tagQuoteStr.setSpan(getTypeIconSpan(item, SpanType.QUOTE),
                            txt4.indexOf("[QUOTE]"), txt4.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (holder.hintText1 != null) {
                        holder.hintText1.setVisibility(View.VISIBLE);
                        holder.hintText1.setText(tagQuoteStr);
                    }
                }
                break;
            case 1225:
                if (transaction != null) {
                    setTransactionTitle(holder, item, transaction);
                    String chatHint = BinderFeedUtil.getSubmittedFeedMsg(feed);

                    // imagetag + chatHint
                    String txt4 = "[QUOTE]" + chatHint;
                    SpannableStringBuilder tagQuoteStr = new SpannableStringBuilder(txt4);
                    tagQuoteStr.setSpan(getTypeIconSpan(item, SpanType.QUOTE),
                            txt4.indexOf("[QUOTE]"), txt4.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (holder.hintText1 != null) {
                        holder.hintText1.setVisibility(View.VISIBLE);
                        holder.hintText1.setText(tagQuoteStr);
                    }
                }
                break;
        }
    }


    private void setTransactionTitle(ViewHolder holder, ChatItem item, BinderTransaction binderTransaction) {
        if (holder.titleText != null) {
            holder.titleText.setVisibility(View.VISIBLE);
            String title = binderTransaction.getTitle();
            if (!TextUtils.isEmpty(title)) {
                // A trailing space is appended, so the title "Offer" is shown as "Offer ".
                holder.titleText.setText(String.format("%s%s", title, " "));
            } else {
                holder.titleText.setText("");
            }
        }
    }


    private void bindFlowFeed(ViewHolder holder, ChatItem item, Context context) {
        holder.replyAvatarContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.hintText1.setVisibility(View.GONE);

        if (holder.downloadProgress != null) {
            if (item.getFeed().isServerFeed()) {
                holder.downloadProgress.setVisibility(View.GONE);
            } else {
                holder.downloadProgress.setVisibility(View.VISIBLE);
            }
        }

        if (holder.meetImage != null) {
            holder.meetImage.setVisibility(View.GONE);
        }
        if (holder.valueText3 != null) {
            holder.valueText3.setVisibility(View.GONE);
        }
        if (holder.ownerContainer1 != null) {
            // reset it first
            holder.ownerContainer1.setVisibility(View.GONE);
        }
        if (holder.titleText != null) {
            holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (holder.ownerText2 != null) {
            holder.ownerText2.setVisibility(View.GONE);
        }
        if (holder.positionPreview != null) {
            holder.positionPreview.setVisibility(View.GONE);
        }

        BinderFeed originalFeed = item.getFeed();
        // Feed types not listed here leave the row in the reset state set above.
        switch (originalFeed.getType()) {
            case 102:
                // A flow-type feed without a flow returns early, with every optional view still
                // hidden.
                BinderFlow flow = originalFeed.getFlow();
                if (flow == null) {
                    return;
                }
                // dispatch on the kind of object the flow is based on
                int type = flow.getBaseObjectType();
                if (type == 10) {
                    bindCommentFlowWithFlowComment(holder, item, context);
                } else if (type == 70) {
                    bindFileFlowWithComment(holder, item, context);
                } else if (type == 60) {
                    bindMeetFlowWithComment(holder, item, context);
                } else if (type == 50) {
                    bindSignatureFileFlowWithComment(holder, item, context);
                } else if (type == 80) {
                    bindTransactionFlowWithComment(holder, item, context);
                }
                break;
            case 260:
                // Only position-comment replies are bound. Other feeds of this type keep the reset
                // state.
                if (item.getFeed().isCalriZoReplyFeed()) {
                    bindCalriZoWithFlowComment(holder, item, context);
                }
                break;
            case 630:
                bindCommentFlowWithFlowComment(holder, item, context);
                break;
            case 632:
                bindFileFlowWithFlowComment(holder, item, context);
                break;
            case 635:
                bindMeetFlowWithComment(holder, item, context);
                break;
            case 636:
                bindSignatureFileFlowWithComment(holder, item, context);
                break;
            case 637:
                bindTodoFlowWithFlowComment(holder, item, context);
                break;
            case 640:
            case 720:
                bindCommentFlowWithAttachment(holder, item, context);
                break;
            case 641:
            case 642:
            case 721:
            case 722:
                bindFileFlowWithAttachment(holder, item, context);
                break;
            case 645:
                bindMeetFlowWithAttachment(holder, item, context);
                break;
            case 646:
            case 726:
                bindSignatureFileFlowWithAttachment(holder, item, context);
                break;
            case 647:
                bindTodoFlowWithAttachment(holder, item, context);
                break;
            case 724:
                bindFlowDetails(holder, item, context);
                break;
        }

    }

    /**
     * Each bind pair first fills the title row from the flow's base object. It then fills either
     * the quoted hint or the attachment row, so the two parts write to different views.
     */
    private void bindCommentFlowWithFlowComment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseComment(holder, item, context);
        setFlowComment(holder, item);
    }

    private void bindCommentFlowWithAttachment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseComment(holder, item, context);
        setFlowAttachment(holder, item, context);
    }

    private void bindTodoFlowWithFlowComment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseTodo(holder, item, context);
        setFlowComment(holder, item);
    }

    private void bindTodoFlowWithAttachment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseTodo(holder, item, context);
        setFlowAttachment(holder, item, context);
    }

    /**
     * A flow with an empty name leaves the title unchanged.
     */
    private void setFlowBaseTodo(ViewHolder holder, ChatItem item, Context context) {
        if (item == null) {
            return;
        }
        BinderFlow flow = item.getFeed().getFlow();
        if (flow == null) {
            return;
        }
        String name = flow.getName();
        if (!TextUtils.isEmpty(name)) {
            setTodoTitle(item, holder, name, flow.isCompleted(), context);
        }
    }

    private void setFlowBaseComment(ViewHolder holder, ChatItem item, Context context) {
        if (item == null) {
            return;
        }
        BinderFlow flow = item.getFeed().getFlow();
        if (flow == null) {
            return;
        }
        EntityBase flowBinder = flow.getBaseObject();
        if (flowBinder instanceof BinderComment) {
            String txt;
            BinderComment comment = (BinderComment) flowBinder;
            // A comment with media is shown as the localised word for audio in square brackets
            // rather than its text.
            if (comment.hasMedia()) {
                txt = "[" + ApplicationDelegate.getString(R.string.audio) + "]";
            } else {
                txt = comment.getText();
            }
            setFlowTitle(holder, txt, false);
        }
    }


    /**
     * Quotes the comment attached to the feed itself, whereas setFlowComment quotes the feed's
     * flow comment.
     */
    private void setFeedComment(ViewHolder holder, ChatItem item) {
        if (item == null) {
            return;
        }
        BinderFeed originalFeed = item.getFeed();
        bindQuotedComment(holder, item, originalFeed.getBinderComment());
    }

    private void setFlowComment(ViewHolder holder, ChatItem item) {
        if (item == null) {
            return;
        }
        BinderFeed feed = item.getFeed();
        bindQuotedComment(holder, item, feed.getFlowComment());
    }

    private void bindQuotedComment(ViewHolder holder, ChatItem item, BinderComment comment) {
        // A null comment leaves both the hint and the reply avatar in their reset, hidden state.
        if (comment != null) {
            // Media comments show the owner's avatar row instead of a quoted hint.
            if (comment.hasMedia()) {
                // show content for audio message
                if (holder.replyAvatarContainer != null) {
                    holder.replyAvatarContainer.setVisibility(View.VISIBLE);
                }
                if (holder.ownerHolder != null) {
                    holder.ownerHolder.setActive(true);
                    holder.ownerHolder.bind(item);
                }
            } else {
                String txt = BinderCommentUtil.getComment(comment);
                String txt2 = "[QUOTE]" + txt;
                SpannableStringBuilder tagQuoteStr = new SpannableStringBuilder(txt2);
                tagQuoteStr.setSpan(getTypeIconSpan(item, SpanType.QUOTE),
                        txt2.indexOf("[QUOTE]"), txt2.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (holder.hintText1 != null) {
                    holder.hintText1.setVisibility(View.VISIBLE);
                    // Edited comments get the edit tag added around the quoted text.
                    if (comment.isModified()) {
                        holder.hintText1.setText(EditTagUtil.getEditTagString(tagQuoteStr));
                    } else {
                        holder.hintText1.setText(tagQuoteStr);
                    }
                }
            }
        }
    }

    private void setFlowAttachment(ViewHolder holder, ChatItem item, Context context) {
        if (item == null) {
            return;
        }
        BinderFeed feed = item.getFeed();

        FlowReference flowReference = feed.getFlowReference();
        if (flowReference != null) {
            boolean fileDeleted = flowReference.isDeleted();
            int flowAttachColor = 0;
            int iconColor = 0;
            // For the sender's own items, the text and icon colours come from the "my" colour set.
            // Other users' items use the other set, with a separate colour for deleted references.
            if (item.isMine()) {
                if (fileDeleted) {
                    flowAttachColor = bottomMargin;
                } else {
                    flowAttachColor = activeIconColor;
                }
                iconColor = myAccentColor;
            } else {
                if (fileDeleted) {
                    flowAttachColor = deletedTodoColor;
                } else {
                    flowAttachColor = disabledIconColor;
                }
                iconColor = bottomMargin2;
            }
            List<EntityBase> files = flowReference.getFiles();
            if (files != null && !files.isEmpty()) {
                // Only the first referenced entity is shown, even when the reference holds several
                // files.
                EntityBase refer = files.get(0);
                if (refer != null) {
                    String fileName = BinderPageUtil.getPageName(refer);
                    // When the page has no name and the entity is a file, the name falls back to
                    // the default name of its first page.
                    if (TextUtils.isEmpty(fileName) && refer instanceof BinderFile) {
                        fileName = BinderPageUtil.getDefaultFileName(((BinderFile) refer).getFirstPage());
                    }
                    ((View) holder.attachmentContainer).setVisibility(View.VISIBLE);
                    holder.hintText2.setText(fileName);
                }
            }

            // ownerText2 is shown only for a deleted reference. Because the holder is reused, the
            // non-deleted branch must hide it again.
            if (fileDeleted) {
                ((View) holder.ownerText2).setVisibility(View.VISIBLE);
                // A colour of 0 means none was chosen above. A deleted reference then falls back
                // to the common colour, and a live one falls back to the organisation branding
                // colour.
                holder.hintText2.setTextColor(flowAttachColor == 0 ? ApplicationDelegate.getColor(R.color.mxCommon5) : flowAttachColor);
            } else {
                ((View) holder.ownerText2).setVisibility(View.GONE);
                holder.hintText2.setTextColor(flowAttachColor == 0 ? OrgBranding.getInstance().getBrandingColor() : flowAttachColor);
            }
            // The check icon is recoloured only when an icon colour is set. A deleted reference
            // shows the default colour in the inactive state, and a live one shows the activated
            // colour.
            if (holder.checkImage != null && iconColor != 0) {
                if (fileDeleted) {
                    holder.checkImage.setDefaultColor(iconColor);
                    holder.checkImage.setActivated(false);
                } else {
                    holder.checkImage.setActivateDefaultColor(iconColor);
                    holder.checkImage.setActivated(true);
                }
            }
        } else {
            // With no flow reference the attachment row stays hidden as reset, and only a warning
            // is logged.
            Log.w(TAG15, "set Flow/Todo Attachment: cannot get flow attachment! originalFeed={}", feed);
        }
    }


    private void bindFileFlowWithComment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseFile(holder, item, context);
        setFeedComment(holder, item);
    }

    private void bindFileFlowWithFlowComment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseFile(holder, item, context);
        setFlowComment(holder, item);
    }

    /**
     * Position comment
     *
     * @param holder
     * @param item
     * @param context
     */
    private void bindCalriZoWithFlowComment(ViewHolder holder, ChatItem item, Context context) {
        setCalriZoFlow(holder, item, context);
        setFlowComment(holder, item);
    }


    private void bindFileFlowWithAttachment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseFile(holder, item, context);
        setFlowAttachment(holder, item, context);
    }

    private void setFlowBaseFile(ViewHolder holder, ChatItem item, Context context) {
        if (item == null) {
            return;
        }
        BinderFeed feed = item.getFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }
        EntityBase flowBinder = flow.getBaseObject();
        BinderPage binderPage = null;
        BinderFile binderFile = null;
        // Stays empty when the base object is neither a file nor a page, which leaves the title
        // blank.
        String fileName = "";
        // Either a file or a single page can be the flow's base object. Both are resolved to the
        // pair of file and page, and the name is always taken from the file.
        if (flowBinder instanceof BinderFile) {
            binderFile = (BinderFile) flowBinder;
            binderPage = binderFile.getFirstPage();
            fileName = binderFile.getName();
        } else if (flowBinder instanceof BinderPage) {
            binderPage = (BinderPage) flowBinder;
            binderFile = binderPage.getFile();
            fileName = binderFile.getName();
        }
        UserObject creator = null;
        if (binderPage != null) {
            creator = binderPage.getCreator();
        }
        // The creator comes from the first page. When the page has no creator, it falls back to
        // the creator of the file's original resource.
        if (creator == null && binderFile != null) {
            BinderResource resource = binderFile.getOriginalResource();
            if (resource != null) {
                creator = resource.getCreator();
            }
        } else if (binderFile == null) {
            Log.w(TAG15, "setFlowBaseFile: file not exist!");
        }

        setFlowTitle(holder, fileName, true);
        if (holder.valueText3 != null) {
            holder.valueText3.setVisibility(View.VISIBLE);
            String actorFullName = UserNameUtil.getActorFullName(creator);
            holder.valueText3.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, actorFullName));
        }
        // The final argument is true for flow rows, matching the title call above.
        setFileThumbnail(holder, binderFile, binderPage, true);
    }


    private void bindMeetFlowWithComment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseMeet(holder, item, context);
        setFeedComment(holder, item);
    }

    private void bindMeetFlowWithAttachment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseMeet(holder, item, context);
        setFlowAttachment(holder, item, context);
    }

    private void setFlowBaseMeet(ViewHolder holder, ChatItem item, Context context) {
        if (item == null) {
            return;
        }
        BinderFeed feed = item.getFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        UserBinder binder = null;
        EntityBase flowBinder = flow.getBaseObject();
        // Only a binder base object is handled. Any other base object, or an empty binder name,
        // leaves the title as it was.
        if (flowBinder instanceof UserBinder) {
            binder = (UserBinder) flowBinder;
        }
        if (binder == null) {
            return;
        }
        String name = binder.getName();
        if (!TextUtils.isEmpty(name)) {
            // Newlines are removed so the name stays on one line in the end-ellipsized title, and
            // a trailing space is added. For example, "Weekly\nsync" becomes "[ICONTAG] Weeklysync
            // ".
            String txt = "[ICONTAG]" + " " + name.replaceAll("\n", "") + " ";
            SpannableString spanString = new SpannableString(txt);
            // "[ICONTAG]" is nine characters and sits at index 0, so the span covers 0 to 9. The
            // single space after it separates the icon from the name.
            spanString.setSpan(getTypeIconSpan(item, SpanType.MEET),
                    txt.indexOf("[ICONTAG]"), txt.indexOf("[ICONTAG]") + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (holder.titleText != null) {
                if (!TextUtils.isEmpty(spanString)) {
                    holder.titleText.setText(spanString);
                } else {
                    holder.titleText.setText("");
                }
            }
        }

    }

    private void bindTransactionFlowWithComment(ViewHolder holder, ChatItem item, Context context) {
        setFlowBaseTransaction(holder, item, context);
        setFeedComment(holder, item);
    }

    private void setFlowBaseTransaction(ViewHolder holder, ChatItem item, Context context) {
        if (item == null) {
            return;
        }
        BinderFeed feed = item.getFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        BinderTransaction transaction = null;
        EntityBase flowBinder = flow.getBaseObject();
        // Only a transaction base object fills the row. Anything else returns before the title,
        // logo and creator are set.
        if (flowBinder instanceof BinderTransaction) {
            transaction = (BinderTransaction) flowBinder;
        }
        if (transaction == null) {
            return;
        }

        String title = transaction.getTitle();

        if (holder.titleText != null) {
            if (!TextUtils.isEmpty(title)) {
                holder.titleText.setText(String.format("%s%s", title, " "));
            } else {
                holder.titleText.setText("");
            }
        }


        // This makes visible the container that bindFlowFeed hides, and it clears its background
        // before the transaction logo is shown.
        if (holder.ownerContainer1 != null) {
            holder.ownerContainer1.setVisibility(View.VISIBLE);
            holder.ownerContainer1.setBackgroundDrawable(null);
        }
        if (holder.meetImage != null) {
            holder.meetImage.setImageResource(R.drawable.ic_trans_logo);
            holder.meetImage.setVisibility(View.VISIBLE);
        }

        if (holder.valueText3 != null) {
            holder.valueText3.setVisibility(View.VISIBLE);
            String actorFullName = UserNameUtil.getActorFullName(transaction.getCreator());
            holder.valueText3.setText(ApplicationDelegate.getString(R.string.Created_by_, actorFullName));
        }
    }


    private void bindSignatureFileFlowWithComment(ViewHolder holder, ChatItem item, Context context) {
        setSignatureFileFlow(holder, item, context);
        setFeedComment(holder, item);
    }

    private void bindSignatureFileFlowWithAttachment(ViewHolder holder, ChatItem item, Context context) {
        setSignatureFileFlow(holder, item, context);
        setFlowAttachment(holder, item, context);
    }
}
