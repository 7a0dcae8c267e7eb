/*
 * Backs a filterable list of participants that may be users, binder members, team members or bots.
 * The constructor and the add methods here drop members whose status is 10 before they reach the
 * backing list. Filtering matches an @-prefixed, lowercased name against the filter text, and a
 * team also matches when any of its team members does. newView inflates one row layout for every
 * entry and stores a ParticipantViewHolder as its tag, and bindView hands the entity to that
 * holder's bind.
 */
package members;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ParticipantListAdapter extends FilterableArrayAdapter {

    public class ParticipantViewHolder {

        private MXAvatarImageView avatarView;

        private TextView nameView;

        private TextView subtitleView;

        private Space spacerView;

        private ImageView externalIndicatorView;

        /**
         * Users are named by their display name. When disabled, they are dimmed to 20% opacity and
         * the name is passed into the disabled format string.
         */
        public void bind(EntityBase entity, Context context) {
            if (entity instanceof UserObject) {
                UserObject user = (UserObject) entity;
                String name = UserNameUtil.getDisplayName(user);

                if (user.isDisabled()) {
                    nameView.setAlpha(0.2f);
                    avatarView.setAlpha(0.2f);
                    subtitleView.setAlpha(0.2f);
                    nameView.setText(context.getResources().getString(R.string.disabled, name));
                } else {
                    nameView.setAlpha(1f);
                    avatarView.setAlpha(1f);
                    subtitleView.setAlpha(1f);
                    nameView.setText(name);
                }

                if (entity instanceof BinderMember) {
                    BinderMember member = (BinderMember) entity;

                    // A team returns early, so its avatar picture and email subtitle are never
                    // set, and its external indicator is hidden.
                    if (member.isTeam()) {
                        avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                        subtitleView.setText(R.string.Team);
                        spacerView.setVisibility(View.GONE);
                        if (externalIndicatorView != null) {
                            externalIndicatorView.setVisibility(View.GONE);
                        }
                        return;
                    } else {

                        if (externalIndicatorView != null) {
                            // The flag is checked first here, so the org lookups run only when the
                            // external indicator feature is enabled. The badge shows only for
                            // members outside the viewer's org.
                            if (Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator)
                                    && MyProfileInteractorImpl.getInstance().isOrgMember()
                                    && !member.getOrgId().equals(MyProfileInteractorImpl
                                    .getInstance().getOrgId())) {
                                externalIndicatorView.setVisibility(View.VISIBLE);
                            } else {
                                externalIndicatorView.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                String pictureUrl = user.getPicture2x();
                avatarView.loadAvatar(pictureUrl, UserNameUtil.getInitials(user));

                String email = user.getEmail();
                subtitleView.setText(email);

                // The spacer shows only for TeamMember entries and collapses for all others.
                spacerView.setVisibility(entity instanceof TeamMember ? View.VISIBLE : View.GONE);

            } else if (entity instanceof Bot) {
                Bot bot = (Bot) entity;

                String name = bot.getName();

                UserObject user = (UserObject) entity;
                if (user.isDisabled()) {
                    nameView.setAlpha(0.2f);
                    nameView.setText(context.getResources().getString(R.string.disabled, name));
                } else {
                    nameView.setAlpha(1f);
                    avatarView.setAlpha(1f);
                    nameView.setText(name);
                }

                // Bots have no subtitle: the text is cleared and the view is hidden.
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);

                avatarView.loadAvatar(bot.getPictureUrl(),
                        UserNameUtil.getInitials(bot.getName(), null));
            }
        }

        /**
         * Looks up all row views once. The iv_indicator view is hidden here, and bind never shows
         * it again.
         */
        public ParticipantViewHolder(View v) {
            this.avatarView = (MXAvatarImageView) v.findViewById(R.id.iv_avatar);
            this.avatarView.onAvatarSizeChanged(1, -2236963);
            this.nameView = (TextView) v.findViewById(R.id.tv_title);
            this.subtitleView = (TextView) v.findViewById(R.id.tv_subtitle);
            View indicator = v.findViewById(R.id.iv_indicator);
            indicator.setVisibility(View.GONE);
            this.spacerView = (Space) v.findViewById(R.id.spacer);
            this.externalIndicatorView = v.findViewById(R.id.external_indicator);
        }
    }

    /**
     * Copies the given list and skips hidden entries; a null list leaves the adapter empty.
     * super.add is called directly, so the overridden add does not run the hidden check a second
     * time.
     */
    public ParticipantListAdapter(Context context, List users) {
        super(context);

        if (users != null) {

            for (EntityBase base : (List<EntityBase>) users) {
                if (isHidden(base)) {
                    continue;
                }

                super.add(base);
            }
        }
    }

    private boolean matchesFilterText(EntityBase entity) {
        String entityName = null;
        if (entity instanceof UserObject) {
            UserObject user = (UserObject) entity;
            entityName = UserNameUtil.getDisplayName(user);
        } else if (entity instanceof Bot) {
            Bot bot = (Bot) entity;
            entityName = bot.getName();
        }

        if (!TextUtils.isEmpty(entityName)) {
            if (String.format("@%s", entityName.toLowerCase()).startsWith(
                    this.mFilterString.toString().toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    // should we hide this from UI
    private boolean isHidden(EntityBase entity) {
        if (entity instanceof BinderMember) {
            BinderMember member = (BinderMember) entity;
            // members with status 10 are never listed
            if (member.getStatus() == 10) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds one entity unless it is hidden; add(Object) also ends up here.
     */
    public void addItem(EntityBase entity) {
        if (isHidden(entity)) {
            return;
        }

        super.add(entity);
    }

    /**
     * A null collection adds nothing, and each item must be an EntityBase or the cast throws.
     */
    @Override
    public void addAll(Collection collection) {
        if (collection != null) {
            for (Object item : collection) {
                EntityBase base = (EntityBase) item;
                if (isHidden(base)) {
                    continue;
                }

                super.add(base);
            }
        }
    }

    /**
     * Varargs form, also used by addAll(Object[]); a null array is ignored.
     */
    public void addItems(EntityBase... items) {
        if (items != null) {
            for (EntityBase item : items) {
                if (isHidden(item)) {
                    continue;
                }

                super.add(item);
            }
        }
    }

    @Override
    protected void bindView(View view, Context context, int postion) {
        EntityBase entity = (EntityBase) super.getItem(postion);
        ParticipantViewHolder vh = (ParticipantViewHolder) view.getTag();
        vh.bind(entity, context);
    }

    /**
     * One layout serves users, members and bots alike. It is inflated with the parent's context
     * and no root.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_participant_list, null);

        ParticipantViewHolder vh = new ParticipantViewHolder(v);
        v.setTag(vh);
        return v;
    }

    /**
     * An empty filter matches everything. A team matches on its own name first, then on any of its
     * team members, so filtering by a member's name keeps that member's team in the list. Other
     * entities match on their own name only.
     */
    protected boolean matchesEntity(EntityBase entity) {
        if (TextUtils.isEmpty(this.mFilterString)) {
            return true;
        }
        if (entity instanceof BinderMember) {
            BinderMember member = (BinderMember) entity;
            if (member.isTeam()) {
                if (matchesFilterText(entity)) {
                    return true;
                }

                UserTeam team = member.getTeam();
                if (team != null) {
                    List<TeamMember> teamMembers = team.getMembers();
                    if (teamMembers != null) {
                        for (TeamMember teamMember : teamMembers) {
                            if (matchesFilterText(teamMember)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return matchesFilterText(entity);
    }

    @Override
    protected boolean isMatched(Object object) {
        return matchesEntity((EntityBase) object);
    }

    /**
     * Converts a picked result to text: a user's display name, or null for a disabled user, or a
     * bot's name. Anything else goes to the base class.
     */
    @Override
    protected CharSequence convertResultToString(Object resultValue) {
        if (resultValue instanceof UserObject) {
            UserObject user = (UserObject) resultValue;
            if (!user.isDisabled()) {
                return UserNameUtil.getDisplayName(user);

            }
            return null;
        } else if (resultValue instanceof Bot) {
            Bot bot = (Bot) resultValue;
            return bot.getName();
        }
        return super.convertResultToString(resultValue);
    }

    /**
     * Returns the field itself, not a copy, so changes made through it alter the list the adapter
     * holds in that field.
     */
    public ArrayList getOriginalValues() {
        return mOriginalValues;
    }

    /**
     * The array's runtime type must be EntityBase[]; a plain Object[] fails the cast even if its
     * elements are entities.
     */
    @Override
    public void addAll(Object[] items) {
        addItems((EntityBase[]) items);
    }

    /**
     * Routes single adds through addItem so the hidden check applies.
     */
    @Override
    public void add(Object item) {
        addItem((EntityBase) item);
    }
}
