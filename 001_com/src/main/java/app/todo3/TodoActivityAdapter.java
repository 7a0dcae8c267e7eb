package app.todo3;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.emoji.EmojiconTextView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import app.binder.share.ContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TodoActivityAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The adapter's own list, filled by copying, so adding or removing items in the caller's list
     * does not change the rows.
     */
    private List<BinderFeed> feeds = new ArrayList();
    private final View.OnLongClickListener longClickListener;

    /**
     * Orders feeds by ascending creation time, oldest first. For example, feeds created at 200 and
     * 100 sort to 100 then 200. Equal times compare as 0, so the stable Collections.sort keeps
     * their input order.
     */
    private Comparator<BinderFeed> feedComparator = new Comparator<BinderFeed>() {
        @Override
        public int compare(BinderFeed feed1, BinderFeed feed2) {
            if (feed1 == null || feed2 == null) {
                return 1;
            }
            long t1 = feed1.getCreatedTime();
            long t2 = feed2.getCreatedTime();
            if (t1 == t2) {
                return 0;
            }
            return t1 < t2 ? -1 : 1;
        }
    };

    /**
     * Copies the given feeds as they come; they are not sorted here, only in setFeeds.
     */
    public TodoActivityAdapter(List<BinderFeed> feeds, Context context, View.OnLongClickListener listener) {
        this.context = context;
        this.feeds.addAll(feeds);
        // Each adapter keeps its own listener and hands it to the holder when binding a row.
        // The static ActivityViewHolder reads it when binding comment rows.
        longClickListener = listener;
    }

    /**
     * The holder's constructor does not set the listener, so it is assigned on every bind. A null
     * feed leaves whatever the row showed from its previous bind.
     */
    private void bindItem(ActivityViewHolder holder, int position) {
        holder.longClickListener = longClickListener;
        BinderFeed feed = feeds.get(position);
        if (feed != null) {
            // type 605 is a comment feed
            if (feed.getType() == 605) {
                holder.bindComment(feed);
            } else {
                holder.bindActivity(feed);
            }

        }
    }

    /**
     * Replaces all rows with newFeeds, sorts them oldest first and asks the list to redraw. Each
     * new feed has caching enabled only while the sort runs and disabled again right after it.
     */
    public void setFeeds(List<BinderFeed> newFeeds) {
        feeds.clear();
        feeds.addAll(newFeeds);
        Iterator iterator = newFeeds.iterator();

        BinderFeed feed;
        while (iterator.hasNext()) {
            feed = (BinderFeed) iterator.next();
            feed.setCacheEnabled(true);
        }

        // Only the adapter's copy is sorted; newFeeds keeps its original order.
        Collections.sort(feeds, feedComparator);
        iterator = newFeeds.iterator();

        while (iterator.hasNext()) {
            feed = (BinderFeed) iterator.next();
            feed.setCacheEnabled(false);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (feeds == null) {
            return 0;
        } else {
            return feeds.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (feeds == null) {
            return null;
        } else {
            // A position past the end gives null instead of throwing.
            return position < feeds.size() ? feeds.get(position) : null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    /**
     * Two row layouts: type 0 for activity rows and type 1 for comment rows, matching
     * getItemViewType.
     */
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Comment feeds map to type 1 and other feeds to type 0. A missing item, such as a position
     * past the end, also gets type 1.
     */
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof BinderFeed) {
            return ((BinderFeed) item).getType() == 605 ? 1 : 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ActivityViewHolder holder;
        // A new view is inflated when none is offered or its tag is not a holder; otherwise the
        // holder stored in the tag is reused. The ListView only offers views recycled from the
        // same item view type, so a reused view already has the right layout.
        if (view == null || !(view.getTag() instanceof ActivityViewHolder)) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            if (this.getItemViewType(position) == 0) {
                view = inflater.inflate(R.layout.row_todo_activity, (ViewGroup) null);
            } else {
                view = inflater.inflate(R.layout.row_todo_comment, (ViewGroup) null);
            }

            holder = new ActivityViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ActivityViewHolder) view.getTag();
        }

        this.bindItem(holder, position);
        return view;
    }

    /**
     * Maps a feed type to the indicator drawable for activity rows. Types 603 and 605 and any type
     * not listed return 0 instead of a drawable.
     */
    static int getFeedIconRes(BinderFeed feed) {
        switch (feed.getType()) {
            case 600:
            case 601:
            case 609:
                return R.drawable.todo_activity_create;
            case 602:
                return R.drawable.todo_activity_annotation;
            case 603:
            case 605:
            default:
                return 0;
            case 604:
                return R.drawable.todo_activity_assign;
            case 606:
                return R.drawable.todo_activity_attachment;
            case 607:
                return R.drawable.todo_activity_due;
            case 608:
                return R.drawable.todo_activity_completed;
        }
    }

    /**
     * Holds the views of one row, looked up once when the row is created. Any of them is null when
     * the inflated layout lacks that id, which is why each bind checks before use.
     */
    public static class ActivityViewHolder {
        public MXAvatarImageView senderAvatar;
        public TextView createDate;
        public EmojiconTextView commentContent;
        public View lastCommentContainer;
        private final ImageView indicator;
        /**
         * Set by the adapter on every bind; only bindComment uses it.
         */
        private View.OnLongClickListener longClickListener;

        public ActivityViewHolder(View itemView) {
            this.indicator = (ImageView) itemView.findViewById(R.id.iv_indicator);
            this.senderAvatar = (MXAvatarImageView) itemView.findViewById(R.id.iv_sender_avatar);
            this.createDate = (TextView) itemView.findViewById(R.id.tv_create_date);
            this.commentContent = (EmojiconTextView) itemView.findViewById(R.id.tv_comment_content);
            this.lastCommentContainer = itemView.findViewById(R.id.last_comment_container);
        }

        /**
         * Shows the actor's name in bold followed by the activity description, the feed timestamp
         * as a relative time, and the icon for the feed type. Only the actor's name is
         * HTML-escaped before formatting.
         */
        void bindActivity(BinderFeed feed) {
            String actorName = UserNameUtil.getActorFullNameFromFeed(feed);
            String activityDesc = BinderUtil.getTodoActivityDescription(feed);
            if (this.commentContent != null) {
                // For example, the name A&B with the description X becomes <b>A&amp;B</b> X, shown
                // as a bold A&B followed by X.
                this.commentContent.setText(Html.fromHtml(String.format("<b>%s</b> %s", new Object[]{actorName == null ? null : TextUtils.htmlEncode(actorName), activityDesc})));
            }

            if (this.createDate != null) {
                this.createDate.setText(AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), feed.getTimestamp()));
            }

            int iconRes = TodoActivityAdapter.getFeedIconRes(feed);
            if (this.indicator != null) {
                this.indicator.setImageResource(iconRes);
            }

        }

        /**
         * Binds a comment row: avatar, bold name with escaped text, and the comment's last update
         * time. The text line is set only when both comment text and actor name are non-empty;
         * otherwise it is cleared.
         */
        void bindComment(BinderFeed feed) {
            if (feed != null) {
                BinderComment comment = feed.getTodoComment();
                if (comment != null) {
                    BinderMember commenter = comment.getCommenter();
                    // The avatar path stays null when the comment has no commenter. The initials
                    // shown with it come from the feed's actor, not from the commenter.
                    String avatarPath = null;
                    if (commenter != null) {
                        avatarPath = commenter.getPicture();
                    }

                    if (this.senderAvatar != null) {
                        this.senderAvatar.loadAvatar(avatarPath, ContactItem.getUserInitials(feed.getActor()));
                    }

                    String commentCont = comment.getText();
                    String actorName = UserNameUtil.getActorFullNameFromFeed(feed);
                    if (this.commentContent != null && !TextUtils.isEmpty(commentCont) && !TextUtils.isEmpty(actorName)) {
                        // Both parts are escaped, so a < or & typed in a comment shows literally
                        // rather than being read as markup.
                        this.commentContent.setText(Html.fromHtml(String.format("<b>%s</b> %s", new Object[]{TextUtils.htmlEncode(actorName), TextUtils.htmlEncode(commentCont)})));
                    } else if (this.commentContent != null) {
                        this.commentContent.setText("");
                    }

                    if (this.createDate != null) {
                        // Uses the comment's update time, so an edited comment shows when it was
                        // last changed rather than when it was created.
                        this.createDate.setText(AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), comment.getUpdatedTime()));
                    }

                    // comments stay editable for 30 minutes after creation
                    if (this.lastCommentContainer != null && System.currentTimeMillis() - comment.getCreatedTime() <= 1800000L) {
                        // The comment goes in the tag because the fragment's long-click handler
                        // reads it back from the clicked view.
                        this.lastCommentContainer.setTag(comment);
                        this.lastCommentContainer.setLongClickable(true);
                        this.lastCommentContainer.setOnLongClickListener(longClickListener);

                    } else {
                        // A recycled row may have been long-clickable from an earlier bind, so
                        // long-click is switched off explicitly for older comments.
                        this.lastCommentContainer.setLongClickable(false);
                    }

                }
            }
        }
    }
}
