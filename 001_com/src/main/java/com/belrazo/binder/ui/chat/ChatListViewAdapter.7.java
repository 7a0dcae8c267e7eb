package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderCalriZo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.ClickableSpanNoUnderline;
import com.belrazo.binder.ui.base.FilterableArrayAdapter2;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import app.binder.share.AudioState;
import app.binder.share.ChatItem;

/**
 * Base adapter that binds chat feed items into view holders and handles clicks and long clicks on
 * them. Bind helpers skip views the holder doesn't have.
 */
public abstract class ChatListViewAdapter extends FilterableArrayAdapter2 implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "ChatListViewAdapter";
    public final int viewType;
    private List items;
    private ChatListViewAdapterNotification notification;
    private Context context;
    private int primaryTextColor;
    private int secondaryTextColor;
    private int otherTextColor;
    private int linkTextColor;
    private int dateTextColor;
    private int accentTextColor;
    private BinderChatProvider chatProvider;

    /**
     * Selects which type icon getTypeIconSpan lays over the "[ICONTAG]" placeholder.
     */
    enum SpanType {
        QUOTE, FILE, MEET, TODO, TRANSACTION, BOARDCREATE
    }

    private void bindFileFeed(final ViewHolder holder, final ChatItem item, final Context context) {
        bindUploadedBy(holder, item, true);
        if (holder.timeText != null) {
            holder.timeText.setTag(item);
            String ext = BinderFeedUtil.getFileName(item.getFeed());
            String name = null;
            if (!TextUtils.isEmpty(ext)) {
                name = ext;
                holder.timeText.setText(name);
            } else {
                // Cleared so a reused holder does not keep a previous item's file name.
                holder.timeText.setText("");
            }

        }
    }

    // binds an audio item and its play state
    private void bindAudioFeed(final ViewHolder holder, final ChatItem item, final Context context) {
        bindFeedItem(holder, item);
        bindFileName(holder, item, context);
        if (holder.leftIcon != null) {
            // The play icon is hidden while the audio is still uploading.
            int v = item.isUploading() ? View.GONE : View.VISIBLE;
            holder.leftIcon.setVisibility(v);
            holder.leftIcon.setTag(item);
        }
        Object o = item.getState();
        if (o instanceof AudioState) {
            AudioState state = (AudioState) o;
            if (holder.leftIcon != null) {
                // Shows stop while this item is playing and play in every other state. Without an
                // AudioState, the icon image is left as it was.
                if (AudioState.PLAYING == state) {
                    holder.leftIcon.setImageResource(R.drawable.stop_button);
                } else {
                    holder.leftIcon.setImageResource(R.drawable.mx_play_button);
                }
            }
        }

        if (holder.uploadProgress != null) {
            boolean show = true;
            BinderPage page = item.getFeed().getFirstPage();
            // Progress stays visible until the first page is a server page; a missing page keeps
            // it visible. The play icon is disabled while progress shows.
            if (page != null && page.isServerPage()) {
                show = false;
            }
            View view = holder.uploadProgress;
            int v = show ? View.VISIBLE : View.GONE;
            view.setVisibility(v);
            if (holder.leftIcon != null) {
                holder.leftIcon.setEnabled(!show);
            }
        }

        if (holder.trailingImage != null) {
            int v = item.isUploading() ? View.VISIBLE : View.GONE;
            holder.trailingImage.setVisibility(v);
        }

        if (holder.sendProgress != null) {
            int v = item.isUploading() ? View.VISIBLE : View.GONE;
            holder.sendProgress.setVisibility(v);
            // The total progress is truncated to an int for the progress bar.
            holder.sendProgress.setProgress((int) item.getFeed().getTotalProgress());
        }
        updateTodoFlowIcons(holder, item);
    }


    //显示时间
    private void bindNameAndTime(final ViewHolder holder, final ChatItem item) {
        BinderFeed feed = item.getFeed();
        long timestamp = feed.getTimestamp();
        String name = null;
        // items of type 10 carry the sender's own name or email
        if (item.getItemType() == 10) {
            name = item.getFeed().getSenderName();
            // Falls back to the sender email when the sender name is empty.
            if (TextUtils.isEmpty(name)) {
                name = item.getFeed().getSenderEmail();
            }
        } else {
            name = BinderFeedUtil.getActorFullName(feed);
        }
        if (holder.actorNameView != null) {
            // The width is reset to WRAP_CONTENT on every bind because a reused holder may carry
            // another width.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.actorNameView.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            holder.actorNameView.setLayoutParams(lp);
            // A color of 0 means none was configured, and the view keeps its default.
            if (dateTextColor != 0) {
                holder.actorNameView.setTimeTextColor(dateTextColor);
            }
            // When the name is hidden, the view stays visible with the time alone, without the " -
            // " prefix.
            if (!item.isNameHidden() && shouldShowSenderName(getPosition(item))) {
                if (accentTextColor != 0) {
                    holder.actorNameView.setNameTextColor(accentTextColor);
                }
                holder.actorNameView.setVisibility(View.VISIBLE);
                holder.actorNameView.setText(name, " - " + DateFormatUtil.formatOnlyTime(timestamp));
            } else {
                holder.actorNameView.setVisibility(View.VISIBLE);
                holder.actorNameView.setText("", DateFormatUtil.formatOnlyTime(timestamp));
            }
        }
    }

    private void bindMediaFeed(final ViewHolder holder, final ChatItem item, final Context context) {
        BinderFeed feed = item.getFeed();
        // The upload progress is hidden only once the item is fully uploaded, not merely when
        // uploading stops.
        boolean hideIcon = item.isUploaded();
        if (holder.uploadProgress != null) {
            int v = hideIcon ? View.GONE : View.VISIBLE;
            holder.uploadProgress.setVisibility(v);
        }
        if (holder.trailingImage != null) {
            int v = item.isUploading() ? View.VISIBLE : View.GONE;
            holder.trailingImage.setVisibility(v);
        }

        if (holder.sendProgress != null) {
            int v = item.isUploading() ? View.VISIBLE : View.GONE;
            holder.sendProgress.setVisibility(v);
            holder.sendProgress.setProgress((int) feed.getTotalProgress());
        }
        loadFeedPreview(holder, item, true);

        bindFileName(holder, item, context);

        updateTodoFlowIcons(holder, item);

        updateFeedIcon(holder, feed);
    }

    private void updateFeedIcon(ViewHolder holder, BinderFeed feed) {
        if (holder.rightIcon == null) {
            return;
        }
        if (feed == null) {
            return;
        }
        // The icon appears only when the feed type allows it and the first page has type 20. A
        // missing page hides it.
        if (shouldShowIcon(feed)) {
            BinderPage page = feed.getFirstPage();
            if (page == null) {
                holder.rightIcon.setVisibility(View.GONE);
            } else if (page.getType() == 20) {
                holder.rightIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rightIcon.setVisibility(View.GONE);
            }
        } else {
            holder.rightIcon.setVisibility(View.GONE);
        }
    }

    // feed types whose first page may show the right icon
    private boolean shouldShowIcon(BinderFeed feed) {
        if (feed == null) return false;
        int type = feed.getType();
        switch (type) {
            // Page-create feeds of subtype 5 or 6 hide the icon; other subtypes fall through to
            // true.
            case 200:
                int subType = BinderFeedUtil.getFeedPageCreateSubType(feed);
                if (5 == subType || 6 == subType) {
                    return false;
                }
                break;

            case 250:

            // All of the following cases fall through to the shared return false.
            case 100:
            case 101:
            case 102:

            case 270:
            case 271:
            case 272:

            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:

            case 700:
            case 701:
            case 702:
            case 703:
                return false;
        }
        return true;
    }

    private void bindFileName(final ViewHolder holder, final ChatItem item, Context context) {
        if (holder.timeText == null) {
            return;
        }
        if (item == null) {
            return;
        }
        BinderFeed feed = item.getFeed();
        String name = BinderFeedUtil.getFileName(feed);
        holder.timeText.setText(name);
    }


    /*设置文字部分 */
    private void bindSpannableFeedText(final ViewHolder holder, final ChatItem item, final Context context) {
        BinderFeed feed = item.getFeed();
        // The " - time" suffix appended after most feed texts.
        String time = " - " + DateFormatUtil.formatOnlyTime(item.getFeed().getTimestamp());
        int type = feed.getType();
        // This literal stays in the text. Each icon span is laid over its 9 characters, so every
        // "+ 9" below depends on this length.
        String keyName = "[ICONTAG]";
        // These types render as one line with a type icon. Each branch returns before the generic
        // feed text below is used.
        if (type == 603 || type == 805 || type == 1201 || type == 250 || type == 742 || type == 628 || type == 100) {
            SpanType spanType;
            String actor = BinderFeedUtil.getActorName(feed);
            String c;
            if (type == 603) {
                // deleted to-do
                spanType = SpanType.TODO;
                c = keyName + " " + feed.getActivityTodo().getName();
                c = ApplicationDelegate.getString(R.string.deleted, actor, c);
            } else if (type == 742 || type == 628) {
                // deleted flow
                spanType = SpanType.TODO;
                c = keyName + " " + feed.getActivityFlow().getName();
                c = ApplicationDelegate.getString(R.string.deleted, actor, c);
            } else if (type == 805) {
                // canceled meet
                spanType = SpanType.MEET;
                c = keyName + " " + feed.getMeetTopic();
                c = ApplicationDelegate.getString(R.string.canceled_x, actor, c);
            } else if (type == 1201) {
                // deleted signature file
                spanType = SpanType.FILE;
                String fileName = SignUtils.getSignatureFileName(feed);
                c = keyName + " " + fileName;
                c = ApplicationDelegate.getString(R.string.deleted, actor, c);
            } else if (type == 250) {
                // deleted files
                spanType = SpanType.FILE;
                List<BinderFile> files = feed.getFiles();
                List<String> names = new ArrayList<>();
                for (BinderFile file : files) {
                    names.add(file.getName());
                }
                // File names are joined with " , ". An empty file list leaves just the placeholder
                // and a space.
                c = StringUtils.join(names, " , ");
                c = keyName + " " + c;
                c = ApplicationDelegate.getString(R.string.deleted, actor, c);
            } else {
                // board created
                c = ApplicationDelegate.getString(R.string.Messages_to_this_chat_and_calls_are_now_secured);
                c = keyName + " " + c;
                spanType = SpanType.BOARDCREATE;
            }
            // Board-created text (type 100) gets no time suffix. Every other type in this group
            // ends with " - time".
            if (type != 100) {
                c += time;
            }
            SpannableString str = new SpannableString(c);
            // The span covers exactly the 9 characters of "[ICONTAG]" at its first occurrence. The
            // formatted string must still contain the placeholder. If it doesn't, indexOf returns
            // -1 and setSpan throws.
            str.setSpan(getTypeIconSpan(item, spanType), c.indexOf(keyName), c.indexOf(keyName) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (holder.nameText != null)
                holder.nameText.setText(str);
            return;
        }
        if (type == 1200) {
            // signing completed, the file name is clickable
            SpanType spanType = SpanType.FILE;
            String fileName = SignUtils.getSignatureFileName(feed);
            String c = keyName + " " + fileName;
            c = ApplicationDelegate.getString(R.string.Signing_completed_, c);
            c += time;
            SpannableString str = new SpannableString(c);
            str.setSpan(getTypeIconSpan(item, spanType), c.indexOf(keyName), c.indexOf(keyName) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new ClickableSpanNoUnderline(OrgBranding.getInstance().getBrandingColor(),
                    new ClickableSpanNoUnderline.OnClickListener() {
                        @Override
                        public void onClick(View widget, ClickableSpanNoUnderline span) {
                            // The listener may be unset; taps are then ignored.
                            if (notification != null) {
                                notification.onItemClick(ItemAction.SIGN, item, holder.nameText, null);
                            }

                        }
                    }), c.indexOf(fileName), c.indexOf(fileName) + fileName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (holder.nameText != null) {
                holder.nameText.setText(str);
                // LinkMovementMethod is what lets the ClickableSpan receive taps on the text.
                holder.nameText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            return;
        }
        if (type == 1221) {
            // deleted transaction
            String actor = BinderFeedUtil.getActorName(feed);
            String title = feed.getTransactionTitle();
            // A missing title becomes empty, so the text reads as the placeholder alone.
            if (title == null) {
                title = "";
            }
            String c = keyName + " " + title;
            c = ApplicationDelegate.getString(R.string.deleted, actor, c);
            c += time;
            SpannableString str = new SpannableString(c);
            str.setSpan(getTypeIconSpan(item, SpanType.FILE), c.indexOf(keyName), c.indexOf(keyName) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (holder.nameText != null) {
                holder.nameText.setText(str);
                holder.nameText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            return;
        }
        String name = chatProvider.getFeedContentText(feed);
        name += time;
        int status = feed.getStatus();
        if (status == 10
                || status == 20
                || status == 30) {
            if (holder.nameText != null)
                holder.nameText.setText(name);
        } else {
            holder.nameText.setText(name);
        }
    }

    private void bindContentText(final ViewHolder holder, final ChatItem item, final Context context) {
        final BinderFeed feed = item.getFeed();
        int type = feed.getType();
        // To-do (610) and flow (623) feeds use the two-line due-date text instead of the plain
        // content text.
        if (type == 610 || type == 623) {
            bindTodoText(holder, item);
            return;
        }
        final String name = chatProvider.getFeedContentText(feed);
        if (holder.nameText != null) {
            // Holders are reused, so this undoes the two-line limit a previous to-do item may have
            // set.
            holder.nameText.setMaxLines(Integer.MAX_VALUE);
            holder.nameText.setText(name);
        }
    }

    private void bindTodoText(final ViewHolder holder, final ChatItem item) {
        BinderFeed feed = item.getFeed();
        int type = feed.getType();
        boolean done = false;
        SpanType spanType = null;
        String keyName = "[ICONTAG]";
        String c = "";
        int end = 0;
        if (type == 610) {
            spanType = SpanType.TODO;
            String name = feed.getActivityTodo().getName();
            // The leading space separates the label from the icon placeholder.
            c = " " + keyName + " " + name;
            feed.getTodoDueDate();
            done = feed.getActivityTodo().isCompleted();
            end = name.length();
        } else {
            BinderFlow flow = feed.getFlow();
            if (flow != null) {
                feed.getDueDate();
                spanType = SpanType.TODO;
                String name = flow.getName();
                done = flow.isCompleted();
                end = name.length();
                if (spanType != null)
                    c = " " + keyName + " " + name;
                else {
                    c = " " + name;
                }
            }
        }
        // If a 623 feed has no flow, c stays empty and spanType null. Only the label is shown,
        // with no icon.
        String od = ApplicationDelegate.getString(R.string.feed_todo_due_today) + c;
        SpannableString str = new SpannableString(od);
        if (spanType != null)
            str.setSpan(getTypeIconSpan(item, spanType), od.indexOf(keyName), od.indexOf(keyName) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colors only the due-today label: everything before c. For example, a 9-character label
        // plus a 12-character c gives od length 21, so the colored range is 0..9. When c is empty,
        // the whole string is colored.
        str.setSpan(new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxCommon4)), 0, od.length() - c.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (done)
            str.setSpan(new StrikethroughSpan(), od.length() - end, od.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (holder.nameText != null) {
            // To-do text is capped at two lines; bindContentText lifts the cap for other items.
            holder.nameText.setMaxLines(2);
            holder.nameText.setText(str);
        }
    }


    private void bindCalriZo(final ViewHolder holder, final ChatItem item) {
        BinderCalriZo comment = item.getFeed().getCalriZo();
        if (comment == null) {
            Log.w(TAG, "setFeedCalriZo: no position comment!");
            return;
        }
        BinderPage page = comment.getPage();
        if (holder.uploadProgress != null) {
            if (item.getFeed().isServerFeed()) {
                holder.uploadProgress.setVisibility(View.GONE);
            } else {
                holder.uploadProgress.setVisibility(View.VISIBLE);
            }
        }
        holder.positionPreview.setVisibility(View.VISIBLE);
        holder.positionPreview.setTag(item);
        showPositionPreview(holder, page, comment);

        String s = BinderCommentUtil.getComment(comment);
        if (holder.hintText1 != null) {
            holder.hintText1.setVisibility(View.VISIBLE);
            // Edited comments get the edit tag added to the displayed text.
            if (comment.isModified()) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(s);
                holder.hintText1.setText(EditTagUtil.getEditTagString(ssb));
            } else {
                holder.hintText1.setText(s);
            }
        }
        updateTodoFlowIcons(holder, item);
    }

    private void bindCommentFeed(final ViewHolder holder, final ChatItem item) {
        if (holder.downloadProgress != null) {
            if (item.getFeed().isServerFeed()) {
                holder.downloadProgress.setVisibility(View.GONE);
            } else {
                holder.downloadProgress.setVisibility(View.VISIBLE);
            }
        }
        if (holder.replyAvatarContainer != null) {
            holder.replyAvatarContainer.setVisibility(View.GONE);
        }
        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
        }

        if (holder.hintText1 != null) {
            holder.hintText1.setVisibility(View.GONE);
        }
        if (holder.ownerContainer1 != null) {
            holder.ownerContainer1.setVisibility(View.GONE);
        }
        if (holder.valueText3 != null) {
            holder.valueText3.setVisibility(View.GONE);
        }
        if (holder.titleText != null) {
            holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
        }

        BinderComment comment = item.getFeed().getPageComment();

        BinderPage page = item.getFeed().getFirstPage();
        if (page != null) {
            // Uploaded-by is bound unless the page is of type 60 without a thumbnail. It is also
            // skipped when there is no first page.
            if (page.getType() != 60 || page.hasThumbnail()) {
                bindUploadedBy(holder, item, true);
            }
        }
        bindTitle(holder, BinderFeedUtil.getFileName(item.getFeed()), true);
        bindComment(holder, item, comment);
    }

    private void bindTitle(final ViewHolder holder, final String name, boolean isblue) {
        if (holder.titleText != null) {
            if (!TextUtils.isEmpty(name)) {
                // Newlines are removed and a single space is appended, keeping the title on one
                // line.
                holder.titleText.setText(String.format("%s%s", name.replaceAll("\n", ""), " "));
            } else {
                holder.titleText.setText("");
            }
        }
    }

    private void bindFlowFeed(final ViewHolder holder, final ChatItem item) {
        BinderFlow flow = item.getFeed().getFlow();
        if (flow != null && flow.hasTodoFlag()) {
            if (holder.headerContainer != null) {
                // Flows with a to-do flag widen the header to the actor name's width plus 40dp.
                int width = holder.actorNameView.getRealWidth()
                        + UIDevice.dip2px(context, 40.0F);
                holder.headerContainer.setMinimumWidth(width);
            }
        } else {
            holder.headerContainer.setMinimumWidth(0);
        }

        if (holder.ownerHolder != null) {
            holder.ownerHolder.bind(item);
        }

        updateTodoFlowIcons(holder, item);
    }

    private void bindCommentText(final ViewHolder holder, final ChatItem item) {
        if (holder.messageText == null) {
            return;
        }
        BinderFeed feed = item.getFeed();
        BinderFlow flow = feed.getFlow();
        if (flow != null && flow.hasTodoFlag()) {
            if (holder.actorNameView != null) {
                int width = holder.actorNameView.getRealWidth()
                        + UIDevice.dip2px(context, 20.0F);
                holder.messageText.setMinWidth(width);
            }
        } else {
            holder.messageText.setMinWidth(0);
        }
        BinderComment comment = feed.getBinderComment();
        if (comment != null) {
            String msg = null;
            // Rich text takes precedence; plain text is used only when rich text is empty.
            if (!TextUtils.isEmpty(comment.getRichText())) {
                msg = comment.getRichText();
            } else {
                msg = comment.getText();
            }
            bindUrlPreview(holder, comment);
            if (comment.isModified()) {
                // Edited comments carry this fixed suffix in the text set on the view.
                msg += "~!@#_EDIT_TAG_~!@#";
            }
            holder.messageText.setText(msg);
        } else {
            // Cleared so a reused holder does not show the previous item's message.
            holder.messageText.setText("");
        }
        holder.messageText.setTag(item);
        if (holder.uploadProgress != null) {
            int v = feed.isServerFeed() ? View.GONE : View.VISIBLE;
            holder.uploadProgress.setVisibility(v);
        }
        updateTodoFlowIcons(holder, item);
    }
}
