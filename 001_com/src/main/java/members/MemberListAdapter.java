/*
 * Backs a settings member list that mixes real members with two sentinel rows, an add-member
 * action and a see-all row. sortMembers orders the backing list so the add row comes first and
 * see-all last, with owners, the current user and individuals placed ahead of teams and orgs.
 * newView chooses a layout from the item and stores a holder as the view tag, and bindView fills
 * that holder with avatar, name, subtitle, role and divider. The divider and the delegate label
 * depend on setLastPosition and setDelegateAllowed having been called before binding.
 */
package members;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.Collections;
import java.util.Comparator;

public class MemberListAdapter extends EnhancedArrayAdapter {

    /**
     * When false, an editor flagged as a delegate is still labeled Editor.
     */
    private boolean delegateAllowed;

    public static class MemberViewHolder {
        public ImageView externalIndicatorView;
        public BinderMember member;
        public MXAvatarImageView avatarView;
        public TextView nameView;
        public TextView subtitleView;
        public ImageView arrowView;
        public TextView roleView;
        public View dividerView;

        /** Dims the row (0.2) or shows it plainly (1). */
        void setAlpha(float alpha) {
            // This touches the arrow, role and subtitle views, which only the regular member
            // layout fills in, so it applies only to a member row's holder.
            avatarView.setAlpha(alpha);
            arrowView.setAlpha(alpha);
            nameView.setAlpha(alpha);
            roleView.setAlpha(alpha);
            subtitleView.setAlpha(alpha);
        }
    }

    /**
     * Both markers are empty instances matched by reference with ==, so they differ from real
     * members only by identity.
     */
    public static final BinderMember addMemberMarker = new BinderMember();

    public static final BinderMember seeAllMarker = new BinderMember();

    /**
     * Index of the row whose divider is hidden. It starts at 0, so until setLastPosition is called
     * the first row loses its divider instead of the last.
     */
    private int lastPosition;
    private int selectedPosition;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }


    public MemberListAdapter(Context context) {
        super(context);
    }

    /**
     * Sorts the backing list in place with memberComparator; nothing here asks the list to redraw.
     */
    public void sortMembers() {
        Collections.sort(this.mObjects, memberComparator);
    }

    private Comparator memberComparator = new Comparator<BinderMember>() {

        @Override
        public int compare(BinderMember o1, BinderMember o2) {
            // Checks run in priority order, and the first one that separates the two entries
            // decides: add marker, then see-all marker, then owners, then the current user, then
            // individuals before teams or orgs, and finally the name ignoring case. For an owner
            // named zoe and a non-owner named Amy, the owner check returns -1 before names are
            // compared, so zoe comes first.
            if (o1 == addMemberMarker && o2 != addMemberMarker) {
                return -1;
            } else if (o1 != addMemberMarker && o2 == addMemberMarker) {
                return 1;
            }

            if (o1 != seeAllMarker && o2 == seeAllMarker) {
                return -1;
            } else if (o1 == seeAllMarker && o2 != seeAllMarker) {
                return 1;
            }

            if (o1.isOwner() && !o2.isOwner()) {
                return -1;
            } else if (!o1.isOwner() && o2.isOwner()) {
                return 1;
            }

            if (o1.isMyself() && !o2.isMyself()) {
                return -1;
            } else if (!o1.isMyself() && o2.isMyself()) {
                return 1;
            }

            // Teams and orgs sink below people: a team named Alpha against a user named Bob
            // returns 1, which puts Bob first.
            if ((o1.isTeam() || o1.isOrg()) && !(o2.isTeam() || o2.isOrg())) {
                return 1;
            } else if (!(o1.isTeam() || o1.isOrg()) && (o2.isTeam() || o2.isOrg())) {
                return -1;
            }
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    };

    @Override
    public void bindView(View v, Context context, int position) {
        BinderMember member = (BinderMember) getItem(position);
        MemberViewHolder vh = (MemberViewHolder) v.getTag();
        vh.member = member;
        // Marker rows use static layouts and get nothing bound.
        if (member == addMemberMarker) {

        } else if (member == seeAllMarker) {

        } else {
            if (vh.roleView != null) {
                vh.roleView.setVisibility(View.VISIBLE);
            }

            String pictureUrl = null;
            if (member != null) {
                pictureUrl = member.getPicture2x();
            }

            vh.avatarView.setBorderWidth(2);
            // Team and org rows always show at full opacity. Their arrow is INVISIBLE rather than
            // GONE, so it keeps its space in the layout. The subtitle shows the team's member
            // count, with the plural form chosen by that count, and is hidden when no team object
            // is attached.
            if (member.isTeam() || member.isOrg()) {
                vh.avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                vh.arrowView.setVisibility(View.INVISIBLE);
                vh.setAlpha(1f);
                if (vh.externalIndicatorView != null) {
                    vh.externalIndicatorView.setVisibility(View.GONE);
                }

                UserTeam team = member.getTeam();
                vh.subtitleView.setVisibility(team != null ? View.VISIBLE : View.GONE);
                if (team != null) {
                    vh.subtitleView.setText(ApplicationDelegate.getContext().getResources()
                            .getQuantityString(R.plurals.members, team.getMemberCount(),
                                    team.getMemberCount()));
                }
            } else {
                vh.setAlpha(member.isDisabled() ? 0.2f : 1f);

                // Mark members from outside the user's org when the feature flag is on
                if (vh.externalIndicatorView != null) {

                    // The external badge needs all three conditions: the viewer belongs to an org,
                    // the member's org id differs from the viewer's, and the flag is on. Because
                    // && stops early, the org ids are compared only for org members.
                    if (MyProfileInteractorImpl.getInstance().isOrgMember()
                            && !member.getOrgId()
                            .equals(MyProfileInteractorImpl.getInstance().getOrgId())
                            && Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator)) {
                        vh.externalIndicatorView.setVisibility(View.VISIBLE);
                    } else {
                        vh.externalIndicatorView.setVisibility(View.GONE);
                    }
                }

                vh.avatarView.loadAvatar(pictureUrl, UserNameUtil.getInitials(member));
                vh.arrowView.setVisibility(View.VISIBLE);

                String org = member.getOrgName();
                String jobTitle = member.getJobTitle();

                // The subtitle falls back in order: org and title together, such as "Sales |
                // Lead", then org alone, then title alone, then the email. An empty result hides
                // the subtitle.
                String orgAndJobTitle = "";
                if (!TextUtils.isEmpty(org) && !TextUtils.isEmpty(jobTitle)) {
                    orgAndJobTitle = String.format("%s | %s", org, jobTitle);
                } else {
                    if (!TextUtils.isEmpty(org)) {
                        orgAndJobTitle = org;
                    } else if (!TextUtils.isEmpty(jobTitle)) {
                        orgAndJobTitle = jobTitle;
                    } else {
                        orgAndJobTitle = member.getEmail();
                    }
                }

                if (!TextUtils.isEmpty(orgAndJobTitle)) {
                    vh.subtitleView.setText(orgAndJobTitle);
                    vh.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    vh.subtitleView.setVisibility(View.GONE);
                }
            }

            vh.avatarView.setIndicatorVisible(false);
            // The current user, unless a team, gets the localized Me word in parentheses after the
            // name. A disabled member's whole text is then wrapped in the disabled format string.
            if (member.isDisabled()) {
                if (!member.isTeam() && member.isMyself()) {
                    vh.nameView.setText(String.format(
                            context.getResources().getString(R.string.disabled),
                            UserNameUtil.getDisplayName(member) + String
                                    .format(" (%s)", ApplicationDelegate.getString(R.string.Me))));
                } else {
                    vh.nameView.setText(String.format(
                            context.getResources().getString(R.string.disabled),
                            UserNameUtil.getDisplayName(member)));
                }

            } else {
                if (!member.isTeam() && member.isMyself()) {
                    vh.nameView.setText(UserNameUtil.getDisplayName(member) + String
                            .format(" (%s)", ApplicationDelegate.getString(R.string.Me)));
                } else {
                    vh.nameView.setText(UserNameUtil.getDisplayName(member));
                }
            }

            // The text color is reset on every bind, so the name always renders black.
            vh.nameView.setTextColor(Color.BLACK);

            // The role takes the first match of owner, editor or viewer. An editor is shown as
            // Delegate only when the member is a delegate and delegateAllowed is true. Any nonzero
            // status then overrides the role with Pending, so a pending owner reads Pending.
            String role = "";
            if (member.isOwner()) {
                role = ApplicationDelegate.getString(R.string.Owner);
            } else if (member.isEditor()) {
                if (member.isDelegate() && this.delegateAllowed) {
                    role = ApplicationDelegate.getString(R.string.FR_Delegate);
                } else {
                    role = ApplicationDelegate.getString(R.string.Editor);
                }
            } else if (member.isViewer()) {
                role = ApplicationDelegate.getString(R.string.Viewer);
            }
            if (member.getStatus() != 0) {
                role = ApplicationDelegate.getString(R.string.Pending);
            }
            vh.roleView.setText(role + getContext().getString(R.string.hair_space));

            // Only the row at lastPosition drops its divider, so callers must keep that index in
            // step with the item count.
            if (position == lastPosition) {
                vh.dividerView.setVisibility(View.GONE);
            } else {
                vh.dividerView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group, int resource) {
        MemberViewHolder vh = new MemberViewHolder();
        View v = null;
        // Marker layouts leave every holder field null, so bindView must not reach its member
        // branch with such a view.
        if (getItem(position) == addMemberMarker) {
            v = View.inflate(context, R.layout.row_invited_members_action_bar, null);
        } else if (getItem(position) == seeAllMarker) {
            v = View.inflate(context, R.layout.row_see_all_members, null);
        } else {
            v = View.inflate(context, R.layout.row_invited_members_for_settings, null);
            vh.avatarView = v.findViewById(R.id.iv_member_avatar);
            vh.nameView = v.findViewById(R.id.tv_member_name);
            vh.nameView.setVisibility(View.VISIBLE);
            vh.roleView = v.findViewById(R.id.tv_member_role);
            vh.arrowView = v.findViewById(R.id.iv_arrow);
            vh.subtitleView = v.findViewById(R.id.tv_team_members_count);
            vh.dividerView = v.findViewById(R.id.view_divide_line);
            vh.externalIndicatorView = v.findViewById(R.id.external_indicator);
        }

        v.setTag(vh);
        return v;
    }

    /**
     * Sets the row index that hides its divider; for 8 items the caller would pass 7.
     */
    public void setLastPosition(int position) {
        this.lastPosition = position;
    }

    public void setDelegateAllowed(boolean delegateAllowed) {
        this.delegateAllowed = delegateAllowed;
    }
}
