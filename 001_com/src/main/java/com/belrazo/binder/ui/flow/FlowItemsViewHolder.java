/*
 * Binds one row of a flow detail list to a feed entry that it fetches from the adapter by row
 * index. The view type the adapter reports picks the layout: text comment, voice comment,
 * attachment reference or operation entry. The same holder class serves several row layouts, so
 * the constructor looks up every child view it might need, and each bind step null-checks a view
 * before using it. Clicks on the play button, attachment name and recording layout go through
 * onClick by view id, which reads the ChatItem back from the clicked view's tag set during
 * binding. Long presses on inner views are forwarded to the row itself.
 */
package com.belrazo.binder.ui.flow;

import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FlowReferenceUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.ItemViewHolder;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

import app.flow.checklist.AudioPlayerView;
import app.binder.share.ChatItem;

/**
 * A recycled row holder; its views keep whatever the last bind gave them unless the current bind
 * overwrites them.
 */
public class FlowItemsViewHolder extends ItemViewHolder implements View.OnClickListener {
    private static final String TAG = "FlowItemsViewHolder";
    /**
     * Row index fixed when the holder is built; bindItem compares each bound row against it to
     * decide whether to draw the highlight background.
     */
    private int position = 0;
    private FlowDetailsAdapter adapter;
    private OnFlowItemListener listener;
    public AudioPlayerView audioPlayer;
    private NameAndTimeTextView nameAndTime;
    private MXAvatarImageView avatar;
    private TextView actorName;
    private TextView dateTime;
    private TextView info;
    private TextView subInfo;
    private TextView attachmentName;
    private TextView deleteInfo;
    private FlexibleRichTextView comment;
    private ImageView playButton;
    private ImageView operation;
    private ImageView attachmentIcon;
    private ProgressBar sendingProgress;
    private LinearLayout playLayout;
    /**
     * Null leaves the comment view's ellipsize setting as it is; setEllipsize changes it.
     */
    private TextUtils.TruncateAt ellipsize;
    /**
     * Zero means no line limit is applied to the comment on bind.
     */
    private int maxLines;

    public FlowItemsViewHolder(View itemView, OnFlowItemListener listener,
            FlowDetailsAdapter adapter, int itemType, int position, boolean readOnly) {
        // The base holder receives the inverse of readOnly.
        super(itemView, !readOnly);
        this.listener = listener;
        this.adapter = adapter;

        nameAndTime = itemView.findViewById(R.id.tv_name_and_time);
        avatar = itemView.findViewById(R.id.iv_avatar);
        actorName = itemView.findViewById(R.id.tv_actor_name);
        dateTime = itemView.findViewById(R.id.tv_date_time);
        comment = itemView.findViewById(R.id.tv_comment);
        playButton = itemView.findViewById(R.id.iv_play_btn);
        sendingProgress = itemView.findViewById(R.id.pb_sending);

        // Built for every holder, even when the inflated layout has no voice comment views.
        audioPlayer = new AudioPlayerView(itemView);

        operation = itemView.findViewById(R.id.iv_operation);
        info = itemView.findViewById(R.id.tv_info);
        subInfo = itemView.findViewById(R.id.tv_sub_info);
        deleteInfo = itemView.findViewById(R.id.tv_delete_info);
        attachmentIcon = itemView.findViewById(R.id.iv_attachment);
        attachmentName = itemView.findViewById(R.id.tv_attachment_name);
        // Tapping the attachment name works in read-only mode too; only its long-press forwarding
        // depends on readOnly.
        if (attachmentName != null) {
            attachmentName.setOnClickListener(this);
        }
        playLayout = itemView.findViewById(R.id.btn_play_layout);

        this.position = position;

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        // In read-only mode the long press on the attachment name is not forwarded, and the
        // recording layout gets no click listener, so tapping it does nothing.
        if (!readOnly) {
            if (attachmentName != null) {
                attachmentName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Forwards the gesture to the whole row, so the row's own long-click
                        // handling runs as if the row had been pressed.
                        itemView.performLongClick();
                        return true;
                    }
                });
            }
            if (playLayout != null) {
                playLayout.setOnClickListener(this);
            }
        }

        if (comment != null) {
            // These defaults are set once here; setTextColor can later override the comment
            // colour.
            comment.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
            comment.setLinkTextColor(ApplicationDelegate.getColor(R.color.mxColorPrimary));
            comment.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
            // Only web URLs and email addresses in comment text become tappable links.
            comment.setLinkifyMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            FlexibleRichTextView.OnViewClickListener clickListener =
                    new FlexibleRichTextView.OnViewClickListener() {
                        @Override
                        public void onQuoteButtonClick(View img, boolean open) {
                        }

                        @Override
                        public void onImgClick(ImageView img) {
                            // The image URL is read from the image view's tag; an empty or missing
                            // tag opens nothing.
                            String imgUrl = (String) img.getTag();
                            if (!TextUtils.isEmpty(imgUrl)) {
                                URL url = null;
                                try {
                                    // Parsing checks the string's form; a malformed URL prints a
                                    // stack trace and leaves url null, so openURL is then called
                                    // with null.
                                    url = new URL(imgUrl);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                UIDevice.openURL(ApplicationDelegate.getContext(), url != null ? url.toString() : null);
                            }
                        }

                        @Override
                        public void onAttClick(Attachment attachment) {
                            // do nothing
                        }

                        @Override
                        public void onMxButtonClick(View view) {
                            // do nothing
                        }

                        @Override
                        public void onRootViewClick(View view) {
                            // do nothing
                        }

                        @Override
                        public boolean onRootViewLongClick(View view) {
                            // A long press on the rich text root is treated like a long press on
                            // the row.
                            itemView.performLongClick();
                            return true;
                        }
                    };
            comment.setOnViewClickListener(clickListener);

            // Covers long presses that reach the comment view itself rather than its root
            // callback.
            comment.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemView.performLongClick();
                    return true;
                }
            });
        }
    }

    @Override
    public void bindItem(int rowIndex) {
        // Highlights only the row whose index matches the construction-time position, and never
        // row 0. For example, a holder built with position 3 highlights row 3 but clears the
        // background for row 5. Clearing also stops a recycled holder from keeping an old
        // highlight.
        if (rowIndex == position && rowIndex != 0) {
            itemView.setBackgroundResource(R.drawable.flow_list_item_bg);
        } else {
            itemView.setBackgroundDrawable(null);
        }

        // The tag is set before the feed null check, so the attachment name carries the item even
        // when the row has no feed.
        ChatItem chatItem = adapter.getItem(rowIndex);
        if (attachmentName != null) {
            attachmentName.setTag(chatItem);
        }
        BinderFeed feed = chatItem.getFeed();
        // With no feed, only the background and tag change; every other view keeps its previous
        // content.
        if (feed == null)
            return;

        bindTime(feed.getTimestamp());
        // Resets the colour on each bind, because bindOperation may set a danger colour that a
        // recycled holder would otherwise carry into other row types.
        if (info != null) {
            info.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        }
        if (nameAndTime != null) {
            String actorName = BinderFeedUtil.getActorFullName(feed);
            nameAndTime.setText(actorName, DateFormatUtil.formatTime(feed.getTimestamp()));
        }
        // view type as reported by the adapter
        switch (FlowDetailsAdapter.getDataViewType(feed)) {
            // Text comment row: actor plus comment body.
            case 102:
                BinderComment flowComment = BinderFeedUtil.getComment(feed);
                bindCommentContent(feed, flowComment);
                break;
            // Voice comment row, handed to the audio player view.
            case 103:
                bindAudioComment(chatItem);
                break;
            // Attachment reference row.
            case 104:
                bindReference(feed);
                break;
            case 105:
                // Recording layout and sub-info are hidden first. bindOperation shows them again
                // only for feed type 804 or for a declined signature with a reason. The tag lets
                // onClick find the item.
                if (playLayout != null) {
                    playLayout.setVisibility(View.GONE);
                    playLayout.setTag(chatItem);
                }
                if (subInfo != null) {
                    subInfo.setVisibility(View.GONE);
                }
                bindOperation(feed);
                break;
            // Operation text shown as plain text, followed by the reference binding.
            case 106:
                bindSimpleOperation(feed);
                break;
            // Feed text from BinderFlowUtil.getTransFeedContent shown in the comment view.
            case 107:
                bindFeedContent(feed);
                break;
            // Other view types leave the row's views as last bound.
            default:
                break;
        }
    }

    /**
     * Taps on the row itself have no effect in this holder.
     */
    @Override
    public void onItemClick(View itemView, int rowIndex) {

    }

    private void bindFeedContent(BinderFeed feed) {
        bindActor(feed);
        if (comment != null) {
            // Limits apply only after a caller has set them, and they stay on later binds since
            // nothing resets them.
            if (maxLines != 0) {
                comment.setMaxLines(maxLines);
            }
            if (ellipsize != null) {
                comment.setEllipsize(ellipsize);
            }
            String content = BinderFlowUtil.getTransFeedContent(feed);
            comment.setText(content);
        }
    }

    /**
     * Does nothing to the comment view when the feed has no comment, so the previous text stays.
     */
    private void bindCommentContent(BinderFeed feed, BinderComment flowComment) {
        bindActor(feed);
        if (comment != null && flowComment != null) {
            if (maxLines != 0) {
                comment.setMaxLines(maxLines);
            }
            if (ellipsize != null) {
                comment.setEllipsize(ellipsize);
            }
            String content = BinderCommentUtil.getComment(flowComment);
            // Edited comments get the marker string appended after the text before it reaches the
            // rich text view.
            if (flowComment.isModified()) {
                content += "~!@#_EDIT_TAG_~!@#";
            }
            comment.setText(content);
        }
    }

    /**
     * Fills avatar and actor name. A null actor gives a null image id, and
     * UserNameUtil.getInitials is still called with that null actor.
     */
    private void bindActor(BinderFeed feed) {
        String imageId = null;
        BinderMember actor = feed.getActor();
        if (actor != null) {
            imageId = actor.getPicture();
        }
        if (avatar != null) {
            avatar.loadAvatar(imageId, UserNameUtil.getInitials(actor));
        }
        if (actorName != null) {
            String actorName = BinderFeedUtil.getActorFullName(feed);
            this.actorName.setText(actorName);
        }
    }

    /**
     * Writes the formatted time only into layouts that have a separate date view; combined
     * name-and-time layouts are filled in bindItem.
     */
    private void bindTime(long timestamp) {
        if (dateTime != null) {
            dateTime.setText(DateFormatUtil.formatTime(timestamp));
        }
    }

    /**
     * Binds the actor first, then lets AudioPlayerView bind the whole ChatItem, not just the feed.
     */
    private void bindAudioComment(ChatItem chatItem) {
        BinderFeed feed = chatItem.getFeed();
        bindActor(feed);
        if (audioPlayer != null) {
            audioPlayer.bind(chatItem);
        }
    }

    /**
     * Any tag that is not a ChatItem yields null, and the listener is still called with that null.
     * The recording layout is handled locally rather than through the listener.
     */
    @Override
    public void onClick(View v) {
        ChatItem chatItem = null;
        Object o = v.getTag();
        if (o instanceof ChatItem) {
            chatItem = (ChatItem) o;
        }
        int id = v.getId();
        if (id == R.id.iv_play_btn) {
            if (listener != null) {
                listener.onAudioCommentClick(v, chatItem);
            }
        } else if (id == R.id.tv_attachment_name) {
            if (listener != null) {
                listener.onAttachmentClick(v, chatItem);
            }
        } else if (id == R.id.btn_play_layout) {
            playMeetRecording(chatItem.getFeed().getMeet());
        }
    }

    /**
     * Each missing link (meet, recording resource, URL) logs its own message and stops, so
     * playback starts only when all three exist.
     */
    private void playMeetRecording(UserBinder meetBoard) {
        if (meetBoard == null) {
            Log.e(TAG, "PLAY_MEET_RECORDING, meetBoard is null");
            return;
        }

        BinderResource meetRecordResource = meetBoard.getMeetRecordResource();
        if (meetRecordResource == null) {
            Log.e(TAG, "PLAY_MEET_RECORDING, recording is null");
            return;
        }
        String uri = meetRecordResource.getUrl();
        if (uri == null) {
            Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
            return;
        }
        UIDevice.playVideo(ApplicationDelegate.getContext(), uri);
    }

    /**
     * Steps run in order: icon first, then colour reset, then type-specific tweaks, then the
     * operation text parsed as HTML. Feed type 1200 without a signature file returns before the
     * last step.
     */
    private void bindOperation(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        bindIcon(feed);
        if (info != null) {
            // Black is the base colour; types 623 and 610 replace it with the danger colour below.
            info.setTextColor(ApplicationDelegate.getColor(R.color.color_black));
        }
        switch (feed.getType()) {
            case 623:
            case 610:
                if (info != null) {
                    info.setTextColor(ApplicationDelegate.getColor(R.color.mxColorDanger));
                }
                break;
            case 804:
                // Reveals the recording layout that bindItem hid just before calling this method.
                if (playLayout != null) {
                    playLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 1200:
                SignatureFile signatureFile = feed.getSignatureFile();
                if (signatureFile == null) {
                    // getOperationInfo needs the signature file, so the operation text is cleared
                    // here, not left from the item bound before.
                    if (info != null) {
                        info.setText("");
                    }
                    return;
                }
                // 40: signature declined
                if (signatureFile.getSignStatus() != 40) {
                    break;
                }
                // A decline reason is wrapped in double quotes. For example, the reason Wrong
                // amount appears as "Wrong amount". An empty reason hides the sub-info. If the
                // view or signee is missing, the sub-info stays hidden from bindItem.
                BinderSignee signee = feed.getSignee();
                if (subInfo != null && signee != null) {
                    String declineReason = signee.getDeclineReason();
                    if (!TextUtils.isEmpty(declineReason)) {
                        declineReason = "\"" + declineReason + "\"";
                        subInfo.setText(declineReason);
                        subInfo.setVisibility(View.VISIBLE);
                    } else {
                        subInfo.setVisibility(View.GONE);
                    }
                }
                break;
            default: {
                break;
            }
        }
        // Operation text is parsed as HTML here, unlike bindSimpleOperation, which shows it as
        // plain text.
        String operation = BinderFlowUtil.getOperationInfo(feed);
        if (info != null) {
            info.setText(Html.fromHtml(operation));
        }
    }

    /**
     * Text goes in before bindReference, which then fills actor, file name and status views.
     */
    private void bindSimpleOperation(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        String operation = BinderFlowUtil.getOperationInfo(feed);
        if (info != null) {
            info.setText(operation);
        }
        bindReference(feed);
    }

    /**
     * Maps the feed type to an operation drawable. Unmapped types leave opImg at 0.
     */
    private void bindIcon(BinderFeed feed) {
        int opImg = 0;
        switch (feed.getType()) {
            case 607:
            case 610:
            case 622:
            case 623:
                opImg = R.drawable.ic_calendar;
                break;
            case 230:
            case 271:
                opImg = R.drawable.ic_annotation;
                break;
            case 240:
            case 270:
            case 1202:
            case 602:
            case 780:
            case 781:
                opImg = R.drawable.ic_flow_modify;
                break;
            case 604:
            case 624:
                opImg = R.drawable.ic_flow_todo_assignee;
                break;
            case 608:
            case 625:
                opImg = R.drawable.ic_flow_todo_completed;
                break;
            case 609:
            case 626:
                opImg = R.drawable.ic_flow_todo_reopened;
                break;
            case 104:
            case 262:
            case 638:
                opImg = R.drawable.ic_delete_msg;
                break;
            case 606:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                opImg = R.drawable.ic_flow_remove_attachment;
                break;
            case 627:
                opImg = R.drawable.ic_flow_enable;
                break;
            case 628:
                opImg = R.drawable.ic_flow_disable;
                break;
            case 800:
            case 802:
                opImg = R.drawable.ic_flow_start_meeting;
                break;
            case 801:
                opImg = R.drawable.ic_flow_reschedule_meeting;
                break;
            case 806:
                opImg = R.drawable.ic_flow_rename_meeting;
                break;
            case 803:
                opImg = R.drawable.ic_flow_end_meeting;
                break;
            case 804:
                opImg = R.drawable.ic_flow_meeting_recording;
                break;
            case 805:
                opImg = R.drawable.ic_flow_canceled_meet;
                break;
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
            case 660:
            case 661:
            case 662:
            case 666:
            case 667:
            case 670:
            case 671:
            case 672:
            case 676:
            case 677:
            case 680:
            case 681:
            case 682:
            case 684:
            case 687:
            case 690:
            case 691:
            case 692:
            case 694:
            case 697:
            case 710:
            case 711:
            case 712:
            case 714:
            case 717:
                opImg = R.drawable.ic_check_list;
                break;
            // Signature entries show the declined icon only for sign status 40; a missing
            // signature file falls through to the signed icon.
            case 1200: {
                SignatureFile signatureFile = feed.getSignatureFile();
                // 40: signature declined
                if (signatureFile != null && signatureFile.getSignStatus() == 40) {
                    opImg = R.drawable.ic_flow_declined;
                    break;
                }
                opImg = R.drawable.ic_flow_signed;
                break;
            }
            default:
                break;
        }
        // With no mapped drawable, the view keeps whatever image it already shows.
        if (operation != null && opImg != 0) {
            operation.setImageResource(opImg);
        }
    }

    /**
     * Feed type 606 reads the to-do reference, and every other type reads the flow reference. The
     * deleted flag and file name come from whichever reference was found.
     */
    private void bindReference(BinderFeed feed) {
        bindActor(feed);
        boolean deleted = false;
        EntityBase reference = null;
        if (feed.getType() == 606) {
            BinderReference toDoReference = feed.getTodoReference();
            reference = toDoReference;
            if (toDoReference != null) {
                deleted = toDoReference.isDeleted();
            }
        } else {
            FlowReference flowReference = feed.getFlowReference();
            reference = flowReference;
            if (flowReference != null) {
                deleted = flowReference.isDeleted();
            }
        }
        if (reference != null) {
            String fileName = null;
            if (reference instanceof FlowReference) {
                fileName = FlowReferenceUtil.getFileName((FlowReference) reference);
            } else if (reference instanceof BinderReference) {
                fileName = BinderReferenceUtil.getFileName((BinderReference) reference);
            }

            // An empty or missing file name leaves the attachment text as it was.
            if (attachmentName != null && !TextUtils.isEmpty(fileName)) {
                attachmentName.setText(fileName);
            }
        }

        // Server feeds show the attachment icon. Other feeds show the sending progress bar
        // instead.
        if (feed.isServerFeed()) {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.VISIBLE);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }
        } else {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.GONE);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.VISIBLE);
            }
        }
        // Deleted references show the delete notice and a muted name colour. Live ones use the
        // organisation branding colour.
        if (deleted) {
            if (deleteInfo != null) {
                deleteInfo.setVisibility(View.VISIBLE);
            }

            attachmentName.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon5));
        } else {
            if (deleteInfo != null) {
                deleteInfo.setVisibility(View.GONE);
            }
            attachmentName.setTextColor(OrgBranding.getInstance().getBrandingColor());
        }
    }

    /**
     * Stored only; it takes effect on the next comment or feed-content bind, and 0 means no limit
     * is applied.
     */
    public void setMaxLines(int lines) {
        maxLines = lines;
    }

    /**
     * Stored only; it is applied on the next comment or feed-content bind, and null leaves the
     * view's setting alone.
     */
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
    }

    /**
     * Colour of the comment text and the voice timer, set by the adapter when it has one.
     */
    public void setTextColor(int color) {
        if (comment != null) {
            comment.setTextColor(color);
        }
        if (audioPlayer != null) {
            audioPlayer.setTextColor(color);
        }
    }

    /**
     * Implemented by the holder's owner. Each callback gets the clicked view and the ChatItem from
     * its tag, which may be null.
     */
    public interface OnFlowItemListener {

        void onAudioCommentClick(View v, ChatItem chatItem);

        void onAttachmentClick(View v, ChatItem chatItem);
    }
}
