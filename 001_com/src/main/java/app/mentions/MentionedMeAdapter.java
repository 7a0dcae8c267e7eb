/*
 * Shows mention feeds in an expandable list, with one header per day and one row per feed under
 * it. setData keeps the day list and the day-to-items map by reference. getGroup and getChild
 * therefore index straight into the order and grouping the caller built, and removeFeed edits
 * those same collections. Each time a header is drawn, getGroupView forces its group open.
 * getChildView fills each row with the actor's avatar, a bulleted title line and the comment text.
 */
package app.mentions;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import app.binder.share.ChatItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MentionedMeAdapter extends BaseExpandableListAdapter {

    /**
     * Day keys in display order, so group position i maps to dates.get(i). The field is null until
     * setData runs, and every getter checks for that.
     */
    private List dates;
    /**
     * Maps a day key in dates to the list of ChatItem rows under it; a day with no entry shows no
     * children.
     */
    private Map itemsByDate;

    /**
     * Formats a group header as year-month-day digits in the default locale and time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private void bindRow(RowViewHolder viewHolder, ChatItem feedItem) {
        // Returns early when the row layout has no avatar view. Without a feed or actor, the
        // avatar gets a null picture and the initials of a null member, and the online indicator
        // is left as it was on the recycled view.
        if (viewHolder.avatar == null) {
            return;
        }

        viewHolder.avatar.setTag(feedItem);
        BinderFeed feed = feedItem.getFeed();
        BinderMember am = null;
        if (feed != null) {
            am = feed.getActor();
        }
        viewHolder.avatar.loadAvatar(am == null ? null : am.getPicture(), UserNameUtil.getInitials(am));
        if (am != null) {
            // The dot shows only when the actor is online and the feature config turns online
            // indicators on.
            viewHolder.avatar.setIndicatorVisible(am.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
        }
    }

    @Override
    public int getGroupCount() {
        if (dates == null) {
            return 0;
        }
        return dates.size();
    }

    @Override
    public int getChildrenCount(int i) {
        if (dates == null || itemsByDate == null) {
            return 0;
        }
        // A null day key counts as an empty group instead of looking up null in the map.
        Date date = (Date) dates.get(i);
        if (date == null) {
            return 0;
        }
        List list = (List) itemsByDate.get(date);
        if (list == null) {
            return 0;
        }

        return list.size();
    }

    @Override
    public Object getGroup(int i) {
        if (dates == null) {
            return null;
        }
        return dates.get(i);
    }

    @Override
    public Object getChild(int i, int j) {
        if (dates == null || itemsByDate == null) {
            return null;
        }
        Date date = (Date) dates.get(i);
        if (date == null) {
            return null;
        }
        List list = (List) itemsByDate.get(date);
        if (list == null) {
            return null;
        }
        return list.get(j);
    }

    @Override
    public long getGroupId(int i) {
        // Group ids are plain positions and child ids are all 0, which matches hasStableIds
        // returning false.
        return i;
    }

    @Override
    public long getChildId(int i, int j) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View rootView = null;
        if (convertView == null) {
            // The inflated root itself is used as the header TextView below, so the section
            // layout's root must be a TextView.
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mentioned_me_section_view, null);
        } else {
            rootView = convertView;
        }

        TextView hTxv = (TextView) rootView;
        // Each time a header is drawn, its group is expanded in the parent, which must be an
        // ExpandableListView. Because the fragment also consumes group clicks, no day can be
        // collapsed.
        Date date = (Date) getGroup(groupPosition);
        if (date != null) {
            hTxv.setText(dateFormat.format(date));
        }
        ((ExpandableListView) parent).expandGroup(groupPosition);
        return rootView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View rowView = convertView;
        RowViewHolder viewHolder = null;
        // New rows cache their three views in a RowViewHolder tag, and recycled rows reuse that
        // tag, so convertView must come from this adapter's row layout.
        if (convertView == null) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mentioned_me, null);
            viewHolder = new RowViewHolder();
            viewHolder.avatar = (MXAvatarImageView) rowView.findViewById(R.id.avatar);
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.content = (TextView) rowView.findViewById(R.id.content);
            rowView.setTag(viewHolder);
        }

        viewHolder = (RowViewHolder) rowView.getTag();
        ChatItem cItem = (ChatItem) getChild(groupPosition, childPosition);
        if (cItem != null) {
            bindRow(viewHolder, cItem);
            BinderFeed feed = cItem.getFeed();
            if (feed != null) {
                BinderComment feedMessage = BinderFeedUtil.getComment(feed);
                String mentionsContent = (feedMessage == null ? null : feedMessage.getText());
                // A missing comment or comment text shows as an empty string, so a recycled row
                // does not keep its old text.
                viewHolder.content.setText(mentionsContent == null ? "" : mentionsContent);
                if (viewHolder.title != null) {
                    // The title joins the actor's first name, the feed time and the display title,
                    // separated by bullets with two spaces on each side. The time is formatted
                    // with the system 12/24-hour setting OR-ed with a fixed flag set.
                    String title = String.format("%s  •  %s  •  %s", BinderFeedUtil.getActorFirstName(feed),
                            DateUtils.formatDateTime(parent.getContext(), feed.getTimestamp(), AndroidUtils.getSystemHourFormat(parent.getContext()) | 0x101),
                            BinderUtil.getDisplayTitle(feed));
                    viewHolder.title.setText(title);
                }

            }
        }

        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void removeFeed(ChatItem feed) {
        if (itemsByDate == null) {
            return;
        }

        if (dates == null) {
            return;
        }

        // Every day is scanned, so the item is removed from each list that holds it. A day whose
        // list becomes empty is dropped from the map and also from dates; the dates removal goes
        // through the iterator to avoid a ConcurrentModificationException. For example, removing
        // the only mention of a day removes that day's header. No change notification is sent
        // here, so the caller must send one.
        for (Iterator<Date> keyIt = dates.iterator(); keyIt.hasNext();) {
            Date key = keyIt.next();
            if (key == null) {
                continue;
            }
            List list = (List) itemsByDate.get(key);
            if (list == null) {
                continue;
            }

            if (list.remove(feed) && list.isEmpty()) {
                itemsByDate.remove(key);
                keyIt.remove();
            }
        }
    }

    public void setData(Map items, List keys) {
        itemsByDate = items;
        // Null arguments become empty collections, so the list clears to zero groups and later
        // lookups do not hit null.
        if (items == null) {
            itemsByDate = new HashMap();
        }
        dates = keys;
        if (keys == null) {
            dates = new ArrayList();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Holds the row's avatar, title and content views. It is stored as the row view's tag and read
     * back in getChildView.
     */
    public static class RowViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView content;
    }
}
