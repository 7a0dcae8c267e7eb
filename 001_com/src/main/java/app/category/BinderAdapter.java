package app.category;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.Comparator;

/**
 * Binder adapter for every shelf item
 * 
 */
public class BinderAdapter extends EnhancedArrayAdapter {

    // the view mode (shelf item type, 5 shows conversation avatars)
    private int viewMode = 5;

    // comparator for binders
    private Comparator comparator = new Comparator() {

        // Sorts newest first. A meet uses its start time once started, otherwise its creation
        // time. Other binders use the last feed timestamp, falling back to the inner binder's
        // update time when that is zero or negative. For example, times 200 and 100 give -1, so
        // the 200 binder is listed first.
        public int compareBinders(UserBinder binder1, UserBinder binder2) {
            long binder1Time = -1;
            long binder2Time = -1;
            if (binder1.isMeet()){
                if (binder1.isMeetStarted()){
                    binder1Time = binder1.getMeetStartTime();
                }else
                    binder1Time = binder1.getCreatedTime();
            }else{
                binder1Time = binder1.getLastFeedTimestamp();
                if (binder1Time <= 0) {
                    binder1Time =binder1.getInnerBinder().getUpdatedTime();
                }
            }

            if (binder2.isMeet()){
                if (binder2.isMeetStarted()){
                    binder2Time = binder2.getMeetStartTime();
                }else
                    binder2Time = binder2.getCreatedTime();
            }else{
                binder2Time = binder2.getLastFeedTimestamp();
                if (binder2Time <= 0) {
                    binder2Time = binder2.getInnerBinder().getUpdatedTime();
                }
            }

            // Comparing explicitly instead of subtracting keeps the long difference from
            // overflowing an int result.
            if (binder1Time < binder2Time) {
                return 1;
            } else if (binder1Time > binder2Time) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareBinders((UserBinder) lhs, (UserBinder) rhs);
        }
    };

    // constructor
    public BinderAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        UserBinder binder = (UserBinder) this.getItem(position);
        BinderViewHolder holder = (BinderViewHolder) view.getTag();
        holder.bind(context, binder, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View convertView = null;
        BinderViewHolder holder = new BinderViewHolder();

        // Mode 5 inflates the conversation layout and fills only avatarView. Other modes fill only
        // thumbnailView. bind null-checks each view for this reason.
        if (viewMode != 5) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_binder_cover, null);
            holder.thumbnailView = (RoundedImageView) convertView.findViewById(R.id.iv_binder_thumbnail);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_conversation_cover, null);
            holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.iv_binder_thumbnail);
        }
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_binder_name);
        holder.badgeView = (TextView) convertView.findViewById(R.id.tv_badge);
        ImageRecycler.addAdapterView(this, convertView);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * set view mode
     */
    public void setViewMode(int mode) {
        // Set this before the adapter creates views, since newView chooses the layout from it and
        // existing rows are not re-inflated.
        viewMode = mode;
    }

    public void sortBinders() {
        super.sort(comparator);
    }

    /**
     * view holder for every binder
     * 
     */
    public class BinderViewHolder {

        public RoundedImageView thumbnailView;
        public TextView nameView;
        public TextView badgeView;
        public MXAvatarImageView avatarView;

        public void bind(Context context, UserBinder binder, int position) {
            if (binder == null)
                return;

            // keep the binder as the tag of the name view
            nameView.setTag(binder);

            // binder name
            nameView.setText(BinderUtil.getDisplayTitle(binder));

            // unread feed badge
            int unreadFeedCount = binder.getUnreadFeedCount();
            // INVISIBLE rather than GONE keeps the badge's space when the count is zero or less.
            badgeView.setVisibility(unreadFeedCount > 0 ? View.VISIBLE : View.INVISIBLE);
            // Counts above 100 show "..." and exactly 100 still shows the number.
            if (unreadFeedCount > 100) {
                badgeView.setText("...");
            } else {
                badgeView.setText(String.valueOf(unreadFeedCount));
            }

            // binder cover for library
            if (viewMode != 5) {
                if (thumbnailView != null) {
                    String default_cover = binder.getThumbnailPath();
                    if (TextUtils.isEmpty(default_cover)) {
                        default_cover = Branding.getInstance().getDefaultBrandingCoverPath();
                    }
                    MXImageLoader.loadBigBinderCover(thumbnailView, default_cover, false);
                }
                nameView.setVisibility(View.VISIBLE);
            } else {
                // binder avatar for DM
                if (avatarView != null) {
                    // A team member met before any other member shows the team avatar. Otherwise
                    // the first member who is not the current user supplies the avatar. An empty
                    // member list leaves the avatar as previously bound.
                    for (BinderMember member : binder.getInnerBinder().getMembers()) {
                        if (member.isTeam()) {
                            avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                            avatarView.setIndicatorVisible(false);
                            break;
                        }
                        if (member.isMyself())
                            continue;
                        avatarView.setShapeType(0);
                        String avatar = member.getPicture2x();
                        avatarView.loadDefaultAvatar(avatar, UserNameUtil.getInitials(member));
                        avatarView.setIndicatorVisible(member.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
                        break;
                    }
                }
                nameView.setVisibility(View.GONE);
            }
        }
    }
}
