package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter2;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.sdk.chat.controller.ChatConfig;

import app.flow.checklist.AudioPlayerView;
import app.binder.share.ChatItem;

// Binds chat row data to the row views and applies text colors, icon filters, visibility and URL previews to them.
public abstract class ChatListViewAdapter extends FilterableArrayAdapter2 implements View.OnClickListener,
    View.OnLongClickListener {

    private void readFeed(ViewHolder holder, ChatItem item) {
        item.getFeed();
    }

    private void bindMissedCall(ViewHolder holder, ChatItem entry) {
        if (holder.missedCallText != null) {
            String text =
                ApplicationDelegate.getString(R.string.Miss_Call_AT_TIME, DateFormatUtil.formatOnlyTime(entry.getFeed().getMeetEndedTime()));
            holder.missedCallText.setText(text);
        }
        if (holder.attachmentHeader != null) {
            // Only UC meet events make the header clickable, and the adapter itself handles the
            // click.
            if (isUCMeetEvent(entry)) {
                holder.attachmentHeader.setOnClickListener(this);
            }
        }
    }

    private void applyAudioTextColor(ChatItem entry, ViewHolder holder) {
        if (entry != null && holder != null) {
            int textColor = entry.isFromMe() ? myTextColor : otherTextColor;
            if (textColor != 0) {
                holder.audioPlayer.setTextColor(textColor);
            }
        }
    }

    private void applyAudioPlayerColor(ChatItem entry, AudioPlayerView player) {
        if (entry != null && player != null) {
            int textColor = entry.isFromMe() ? myTextColor : otherTextColor;
            if (textColor != 0) {
                player.setThemeColor(textColor);
            }
        }
    }

    private void applyTitleTextColor(ChatItem entry, ViewHolder holder) {
        if (entry != null && holder != null && holder.titleText != null && titleTextColor != 0) {
            holder.titleText.setTextColor(titleTextColor);
        }
    }

    /**
     * With no text color configured, the badge and time keep their current colors. Otherwise the
     * badge shows white text on the text color.
     */
    private void applyBadgeColors(ChatItem entry, ViewHolder holder) {
        if (entry != null && holder != null) {
            int textColor = entry.isFromMe() ? myTextColor : otherTextColor;
            if (textColor == 0) {
                return;
            }
            if (holder.badgeText != null) {
                holder.badgeText.setTextColor(context2.getResources().getColor(R.color.white));
                holder.badgeText.setBackgroundColor(textColor);
            }
            if (holder.timeText != null) {
                holder.timeText.setTextColor(textColor);
            }
        }
    }

    /**
     * Each color is applied only when non-zero, because 0 marks a color that was not configured
     * and would otherwise make the text fully transparent.
     */
    private void applyMessageTextColors(ChatItem entry, ViewHolder holder) {
        if (entry != null && holder != null) {
            int textColor = entry.isFromMe() ? myTextColor : otherTextColor;
            int secondaryColor = entry.isFromMe() ? mySecondaryTextColor : otherSecondaryTextColor;
            if (holder.timeText != null && textColor != 0) {
                holder.timeText.setTextColor(textColor);
            }
            if (holder.subtitleText != null && textColor != 0) {
                holder.subtitleText.setTextColor(textColor);
            }
            if (holder.bodyText != null && secondaryColor != 0) {
                holder.bodyText.setTextColor(secondaryColor);
                holder.bodyText.setLinkTextColor(secondaryColor);
            }
        }
    }

    private void applyAttachmentColors(ChatItem entry, ViewHolder holder) {
        if (entry != null && holder != null) {
            int textColor = entry.isFromMe() ? myTextColor : otherTextColor;
            int accentColor = entry.isFromMe() ? myAccentColor : otherAccentColor;
            if (holder.titleText != null && textColor != 0) {
                holder.titleText.setTextColor(textColor);
            }
            if (holder.fileIcon != null && accentColor != 0) {
                holder.fileIcon.setDefaultColor(accentColor);
            }
            if (holder.attachmentsContainer != null && accentColor != 0) {
                int childCount = holder.attachmentsContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // Every child of the attachments container must be a ViewGroup, or this cast
                    // throws.
                    ViewGroup child = (ViewGroup) holder.attachmentsContainer.getChildAt(i);
                    View icon = child.findViewById(R.id.iv_file_icon);
                    View nameView = child.findViewById(R.id.tv_attachment_name);
                    if (icon != null && icon instanceof BrandingStateImageView) {
                        BrandingStateImageView brandingIcon = (BrandingStateImageView) icon;
                        brandingIcon.setDefaultColor(accentColor);
                        // Tint the icon with the accent color.
                        brandingIcon.setColorFilter(new LightingColorFilter(Color.BLACK, accentColor));
                    }
                    if (icon != null) {
                        boolean isTextView = nameView instanceof TextView;
                    }
                }
            }
        }
    }

    private void bindNoOpStyle(ChatItem entry, ViewHolder holder) {

    }

    private void bindNoOpExtras(ChatItem entry, ViewHolder holder) {

    }

    private void applyFeedColors(ChatItem entry, ViewHolder holder) {
        if (entry != null && holder != null) {
            int secondaryColor = entry.isFromMe() ? mySecondaryTextColor : otherSecondaryTextColor;
            int accentColor = entry.isFromMe() ? myAccentColor : otherAccentColor;
            if (holder.feedTitleText != null && accentColor != 0) {
                holder.feedTitleText.setTextColor(accentColor);
            }
            if (holder.feedDescriptionText != null && secondaryColor != 0) {
                holder.feedDescriptionText.setTextColor(secondaryColor);
            }
            if (holder.feedActionText != null && accentColor != 0) {
                holder.feedActionText.setTextColor(accentColor);
            }
            if (holder.feedDetailText != null && secondaryColor != 0) {
                holder.feedDetailText.setTextColor(secondaryColor);
            }
            // Both players are passed through applyAudioPlayerColor, which skips a null player.
            if (holder.feedAudioPlayer != null) {
                applyAudioPlayerColor(entry, holder.feedAudioPlayer);
            }
            applyAudioPlayerColor(entry, holder.audioPlayer);
        }
    }

    private void applyIconFilters(ChatItem entry, ViewHolder holder) {
        if (entry == null) {
            return;
        }
        // With no icon filter for this side, the method returns before the label color is applied,
        // so the label keeps its current color too.
        ColorFilter filter = entry.isFromMe() ? myIconFilter : otherIconFilter;
        int labelColor = entry.isFromMe() ? myLabelColor : otherLabelColor;
        if (filter == null) {
            return;
        }
        if (holder.todoIndicator != null) {
            holder.todoIndicator.setColorFilter(filter);
        }
        if (holder.dueDateIcon != null) {
            holder.dueDateIcon.setColorFilter(filter);
        }
        if (holder.checklistIcon != null) {
            holder.checklistIcon.setColorFilter(filter);
        }
        if (holder.assigneeIcon != null) {
            holder.assigneeIcon.setColorFilter(filter);
        }
        if (holder.priorityIcon != null) {
            holder.priorityIcon.setColorFilter(filter);
        }
        if (holder.iconLabelText != null && labelColor != 0) {
            holder.iconLabelText.setTextColor(labelColor);
        }
    }

    private void bindSignatureText(ViewHolder holder, ChatItem item) {
        boolean isTodo = false;
        String signatureText = "";
        BinderFeed feed = item.getFeed();
        SignatureFile file = feed.getSignatureFile();
        String signatureFileName = SignUtils.getSignatureFileName(feed);
        int iconColor = item.isFromMe() ? myAccentColor : otherAccentColor;
        int textColor = item.isFromMe() ? mySecondaryTextColor : otherSecondaryTextColor;
        // This placeholder goes in front of the file name so the icon span below can find it by
        // indexOf. Newlines are stripped so the name renders on a single line.
        String review_file_name = "[TAGICON]";
        signatureFileName = review_file_name + " " + signatureFileName.replaceAll("\n", "");
        switch (feed.getType()) {
            // Only feed type 1200 produces text, and only for sign statuses 0, 30, 40 and 20. Any
            // other type or status, or status 0 with an incomplete signee, leaves signatureText
            // empty.
            case 1200:
                switch (file.getSignStatus()) {
                    case 0:
                        if (feed.getSignee().isCompleted()) {
                            signatureText = ApplicationDelegate.getString(R.string.Signed_, signatureFileName);
                        }
                        break;
                    case 30:
                        if (feed.isSelfSigned()) {
                            signatureText = ApplicationDelegate.getString(R.string.Signed_, signatureFileName);
                            isTodo = true;
                        } else {
                            signatureText = ApplicationDelegate.getString(R.string.Signing_completed_, signatureFileName);
                        }
                        break;
                    case 40:
                        signatureText = ApplicationDelegate.getString(R.string.Declined_to_sign_, signatureFileName);
                        break;
                    case 20:
                        signatureText = ApplicationDelegate.getString(R.string.Msg_Create_File_to_Sign, signatureFileName);
                        isTodo = true;
                        break;
                }
                break;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(signatureText);
        // "[TAGICON]" is 9 characters, so this span covers exactly the placeholder, and the type
        // icon is drawn in its place. The span bounds come from indexOf on the formatted text, so
        // every string resource used above has to keep the file name argument.
        ssb.setSpan((getTypeIconSpan(item, SpanType.FILE)), signatureText.indexOf(review_file_name), signatureText.indexOf(review_file_name) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A color of 0 means not configured, so the common resource color is used instead.
        if (iconColor == 0)
            iconColor = ApplicationDelegate.getColor(R.color.mxCommon4);
        // The color span runs from the start up to where the file name begins, which assumes the
        // name is the last thing in the formatted text. For example, with "Signed [TAGICON] a.pdf"
        // (22 chars) and the name part "[TAGICON] a.pdf" (15 chars), chars 0 to 7 ("Signed ") get
        // the icon color.
        ssb.setSpan(new ForegroundColorSpan(iconColor), 0, signatureText.length() - signatureFileName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.timeText.setText(ssb);
        // This replaces the view's existing params, including any margins or weight, and it
        // assumes the parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.timeText.setLayoutParams(layoutParams);
        if (textColor == 0)
            textColor = context2.getResources().getColor(R.color.mxCommon3);
        holder.timeText.setTextColor(textColor);

        if (isTodo) {
            updateTodoFlowIcons(holder, item);
        } else {
            updateTodoFlowIcons(holder, null);
        }
    }

    private void bindNoteText(ViewHolder holder, ChatItem item) {
        String noteName = BinderFeedUtil.getFileName(item.getFeed());
        String review_file_name = "[TAGICON]";
        noteName = review_file_name + " " + noteName.replaceAll("\n", "");
        String txt = ApplicationDelegate.getString(R.string.Updated_a_note_, noteName);
        int iconColor = item.isFromMe() ? myAccentColor : otherAccentColor;
        int textColor = item.isFromMe() ? mySecondaryTextColor : otherSecondaryTextColor;
        SpannableStringBuilder ssb = new SpannableStringBuilder(txt);
        ssb.setSpan((getTypeIconSpan(item, SpanType.FILE)), txt.indexOf(review_file_name), txt.indexOf(review_file_name) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (iconColor == 0)
            iconColor = ApplicationDelegate.getColor(R.color.mxCommon4);
        ssb.setSpan(new ForegroundColorSpan(iconColor), 0, txt.length() - noteName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.timeText.setText(ssb);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.timeText.setLayoutParams(layoutParams);
        if (textColor == 0)
            textColor = context2.getResources().getColor(R.color.mxCommon3);
        holder.timeText.setTextColor(textColor);
    }

    private void bindAvatar(ViewHolder holder, ChatItem item) {
        if (holder.avatarImage == null) {
            return;
        }

        // Your own messages never show an avatar.
        if (item.isFromMe()) {
            holder.avatarImage.setVisibility(View.GONE);
            return;
        }

        holder.avatarImage.setTag(item);
        if (item.getFeedType() == 10) {
            // Email feeds use a fixed avatar.
            holder.avatarImage.setAvatarPictureResource(R.drawable.chat_feed_email_avatar);
        } else {
            BinderMember actor = item.getFeed().getActor();
            if (actor != null) {
                String url = actor.getPicture();
                holder.avatarImage.loadAvatar(url, UserNameUtil.getInitials(actor));
                if (TextUtils.isEmpty(url)) {
                    // When the actor has no picture URL, a key of object id, feed id and picture
                    // sequence is stored on the view, e.g. "obj/feed/3". A new picture sequence
                    // yields a different key.
                    String key = String.format("%s/%s/%s",
                        item.getFeed().getObjectId(), item.getFeed().getId(), actor.getPictureSequence());
                    holder.avatarImage.setTag(R.id.glide_image_view_tag, key);
                    MXImageLoader.loadBinderMemberAvatar(item, actor, holder.avatarImage);
                }
            } else {
                holder.avatarImage.loadAvatar("", UserNameUtil.getInitials(null));
            }

            if (actor != null) {
                holder.avatarImage.setIndicatorVisible(actor.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
            }
        }
        // Only the last row of a group shows the avatar. Earlier rows in the group keep it hidden.
        holder.avatarImage.setVisibility(isLastInGroup(indexOf(item)) ? View.VISIBLE : View.GONE);
    }

    private void updateTodoFlowIcons(ViewHolder holder, ChatItem entry) {
        // Every icon is hidden and the avatar frame emptied before anything else, so a reused
        // holder never keeps icons from the row it showed before. A null entry ends with
        // everything hidden.
        if (holder.todoIndicator != null) {
            holder.todoIndicator.setVisibility(View.GONE);
        }

        if (holder.dueDateIcon != null) {
            holder.dueDateIcon.setVisibility(View.GONE);
        }

        if (holder.checklistIcon != null) {
            holder.checklistIcon.setVisibility(View.GONE);
        }

        if (holder.assigneeIcon != null) {
            holder.assigneeIcon.setVisibility(View.GONE);
        }

        if (holder.priorityIcon != null) {
            holder.priorityIcon.setVisibility(View.GONE);
        }

        if (holder.feedAvatarContainer != null) {
            holder.feedAvatarContainer.setVisibility(View.GONE);
        }

        if (holder.feedAvatarFrame != null) {
            ViewGroup viewGroup = (ViewGroup) holder.feedAvatarFrame;
            viewGroup.removeAllViews();
        }

        if (entry == null) {
            return;
        }

        BinderFeed feed = entry.getFeed();
        boolean completed = false;
        // Todo feed
        if (entry.getFeedType() == 11) {
            BinderTodo todo = feed.getTodo();
            if (todo == null) {
                return;
            }

            if (holder.dueDateIcon != null) {
                completed = todo.isCompleted();
                if (todo.getDueDate() > 0) {
                    holder.dueDateIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.dueDateIcon.setVisibility(View.GONE);
                }
                // Icons of a completed item stay visible but are shown disabled.
                holder.dueDateIcon.setEnabled(!completed);
            }

            if (holder.assigneeIcon != null) {
                if (todo.getAssignee() != null) {
                    holder.assigneeIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.assigneeIcon.setVisibility(View.GONE);
                }
                holder.assigneeIcon.setEnabled(!completed);
            }

            if (holder.priorityIcon != null) {
                if (todo.isMarked()) {
                    holder.priorityIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.priorityIcon.setVisibility(View.GONE);
                }
                holder.priorityIcon.setEnabled(!completed);
            }
            return;
        }

        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        completed = flow.isCompleted();
        EntityBase object = flow.getBaseObject();

        if (holder.dueDateIcon != null) {
            long dueTime = flow.getDueDate();
            if (dueTime == 0 && object != null && object instanceof BinderTodo) {
                BinderTodo todo = (BinderTodo) object;
                dueTime = todo.getDueDate();
            }
            if (dueTime > 0) {
                holder.dueDateIcon.setVisibility(View.VISIBLE);
            } else {
                holder.dueDateIcon.setVisibility(View.GONE);
            }
            holder.dueDateIcon.setEnabled(!completed);
        }

        if (holder.checklistIcon != null) {
            if (flow.getChecklistCount() > 0) {
                holder.checklistIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checklistIcon.setVisibility(View.GONE);
            }
            holder.checklistIcon.setEnabled(!completed);
        }

        if (holder.assigneeIcon != null) {
            if (flow.getAssignee() != null) {
                holder.assigneeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.assigneeIcon.setVisibility(View.GONE);
            }
            holder.assigneeIcon.setEnabled(!completed);
        }

        if (holder.priorityIcon != null) {
            if (flow.isMarked()) {
                holder.priorityIcon.setVisibility(View.VISIBLE);
            } else {
                holder.priorityIcon.setVisibility(View.GONE);
            }
            holder.priorityIcon.setEnabled(!completed);
        }

        if (holder.todoIndicator != null) {
            if (flow.hasTodoFlag()) {
                holder.todoIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.todoIndicator.setVisibility(View.GONE);
            }
            holder.todoIndicator.setEnabled(!completed);
        }
    }

    private void bindUrlPreview(ViewHolder holder, BinderComment comment) {

        int status = URLPreviewUtil.getURLPreviewStatus(comment);

        // Status 4 hides the preview and returns your own message to wrap-content width.
        if (status == 4) {
            if (comment.getCommenter().isMyself() && holder.messageText != null) {
                final LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
                messageParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                messageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.messageText.setLayoutParams(messageParams);
            }
            holder.constraintTop.setVisibility(View.GONE);
            return;
        }

        URLPreviewUtil.URLPreviewData data = URLPreviewUtil.getURLPreviewData(comment);
        // With no preview data, the preview views are left exactly as they were.
        if (data == null) {
            return;
        }

        // While a preview is shown, your own message is widened to the fixed max width.
        if (comment.getCommenter().isMyself() && holder.messageText != null) {
            final LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
            messageParams.width = ApplicationDelegate.getDimen(R.dimen.chat_message_max_width);
            messageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.messageText.setLayoutParams(messageParams);
        }

        holder.constraintTop.setVisibility(View.VISIBLE);
        GradientDrawable myGrad = (GradientDrawable) ((View) holder.constraintTop).getBackground();
        // "#1A000000" is black with alpha 0x1A (26/255, about 10%), which gives a light gray tint
        // over the preview background.
        myGrad.setColor(Color.parseColor("#1A000000"));
        holder.constraintTop.setBackground(myGrad);
        if (status == 1) {
            holder.constraintMiddle.setVisibility(View.VISIBLE);
            holder.constraintBottom.setVisibility(View.GONE);
            holder.privateProgress.setVisibility(View.VISIBLE);
            holder.privateImage3.setVisibility(View.GONE);
            holder.privateText1.setText(URLPreviewUtil.getHostName(data.getUrl()));
            // Check the preview again later.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindUrlPreview(holder, comment);
                }
            }, 10000);
        } else if (status == 2) {
            holder.constraintMiddle.setVisibility(View.VISIBLE);
            holder.constraintBottom.setVisibility(View.GONE);
            holder.privateProgress.setVisibility(View.GONE);
            holder.privateImage3.setVisibility(View.VISIBLE);
            holder.privateText1.setText(data.getUrl());
        } else {
            holder.constraintMiddle.setVisibility(View.GONE);
            holder.constraintBottom.setVisibility(View.VISIBLE);
            if (holder.privateText2 != null) {
                holder.privateText2.setText(data.getTitle());
            }
            if (holder.privateText3 != null) {
                holder.privateText3.setText(data.getSubtitle());
            }

            // Without an image URL, the second image view is shown in place of the loaded image.
            if (TextUtils.isEmpty(data.getImage())) {
                holder.privateImage1.setVisibility(View.GONE);
                holder.privateImage2.setVisibility(View.VISIBLE);
            } else {
                holder.privateImage1.setVisibility(View.VISIBLE);
                holder.privateImage2.setVisibility(View.GONE);
                if (holder.privateImage1 != null) {
                    MXImageLoader.loadRoundImage(data.getImage(), holder.privateImage1, 5);
                }
            }
        }
    }

    private void bindFeedItem(ViewHolder holder, ChatItem item) {
        loadFeedPreview(holder, item, false);
    }

    /**
     * These kinds are passed to getTypeIconSpan to pick the icon drawn in place of a placeholder.
     */
    enum SpanType {QUOTE, FILE, MEET, TODO, TRANSACTION, BOARDCREATE}

    /**
     * The my* colors and filter apply to rows where isFromMe() is true and the other* ones to all
     * other rows. A color value of 0 means unset, and that view keeps its current color.
     */
    private ChatConfig chatConfig;
    private int myTextColor;
    private int mySecondaryTextColor;
    private int myAccentColor;
    private int myLabelColor;
    private int extraColor;
    private int otherTextColor;
    private int otherSecondaryTextColor;
    private int otherAccentColor;
    private int otherLabelColor;
    private int titleTextColor;
    private ColorFilter myIconFilter;
    private ColorFilter otherIconFilter;
    private int layoutMode;
    private int layoutFlags;
    private Context context2;
    private ChatListViewAdapterNotification notification;
}
