/*
 * Shows the binder's assignable people in a list whose first row is a fixed "No one" entry, and
 * leaves it to subclasses to turn a tap into a result. onCreate builds the presenter and hands it
 * the binder. onViewCreated installs the adapter and only then calls the presenter's onViewCreate,
 * because the presenter pushes members back through showUsers straight away. Each row uses one
 * holder, which draws team or org members, group or team members and plain binder members in
 * different ways.
 */
package todo.assignee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.assignee.TodoAssigneeListPresenter;
import com.belrazo.binder.ui.todo.detail.assignee.TodoAssigneeListView;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.binder.share.ContactItem;
import r1.BaseTodoListFragment;

public abstract class AssigneeListFragment extends BaseTodoListFragment<TodoAssigneeListPresenter> implements TodoAssigneeListView, SimpleBarConfigurationFactory, View.OnClickListener
{
    /**
     * These view-type ids must stay within 0 to getViewTypeCount() - 1, which here is 0 or 1, as
     * ListView requires.
     */
    private static int headerViewType = 0;
    private static int itemViewType = 1;

    protected UserListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TodoAssigneeListPresenterImpl();
        (presenter).initialize(binderObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_assignee_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before the presenter's onViewCreate below, which calls showUsers
        // at once, and showUsers dereferences adapter.
        adapter = new UserListAdapter();
        getListView().setAdapter(adapter);

        (presenter).onViewCreate(this);
    }

    /**
     * Null-safe: a missing member counts as not a viewer.
     */
    protected boolean isViewer(BinderMember member) {
        return member != null && member.isViewer();
    }

    /**
     * Replaces the list rather than merging it, so each presenter refresh shows only the latest
     * member set, after the adapter's status filter.
     */
    @Override
    public void showUsers(List users) {
        adapter.clearUsers();
        adapter.addUsers(users);
        adapter.notifyDataSetChanged();

    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isMainActivity) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.hideLeftSwitcher();
                actionBarView.showRightTextRegular(R.string.Close);
                actionBarView.setTitle(R.string.Assign_to);

            }
        };
    }

    /**
     * Caches a row's child views so that a recycled row can be rebound without new lookups. The
     * trailing indicator is hidden for every row.
     */
    private class UserViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public MXAvatarImageView avatar;
        public Space spacer;

        public UserViewHolder(View view) {
            avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
            avatar.onAvatarSizeChanged(1, -2236963);
            titleView = view.findViewById(R.id.tv_title);
            subtitleView = view.findViewById(R.id.tv_subtitle);
            View indicator = view.findViewById(R.id.iv_indicator);
            indicator.setVisibility(View.GONE);
            spacer = view.findViewById(R.id.spacer);
        }


        /**
         * The title is the member's name, or the team name for a team or org member. Group and
         * team members get a loaded avatar and a visible spacer. Team and org members get the
         * fixed team picture, other binder members a loaded avatar, and viewers get a localized
         * suffix. A team or org shows its member count as the subtitle, and everyone else shows
         * their own subtitle.
         */
        public void bind(UserObject userObject) {
            String title = userObject.getName();
            if (isTeamOrOrg(userObject)) {
                BinderMember binderMember = (BinderMember) userObject;
                title = binderMember.getTeamName();
            }
            StringBuffer subtitle = new StringBuffer(10);
            String pictureURL = userObject.getPicture();
            if (isGroupOrTeamMember(userObject)) {
                avatar.loadAvatar(pictureURL, ContactItem.getUserInitials(userObject));
                spacer.setVisibility(View.VISIBLE);
            } else {
                if (isTeamOrOrg(userObject)) {
                    avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else if (userObject instanceof BinderMember) {
                    avatar.loadAvatar(pictureURL, ContactItem.getUserInitials(userObject));
                }
                if ((userObject instanceof BinderMember) && isViewer((BinderMember) userObject)) {
                    title += " (" + getString(R.string.Viewer) + ")";
                }
                spacer.setVisibility(View.GONE);
            }

            titleView.setText(title);
            if (isTeamOrOrg(userObject)) {
                BinderMember binderMember = (BinderMember) userObject;
                // A team with 3 members passes 3 twice: once to choose the plural form and once to
                // fill in the number.
                subtitleView.setText(ApplicationDelegate.getQuantityString(R.plurals.team_members, binderMember.getTeam().getMemberCount(), binderMember.getTeam().getMemberCount()));
            } else {
                // This must be set back to visible because a recycled row may last have shown the
                // "No one" entry, which hides the subtitle.
                subtitleView.setVisibility(View.VISIBLE);
                subtitle.append(userObject.getSubtitle());
                subtitleView.setText(subtitle.toString());
            }
        }

        /**
         * Fills the row at position 0 with the fixed picture and label, and hides the subtitle.
         */
        public void showNoOne() {
            avatar.setAvatarPictureResource(R.drawable.todo_no_one);
            titleView.setText(R.string.No_one);
            subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only for a binder member flagged as team or org; any other type, including
     * null, gives false.
     */
    private boolean isTeamOrOrg(UserObject userObject) {
        boolean isTeam = false;
        if (userObject instanceof BinderMember) {
            BinderMember binderMember = (BinderMember) userObject;
            isTeam = binderMember.isTeam() || binderMember.isOrg();
        }
        return isTeam;
    }

    /**
     * Returns true for BizGroupMember or TeamMember entries, and false for null or any other type.
     */
    private boolean isGroupOrTeamMember(UserObject userObject) {
        boolean isGroupOrTeamMember = false;
        if ((userObject instanceof BizGroupMember) || userObject instanceof TeamMember) {
            isGroupOrTeamMember = true;
        }
        return isGroupOrTeamMember;
    }

    private class UserListAdapter extends BaseAdapter {

        /**
         * Holds the filtered users without the "No one" entry, so every list position is one
         * higher than its index here.
         */
        private List users = new ArrayList();

        public void clearUsers() {
            users.clear();
        }

        /**
         * Appends the given users, skipping binder members whose status is 10. Entries of any
         * other type, including null entries, are kept, and a null list adds nothing.
         */
        public void addUsers(List users) {
            if (users != null) {
                Iterator iterator = users.iterator();
                while (iterator.hasNext()) {
                    UserObject u = (UserObject) iterator.next();
                    if (u instanceof BinderMember) {
                        BinderMember binderMember = (BinderMember) u;
                        if (binderMember.getStatus() != 10) {
                            this.users.add(u);
                        }
                    } else {
                        this.users.add(u);
                    }
                }
            }
        }

        // Position 0 is the "No one" entry, users follow it.
        @Override
        public int getCount() {
            return users.size() + 1;
        }

        /**
         * Position 0 returns null, which the subclasses' click handlers treat as "no one".
         * Position n maps to users[n - 1], so position 3 is the third user.
         */
        @Override
        public Object getItem(int position) {
            if (users == null) return null;
            if (position == 0) {
                return null;
            } else {
                return users.get((position - 1));

            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return headerViewType;

            }
            return itemViewType;

        }

        @Override
        public int getViewTypeCount() {

            return 2;
        }

        /**
         * Every row reports id 0, so rows must be identified by position, not by id.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Both view types share one layout and holder, so any recycled row with a holder tag is
         * reused; otherwise a new row is inflated. The view type then decides between bind and
         * showNoOne.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserViewHolder holder;
            if (convertView != null && convertView.getTag() instanceof UserViewHolder) {
                holder = (UserViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_todo_assignee_list, null);
                holder = new UserViewHolder(convertView);
                convertView.setTag(holder);
            }

            if (getItemViewType(position) == itemViewType) {
                UserObject userObject = (UserObject) getItem(position);
                holder.bind(userObject);
            } else {
                holder.showNoOne();
            }

            return convertView;
        }

    }
}
