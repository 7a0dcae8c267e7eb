/*
 * Shows one mention row: the binder title, the actor's name with the comment time, and the comment
 * as rich text, with dismiss and reply controls. bindItem pulls the feed from MentionAdapter by
 * position and stores it as the tag on every clickable view. The click handlers read it back from
 * that tag and forward it to the OnActionListener. Taps have an effect only once a listener is
 * set; without one they are ignored.
 */
package com.belrazo.binder.ui.highlights.mention;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.binder.ui.widget.ItemViewHolder;

public class MentionViewHolder extends ItemViewHolder implements View.OnClickListener {
    private final TextView binderNameView;
    private final NameAndTimeTextView nameAndTimeView;
    private final FlexibleRichTextView commentView;
    private final LinearLayout dismissLayout;
    private final LinearLayout replyLayout;
    private final LinearLayout commentLayout;
    private MentionAdapter adapter;
    private OnActionListener actionListener;
    private final ProgressBar progressBar;
    private BrandingStateImageView mentionIcon;

    /**
     * Callbacks for the row's actions; showKeyBoard is true for the reply control and false for
     * taps on the comment.
     */
    public interface OnActionListener {

        void onReplyClick(View view, BinderFeed binder, boolean showKeyBoard);

        void onDismissClick(View view, BinderFeed binder);

        void onBinderClick(View view, BinderFeed binder);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    public MentionViewHolder(View itemView, MentionAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        this.commentLayout = itemView.findViewById(R.id.layout_mention_comment);
        // Every clickable child routes to onClick, which tells them apart by view id.
        commentLayout.setOnClickListener(this);
        nameAndTimeView = itemView.findViewById(R.id.tv_name_and_time);
        binderNameView = itemView.findViewById(R.id.tv_binder_name);
        binderNameView.setOnClickListener(this);
        commentView = itemView.findViewById(R.id.tv_comment);
        commentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onMxButtonClick(View widget) {
            }

            @Override
            public void onImgClick(ImageView widget) {
                UIDevice.tapOnBBCodeImage(ApplicationDelegate.getContext(), widget);
            }

            @Override
            public void onQuoteButtonClick(View widget, boolean isExpand) {
            }

            // A tap on the rich text body reads the feed from commentView's tag, which bindItem
            // sets. It reports the tap as a reply without the keyboard, the same as a tap on the
            // comment layout.
            @Override
            public void onRootViewClick(View widget) {
                if (actionListener != null) {
                    actionListener.onReplyClick(
                            widget, (BinderFeed) commentView.getTag(), false);
                }
            }

            @Override
            public boolean onRootViewLongClick(View widget) {
                return true;
            }

            @Override
            public void onAttClick(Attachment widget) {
            }
        });
        commentView.setImgClickable(true);
        dismissLayout = itemView.findViewById(R.id.layout_dismiss);
        dismissLayout.setOnClickListener(this);
        replyLayout = itemView.findViewById(R.id.layout_reply);
        replyLayout.setOnClickListener(this);
        progressBar = itemView.findViewById(R.id.progress);
        // The progress bar starts visible and the mention icon shown; bindItem hides the bar
        // whenever a row is bound.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        mentionIcon = itemView.findViewById(R.id.iv_mention);
        if (mentionIcon != null) {
            mentionIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindItem(int index) {
        if (progressBar != null) {
            // The bar is hidden before the feed lookup, so even a null feed, such as at the footer
            // index, leaves no spinner. The other views then keep their previous content.
            progressBar.setVisibility(View.GONE);
        }
        BinderFeed feed = adapter.getFeed(index);
        if (feed == null) {
            return;
        }
        if (mentionIcon != null) {
            mentionIcon.setActivated(true);
        }
        UserBinder binder = null;
        // The title prefers the tracked UserBinder for the feed's binder id and falls back to the
        // feed's own title when that title is null or empty.
        if (adapter.getTrackingListProvider() != null) {
            binder = adapter.getTrackingListProvider().fetchUserBinder(feed.getBinderId());
        }
        String displayTitle;
        if (!TextUtils.isEmpty(displayTitle = BinderUtil.getDisplayTitle(binder))) {
            binderNameView.setText(displayTitle);
        } else {
            binderNameView.setText(BinderUtil.getDisplayTitle(feed));
        }

        String actorName = BinderFeedUtil.getActorFullName(feed);
        // Colors and button style are reset on every bind because holders are recycled across
        // feeds.
        commentView.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        commentView.setLinkTextColor(ApplicationDelegate
                .getColor(R.color.mxColorPrimary));
        commentView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
        BinderComment comment = BinderFeedUtil.getComment(feed);
        // Without a comment, the text and time are cleared so a recycled row shows no stale
        // comment.
        if (comment != null) {
            String commentString = BinderCommentUtil.getComment(comment);
            if (comment.isModified()) {
                // marker for an edited comment
                commentString += "~!@#_EDIT_TAG_~!@#";
            }
            commentView.setText(commentString);
            // The time shown is the comment's updated time, not the feed's.
            nameAndTimeView.setText(
                    actorName, DateFormatUtil.formatTime(comment.getUpdatedTime()));
        } else {
            commentView.setText("");
            nameAndTimeView.setText(actorName, "");
        }

        // The feed is stored on each clickable view so onClick and the root-click callback can
        // recover it without knowing the position.
        replyLayout.setTag(feed);
        dismissLayout.setTag(feed);
        binderNameView.setTag(feed);
        commentView.setTag(feed);
        commentLayout.setTag(feed);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the reply control opens the keyboard. Tapping the comment or its layout replies
        // without it, and the binder name opens the binder instead.
        if (id == R.id.layout_dismiss) {
            if (actionListener != null) {
                actionListener.onDismissClick(v, (BinderFeed) v.getTag());
            }
        } else if (id == R.id.layout_reply) {
            if (actionListener != null) {
                actionListener.onReplyClick(v, (BinderFeed) v.getTag(), true);
            }
        } else if (id == R.id.tv_comment || id == R.id.layout_mention_comment) {
            if (actionListener != null) {
                actionListener.onReplyClick(v, (BinderFeed) v.getTag(), false);
            }
        } else if (id == R.id.tv_binder_name) {
            if (actionListener != null) {
                actionListener.onBinderClick(v, (BinderFeed) v.getTag());
            }
        }
    }

    /**
     * Rows react only through the per-view listeners set in the constructor; this hook does
     * nothing.
     */
    @Override
    public void onItemClick(View view, int position) {

    }
}
