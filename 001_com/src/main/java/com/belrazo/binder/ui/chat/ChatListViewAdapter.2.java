package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.widget.CalriZoPreview;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter2;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TransactionStatusView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import java.util.List;
import java.util.regex.Pattern;

import app.flow.checklist.AudioPlayerView;
import app.binder.share.ChatItem;

/**
 * Base adapter that inflates one chat row per item, using a layout chosen from the item's type and
 * whether the current user sent it. The adapter is itself the click and long-click listener for
 * most row views. One instance therefore receives events from every row and has to tell them apart
 * by the clicked view.
 */
public abstract class ChatListViewAdapter extends FilterableArrayAdapter2
        implements View.OnClickListener, View.OnLongClickListener {

    public static Pattern URL_PATTERN;
    private static final ForegroundColorSpan accentColorSpan;
    public final int viewType;
    private List items;
    private ChatListViewAdapterNotification notification;
    private Context ctx;
    private int maxImageWidth;
    private int maxImageHeight;
    protected ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private int brandingColor;
    private int textColor;
    private int secondaryTextColor;
    private int linkColor;
    private int bubbleColorTo;
    private int bubbleColorFrom;
    private int bubbleBorderColorTo;
    private int bubbleBorderColorFrom;
    private int bubbleStrokeWidth;
    private int bubbleCornerRadius;
    private int avatarSize;
    private int fileIconSize;
    private int audioIconSize;
    private int iconTintColor;
    private int activeIconColor;
    private int inactiveIconColor;
    private int mentionColor;
    private int highlightColor;
    private ColorFilter toColorFilter;
    private ColorFilter fromColorFilter;
    private ColorFilter activeColorFilter;
    private ColorFilter inactiveColorFilter;
    private int highlightedPosition;
    private EntityBase entity;
    private BinderChatProvider chatProvider;
    private BinderMember member;
    private Bitmap avatarBitmap;
    private Bitmap fileIconBitmap;
    private Bitmap audioIconBitmap;
    private Bitmap videoIconBitmap;
    private BitmapDrawable fileIconDrawable;
    private BitmapDrawable audioIconDrawable;
    private BitmapDrawable avatarDrawable;

    /**
     * Builds a new row for the item at position and picks the layout from item.getItemType().
     * Several type numbers share one layout. For most types, a "_to" layout is used when the item
     * was sent by the current user and a "_from" layout otherwise. The row's holder and bubble
     * background are attached as tags before the row is returned.
     */
    @Override
    protected View createView(Context context, int position, ViewGroup parent, int viewType) {
        final ChatItem item = (ChatItem) getItem(position);
        final ViewHolder holder = new ViewHolder();
        GradientDrawable background = null;
        View row;
        switch (item.getItemType()) {
            case 0: // audio
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_audio_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_audio_from, null);
                }
                row.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.contentLayout = (LinearLayout) row.findViewById(R.id.layout_audio_content);
                holder.contentLayout.setOnClickListener(this);
                holder.contentLayout.setOnLongClickListener(this);
                holder.audioPlayer = new AudioPlayerView(row);
                // The cast requires this layout's background to be a GradientDrawable; any other
                // drawable type throws ClassCastException. The same rule holds for every
                // background cast below.
                background = (GradientDrawable) row.findViewById(R.id.layout_audio_content).getBackground();
                initViewHolder(holder, row);
                initViewExtraProperties(item, holder, row);
                // The audio icons are tinted only after the player view has been built from the
                // row.
                customizeAudioVectorIcons(item, holder.audioPlayer);
                break;
            case 1: { // text message
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                }
                holder.sendingProgress = (ProgressBar) row.findViewById(R.id.pb_sending);
                holder.messageText = (FlexibleRichTextView) row.findViewById(R.id.tv_talk_content_flex);
                // The rich text view is capped at a fixed dimension so long messages wrap inside
                // the bubble instead of stretching it.
                holder.messageText.setMaxWidth(
                        ctx.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                initViewHolder(holder, row);

                holder.contentLayout = (LinearLayout) row.findViewById(R.id.layout_talk_content);
                holder.contentLayout.setOnClickListener(this);
                holder.contentLayout.setOnLongClickListener(this);

                background = (GradientDrawable) holder.contentLayout.getBackground();
                holder.messageText.setTextColor(ctx.getResources().getColor(R.color.chat_text_color));
                holder.messageText.setLinkTextColor(ctx.getResources().getColor(R.color.mxColorPrimary));
                holder.messageText.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);

                FlexibleRichTextView.OnViewClickListener onViewClickListener = new FlexibleRichTextView.OnViewClickListener() {

                    @Override
                    public void onImgClick(ImageView v) {
                        UIDevice.tapOnBBCodeImage(getContext2(), v);
                    }

                    @Override
                    public void onAttClick(Attachment attachment) {
                    }

                    @Override
                    public void onQuoteButtonClick(View v, boolean isExpanded) {
                    }

                    @Override
                    public void onMxButtonClick(View button) {
                        // This reads the item from the message view's tag, so the button reports
                        // whatever item was last stored on that view. A null tag, or no
                        // notification listener, means nothing is reported.
                        ChatItem tmpItem = (ChatItem) holder.messageText.getTag();
                        if (notification != null && tmpItem != null) {
                            notification.onItemClick(ItemAction.MXBUTTON, tmpItem, button, 0);
                        }
                    }

                    @Override
                    public void onRootViewClick(View rootView) {
                    }

                    @Override
                    public boolean onRootViewLongClick(View rootView) {
                        if (notification != null) {
                            // Unlike the button handler, this reports the item captured when the
                            // row was created. Returning true consumes the long press, so no other
                            // long-click handling runs for it.
                            notification.onItemClick(ItemAction.CONTAINER_LONG, item, holder.messageText, null);
                        }
                        return true;
                    }
                };
                // Mentions of the current user are not highlighted in this view.
                holder.messageText.setNeedHighLightTelvaTo(false);
                holder.messageText.setLinkClickable(true);
                holder.messageText.setOnViewClickListener(onViewClickListener);
                holder.messageText.setOnLongClickListener(this);
                holder.messageText.setImgClickable(true);
                // Rich text customization runs after the colours, listeners and button style above
                // are set, so it can override any of them.
                customizeRichText(item, holder.messageText);
                initViewExtraProperties(item, holder, row);

                holder.urlLayout = (ConstraintLayout) row.findViewById(R.id.row_talk_url_layout);
                holder.urlLoadStatusLayout = (ConstraintLayout) row.findViewById(R.id.url_load_status_layout);
                holder.urlNormalStatusLayout = (ConstraintLayout) row.findViewById(R.id.url_normal_status_layout);
                holder.urlLoadStatusText = (AppCompatTextView) row.findViewById(R.id.url_load_status_text);
                holder.urlTitleText = (AppCompatTextView) row.findViewById(R.id.url_normal_status_title);
                holder.urlSubtitleText = (AppCompatTextView) row.findViewById(R.id.url_normal_status_subtitle);
                holder.urlImage = (ImageView) row.findViewById(R.id.url_normal_status_image);
                holder.urlNoImage = (ImageView) row.findViewById(R.id.url_normal_status_no_image);
                holder.urlInvalidIcon = (ImageView) row.findViewById(R.id.url_load_invalid_icon);
                holder.urlLoadProgress = (com.belrazo.binder.ui.widget.ProgressBar) row.findViewById(R.id.url_load_status_progress);
                break;
            }
            // Types 2, 24, 25 and 31 all share the reply layout.
            case 2:
            case 24:
            case 25:
            case 31: { // reply
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_from, null);
                }
                // The reply layouts use pb_sending1, not pb_sending, for their send progress.
                holder.replySendingProgress = (ProgressBar) row.findViewById(R.id.pb_sending1);

                holder.picImage = (ImageView) row.findViewById(R.id.iv_reply_base_object_pic_src);
                holder.picImage.setOnClickListener(this);
                holder.picImage.setOnLongClickListener(this);

                holder.replyTitleText = (TextView) row.findViewById(R.id.tv_reply_title);
                holder.replyTitleText.setOnClickListener(this);
                holder.replyTitleText.setOnLongClickListener(this);

                holder.reText = (TextView) row.findViewById(R.id.tv_re);
                holder.commentText = (TextView) row.findViewById(R.id.tv_comment);
                holder.baseObjectOwnerText = (TextView) row.findViewById(R.id.tv_base_object_owner);
                holder.audioLayout = (LinearLayout) row.findViewById(R.id.layout_audio);

                // The play button's click goes to this adapter, the same as the other row views.
                row.findViewById(R.id.iv_play_btn).setOnClickListener(this);

                holder.attachmentContainer = (LinearLayout) row.findViewById(R.id.layout_flow_attachment);
                holder.attachmentContainer.setOnClickListener(this);
                holder.attachmentContainer.setOnLongClickListener(this);

                holder.attachmentNameText = (TextView) row.findViewById(R.id.tv_attachment_name);
                holder.deleteInfoText = (TextView) row.findViewById(R.id.tv_delete_info);
                holder.attachmentIndicator = (BrandingStateImageView) row.findViewById(R.id.iv_attachment_indicator);

                holder.container = (ViewGroup) row.findViewById(R.id.layout_reply_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                // The audio player is built from the whole row, so it finds its own views inside
                // the row.
                holder.audioPlayer = new AudioPlayerView(row);
                holder.picContainer = (ViewGroup) row.findViewById(R.id.pic_container);

                holder.positionPreview = (CalriZoPreview) row.findViewById(R.id.iv_position_reply);
                holder.positionPreview.setOnClickListener(this);
                holder.positionPreview.setOnLongClickListener(this);
                initViewHolder(holder, row);
                // Reply content is filled in only after the holder's common views are initialised.
                updateReplyInfoView(item, holder);

                background = (GradientDrawable) row.findViewById(R.id.layout_reply_container).getBackground();
                break;
            }
            // Types 3, 20, 21 and 23 share one centred info layout. It has no sent/received
            // variant, no click listeners and no bubble background.
            case 3:
            case 20:
            case 21:
            case 23: { // info
                row = View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                holder.infoText = (TextView) row.findViewById(R.id.tv_text_info);
                holder.timeStampText = (TextView) row.findViewById(R.id.tv_timer_stamp);
                updateInfoView(item, holder);
                break;
            }
            // Types 5, 8 and 12 share the picture layout, which also carries the video play and
            // upload cancel controls.
            case 5:
            case 8:
            case 12: { // page
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_pic_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_pic_from, null);
                }
                holder.sendingProgress = (ProgressBar) row.findViewById(R.id.pb_sending);
                holder.uploadingProgress = (ProgressBar) row.findViewById(R.id.pb_uploading);

                holder.picImage = (ImageView) row.findViewById(R.id.iv_pic_src);
                holder.picImage.setOnClickListener(this);
                holder.picImage.setOnLongClickListener(this);

                holder.videoPlayButton = (ImageView) row.findViewById(R.id.iv_video_play_btn);
                holder.videoPlayButton.setOnClickListener(this);

                ImageView cancelImageView = (ImageView) row.findViewById(R.id.iv_cancel);
                holder.cancelButton = cancelImageView;
                // The cancel control is optional. Layouts without iv_cancel leave
                // holder.cancelButton null and get no listener.
                if (cancelImageView != null) {
                    cancelImageView.setOnClickListener(this);
                }

                holder.container = (ViewGroup) row.findViewById(R.id.layout_info_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                holder.titleText = (TextView) row.findViewById(R.id.tv_title);
                holder.pageCountText = (TextView) row.findViewById(R.id.tv_page_count);
                // The page count is drawn at 60% opacity so that it reads as secondary to the
                // title.
                holder.pageCountText.setAlpha(0.6f);

                holder.picContainer = (ViewGroup) row.findViewById(R.id.l_pic_container);
                initViewHolder(holder, row);

                background = (GradientDrawable) row.findViewById(R.id.layout_info_container).getBackground();
                initViewExtraProperties(item, holder, row);
                // Image size and content are set last, after the holder and extra properties are
                // in place.
                updateImageDimensionsAndContent(item, holder);
                break;
            }
            case 6: { // annotation
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_annotation_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_annotation_from, null);
                }
                holder.picImage = (ImageView) row.findViewById(R.id.iv_pic_src);
                holder.titleText = (TextView) row.findViewById(R.id.tv_annotation_title);
                holder.titleText.setOnClickListener(this);

                holder.picContainer = (ViewGroup) row.findViewById(R.id.pic_container);

                holder.container = (ViewGroup) row.findViewById(R.id.layout_annotation_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                initViewHolder(holder, row);
                customizeViewComponent(item, holder.titleText);
                background = (GradientDrawable) row.findViewById(R.id.layout_annotation_container).getBackground();
                break;
            }
            case 7: { // web link bookmark
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_from, null);
                }
                holder.picImage = (ImageView) row.findViewById(R.id.iv_pic_src);
                holder.picImage.setOnClickListener(this);
                holder.picImage.setOnLongClickListener(this);

                holder.picContainer = (ViewGroup) row.findViewById(R.id.l_pic_container);

                holder.titleText = (TextView) row.findViewById(R.id.tv_weblink_title);
                holder.subtitleText = (TextView) row.findViewById(R.id.tv_weblink_abstract);
                holder.urlText = (TextView) row.findViewById(R.id.tv_weblink_url);

                holder.container = (ViewGroup) row.findViewById(R.id.layout_info_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                initViewHolder(holder, row);
                initViewExtraProperties(item, holder, row);
                updateWebLinkView(item, holder);
                background = (GradientDrawable) row.findViewById(R.id.layout_info_container).getBackground();
                break;
            }
            case 9: { // meet
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_meet_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_meet_from, null);
                }
                holder.container = (ViewGroup) row.findViewById(R.id.layout_meet_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                holder.infoText = (TextView) row.findViewById(R.id.tv_text_info);
                holder.titleText = (TextView) row.findViewById(R.id.tv_meet_topic);
                holder.subtitleText = (TextView) row.findViewById(R.id.tv_operation_info);

                holder.actionButton = (BrandingStateButton) row.findViewById(R.id.btn_action);
                holder.actionButton.setOnClickListener(this);

                holder.repeatText = (TextView) row.findViewById(R.id.tv_repeat);
                holder.scheduledTimeText = (TextView) row.findViewById(R.id.tv_scheduled_time);
                holder.meetInfoLayout = (ViewGroup) row.findViewById(R.id.layout_meet_info);
                holder.joinMeetLayout = (ViewGroup) row.findViewById(R.id.layout_join_meet);
                holder.indicatorImage = (ImageView) row.findViewById(R.id.miv_indicator);

                holder.playLayout = (LinearLayout) row.findViewById(R.id.btn_play_layout);
                holder.playLayout.setOnClickListener(this);

                holder.meetSubInfoLayout = (ViewGroup) row.findViewById(R.id.layout_meet_sub_info);
                holder.recordTitleText = (TextView) row.findViewById(R.id.tv_record_title);
                holder.recordingIndicator = (ImageView) row.findViewById(R.id.meet_recording_indicator);
                holder.recordingPlayImage = (ImageView) row.findViewById(R.id.meet_recording_play);
                holder.meetCancelInfoText = (TextView) row.findViewById(R.id.tv_meet_cancel_info);
                holder.space = (Space) row.findViewById(R.id.space);

                initViewHolder(holder, row);
                initViewExtraProperties(item, holder, row);
                background = (GradientDrawable) row.findViewById(R.id.layout_meet_container).getBackground();
                break;
            }
            case 10: { // email
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_email_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_email_from, null);
                }
                holder.infoText = (TextView) row.findViewById(R.id.tv_email);

                holder.picImage = (ImageView) row.findViewById(R.id.iv_pic_src);
                holder.picImage.setOnClickListener(this);
                holder.picImage.setOnLongClickListener(this);

                holder.emailIndicator = (BrandingStateImageView) row.findViewById(R.id.email_indicator);

                holder.container = (ViewGroup) row.findViewById(R.id.layout_info_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                // A one-element array is used so the email row fits the holder's array-typed
                // attachmentDividers field.
                View[] dividers = new View[1];
                holder.attachmentDividers = dividers;
                dividers[0] = row.findViewById(R.id.attachment_divider);
                holder.attachmentContainer = (LinearLayout) row.findViewById(R.id.layout_attachment_container);
                holder.picContainer = (ViewGroup) row.findViewById(R.id.l_pic_container);
                initViewHolder(holder, row);
                initViewExtraProperties(item, holder, row);
                background = (GradientDrawable) row.findViewById(R.id.layout_info_container).getBackground();
                break;
            }
            // Types 11 and 27 share the to-do layout.
            case 11:
            case 27: { // todo
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_todo_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_todo_from, null);
                }
                holder.todoTitleText = (TextView) row.findViewById(R.id.tv_todo_title);
                holder.todoCheckbox = (BrandingStateImageView) row.findViewById(R.id.iv_todo_checkbox);

                LinearLayout layout = (LinearLayout) row.findViewById(R.id.layout_todo_container);
                holder.todoContainer = layout;
                // Listeners are attached only when the to-do container exists in the inflated
                // layout.
                if (layout != null) {
                    layout.setOnClickListener(this);
                    holder.todoContainer.setOnLongClickListener(this);
                }

                initViewHolder(holder, row);
                initViewExtraProperties(item, holder, row);
                background = (GradientDrawable) row.findViewById(R.id.layout_todo_container).getBackground();
                break;
            }
            case 13: // loading
                // The loading row is a plain ProgressBar built from the adapter's context. No
                // layout is inflated, and no holder field or background is set.
                row = new ProgressBar(context);
                break;
            // The beginning-of-binder row is not split by sender. Its only click target is the
            // add-members text.
            case 14: { // beginning of a binder
                row = View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);
                holder.binderTopicText = (TextView) row.findViewById(R.id.tv_binder_topic);
                holder.binderDescriptionText = (TextView) row.findViewById(R.id.tv_description);
                holder.addMembersText = (TextView) row.findViewById(R.id.tv_add_members);
                holder.memberCountText = (TextView) row.findViewById(R.id.tv_member_count);
                holder.addMembersText.setOnClickListener(this);
                holder.separator = row.findViewById(R.id.separator);
                holder.rootLayout = (ViewGroup) row.findViewById(R.id.rootView);
                break;
            }
            case 15: { // position comment
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_from, null);
                }
                holder.sendingProgress = (ProgressBar) row.findViewById(R.id.pb_sending);
                holder.commentText = (TextView) row.findViewById(R.id.tv_comment);

                holder.positionPreview = (CalriZoPreview) row.findViewById(R.id.iv_position_base);
                holder.positionPreview.setOnClickListener(this);
                holder.positionPreview.setOnLongClickListener(this);

                holder.replyAvatarContainer = (LinearLayout) row.findViewById(R.id.layout_reply_avatar_container);
                holder.feedAvatarContainer = (FrameLayout) row.findViewById(R.id.layout_feed_avatar_container);
                holder.replyCountText = (TextView) row.findViewById(R.id.tv_feed_reply_count);

                holder.container = (ViewGroup) row.findViewById(R.id.layout_reply_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                initViewHolder(holder, row);
                initViewExtraProperties(item, holder, row);
                updateCalriZoView(item, holder);
                background = (GradientDrawable) row.findViewById(R.id.layout_reply_container).getBackground();
                break;
            }
            case 16: // unread message line
                row = View.inflate(parent.getContext(), R.layout.row_chat_unread_message_line, null);
                break;
            // The pin row wires its own play button and audio progress directly. It sets no bubble
            // background.
            case 17: { // pin
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_pin_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_pin_from, null);
                }
                holder.allPinnedItemsText = (TextView) row.findViewById(R.id.tv_all_pinned_items);
                holder.allPinnedItemsText.setOnClickListener(this);

                holder.pinTitleText = (TextView) row.findViewById(R.id.tv_pin_title);
                holder.pinSubtitleText = (TextView) row.findViewById(R.id.tv_pin_subtitle);
                holder.pinContentText = (TextView) row.findViewById(R.id.tv_pin_content);

                holder.pinContainer = (LinearLayout) row.findViewById(R.id.layout_pin_container);
                holder.pinContainer.setOnClickListener(this);

                holder.pinAudioContent = (ViewGroup) row.findViewById(R.id.layout_audio_content);
                holder.pinPicContainer = (ViewGroup) row.findViewById(R.id.pic_container);
                holder.picImage = (ImageView) row.findViewById(R.id.iv_pic_src);

                holder.playButton = (ImageView) row.findViewById(R.id.iv_play_btn);
                holder.playButton.setOnClickListener(this);

                holder.infoText = (TextView) row.findViewById(R.id.tv_timer_conter);
                holder.audioProgress = (ProgressBar) row.findViewById(R.id.pb_audio_progressing);
                holder.audioPlayer = new AudioPlayerView(row);

                initViewHolder(holder, row);
                break;
            }
            case 18: { // info message
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_info_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_info_from, null);
                }
                holder.container = (ViewGroup) row.findViewById(R.id.layout_info_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                holder.infoText = (TextView) row.findViewById(R.id.tv_text_info);

                initViewHolder(holder, row);
                customizeViewComponent(item, holder.infoText);
                background = (GradientDrawable) row.findViewById(R.id.layout_info_container).getBackground();
                break;
            }
            case 19: { // UC call
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_uc_call_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_uc_call_from, null);
                }
                holder.infoText = (TextView) row.findViewById(R.id.tv_text_info);
                initViewHolder(holder, row);
                updateUCCallInfoView(item, holder);
                background = (GradientDrawable) row.findViewById(R.id.layout_call_info_container).getBackground();
                break;
            }
            // Types 22 and 26 share the sign layout.
            case 22:
            case 26: { // sign
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_sign_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_sign_from, null);
                }
                holder.titleText = (TextView) row.findViewById(R.id.tv_title);

                holder.container = (ViewGroup) row.findViewById(R.id.layout_sign_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                initViewHolder(holder, row);
                initViewExtraProperties(item, holder, row);
                customizeViewComponent(item, holder.titleText);
                background = (GradientDrawable) row.findViewById(R.id.layout_sign_container).getBackground();
                break;
            }
            case 28: { // vcf contact card
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_vcf_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_vcf_from, null);
                }
                holder.container = (ViewGroup) row.findViewById(R.id.layout_info_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                holder.vcfAvatar = (MXAvatarImageView) row.findViewById(R.id.vcf_avatar);
                holder.vcfNameText = (TextView) row.findViewById(R.id.vcf_name);

                TextView saveVcf = (TextView) row.findViewById(R.id.tv_save);
                holder.saveButton = saveVcf;
                if (saveVcf != null) {
                    saveVcf.setOnClickListener(this);
                }
                holder.picContainer = (ViewGroup) row.findViewById(R.id.l_pic_container);
                holder.vcfProgress = (ProgressBar) row.findViewById(R.id.progress);

                initViewHolder(holder, row);
                background = (GradientDrawable) row.findViewById(R.id.layout_info_container).getBackground();
                initViewExtraProperties(item, holder, row);
                break;
            }
            case 29: { // transaction
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_transaction_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_transaction_from, null);
                }
                holder.transactionStatus = (TransactionStatusView) row.findViewById(R.id.tran_status);
                holder.expiryDateLayout = (LinearLayout) row.findViewById(R.id.layout_expiry_date);
                holder.expiryDateText = (TextView) row.findViewById(R.id.tv_expiry_date);
                holder.attachmentLayout = (RelativeLayout) row.findViewById(R.id.layout_attachment);
                holder.attachmentCountText = (TextView) row.findViewById(R.id.tv_attachment_count);

                holder.container = (ViewGroup) row.findViewById(R.id.layout_info_container);
                holder.container.setOnClickListener(this);
                holder.container.setOnLongClickListener(this);

                // Transaction rows reuse the text message's rich text setup, so both blocks must
                // be changed together to stay consistent.
                holder.messageText = (FlexibleRichTextView) row.findViewById(R.id.tv_talk_content_flex);
                holder.messageText.setMaxWidth(
                        ctx.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.messageText.setTextColor(ctx.getResources().getColor(R.color.chat_text_color));
                holder.messageText.setLinkTextColor(ctx.getResources().getColor(R.color.mxColorPrimary));
                holder.messageText.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);

                FlexibleRichTextView.OnViewClickListener onViewClickListener = new FlexibleRichTextView.OnViewClickListener() {

                    @Override
                    public void onImgClick(ImageView v) {
                        UIDevice.tapOnBBCodeImage(getContext2(), v);
                    }

                    @Override
                    public void onAttClick(Attachment attachment) {
                    }

                    @Override
                    public void onQuoteButtonClick(View v, boolean isExpanded) {
                    }

                    @Override
                    public void onMxButtonClick(View button) {
                        ChatItem tmpItem = (ChatItem) holder.messageText.getTag();
                        if (notification != null && tmpItem != null) {
                            notification.onItemClick(ItemAction.MXBUTTON, tmpItem, button, 0);
                        }
                    }

                    @Override
                    public void onRootViewClick(View rootView) {
                        ChatItem tmpItem = (ChatItem) holder.messageText.getTag();
                        // Items that are not actionable swallow the root click completely. A null
                        // tag falls through to the null check below, which also drops the click.
                        if (tmpItem != null && !tmpItem.isActionable()) {
                            return;
                        }
                        // Every root click on a transaction row is reported as a FLOW action.
                        ItemAction action = ItemAction.FLOW;
                        if (notification != null && tmpItem != null && action != null) {
                            notification.onItemClick(action, tmpItem, rootView, null);
                        }
                    }

                    @Override
                    public boolean onRootViewLongClick(View rootView) {
                        if (notification != null) {
                            // This reports the item the row was created with, not the one in the
                            // message view's tag. The long press is always consumed.
                            notification.onItemClick(ItemAction.CONTAINER_LONG, item, holder.messageText, null);
                        }
                        return true;
                    }
                };
                holder.messageText.setNeedHighLightTelvaTo(false);
                holder.messageText.setLinkClickable(true);
                holder.messageText.setOnViewClickListener(onViewClickListener);
                holder.messageText.setOnLongClickListener(this);
                holder.messageText.setImgClickable(true);
                customizeRichText(item, holder.messageText);

                holder.titleText = (TextView) row.findViewById(R.id.tv_title);
                holder.assignLayout = (LinearLayout) row.findViewById(R.id.layout_assign);

                // For transactions the bubble is the info container itself, read before
                // initViewHolder runs.
                background = (GradientDrawable) holder.container.getBackground();
                initViewHolder(holder, row);
                initViewExtraProperties(item, holder, row);
                break;
            }
            // Type 30 chooses between two layouts based on isMissedCall. Neither layout depends on
            // the sender, and neither has a bubble background.
            case 30: // missed call or meet
                if (isMissedCall(item)) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_missed_call, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_missed_meet, null);
                }
                holder.missedCallLayout = row.findViewById(R.id.layout_missed_call);
                holder.missedCallText = (TextView) row.findViewById(R.id.tv_missed_call);
                initViewHolder(holder, row);
                break;
            // Any unlisted type falls back to the generic "other" layout. That layout may include
            // an underlined app-update link.
            default: {
                if (item.isSentByMe()) {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_other_to, null);
                } else {
                    row = View.inflate(parent.getContext(), R.layout.row_chat_other_from, null);
                }
                holder.messageText = (FlexibleRichTextView) row.findViewById(R.id.tv_talk_content_flex);
                holder.messageText.setMaxWidth(
                        ctx.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.messageText.setTextColor(ctx.getResources().getColor(R.color.chat_text_color));

                initViewHolder(holder, row);

                BrandingTextView brandingTextView = (BrandingTextView) row.findViewById(R.id.tv_update_version_content);
                holder.updateVersionText = brandingTextView;
                // Underline the app update link
                if (brandingTextView != null) {
                    // setFlags replaces every paint flag with underline alone, which clears
                    // anti-aliasing. For that reason anti-aliasing is switched back on after this
                    // call, and the two calls must stay in this order.
                    brandingTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    holder.updateVersionText.getPaint().setAntiAlias(true);
                    holder.updateVersionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This opens the store listing for this app's own package, using the
                            // application context rather than the row's context.
                            AndroidUtils.goToMarket(ApplicationDelegate.getContext(),
                                    ApplicationDelegate.getPackageName());
                        }
                    });
                }

                holder.contentLayout = (LinearLayout) row.findViewById(R.id.layout_other_content);
                holder.contentLayout.setOnClickListener(this);
                holder.contentLayout.setOnLongClickListener(this);

                background = (GradientDrawable) holder.contentLayout.getBackground();

                initViewHolder(holder, row);
                break;
            }
        }
        // The bubble background is stored under its own tag so that later code can recolour it
        // without searching the view tree. It stays null for rows that have no bubble: info,
        // loading, beginning, unread line, pin and missed call or meet. Anything that reads
        // tag_key_1 must handle null.
        row.setTag(R.id.tag_key_1, background);
        // The holder goes under a second tag key, so later lookups use tag_key_2 rather than the
        // view's plain tag. Its fields are filled only for the views of this row's type. Every
        // other field stays null.
        row.setTag(R.id.tag_key_2, holder);
        // Every row is registered with ImageRecycler against this adapter, including bare progress
        // rows.
        ImageRecycler.addAdapterView(this, row);
        return row;
    }
}
