/*
 * Shows an attendee list as rows in a caller-supplied LinearLayout. AttendeeListAdapter is used
 * only to create each row view, and every change rebuilds all rows. Callers supply a container and
 * attendees. The helper sorts them, appends an action item when long-click is on, and makes itself
 * the click and long-click handler of each row. A click either toggles selection under a session
 * user limit (multi-select) or opens a profile. A long-click offers Remove, which tells the
 * listener and then drops the item. Mode 2 shows roles and counts one attendee fewer against the
 * limit, and getAttendees returns only the adapter's selected items.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.UserProfileCallback;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.EntityVO;

import app.profile.ContactProfileFragment;
import app.profile.DefaultProfileFragment;
import app.binder.share.ContactItem;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class InviteMembersHelper implements View.OnClickListener, View.OnLongClickListener, AttendeeListAdapter.ActionEventListener {
    protected Context context;

    /**
     * Null until setContainer; rebuildViews and the click handlers do nothing with rows while it
     * is null.
     */
    protected LinearLayout container;

    protected AttendeeListAdapter adapter;

    protected ClickEventListener listener;

    /**
     * Replaced on every setAttendees call. It decides both whether rows get a long-click listener
     * and whether the action item is appended.
     */
    protected boolean longClickEnabled = true;

    /**
     * Only the value 2 is treated specially: roles are shown and checkUserLimit subtracts one.
     */
    private int mode = 0;

    /**
     * When true, a click toggles the row's check box and onLongClick never shows the Remove menu.
     */
    private boolean multiSelect = false;

    private boolean clickToProfile = true;

    /**
     * remove is called before the item leaves the adapter. clickOnInvite is forwarded from the
     * adapter's action events.
     */
    public interface ClickEventListener {
        void remove(ContactItem item);
        void clickOnInvite(View button);
    }

    public InviteMembersHelper(Context context, int mode, ClickEventListener listener) {
        initialize(context, mode, false, listener);
    }

    public InviteMembersHelper(Context context, int mode, boolean multiSelect,
                               ClickEventListener listener) {
        initialize(context, mode, multiSelect, listener);
    }

    /**
     * Shared by both constructors, so the adapter exists from construction on. The null checks
     * elsewhere never see it missing unless a subclass clears it.
     */
    private void initialize(Context context, int mode, boolean multiSelect, ClickEventListener listener) {
        this.context = context;
        this.listener = listener;

        adapter = new AttendeeListAdapter(context);
        this.mode = mode;
        this.multiSelect = multiSelect;
        adapter.setSelectionMode(multiSelect);

        if (this.mode == 2) {
            adapter.setRoleVisible(true);
        }
        adapter.setActionEventListener(this);
    }

    /**
     * Discards and recreates every row, so each add, remove or toggle costs one getView call per
     * item. The divider position is the last index, e.g. 3 for four items.
     */
    private void rebuildViews() {
        if (adapter != null && container != null) {
            container.removeAllViews();
            int count = adapter.getCount();
            adapter.setDividerPosition(count - 1);
            for (int i = 0; i < count; i++) {
                addItemView(i);
            }
        }
    }

    private void addItemView(int pos) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (pos < 0 || pos >= count) {
            return;
        }
        // A null convertView asks the adapter for a fresh view, since no row is reused.
        View itemView = adapter.getView(pos, null, container);
        itemView.setOnClickListener(this);
        if (longClickEnabled) {
            itemView.setOnLongClickListener(this);
        }
        container.addView(itemView, container.getChildCount());
    }

    // Returns true when the session user limit would be exceeded
    private boolean checkUserLimit(int attendeeNum) {
        // Example in mode 2: 5 attendees are checked against the limit as 4.
        if (mode == 2) {
            attendeeNum--;
        }
        return UserCapUtil.checkSessionUsersLimitation(true, attendeeNum);
    }

    @Override
    public void clickOnInvite(View view) {
        if (listener != null) {
            listener.clickOnInvite(view);
        }
    }

    @Override
    public void setSelectAll(boolean beSelected) {
        if (adapter == null) {
            return;
        }

        int count = adapter.getCount();
        // Only selecting checks the limit, and it passes count - 1, so six rows are checked as 5
        // (as 4 in mode 2). Clearing the selection is never refused.
        if (beSelected && checkUserLimit(count - 1)) {
            return;
        }
        ContactItem item;
        for (int i = 0; i < count; i++) {
            item = (ContactItem) adapter.getItem(i);
            // The action item is recognised by reference and is never marked selected.
            if (item != AttendeeListAdapter.ACTION_ITEM)
                item.setSelected(beSelected);
        }
        rebuildViews();
    }

    public void setClickToProfile(boolean clickToProfile) {
        this.clickToProfile = clickToProfile;
    }

    public void setCheckable(boolean checkable) {
        if (adapter != null) {
            adapter.setCountVisible(checkable);
        }
    }

    /**
     * Forwards only to the adapter's arrow visibility and leaves item selection unchanged. No
     * rebuild is triggered here.
     */
    public void setAllSelected(boolean visible) {
        if (adapter != null) {
            adapter.setArrowVisible(visible);
        }
    }

    public void setSpecialItemVisible(boolean visible) {
        if (adapter != null) {
            adapter.setRoleVisible(visible);
        }
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
        // Rebuilding at once makes attendees set before the container show up as soon as it
        // arrives.
        rebuildViews();
    }

    /**
     * Replaces the whole list. A null list is treated as empty, and the old rows' drawables are
     * unbound before the new rows are built.
     */
    public void setAttendees(List list, boolean longClickEnabled) {
        this.longClickEnabled = longClickEnabled;
        if (adapter != null) {
            adapter.clear();
            AndroidUtils.unbindDrawables(container);
            if (list == null) {
                list = new ArrayList<>();
            }
            adapter.addMembers(list);
            if (longClickEnabled) {
                // The action item is added only with long-click on, and sortItems then places it
                // with the rest.
                adapter.add(AttendeeListAdapter.ACTION_ITEM);
            }
            adapter.sortItems();
            rebuildViews();
        }
    }

    /**
     * Returns false for a null or empty list, when the limit would be exceeded, or with no
     * adapter. Otherwise it returns true, even if every entry was already present. Each element
     * must be a ContactItem or the cast throws.
     */
    public boolean addAttendees(List attendees) {
        if (attendees == null || attendees.isEmpty()) {
            return false;
        }
        if (adapter != null) {
            int selectedSize = adapter.getSelectedItems().size();
            // The limit is counted before duplicates are filtered: 3 selected plus 2 incoming, one
            // of them already present, are checked as 5.
            if (checkUserLimit(attendees.size() + selectedSize)) {
                return false;
            }
            List list = new ArrayList();
            for (Object attendee : attendees) {
                // Items that contains reports are skipped, so adding an existing attendee again
                // does not duplicate it.
                if (adapter != null && !adapter.contains((ContactItem) attendee)) {
                    list.add(attendee);
                }
            }
            adapter.addMembers(list);
            adapter.sortItems();
            rebuildViews();
            return true;
        }
        return false;
    }

    protected void handleItemClick(View view) {
        if (container == null) {
            return;
        }
        // The tag is the adapter's ViewHolder. Views without one are ignored.
        final AttendeeListAdapter.ViewHolder holder = (AttendeeListAdapter.ViewHolder) view.getTag();
        if (holder == null) {
            return;
        }
        ContactItem item = holder.item;
        if (item == AttendeeListAdapter.ACTION_ITEM) {
            // we don't need to do anything here
        } else {
            if (adapter == null) {
                return;
            }
            if (multiSelect) {
                // The limit matters only for an unchecked-to-checked change, counting the current
                // selection plus this item. Unchecking always goes through.
                if (!holder.checkBox.isChecked()) {
                    int selectedSize = adapter.getSelectedItems().size() + 1;
                    if (checkUserLimit(selectedSize)) {
                        return;
                    }
                }
                CompoundButton checkBox = holder.checkBox;
                checkBox.setChecked(!checkBox.isChecked());
                // The item's selection is copied from the check box after the toggle, and the
                // rebuild redraws every row from the items.
                holder.item.setSelected(holder.checkBox.isChecked());
                rebuildViews();
            } else if (clickToProfile && item != null) {
                openProfile(view, item);
            }
        }
    }

    private void openProfile(View view, final ContactItem item) {
        if (item == null) {
            return;
        }
        Object o = item.getItem();
        // let a host-registered profile callback handle users first
        if (o instanceof UserObject && openUserProfile((UserObject) o)) {
            return;
        }

        // The host callback above runs even with this flag off. Only the built-in profile screens
        // depend on it.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            return;
        }

        Bundle bundle = new Bundle();
        // This check comes before the UserObject branch, so a team-flagged BinderMember opens the
        // team profile, read-only, under its fragment tag.
        if (o instanceof UserTeam || (o instanceof BinderMember && (((BinderMember) o).isTeam()))) {
            UserTeam team;
            if (o instanceof BinderMember) {
                team = ((BinderMember) o).getTeam();
            } else {
                team = (UserTeam) o;
            }
            if (team != null) {
                EntityVO entityVO = new EntityVO();
                entityVO.setObjectId(team.getObjectId());
                entityVO.setItemId(team.getId());
                bundle.putParcelable("vo", Parcels.wrap(entityVO));
                bundle.putBoolean("read_only", true);
                UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY), TeamProfileFragment.class.getName(), bundle, "team_profile_fragment", false);
            }
        } else if (o instanceof UserObject) {
            final UserObject user = (UserObject) o;
            EntityVO entityVO = new EntityVO();
            entityVO.setObjectId(user.getObjectId());
            entityVO.setItemId(user.getId());
            bundle.putParcelable("vo", Parcels.wrap(entityVO));
            UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY), DefaultProfileFragment.class.getName(), bundle);
        } else if (o instanceof UserContact) {
            // For a contact, the profile is built from the item's user object, and the
            // remove-from-contacts option is hidden. If that user is null, nothing opens.
            UserObject dstUser = item.getUserObject();
            if (dstUser != null) {
                EntityVO entityVO = new EntityVO();
                entityVO.setObjectId(dstUser.getObjectId());
                entityVO.setItemId(dstUser.getId());
                bundle.putParcelable("vo", Parcels.wrap(entityVO));
                bundle.putBoolean("show_remove_from_contacts", false);
                UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY), ContactProfileFragment.class.getName(), bundle);
            }
        }
    }

    /**
     * Returns true only when the user is non-null and a callback is registered. The callback then
     * gets the user's unique id and a null second argument.
     */
    public boolean openUserProfile(UserObject user) {
        UserProfileCallback userProfileCallback;
        if (user != null && (userProfileCallback = MXUICustomizer.getUserProfileCallback()) != null) {
            userProfileCallback.openUserProfile(user.getUniqueId(), null);
            return true;
        }
        return false;
    }

    private void showPopupMenu(View view, final ContactItem item) {
        PopupMenu popup = new PopupMenu(context, view);
        // One entry whose item id and title are both R.string.Remove. Its click handler matches on
        // that id.
        popup.getMenu().add(Menu.NONE, R.string.Remove, Menu.NONE, R.string.Remove);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item2) {
                int itemId = item2.getItemId();
                if (R.string.Remove == itemId) {
                    removeItem(item);
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * The listener hears of the removal before the adapter drops the item. The adapter must be
     * non-null, as this path has no check.
     */
    private void removeItem(ContactItem attendeeItem) {
        if (listener != null) {
            listener.remove(attendeeItem);
        }
        adapter.removeItem(attendeeItem);
        adapter.sortItems();
        rebuildViews();
    }

    @Override
    public void onClick(View view) {
        handleItemClick(view);
    }

    /**
     * Returns false, leaving the long-click unconsumed, in multi-select mode, without a container
     * or holder, for the action item or a null item, and for the current user.
     */
    @Override
    public boolean onLongClick(View view) {
        if (multiSelect) {
            return false;
        }
        if (container == null) {
            return false;
        }
        AttendeeListAdapter.ViewHolder holder = (AttendeeListAdapter.ViewHolder) view.getTag();
        if (holder == null) {
            return false;
        }
        ContactItem item = holder.item;
        if (item == AttendeeListAdapter.ACTION_ITEM) {
            return false;
        } else if (null == item) {
            return false;
        }
        Object o = item.getItem();
        if (o instanceof UserObject) {
            UserObject user = (UserObject) o;
            // the current user can't be removed, unless the entry stands for a team
            if ((user.isMyself() || TextUtils.equals(user.getUserId(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId()))
                    && !(o instanceof BinderMember && ((BinderMember) o).isTeam())
                    && !(o instanceof UserTeam)) {
                return false;
            }
        }
        showPopupMenu(view, item);
        return true;
    }

    /**
     * Returns the selected items only, not every row, and null if there is no adapter.
     */
    public List getAttendees() {
        if (adapter != null) {
            return adapter.getSelectedItems();
        }
        return null;
    }
}
