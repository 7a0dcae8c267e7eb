/*
 * Adapter rows for a team's members, built on FilterableArrayAdapter, whose held lists (mObjects
 * and, when present, mOriginalValues) this class edits under the base class's mLock. newView
 * inflates a row and keeps its widgets in a ViewHolder set as the view's tag. bindView fills those
 * widgets for the member at a position and puts that member in the call button's tag, so the
 * single shared onClick can pass it to the listener. sortItems and removeMember change the held
 * lists in place, and isMatched decides which members the filter keeps.
 */
package com.belrazo.binder.ui.teams.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The members of a team (TeamMember): avatar, name with the owner mark, email, and a call button
 * for every member but oneself. The filter string keeps the members whose name or email contains
 * it, ignoring case. Sorted owners first, then by name.
 */
public class TeamProfileAdapter extends FilterableArrayAdapter implements View.OnClickListener {

    /**
     * Receives the member whose call button was tapped; the listener may be null, and then taps do
     * nothing.
     */
    public interface OnTeamMemberActionListner {
        void onCallBtnClicked(TeamMember member);
    }

    private final OnTeamMemberActionListner listener;

    /**
     * Owners come before everyone else whatever their names, then names compare ignoring case:
     * owner "zoe" precedes member "Adam", and "adam" precedes "Bob". Every item must be a
     * TeamMember, or the casts throw.
     */
    private static final Comparator MEMBER_COMPARATOR = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            TeamMember m1 = (TeamMember) o1;
            TeamMember m2 = (TeamMember) o2;
            if (m1.isOwner() != m2.isOwner()) {
                return m1.isOwner() ? -1 : 1;
            }
            return sortName(m1).compareToIgnoreCase(sortName(m2));
        }
    };

    public TeamProfileAdapter(Context context, OnTeamMemberActionListner listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Sort key: the display name, else the email when the name is empty, else "" when both are
     * missing, so compareToIgnoreCase never gets null.
     */
    private static String sortName(TeamMember member) {
        String name = UserNameUtil.getDisplayName(member);
        if (TextUtils.isEmpty(name)) {
            name = member.getEmail();
        }
        return name == null ? "" : name;
    }

    /**
     * Sorts through the base class with MEMBER_COMPARATOR, so call it again after the items change
     * if the order must hold.
     */
    public void sortItems() {
        sort(MEMBER_COMPARATOR);
    }

    /**
     * Removes the member from the list, matched by equals or by its id, since the deleted member
     * reported by the server may be another instance than the one listed.
     */
    public void removeMember(TeamMember member) {
        if (member == null) {
            return;
        }
        // Holding mLock keeps this removal from interleaving with the base class's work on the
        // same lists, and both lists are edited so neither keeps the member.
        synchronized (mLock) {
            removeFrom(mObjects, member);
            if (mOriginalValues != null) {
                removeFrom(mOriginalValues, member);
            }
        }
    }

    /**
     * Removes every match, not only the first. An empty id never matches by id, so two members
     * without ids are removed only when equals holds.
     */
    private static void removeFrom(List list, TeamMember member) {
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            TeamMember m = (TeamMember) it.next();
            if (m.equals(member) || (!TextUtils.isEmpty(m.getId()) && TextUtils.equals(m.getId(), member.getId()))) {
                it.remove();
            }
        }
    }

    /**
     * Called for each item by the filter. An empty filter keeps every member; otherwise the
     * filter, name and email are lowered in the default locale, so "ann" keeps a member named
     * "Joanne" or one whose email contains "ANN".
     */
    @Override
    protected boolean isMatched(Object object) {
        if (!(object instanceof TeamMember)) {
            return false;
        }
        CharSequence filter = getFilterString();
        if (TextUtils.isEmpty(filter)) {
            return true;
        }
        String query = filter.toString().toLowerCase(Locale.getDefault());
        TeamMember member = (TeamMember) object;
        String name = UserNameUtil.getDisplayName(member);
        String email = member.getEmail();
        return (name != null && name.toLowerCase(Locale.getDefault()).contains(query))
                || (email != null && email.toLowerCase(Locale.getDefault()).contains(query));
    }

    /**
     * The click listener is set once, when the row is made; bindView only changes the button's
     * tag, so a recycled row reports the member it now shows.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_team_profile_member, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        holder.name = (TextView) view.findViewById(R.id.tv_name);
        holder.email = (TextView) view.findViewById(R.id.tv_email);
        holder.callButton = (ImageView) view.findViewById(R.id.btn_call);
        holder.callButton.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        TeamMember member = (TeamMember) getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (member == null || holder == null) {
            return;
        }
        holder.avatar.loadAvatar(member.getPicture2x(), UserNameUtil.getInitials(member));
        holder.avatar.setIndicatorVisible(member.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
        String name = UserNameUtil.getDisplayName(member);
        // The owner mark comes from the team_owner_name string, which wraps the display name.
        if (member.isOwner()) {
            name = context.getString(R.string.team_owner_name, name);
        }
        holder.name.setText(name);
        holder.email.setText(member.getEmail());
        // Hides the email line when it is empty, so the row leaves no blank line.
        holder.email.setVisibility(TextUtils.isEmpty(member.getEmail()) ? View.GONE : View.VISIBLE);
        holder.callButton.setTag(member);
        // The current user's own row gets no call button.
        holder.callButton.setVisibility(member.isMyself() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The tag check matters because only a bound call button carries a TeamMember.
        if (v.getId() == R.id.btn_call && listener != null && v.getTag() instanceof TeamMember) {
            listener.onCallBtnClicked((TeamMember) v.getTag());
        }
    }

    private static class ViewHolder {
        MXAvatarImageView avatar;
        TextView name;
        TextView email;
        ImageView callButton;
    }
}
