/*
 * Shows a list of bot members in which one sentinel entry becomes an "add bot" action row and
 * every other entry becomes a bot row. newView picks the layout from the item at that position and
 * stores a holder as the view tag. bindView reads that holder back and fills it, so a holder only
 * carries the fields of the layout it was built for.
 */
package members;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

public class BotMembersAdapter extends EnhancedArrayAdapter {

    /**
     * This sentinel is matched by reference with ==, so only this exact instance yields the action
     * row; any other empty BinderMember is treated as a normal bot.
     */
    public static final BinderMember addBotMarker = new BinderMember();

    public static class BotViewHolder {
        public BinderMember member;
        public MXAvatarImageView avatarView;
        public TextView nameView;
        public TextView titleView;
        public View dividerView;
    }

    public BotMembersAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View v, Context context, int position) {
        BotViewHolder vh = (BotViewHolder) v.getTag();
        BinderMember member = (BinderMember) getItem(position);
        vh.member = member;

        if (member == addBotMarker) {
            vh.titleView.setText(R.string.add_bot);
        } else {

            vh.avatarView.setBorderWidth(2);
            vh.avatarView.loadDefaultAvatar(member.getPicture2x(),
                    UserNameUtil.getInitials(member.getName(), ""));

            // Disabled bots are dimmed to 20% opacity and their name is wrapped in the disabled
            // format string. The else branch writes full opacity back, so both states are set on
            // every bind.
            if (member.isDisabled()) {
                vh.avatarView.setAlpha(0.2f);
                vh.nameView.setAlpha(0.2f);
                vh.nameView.setText(String.format(
                        context.getResources().getString(R.string.disabled), member.getName()));
            } else {
                vh.avatarView.setAlpha(1f);
                vh.nameView.setAlpha(1f);
                vh.nameView.setText(member.getName());
            }

            // The last row has no divider: with 5 items, position 4 hides it and positions 0 to 3
            // show it.
            if (position == getCount() - 1) {
                vh.dividerView.setVisibility(View.GONE);
            } else {
                vh.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group, int resource) {
        BotViewHolder vh = new BotViewHolder();
        View v = null;
        if (getItem(position) == addBotMarker) {
            v = View.inflate(context, R.layout.row_invited_members_action_bar, null);
            vh.titleView = v.findViewById(R.id.tv_title);
        } else {
            v = View.inflate(context, R.layout.row_bot_members_for_settings, null);
            vh.avatarView = v.findViewById(R.id.iv_bot_avatar);
            vh.nameView = v.findViewById(R.id.tv_bot_name);
            vh.dividerView = v.findViewById(R.id.view_divide_line);
        }

        v.setTag(vh);
        return v;
    }
}
