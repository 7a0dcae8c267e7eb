/*
 * Splits a list of per-member read statuses into two fixed sections, members who have read and
 * members who have not, and feeds them to a grouped RecyclerView adapter as header rows and child
 * rows. setReadStatuses stores the list and rebuilds both groups. updateReadStatus changes one
 * member's timestamp in place, then rebuilds and redraws. Group position drives the header icon
 * and the child view type, and the view type decides whether a read time is shown.
 */
package app.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor.ReadStatus;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.participant.meetingroom.GroupedRecyclerViewAdapter;
import com.belrazo.binder.ui.meet.participant.meetingroom.ParticipantViewHolder;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReadReceiptsAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Held as the list the caller passed in, so updateReadStatus changes the caller's ReadStatus
     * objects directly. Null until setReadStatuses is called.
     */
    private List readStatuses;

    /**
     * Empty until the first setReadStatuses call. After that it always holds exactly two groups,
     * read at index 0 and unread at index 1, and the header icon and child view type both depend
     * on that order.
     */
    private List groups = new ArrayList();

    public ReadReceiptsAdapter(Context context) {
        super(context);
    }

    private void rebuildGroups() {
        groups.clear();
        List readStatusList = new ArrayList();
        List unreadStatusList = new ArrayList();
        // A null or empty input still produces two empty groups, so both headers are still drawn.
        if (readStatuses != null && readStatuses.size() > 0) {
            for (Iterator i = readStatuses.iterator(); i.hasNext();) {
                ReadStatus readStatus = (ReadStatus) i.next();
                // A status counts as read only when its timestamp is positive. For example,
                // timestamps 120, 0 and -5 put one member under the read group and two under the
                // unread group.
                if (readStatus.timestamp > 0) {
                    readStatusList.add(readStatus);
                } else {
                    unreadStatusList.add(readStatus);
                }
            }
        }

        ReadStatusGroup readStatusGroup = new ReadStatusGroup(ApplicationDelegate.getString(R.string.Read_by), readStatusList);
        ReadStatusGroup unreadStatusGroup = new ReadStatusGroup(ApplicationDelegate.getString(R.string.Unread), unreadStatusList);

        groups.add(readStatusGroup);
        groups.add(unreadStatusGroup);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ReadStatusGroup group = (ReadStatusGroup) groups.get(groupPosition);
        List childrenList = group.getReadStatuses();
        return childrenList == null ? 0 : childrenList.size();
    }

    /**
     * Each group shows its header, even with no members under it; no group has a footer.
     */
    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    public boolean hasChildren(int groupPosition) {
        ReadStatusGroup group = (ReadStatusGroup) groups.get(groupPosition);
        if (group.getReadStatuses().size() == 0) {
            return false;
        }
        return true;
    }

    public boolean isGroupClickable(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.row_read_receipts_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.row_read_receipts_child;
    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        // Type 1 marks the read group and type 2 the unread group. onBindChildViewHolder shows the
        // time only for type 1.
        if (groupPosition == 0) {
            return 1;
        } else if (groupPosition == 1) {
            return 2;
        } else {
            return super.getChildViewType(groupPosition, childPosition);
        }
    }

    @Override
    public void onBindHeaderViewHolder(ParticipantViewHolder holder, int position) {
        ReadStatusGroup group = (ReadStatusGroup) groups.get(position);

        ImageView iconView = (ImageView) holder.getView(R.id.read_receipts_header_icon);
        TextView nameView = (TextView) holder.getView(R.id.read_receipts_header_name);
        if (nameView != null) {
            nameView.setText(group.getTitle());
        }
        if (iconView != null) {
            // The icon is chosen by position, not by title, so it depends on the read group being
            // added first.
            if (position == 0) {
                iconView.setImageResource(R.drawable.read_status);
            } else {
                iconView.setImageResource(R.drawable.unread_status);
            }
        }
    }

    @Override
    public void onBindFooterViewHolder(ParticipantViewHolder holder, int position) {
    }

    @Override
    public void onBindChildViewHolder(ParticipantViewHolder holder, int groupPosition, int childPosition) {
        ReadStatusGroup group = (ReadStatusGroup) groups.get(groupPosition);
        ReadStatus readStatus = (ReadStatus) group.getReadStatuses().get(childPosition);
        BinderMember member = readStatus.member;

        MXAvatarImageView avatar = (MXAvatarImageView) holder.getView(R.id.read_receipts_avatar);
        // The avatar uses the member's picture, with initials built from the first and last name.
        avatar.loadDefaultAvatar(member.getPicture2x(), UserNameUtil.getInitials(member.getFirstName(), member.getLastName()));

        TextView nameTextView = (TextView) holder.getView(R.id.read_receipts_name);
        nameTextView.setText(member.getName());

        TextView timeTextView = (TextView) holder.getView(R.id.read_receipts_time);
        // View type 1 means the read group, so only read members get a visible time. Unread rows
        // hide the view with GONE, which also frees its space.
        if (getChildViewType(groupPosition, childPosition) == 1) {
            timeTextView.setVisibility(View.VISIBLE);
            // With exacttime set, the timestamp is formatted directly. Otherwise it is shown
            // relative to the current clock.
            if (readStatus.exacttime) {
                timeTextView.setText(DateFormatUtil.formatTime(readStatus.timestamp));
            } else {
                timeTextView.setText(DateFormatUtil.formatDaysAgo(System.currentTimeMillis(), readStatus.timestamp));
            }
        } else {
            timeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike updateReadStatus, this does not call notifyDataChanged.
     */
    public void setReadStatuses(List readStatuses) {
        this.readStatuses = readStatuses;
        rebuildGroups();
    }

    /**
     * Matches the incoming status to a stored one by member id and copies over only the timestamp,
     * which can move the member between the read and unread groups.
     */
    public void updateReadStatus(ReadStatus readStatus) {
        if (readStatuses != null && readStatuses.size() > 0) {
            for (Iterator i = readStatuses.iterator(); i.hasNext();) {
                ReadStatus rs = (ReadStatus) i.next();
                if (rs.member.getId().equals(readStatus.member.getId())) {
                    // An unchanged timestamp returns early, so neither the rebuild nor the redraw
                    // runs.
                    if (rs.timestamp == readStatus.timestamp) {
                        return;
                    }
                    rs.timestamp = readStatus.timestamp;
                    break;
                }
            }
        }

        // Also reached when no member id matched or the list is null or empty. The groups are
        // rebuilt from the unchanged list and the view is still refreshed.
        rebuildGroups();
        notifyDataChanged();
    }

    /**
     * Pairs a header title with the statuses listed under it. Its list is always non-null because
     * rebuildGroups creates both lists.
     */
    class ReadStatusGroup {
        private String title;
        private List readStatuses;

        public ReadStatusGroup(String title, List readStatuses) {
            this.title = title;
            this.readStatuses = readStatuses;
        }

        public String getTitle() {
            return title;
        }

        public List getReadStatuses() {
            return readStatuses;
        }
    }
}
