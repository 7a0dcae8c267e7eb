/*
 * Binds a bookmarked comment into the partial_text_message_details row, showing either an audio
 * player or rich text. bindItem picks the comment by feed type, then shows the audio layout or the
 * FlexibleRichTextView, never both. onClick sends a play-button tap to the action listener's
 * onAudioCommentClick, together with the ChatItem stored in the button's tag. Taps and long
 * presses on the rich text view are forwarded, so the row responds as one item.
 */
package com.belrazo.binder.ui.highlights.bookmark;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.UIDevice;

import app.flow.checklist.AudioPlayerView;
import app.binder.share.ChatItem;

/**
 * 消息文本
 */
class TextMessageViewHolder extends BookmarksViewHolder {
    // message text
    private FlexibleRichTextView commentText;
    // audio
    private LinearLayout audioLayout;

    TextMessageViewHolder(Context context, View itemView, BookmarksAdapter adapter) {
        super(context, itemView, R.layout.partial_text_message_details, adapter);

        commentText = (FlexibleRichTextView) itemView.findViewById(R.id.tv_comment);
        // Images in the text can be tapped and open through UIDevice.tapOnBBCodeImage. Attachment,
        // quote and button clicks do nothing.
        commentText.setImgClickable(true);
        commentText.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        commentText.setLinkTextColor(ApplicationDelegate.getColor(R.color.mxColorPrimary));
        commentText.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
        FlexibleRichTextView.OnViewClickListener listener = new FlexibleRichTextView.OnViewClickListener() {

            @Override
            public void onImgClick(ImageView v) {
                UIDevice.tapOnBBCodeImage(TextMessageViewHolder.this.context, v);
            }

            @Override
            public void onAttClick(Attachment att) {

            }

            @Override
            public void onQuoteButtonClick(View v, boolean canEdit) {

            }

            @Override
            public void onMxButtonClick(View v) {

            }

            @Override
            public void onRootViewClick(View v) {
                // A tap on the text body counts as a tap on the row at its current adapter
                // position.
                onItemClick(v, getAdapterPosition());
            }

            @Override
            public boolean onRootViewLongClick(View v) {
                // Long presses on the text are fired again on itemView so the row's own long-click
                // handling runs. Returning true keeps the text view from also handling them.
                itemView.performLongClick();
                return true;
            }
        };
        commentText.setOnViewClickListener(listener);
        ((View) commentText).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemView.performLongClick();
                return true;
            }
        });

        // This holder is the play button's click listener; onClick below handles it.
        itemView.findViewById(R.id.iv_play_btn).setOnClickListener(this);
        audioLayout = (LinearLayout) itemView.findViewById(R.id.layout_audio);
    }

    @Override
    public void bindItem(int position) {
        super.bindItem(position);

        ChatItem item = adapter.getItem(position);
        if (item == null) return;

        BinderFeed feed = item.getFeed();
        if (feed == null) return;

        int feedType = feed.getType();
        BinderComment binderComment = null;
        if (feedType == 102) {
            binderComment = feed.getBinderComment();
        } else if (feedType == 260) {
            binderComment = feed.getPageComment();
        } else if (feedType == 605) {
            binderComment = feed.getTodoComment();
        }
        if (binderComment == null) return;

        // 语音消息或者文本消息
        if (binderComment.hasMedia()) {
            // 语音消息
            audioLayout.setVisibility(View.VISIBLE);
            // Visibility is set on every bind because holders are reused across audio and text
            // rows.
            commentText.setVisibility(View.GONE);

            // 绑定语音播放器; the play button's tag is the item that onClick hands on.
            itemView.findViewById(R.id.iv_play_btn).setTag(item);
            // detailsHolder is the AudioPlayerView from the base holder; binding it shows this
            // item's playback state.
            if (detailsHolder != null) {
                AudioPlayerView playerView = detailsHolder;
                playerView.bind(item);
            }
        } else {
            // 文本消息
            audioLayout.setVisibility(View.GONE);
            commentText.setVisibility(View.VISIBLE);

            String errHint = BinderCommentUtil.getComment(binderComment);
            // A fixed marker string is appended to edited comments and handed to the rich text
            // view along with the text.
            if (binderComment.isModified()) {
                errHint = errHint + "~!@#_EDIT_TAG_~!@#";
            }
            commentText.setText(errHint);
        }
    }

    @Override
    public void onClick(View v) {
        // 播放语音
        if (v.getId() == R.id.iv_play_btn) {
            ChatItem item = null;
            Object tag = v.getTag();
            // A tag that is not a ChatItem leaves item null, and null is still passed to the
            // listener.
            if (tag instanceof ChatItem) {
                item = (ChatItem) tag;
            }

            if (actionListener != null) {
                // BookmarksFragment's implementation toggles playback through its VoiceFeedHelper.
                actionListener.onAudioCommentClick(v, item);
            }
        } else {
            super.onClick(v);
        }
    }
}
