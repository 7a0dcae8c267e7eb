/*
 * Shows a list of people (contact, member, team or user entries wrapped in ContactItem) with one
 * sentinel row, ACTION_ITEM, that offers invite and, in selection mode, select-all or
 * deselect-all. newView inflates either the action-row layout or the person-row layout and stores
 * its views in a ViewHolder tag. bindView then fills that holder from the wrapped object's type.
 * Each ContactItem carries its own selected flag, which getSelectedItems, bindView and the
 * select-all label all read. The display flags (selectionMode, roleVisible, countVisible,
 * arrowVisible) and dividerPosition are read on every bind, so they should be set before the list
 * draws. Taps on the action row reach the host only through ActionEventListener.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.binder.share.ContactItem;

public class AttendeeListAdapter extends EnhancedArrayAdapter implements View.OnClickListener {
    /**
     * Callbacks from the action row: clickOnInvite for taps on the title, icon or content area,
     * and setSelectAll with the state the user asks for, true meaning select everyone.
     */
    public interface ActionEventListener {
        void clickOnInvite(View view);

        void setSelectAll(boolean isSelected);
    }

    /**
     * Action rows fill only contentLayout, plus selectAllText in selection mode, and leave the
     * rest null. Person rows leave selectAllText and contentLayout null, and bindView relies on
     * this split.
     */
    public static class ViewHolder {
        public MXAvatarImageView avatar;
        public TextView nameText;
        public TextView roleText;
        public TextView selectAllText;
        public TextView countText;
        public ContactItem item;
        public View divider;
        public ImageView arrow;
        public CheckBox checkBox;
        public ViewGroup contentLayout;
        // Show external indicator if the user is belong to other org
        public ImageView externalIndicator;
    }

    /**
     * Every lookup (bind, inflate, selection, contains, removeItem) skips this exact instance. A
     * separate ContactItem(null) would be treated as an attendee.
     */
    public static final ContactItem ACTION_ITEM = new ContactItem(null);

    /**
     * May stay null; every use is null-checked, so taps are then ignored.
     */
    private ActionEventListener listener;
    /**
     * Index of the row whose divider is hidden; it is 0 until setDividerPosition is called.
     */
    private int dividerPosition;
    private boolean selectionMode = false;
    private boolean roleVisible = false;
    private boolean countVisible = true;
    private boolean arrowVisible = true;
    /**
     * Written only when the action row binds and read by onClick, so a tap sends the opposite of
     * the label last shown. With 3 people all selected, the label reads deselect-all, this is
     * true, and a tap sends setSelectAll(false).
     */
    private boolean allSelected = true;

    /**
     * Puts ACTION_ITEM first, then owners ahead of non-owners when both are BinderMember, then the
     * current user ahead of others. Every other pair compares equal, and because Collections.sort
     * is stable those entries keep their insertion order.
     */
    private Comparator comparator = new Comparator() {

        @Override
        public int compare(Object object1, Object object2) {
            return compareItems((ContactItem) object1, (ContactItem) object2);
        }

        public int compareItems(ContactItem item1, ContactItem item2) {
            if (item1 == ACTION_ITEM)
                return -1;
            if (item2 == ACTION_ITEM)
                return 1;
            Object object1 = item1.getItem();
            Object object2 = item2.getItem();
            // Always move owner to top
            if (object1 instanceof BinderMember && object2 instanceof BinderMember) {
                BinderMember member1 = (BinderMember) object1;
                BinderMember member2 = (BinderMember) object2;

                if (member1.isOwner() && !member2.isOwner())
                    return -1;
                if (!member1.isOwner() && member2.isOwner())
                    return 1;
            }
            // move current user to top
            if (isCurrentUser(item1) && !isCurrentUser(item2))
                return -1;
            if (!isCurrentUser(item1) && isCurrentUser(item2))
                return 1;

            return 0;
        }
    };

    /**
     * True when the payload is a UserObject flagged as myself, or when its user id equals the
     * signed-in user's id. Payloads that are not UserObject always give false.
     */
    private boolean isCurrentUser(ContactItem item) {
        Object object1 = item.getItem();
        if (object1 instanceof UserObject) {
            UserObject user = (UserObject) object1;

            if (user.isMyself() || TextUtils
                    .equals(user.getUserId(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                return true;
            }
        }

        return false;
    }

    private void notifySelectAll(boolean selected) {
        if (listener != null)
            listener.setSelectAll(selected);
    }

    public AttendeeListAdapter(Context context) {
        super(context);
    }

    public void setActionEventListener(ActionEventListener listener) {
        this.listener = listener;
    }

    /**
     * Goes through removeItem, so a different instance with the same email or user id also removes
     * the match. A non-ContactItem argument throws ClassCastException at the cast.
     */
    @Override
    public void remove(Object obj) {
        removeItem((ContactItem) obj);
    }

    /**
     * Sorts the backing list in place; no change notification is sent here.
     */
    public void sortItems() {
        Collections.sort(mObjects, comparator);
    }

    /**
     * Marks every incoming item selected before adding it, so new people show checked in selection
     * mode and count in getSelectedItems. A null or empty list skips the loop and is passed to
     * addAll as it is.
     */
    public void addMembers(List members) {
        if (members != null && !members.isEmpty()) {
            // The list is cast unchecked; an element that is not a ContactItem throws
            // ClassCastException here, before anything is added.
            for (ContactItem item : (List<ContactItem>) members) {
                item.setSelected(true);
            }
        }
        super.addAll(members);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ContactItem item = (ContactItem) getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.item = item;
        if (item == ACTION_ITEM) {
            if (holder.selectAllText != null) {
                int count = getCount();
                // A count of 1 or less means no person rows sit beside the action row. The select
                // label is then hidden and the whole content area opens invite. Otherwise the
                // content area gets no listener, so only the title, icon and label react.
                if (count <= 1) {
                    holder.selectAllText.setVisibility(View.GONE);
                    if (holder.contentLayout != null) {
                        holder.contentLayout.setOnClickListener(this);
                    }
                } else {
                    holder.selectAllText.setVisibility(View.VISIBLE);
                    if (holder.contentLayout != null) {
                        holder.contentLayout.setOnClickListener(null);
                    }
                }
                int selectedCount = getSelectedItems().size();
                // Subtracting 1 leaves out the action row. With the action row plus 4 people,
                // count is 5: 4 selected shows deselect-all and sets allSelected true, while 3
                // selected shows select-all and sets it false.
                if (selectedCount == getCount() - 1) {
                    allSelected = true;
                    holder.selectAllText.setText(ApplicationDelegate.getString(R.string.AGIPC_DeselectAll));
                } else {
                    allSelected = false;
                    holder.selectAllText.setText(ApplicationDelegate.getString(R.string.Select_All));
                }

                holder.selectAllText.setOnClickListener(this);
            } else {
                if (holder.contentLayout != null) {
                    holder.contentLayout.setOnClickListener(this);
                }
            }
            // Returning here matters because the person-row views in this holder are null.
            return;
        }

        holder.roleText.setVisibility(roleVisible ? View.VISIBLE : View.GONE);
        Object obj = item.getItem();
        // Only UserObject payloads provide a picture URL; every other type passes null to
        // loadAvatar.
        String picUrl = obj instanceof UserObject ? ((UserObject) obj).getPicture2x() : null;
        boolean isTeam = false;
        holder.avatar.setBorderWidth(2);
        String teamName = null;
        int membersCount = 0;
        // Only the first matching branch runs, so UserContact and BinderMember are handled before
        // the broader UserObject test can catch them.
        if (obj instanceof UserContact) {
            UserContact user = (UserContact) obj;
            holder.avatar.loadAvatar(picUrl, ContactItem.getUserInitials(user));
            holder.avatar.setIndicatorVisible((user.isOnline() && MXUIFeatureConfig.hasOnLineIndicator()));
        } else if (obj instanceof BinderMember) {
            BinderMember member = (BinderMember) obj;
            // A team member shows the team avatar, name and member count; a null team counts as 0
            // members.
            if (member.isTeam()) {
                isTeam = true;
                teamName = member.getTeamName();
                membersCount = member.getTeam() == null ? 0 : member.getTeam().getMemberCount();
                holder.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
            } else {
                holder.avatar.loadAvatar(picUrl, ContactItem.getUserInitials(member));
                holder.avatar.setIndicatorVisible((member.isOnline() && MXUIFeatureConfig.hasOnLineIndicator()));
            }

            // BinderMember is the only type that writes roleText: owner shows Host, status 10
            // shows Pending, and anything else shows Accepted.
            if (member.isOwner()) {
                holder.roleText.setText(String.format("%s", ApplicationDelegate.getString(R.string.Host)));
            } else if (member.getStatus() == 10) {
                holder.roleText.setText(String.format("%s", ApplicationDelegate.getString(R.string.Pending)));
            } else {
                holder.roleText.setText(String.format("%s", ApplicationDelegate.getString(R.string.Accepted)));
            }
        } else if (obj instanceof UserObject) {
            UserObject user = (UserObject) obj;
            holder.avatar.loadAvatar(picUrl, ContactItem.getUserInitials(user));
            holder.avatar.setIndicatorVisible((user.isOnline() && MXUIFeatureConfig.hasOnLineIndicator()));
        } else if (obj instanceof UserTeam) {
            isTeam = true;
            UserTeam team = (UserTeam) obj;
            teamName = team.getName();
            membersCount = team.getMemberCount();
            holder.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
        } else if (obj instanceof BizGroupMember) {
            BizGroupMember user = (BizGroupMember) obj;
            holder.avatar.loadAvatar(picUrl, ContactItem.getUserInitials(user));
            holder.avatar.setIndicatorVisible(user.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
        } else {
            // Unknown payloads get neither a picture nor initials.
            holder.avatar.loadAvatar((String) null, null);
            holder.avatar.setIndicatorVisible(false);
        }
        holder.avatar.setIndicatorVisible(false);

        // Teams show their name and never the external indicator. The count text is the plural
        // members string, for example 3 with the count 3, or empty when the count is 0 rather than
        // showing zero members.
        if (isTeam) {
            holder.nameText.setText(teamName);
            if (holder.externalIndicator != null) {
                holder.externalIndicator.setVisibility(View.GONE);
            }
            holder.countText.setVisibility(countVisible ? View.VISIBLE : View.GONE);
            if (membersCount != 0) {
                holder.countText.setText(ApplicationDelegate.getContext().getResources()
                        .getQuantityString(R.plurals.members, membersCount, membersCount));
            } else {
                holder.countText.setText("");
            }
        } else {
            // The current user's name gets the R.string.Me text appended in parentheses, and their
            // external indicator stays hidden.
            if (isCurrentUser(item)) {
                holder.nameText.setText(
                        item.getDisplayName() + String.format(" (%s)", ApplicationDelegate.getString(R.string.Me)));
                if (holder.externalIndicator != null) {
                    holder.externalIndicator.setVisibility(View.GONE);
                }
            } else {
                holder.nameText.setText(item.getDisplayName());
                if (holder.externalIndicator != null) {
                    holder.externalIndicator.setVisibility(isExternal(item) ? View.VISIBLE : View.GONE);
                }
            }

            // Builds the subtitle. It is "A | B" when both org A and title B exist, the org alone
            // when the title is empty, and the title alone when the org is empty. When both are
            // empty it falls back to the email. Me is checked first so its own getOrgName is used.
            if (obj instanceof UserObject) {
                String orgName;
                if (obj instanceof Me) {
                    orgName = ((Me) obj).getOrgName();
                } else {
                    orgName = ((UserObject) obj).getOrgName();
                }
                String jobTitle = ((UserObject) obj).getJobTitle();

                String orgAndTitle = orgName;
                if (!TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(jobTitle)) {
                    orgAndTitle = String.format("%s | %s", orgName, jobTitle);
                } else if (TextUtils.isEmpty(orgName)) {
                    orgAndTitle = !TextUtils.isEmpty(jobTitle) ? jobTitle : ((UserObject) obj).getEmail();
                }

                // An empty result hides countText even when countVisible is true. Payloads that
                // are not UserObject and not teams leave countText as it is.
                if (!TextUtils.isEmpty(orgAndTitle)) {
                    holder.countText.setText(orgAndTitle);
                    holder.countText.setVisibility(countVisible ? View.VISIBLE : View.GONE);
                } else {
                    holder.countText.setVisibility(View.GONE);
                }
            }
        }
        if (position == dividerPosition) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // In selection mode the checkbox mirrors item.getSelected() and the arrow is hidden.
        // Otherwise the checkbox is hidden and arrowVisible decides the arrow.
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.GONE);
            holder.checkBox.setChecked(item.getSelected());
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.arrow.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when the feature flag is on, the signed-in user is an org member, and the item's
     * org id differs from the user's org id. TextUtils.equals treats two nulls as equal, so two
     * missing org ids do not count as external.
     */
    private boolean isExternal(ContactItem item) {
        // Show external indicator if the user is belong to other org and feature flaggr support for
        // it
        return Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator) &&
                MyProfileInteractorImpl.getInstance()
                        .isOrgMember() && item != null && !TextUtils.equals(item.getOrgId(),
                MyProfileInteractorImpl.getInstance().getOrgId());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View view;
        ViewHolder holder = new ViewHolder();
        if (getItem(position) == ACTION_ITEM) {
            if (selectionMode) {
                view = View.inflate(context, R.layout.row_invited_members_action_bar_2, null);
                // Only the selection-mode layout has tv_select, and a null selectAllText is what
                // sends bindView into its simpler branch.
                holder.selectAllText = (TextView) view.findViewById(R.id.tv_select);
            } else {
                view = View.inflate(context, R.layout.row_invited_members_action_bar, null);
            }
            TextView title = view.findViewById(R.id.tv_title);
            // The invite title is set once here and is not rebound.
            title.setText(R.string.Invite);
            title.setOnClickListener(this);
            holder.contentLayout = view.findViewById(R.id.layout_content);
            view.findViewById(R.id.invite_member_icon).setOnClickListener(this);
        } else {
            view = View.inflate(context, R.layout.row_invited_members_for_settings, null);
            holder.avatar = view.findViewById(R.id.iv_member_avatar);
            holder.nameText = view.findViewById(R.id.tv_member_name);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.roleText = view.findViewById(R.id.tv_member_role);
            holder.arrow = view.findViewById(R.id.iv_arrow);
            holder.countText = view.findViewById(R.id.tv_team_members_count);
            holder.divider = view.findViewById(R.id.view_divide_line);
            holder.checkBox = view.findViewById(R.id.checkbox);
            holder.externalIndicator = view.findViewById(R.id.external_indicator);
        }
        view.setTag(holder);

        return view;
    }

    public void setDividerPosition(int position) {
        dividerPosition = position;
    }

    /**
     * In selection mode this returns only checked people; otherwise it returns every person. The
     * action row is left out in both cases.
     */
    public List getSelectedItems() {
        List selectedItems = new ArrayList();
        final int count = super.getCount();
        for (int i = 0; i < count; i++) {
            ContactItem item = (ContactItem) getItem(i);
            if (selectionMode) {
                if (item != ACTION_ITEM && item.getSelected()) {
                    selectedItems.add(item);
                }
            } else {
                if (item != ACTION_ITEM) {
                    selectedItems.add(item);
                }
            }
        }
        return selectedItems;
    }

    /**
     * For each row it compares just one identifier, the first one both sides have: email, then
     * user id, then the entity id of an EntityBase payload. If both have emails that differ, their
     * matching user ids are never checked.
     */
    public boolean contains(ContactItem addr) {
        if (addr == null)
            return false;

        final int count = super.getCount();

        String email = addr.getEmail();
        String userId = addr.getId();
        String entityId = null;
        Object obj = addr.getItem();
        if (obj instanceof EntityBase)
            entityId = ((EntityBase) obj).getId();

        for (int i = 0; i < count; i++) {
            ContactItem item = (ContactItem) getItem(i);
            // Null rows and the action row are never matched; a null addr returns false before the
            // loop.
            if (item == null)
                continue;
            if (item == ACTION_ITEM)
                continue;
            if (addr == item)
                return true;
            String email2 = item.getEmail();
            String userId2 = item.getId();
            String entityId2 = null;
            Object obj2 = item.getItem();
            if (obj2 instanceof EntityBase)
                entityId2 = ((EntityBase) obj2).getId();

            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(email2)) {
                if (TextUtils.equals(email, email2))
                    return true;
            } else if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userId2)) {
                if (TextUtils.equals(userId, userId2))
                    return true;
            } else if (!TextUtils.isEmpty(entityId) && !TextUtils.isEmpty(entityId2)) {
                if (TextUtils.equals(entityId, entityId2))
                    return true;
            }
        }
        return false;
    }

    /**
     * Removes at most one item, the first match by identity, email or user id, and returns at
     * once. Entity id is not compared here, unlike contains.
     */
    public void removeItem(ContactItem addr) {
        if (addr == null)
            return;

        // The count is read once; the loop exits right after its single removal, so indices never
        // shift while iterating.
        final int count = super.getCount();
        String email = addr.getEmail();
        String userId = addr.getId();

        for (int i = 0; i < count; i++) {
            ContactItem item = (ContactItem) getItem(i);
            if (item == null)
                continue;
            if (item == ACTION_ITEM)
                continue;
            if (addr == item) {
                super.remove(item);
                return;
            }
            String email2 = item.getEmail();
            String userId2 = item.getId();
            // The same tiers apply as in contains: when both emails are present, only they are
            // compared for that row.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(email2)) {
                if (TextUtils.equals(email, email2)) {
                    super.remove(item);
                    return;
                }
            } else if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userId2)) {
                if (TextUtils.equals(userId, userId2)) {
                    super.remove(item);
                    return;
                }
            }
        }
    }

    /**
     * Affects both the action-row layout used by newly created views and how every row binds.
     */
    protected void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setRoleVisible(boolean roleVisible) {
        this.roleVisible = roleVisible;
    }

    public void setArrowVisible(boolean arrowVisible) {
        this.arrowVisible = arrowVisible;
    }

    public void setCountVisible(boolean countVisible) {
        this.countVisible = countVisible;
    }

    /**
     * A tap on tv_select asks for the inverse of allSelected, and the title, icon or content area
     * request an invite. Any other view id is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_select) {
            notifySelectAll(!allSelected);
        } else if (id == R.id.tv_title || id == R.id.invite_member_icon || id == R.id.layout_content) {
            if (listener != null) {
                listener.clickOnInvite(view);
            }
        }
    }
}
