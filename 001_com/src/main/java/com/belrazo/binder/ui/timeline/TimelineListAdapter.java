/*
 * Shows the timeline list of binders in four row layouts: meets, ordinary binders, received binder
 * invitations, and one shared subscriptions row. Rows are created in newView, which inflates a
 * layout per view type and stores a ViewHolder in the view tag, and bindView then reads that
 * holder to fill in the row for the current binder. Filtering builds a new item list from a
 * snapshot of the original items, then publishResults replaces the shown list and sorts it with
 * the comparator. Row buttons carry a ButtonTag that onClick reads to call the presenter or the
 * meet listener. The filter type, filter category and selected binder id are kept here and read
 * during filtering and binding.
 */
package com.belrazo.binder.ui.timeline;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCategoryUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ColorLabelRelativeLayout;
import com.belrazo.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.bitmap.UriScheme;

public class TimelineListAdapter extends FilterableArrayAdapter implements View.OnClickListener {

    private static final String TAG = "TimelineListAdapter";

    /**
     * View type values passed to getItemViewType; the gap before 5 is why getViewTypeCount must
     * return 6, since Android requires each type value to be below the type count.
     */
    private static final int VIEW_TYPE_MEET = 0;
    private static final int VIEW_TYPE_BINDER = 1;
    private static final int VIEW_TYPE_BINDER_RECEIVED = 2;
    private static final int VIEW_TYPE_SUBSCRIPTIONS = 5;

    /**
     * Action codes stored in a ButtonTag so that the single onClick handler knows what a recycled
     * accept or reject button currently means.
     */
    private static final int BUTTON_ACTION_TYPE_ACCEPT = 0;
    private static final int BUTTON_ACTION_TYPE_JOIN = 1;
    private static final int BUTTON_ACTION_TYPE_REJECT = 2;
    private static final int BUTTON_ACTION_TYPE_START = 3;
    private static final int BUTTON_ACTION_TYPE_RETURN = 4;

    /**
     * Values for setFilterType; performFiltering reads them only when there is no search text.
     */
    public static final int FILTER_TYPE_ALL = 0;
    public static final int FILTER_TYPE_FAVORITE = 1;
    public static final int FILTER_TYPE_UNREAD = 2;
    public static final int FILTER_TYPE_CATEGORY = 3;

    private TimeLineMeetListener meetListener = null;
    private TimelineProvider timelineProvider;
    private TimelinePresenter timelinePresenter;
    /**
     * Synthetic row shared with the presenter; it is compared by identity in the comparator and in
     * getItemViewType, and performFiltering removes it and adds it back only for the unfiltered
     * list.
     */
    private final SubscriptionsUserBinder subscriptionsBinder;
    private int filterType = FILTER_TYPE_ALL;
    private UserCategory filterCategory;
    private String selectedBinderId;

    /**
     * Caches the child views of one row; a field stays null when the inflated layout for that row
     * type has no such view, which is why bindView and its helpers null-check every field.
     */
    public static class ViewHolder {
        public BinderCoverContainer cover;
        public TextView time;
        public TextView title;
        public TextView host;
        public TextView info;
        public ImageView favorite;
        public TextView badge;
        public TextView rejectButton;
        public BrandableTextView acceptButton;
        public ImageView notificationOff;
        public ImageView lock;
        public ImageView externalIndicator;
        public View divider;
    }

    /**
     * Orders rows by rank, highest first, and then by time, newest first.
     */
    private final Comparator comparator = new Comparator() {
        // For a meet that has started, this uses the meet start time, otherwise the creation time.
        // The subscriptions row uses its latest timestamp. Any other binder uses its last feed
        // timestamp, falling back to the inner binder's updated time when that timestamp is zero
        // or negative, so binders with no feed still sort by some real time.
        private long getSortTime(UserBinder binder) {
            if (binder.isMeet()) {
                if (binder.isMeetStarted()) {
                    return binder.getMeetStartTime();
                } else {
                    return binder.getCreatedTime();
                }
            } else {
                if (binder == subscriptionsBinder) {
                    return subscriptionsBinder.getLatestTimestamp();
                } else {
                    long time = binder.getLastFeedTimestamp();
                    if (time <= 0) {
                        return binder.getInnerBinder().getUpdatedTime();
                    }
                    return time;
                }
            }
        }

        // A meet is ranked 10 whatever its status, so meets tie with status-10 invitations and
        // both sort above lower statuses. For example, a meet against a binder with status 0 gives
        // s1=10 and s2=0, so the result is -10 and the meet comes first. Within the same rank, a
        // time of 2000 against 1000 returns -1, so the newer binder comes first.
        public int compareBinders(UserBinder b1, UserBinder b2) {
            // meets are ranked as status 10
            int s1 = b1.isMeet() ? 10 : b1.getStatus();
            int s2 = b2.isMeet() ? 10 : b2.getStatus();
            if (s1 != s2) {
                return s2 - s1;
            }
            long time1 = getSortTime(b1);
            long time2 = getSortTime(b2);
            if (time1 < time2) {
                return 1;
            }
            if (time1 > time2) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareBinders((UserBinder) o1, (UserBinder) o2);
        }
    };

    /**
     * The subscriptions binder is fetched once here and kept for the life of the adapter, so all
     * identity checks compare against this one instance.
     */
    public TimelineListAdapter(Context context, TimelineProvider timelineProvider,
            TimelinePresenter timelinePresenter) {
        super(context);
        this.timelineProvider = timelineProvider;
        this.timelinePresenter = timelinePresenter;
        subscriptionsBinder = timelinePresenter.getSubscriptionsUserBinder();
    }

    public void setMeetListener(TimeLineMeetListener listener) {
        meetListener = listener;
    }

    /**
     * Sorts the current shown list in place with the rank-then-time comparator; publishResults
     * calls this after each filtering pass.
     */
    public void sortItems() {
        super.sort(comparator);
    }

    public int getFilterType() {
        return filterType;
    }

    /**
     * With search text, a row is kept when its title contains the text, ignoring case.
     */
    @Override
    protected boolean isMatched(Object object) {
        // Rows that are not UserBinder never match, and with no search text every binder matches.
        // A null title never matches a non-empty search.
        if (!(object instanceof UserBinder)) {
            return false;
        }
        CharSequence filterString = getFilterString();
        if (TextUtils.isEmpty(filterString)) {
            return true;
        }
        String title = timelineProvider.getTitle((UserBinder) object);
        return title != null && title.toLowerCase().contains(filterString.toString().toLowerCase());
    }

    /**
     * Storing the type first matters, because the filtering pass started by filter() reads
     * filterType.
     */
    public void setFilterType(int type) {
        filterType = type;
        super.filter();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // A null item leaves the recycled view as it was.
        UserBinder binder = (UserBinder) super.getItem(position);
        if (binder == null) {
            return;
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        int type = getItemViewType(position);
        String title = timelineProvider.getTitle(binder);
        if (holder.title != null) {
            holder.title.setText(TextUtils.isEmpty(title) ? "" : title);
        }

        // The subscriptions row is skipped here because its time comes from its own latest
        // timestamp further down.
        if (holder.time != null && type != VIEW_TYPE_SUBSCRIPTIONS) {
            holder.time.setText(DateFormatUtil.formatDate(timelineProvider.getTimestamp(binder), true));
        }

        switch (type) {
        // A meet with no title falls back to the provider's default meet topic.
        case VIEW_TYPE_MEET:
            // bind meet item
            if (TextUtils.isEmpty(title) && holder.title != null) {
                holder.title.setText(timelineProvider.getDefaultMeetTopic(binder));
            }

            // Both buttons are hidden first because rows are recycled; otherwise a button left
            // over from a previous meet would stay visible when none of the cases below apply.
            if (holder.acceptButton != null) {
                holder.acceptButton.setVisibility(View.GONE);
            }
            if (holder.rejectButton != null) {
                holder.rejectButton.setVisibility(View.GONE);
            }
            // setup accept/join/start/return buttons
            if (BinderUtil.canJoinMeet(binder, false)) {
                if (holder.acceptButton != null) {
                    holder.acceptButton.setVisibility(View.VISIBLE);
                    GradientDrawable gd = (GradientDrawable) holder.acceptButton.getBackground();
                    if (gd != null) {
                        gd.setColor(OrgBranding.getInstance().getMeetColor());
                    }
                    if (LiveMeetManager.isMeetRunning(binder.getSessionKey())) {
                        holder.acceptButton.setText(R.string.RETURN);
                        holder.acceptButton.setTag(new ButtonTag(BUTTON_ACTION_TYPE_RETURN, binder));
                    } else {
                        holder.acceptButton.setText(R.string.Join);
                        holder.acceptButton.setTag(new ButtonTag(BUTTON_ACTION_TYPE_JOIN, binder));
                    }
                }
            } else if (BinderUtil.canAcceptMeet(binder)) {
                if (holder.acceptButton != null) {
                    holder.acceptButton.setVisibility(View.VISIBLE);
                    holder.acceptButton.setTag(new ButtonTag(BUTTON_ACTION_TYPE_ACCEPT, binder));
                    GradientDrawable gd = (GradientDrawable) holder.acceptButton.getBackground();
                    if (gd != null) {
                        gd.setColor(OrgBranding.getInstance().getMeetColor());
                    }
                    holder.acceptButton.setText(R.string.Accept);
                }
                if (holder.rejectButton != null) {
                    holder.rejectButton.setVisibility(View.VISIBLE);
                    GradientDrawable gd = (GradientDrawable) holder.rejectButton.getBackground();
                    if (gd != null) {
                        gd.setColor(ApplicationDelegate.getColor(R.color.white));
                        gd.setStroke(UIDevice.dip2px(context, 1f), ApplicationDelegate.getColor(R.color.mxCommon6));
                    }
                    holder.rejectButton.setTag(new ButtonTag(BUTTON_ACTION_TYPE_REJECT, binder));
                }
            } else if (BinderUtil.canStartMeet(binder)) {
                if (holder.acceptButton != null) {
                    holder.acceptButton.setVisibility(View.VISIBLE);
                    GradientDrawable gd = (GradientDrawable) holder.acceptButton.getBackground();
                    if (gd != null) {
                        gd.setColor(OrgBranding.getInstance().getMeetColor());
                    }
                    holder.acceptButton.setText(R.string.Start);
                    holder.acceptButton.setTag(new ButtonTag(BUTTON_ACTION_TYPE_START, binder));
                }
            }

            // bind host name
            if (holder.host != null) {
                holder.host.setVisibility(View.VISIBLE);
                // The host label uses the inner binder owner's first name and is cleared when
                // there is no owner, so a recycled row keeps no old name.
                BinderMember member = binder.getInnerBinder().getOwner();
                if (member != null) {
                    String firstName = UserNameUtil.getActorFirstName(member);
                    holder.host.setText(ApplicationDelegate.getString(R.string.Hosted_by, firstName));
                } else {
                    holder.host.setText("");
                }
            }

            if (holder.info != null) {
                // The info line reads "In Progress" for a started meet. It is blank when either
                // scheduled time is 0. Otherwise it shows the scheduled start as a short date
                // followed by a short time.
                long start = binder.getScheduledStartTime();
                long end = binder.getScheduledEndTime();
                if (binder.isMeetStarted()) {
                    holder.info.setText(ApplicationDelegate.getString(R.string.In_Progress));
                } else if (start == 0 || end == 0) {
                    holder.info.setText("");
                } else {
                    Date date = new Date(start);
                    holder.info.setText(String.format("%s %s", DateFormat.getDateInstance(DateFormat.SHORT)
                            .format(date), DateFormat.getTimeInstance(DateFormat.SHORT).format(date)));
                }
                holder.info.setVisibility(View.VISIBLE);
            }

            break;
        case VIEW_TYPE_BINDER:

            bindBinderItem(holder, binder);

            bindCover(holder, binder);

            bindUnreadBadge(holder, binder);

            break;
        case VIEW_TYPE_BINDER_RECEIVED:
            // Invitation rows always show both buttons. Accept is tinted with the branding colour
            // rather than the meet colour, and Reject gets a white fill with a 1dp grey stroke.
            if (holder.acceptButton != null) {
                holder.acceptButton.setTag(new ButtonTag(BUTTON_ACTION_TYPE_ACCEPT, binder));
                holder.acceptButton.setVisibility(View.VISIBLE);
                GradientDrawable gd = (GradientDrawable) holder.acceptButton.getBackground();
                if (gd != null) {
                    gd.setColor(OrgBranding.getInstance().getBrandingColor());
                }
            }
            if (holder.rejectButton != null) {
                holder.rejectButton.setTag(new ButtonTag(BUTTON_ACTION_TYPE_REJECT, binder));
                holder.rejectButton.setVisibility(View.VISIBLE);
                GradientDrawable gd = (GradientDrawable) holder.rejectButton.getBackground();
                if (gd != null) {
                    gd.setColor(ApplicationDelegate.getColor(R.color.white));
                    gd.setStroke(UIDevice.dip2px(context, 1f), ApplicationDelegate.getColor(R.color.mxCommon6));
                }
            }

            if (holder.externalIndicator != null) {
                holder.externalIndicator.setVisibility(binder.isExternal() ? View.VISIBLE : View.GONE);
            }
            if (holder.info != null) {
                holder.info.setText(timelineProvider.getLastContent(binder));
            }

            bindCover(holder, binder);
            break;
        case VIEW_TYPE_SUBSCRIPTIONS:
            // This cast is safe because getItemViewType returns VIEW_TYPE_SUBSCRIPTIONS only when
            // the item is the subscriptionsBinder instance.
            SubscriptionsUserBinder userBinder = (SubscriptionsUserBinder) binder;

            if (holder.info != null) {
                holder.info.setText(userBinder.getSubscriptionNames());
            }
            if (holder.badge != null) {
                holder.badge.setVisibility(userBinder.hasUnreadArticles() ? View.VISIBLE : View.GONE);
            }
            if (holder.cover != null) {
                // The cover is a packaged raw resource, addressed by an android.resource URI built
                // from the app package name and the resource id.
                holder.cover.showThumbnail(Uri
                        .parse(UriScheme.ANDROID_RESOURCE.wrap(context.getPackageName() + '/' + R.raw.binder_cover_subscriptions)));
            }
            if (holder.time != null) {
                holder.time.setText(DateFormatUtil.formatDate(userBinder.getLatestTimestamp(), true));
            }
            break;
        default:
            break;
        }

        // This runs for every row type so that the selection background is reset on recycled
        // views.
        highlightSelected(context, view, binder);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View view = null;
        ViewHolder holder = new ViewHolder();
        switch (getItemViewType(position)) {
        case VIEW_TYPE_MEET:
            view = LayoutInflater.from(context).inflate(R.layout.timeline_item_meet, null);
            holder.title = (TextView) view.findViewById(R.id.text2);
            holder.host = (TextView) view.findViewById(R.id.text);
            holder.info = (TextView) view.findViewById(R.id.info);
            holder.acceptButton = (BrandableTextView) view.findViewById(R.id.btn_accept);
            // One listener, this adapter, handles every button; onClick tells them apart by view
            // id and tag.
            holder.acceptButton.setOnClickListener(this);
            holder.rejectButton = (TextView) view.findViewById(R.id.btn_reject);
            holder.rejectButton.setOnClickListener(this);
            ((ColorLabelRelativeLayout) view).setLabelColor(OrgBranding.getInstance().getMeetColor());
            break;
        case VIEW_TYPE_BINDER:
            view = LayoutInflater.from(context).inflate(R.layout.timeline_item_binder, null);
            holder.badge = (TextView) view.findViewById(R.id.tv_badge);
            holder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.title = (TextView) view.findViewById(R.id.text2);
            holder.info = (TextView) view.findViewById(R.id.info);
            holder.favorite = (ImageView) view.findViewById(R.id.iv_favorate);
            holder.favorite.setOnClickListener(this);
            holder.favorite.setColorFilter(OrgBranding.getInstance().getFavoriteColorFilter());

            holder.notificationOff = (ImageView) view.findViewById(R.id.iv_notification_off);
            holder.lock = (ImageView) view.findViewById(R.id.icon_lock);
            holder.externalIndicator = (ImageView) view.findViewById(R.id.indicator_external);

            break;
        case VIEW_TYPE_BINDER_RECEIVED:
            view = LayoutInflater.from(context).inflate(R.layout.timeline_item_binder_invitation, null);
            holder.externalIndicator = (ImageView) view.findViewById(R.id.indicator_external);
            holder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
            holder.title = (TextView) view.findViewById(R.id.text2);
            holder.info = (TextView) view.findViewById(R.id.info);
            holder.acceptButton = (BrandableTextView) view.findViewById(R.id.btn_accept);
            holder.acceptButton.setOnClickListener(this);
            holder.rejectButton = (TextView) view.findViewById(R.id.btn_reject);
            holder.rejectButton.setOnClickListener(this);
            ((ColorLabelRelativeLayout) view).setLabelColor(OrgBranding.getInstance().getBrandingColor());
            break;
        case VIEW_TYPE_SUBSCRIPTIONS:
            view = LayoutInflater.from(context).inflate(R.layout.timeline_item_subscriptions, null);
            holder.badge = (TextView) view.findViewById(R.id.subscriptions_badge);
            holder.cover = (BinderCoverContainer) view.findViewById(R.id.subscriptions_cover);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.title = (TextView) view.findViewById(R.id.subscriptions_title);
            holder.info = (TextView) view.findViewById(R.id.info);
            break;
        default:
            break;
        }

        // Titles on every row type are limited to a single line that ends with an ellipsis.
        if (holder.title != null) {
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            holder.title.setHorizontallyScrolling(true);
            holder.title.setLines(1);
        }

        if (view != null) {
            // bindView depends on this tag; it reads the holder back with view.getTag().
            view.setTag(holder);
        }

        ImageRecycler.addAdapterView(this, view);

        return view;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();

                    ArrayList<UserBinder> temp = new ArrayList<>();

                    // The first pass snapshots the current items under the base lock. Later passes
                    // filter from that snapshot, so items dropped by one filter can come back
                    // under another.
                    if (mOriginalValues == null) {
                        synchronized (mLock) {
                            mOriginalValues = new ArrayList<>(mObjects);
                        }
                    }

                    final List<UserBinder> items = new ArrayList<>(mOriginalValues);
                    // the subscriptions binder is excluded here and only added back for the unfiltered list
                    items.remove(subscriptionsBinder);

                    // With search text, the filter type is ignored and only isMatched decides.
                    // Without it, filterType picks the rule, and an unknown type gives an empty
                    // list.
                    if (constraint == null || constraint.length() == 0) {
                        if (filterType == FILTER_TYPE_ALL) {
                            //when there is no filter
                            temp.addAll(items);
                            if (timelinePresenter.hasSubscriptions()) {
                                temp.add(subscriptionsBinder);
                            }
                        } else if (filterType == FILTER_TYPE_FAVORITE) {
                            for (UserBinder binder : items) {
                                if (binder.isFavorite()) {
                                    temp.add(binder);
                                }
                            }
                        } else if (filterType == FILTER_TYPE_UNREAD) {
                            for (UserBinder binder : items) {
                                if (binder.getUnreadFeedCount() > 0) {
                                    temp.add(binder);
                                }
                            }
                        } else if (filterType == FILTER_TYPE_CATEGORY) {
                            // A null category gives an empty list. setFilterCategory does not
                            // refilter by itself, so a new category takes effect only on the next
                            // filtering pass.
                            if (filterCategory != null) {
                                for (UserBinder binder : items) {
                                    if (binder == null)
                                        continue;

                                    // A binder matches when the category is a team and the binder
                                    // has a member of that team. It also matches when the category
                                    // is an org and the binder has an org member with the
                                    // category's team id. Failing both, it matches when its own
                                    // category is the same category.
                                    if (filterCategory.isTeam() && BinderUtil.haveTeamMemberWithID(binder, filterCategory.getTeamId())) {
                                        temp.add(binder);
                                    } else if (filterCategory.isOrg() && BinderUtil.haveOrgMemberWithID(binder, filterCategory.getTeamId())) {
                                        temp.add(binder);
                                    }
                                    else if (UserCategoryUtil.isSameCategory(binder.getCategory(), filterCategory)) {
                                        temp.add(binder);
                                    }
                                }
                            }
                        }
                    } else {
                        for (UserBinder binder : items) {
                            if (isMatched(binder)) {
                                temp.add(binder);
                            }
                        }
                    }

                    results.values = temp;
                    results.count = temp.size();

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null) {
                        mObjects = (List<UserBinder>) results.values;
                        sortItems();
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }

        return mFilter;
    }

    private void bindBinderItem(ViewHolder holder, UserBinder binder) {
        if (holder.favorite != null) {// bind favorite here
            // The favorite icon's tag holds the binder so that onClick can toggle it. The icon is
            // made INVISIBLE rather than GONE so the row layout does not shift.
            holder.favorite.setTag(binder);
            holder.favorite.setVisibility(binder.isFavorite() ? View.VISIBLE : View.INVISIBLE);
        }

        if (holder.info != null) {
            holder.info.setText(timelineProvider.getLastContent(binder));
            if (holder.info.getVisibility() != View.VISIBLE) {
                holder.info.setVisibility(View.VISIBLE);
            }
        }

        if (holder.divider != null) {
            holder.divider.setVisibility(View.GONE);
        }
        if (holder.time != null) {
            holder.time.setVisibility(View.VISIBLE);
        }

        bindIcons(holder, binder);
    }

    /**
     * This does nothing for a null binder or a layout without a cover.
     */
    private void bindCover(ViewHolder holder, UserBinder binder) {
        if (binder == null) {
            return;
        }
        if (holder.cover != null) {
            holder.cover.showCover(binder);
        }
    }

    /**
     * The notification-off and lock icons use INVISIBLE to keep their space. The external
     * indicator uses GONE and collapses.
     */
    private void bindIcons(ViewHolder holder, UserBinder binder) {
        if (holder == null || binder == null) {
            return;
        }

        if (holder.notificationOff != null) {
            holder.notificationOff.setVisibility(binder.isNotificationOff() ? View.VISIBLE : View.INVISIBLE);
        }

        if (holder.lock != null) {
            holder.lock.setVisibility(binder.isRestricted() ? View.VISIBLE : View.INVISIBLE);
        }

        if (holder.externalIndicator != null) {
            holder.externalIndicator.setVisibility(binder.isExternal() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Counts above 999 show "..." (1500 gives "...", 42 gives "42"). A count of 0 or less hides
     * the badge but still sets its text.
     */
    private void bindUnreadBadge(ViewHolder holder, UserBinder binder) {
        int num = binder.getUnreadFeedCount();
        if (holder != null && holder.badge != null) {
            holder.badge.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);

            if (num > 999) {
                holder.badge.setText("...");
            } else {
                holder.badge.setText(String.valueOf(num));
            }
        }
    }

    /**
     * This only matters in two-pane mode. The selected binder gets the selected-cell colour, and
     * every other row gets the selector drawable back, which clears a highlight left on a recycled
     * view. A null selectedBinderId matches no row.
     */
    private void highlightSelected(Context context, View view, UserBinder binder) {
        if (AndroidUtils.isTwoPaneMode(context)) {
            if (binder.getBinderId().equals(selectedBinderId)) {
                view.setBackgroundColor(context.getResources().getColor(R.color.list_cell_selected));
            } else {
                view.setBackgroundResource(R.drawable.time_line_list_selector);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_accept) {
            ButtonTag buttonTag = (ButtonTag) v.getTag();
            if (buttonTag == null)
                return;

            int actionType = buttonTag.action;
            if (actionType == BUTTON_ACTION_TYPE_ACCEPT) {
                timelinePresenter.acceptBinder(buttonTag.binder);
            } else if (actionType == BUTTON_ACTION_TYPE_JOIN) {
                // Join and Start are refused while any meet is in progress. The alert is told
                // whether the refused action was a join (true) or a start (false). Return skips
                // this check because it goes back to the running meet.
                if (LiveMeetManager.isMeetInProgress()) {
                    Log.w(TAG, "startScheduledMeet(), meet already started!");

                    if (meetListener != null) {
                        meetListener.showMeetInProgressAlert(true);
                    }
                    return;
                }

                // Without a meet listener, the join, start and return actions do nothing.
                if (meetListener != null) {
                    meetListener.onJoinMeet(buttonTag.binder);
                }
            } else if (actionType == BUTTON_ACTION_TYPE_START) {
                if (LiveMeetManager.isMeetInProgress()) {
                    Log.w(TAG, "startScheduledMeet(), meet already started!");

                    if (meetListener != null) {
                        meetListener.showMeetInProgressAlert(false);
                    }
                    return;
                }

                if (meetListener != null) {
                    meetListener.onStartMeet(buttonTag.binder);
                }
            } else if (actionType == BUTTON_ACTION_TYPE_RETURN) {
                if (meetListener != null) {
                    meetListener.onReturnMeet(buttonTag.binder);
                }
            }
        } else if (viewId == R.id.btn_reject) {
            ButtonTag buttonTag = (ButtonTag) v.getTag();
            if (buttonTag == null)
                return;

            int actionType = buttonTag.action;
            if (actionType == BUTTON_ACTION_TYPE_REJECT) {
                timelinePresenter.declineBinder(buttonTag.binder);
            }
        } else if (viewId == R.id.iv_favorate) {
            // The binder comes from the tag set in bindBinderItem, and the presenter is asked to
            // set the opposite of its current favorite state.
            UserBinder binder = (UserBinder) v.getTag();
            timelinePresenter.markAsFavorite(binder, !binder.isFavorite());
        }
    }

    @Override
    public int getViewTypeCount() {
        // This must be above the largest view type value, 5, not equal to the number of types in
        // use.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // The meet check comes before the status check, so a meet with status 10 is still a meet
        // row. A null item falls back to the plain binder layout.
        UserBinder item = (UserBinder) super.getItem(position);
        if (item == null) {
            return VIEW_TYPE_BINDER;
        }

        if (item.isMeet()) {
            return VIEW_TYPE_MEET;
        }
        int status = item.getStatus();
        if (status == 10) {
            return VIEW_TYPE_BINDER_RECEIVED;
        }
        if (item == subscriptionsBinder) {
            return VIEW_TYPE_SUBSCRIPTIONS;
        } else {
            return VIEW_TYPE_BINDER;
        }
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    /**
     * This only stores the category; performFiltering reads it when the filter type is
     * FILTER_TYPE_CATEGORY.
     */
    public void setFilterCategory(UserCategory filterCategory) {
        this.filterCategory = filterCategory;
    }

    /**
     * This returns the adapter's own shown list, not a copy, so changes to it change the adapter's
     * data.
     */
    public List getObjects() {
        return mObjects;
    }

    /**
     * This returns the filter snapshot itself. It may be null, and performFiltering fills it from
     * mObjects when it finds it null.
     */
    public List getOriginalObjects() {
        return mOriginalValues;
    }

    /**
     * This walks the rows in their current filtered and sorted order, skipping meet and
     * subscriptions rows. It returns the first binder whose status is 0 or that is a business
     * library, so status-10 invitations are skipped unless they are business libraries. It returns
     * null when no row qualifies.
     */
    public UserBinder findFirstNormalBinder() {
        for (int i = 0; i < getCount(); i++) {
            int itemViewType = getItemViewType(i);
            if (itemViewType != VIEW_TYPE_MEET && itemViewType != VIEW_TYPE_SUBSCRIPTIONS) {
                UserBinder item = (UserBinder) getItem(i);
                if (item.getStatus() == 0 || item.isBusinessLibrary()) {
                    return item;
                }
            }
        }
        return null;
    }

    public void setSelectedBinderId(String selectedBinderId) {
        this.selectedBinderId = selectedBinderId;
    }

    /**
     * Meet actions from row buttons are handed to this listener. onClick checks for a meet in
     * progress before calling onStartMeet or onJoinMeet.
     */
    public interface TimeLineMeetListener {
        void onStartMeet(UserBinder binder);

        void onJoinMeet(UserBinder binder);

        void onReturnMeet(UserBinder binder);

        void showMeetInProgressAlert(boolean isJoin);
    }

    /**
     * This pairs an action code with its binder. Storing it as the button tag lets a recycled
     * button act on whichever binder it was last bound to.
     */
    private static class ButtonTag {
        int action;
        UserBinder binder;

        ButtonTag(int type, UserBinder binder) {
            action = type;
            this.binder = binder;
        }
    }
}
