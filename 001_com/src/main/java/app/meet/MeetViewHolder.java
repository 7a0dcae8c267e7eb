/*
 * Holds the views of one meet row and fills them from a MeetEvent's UserBinder. bind first hides
 * rows without a binder. It then picks normal or disabled colours from the meet state and builds
 * the start text and the end or duration text. It attaches the one shared click listener to the
 * row, the play views and the action button, whose tags carry either the UserBinder or an
 * ActionTag so the listener can tell what was tapped. Last, bindAvatars rebuilds up to three
 * overlapping member avatars, using avatarCount as the running index for both placement and child
 * order.
 */
package app.meet;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import app.binder.share.MeetEvent;

import java.util.List;

public class MeetViewHolder extends RecyclerView.ViewHolder {
    public Context context;
    public View rootView;
    public TextView startTimeView;
    public TextView endTimeView;
    public TextView topicView;
    public TextView hostView;
    public TextView membersCountView;
    public TextView playView;
    public ImageView playIcon;
    public FrameLayout avatarLayout;
    public LinearLayout recordingLayout;
    public Button actionButton;
    public View divideLine;


    /**
     * Avatar edge in dp, scaled by screen density, so density 2 gives 50 px squares.
     */
    public final int avatarSize = 25;
    /**
     * Index of the next avatar. It is reset in bindAvatars and advanced in addAvatar.
     */
    private int avatarCount = 0;

    private final View.OnClickListener clickListener;

    /**
     * Tag put on the action button and play views so the click listener receives both the meet
     * binder and the requested action.
     */
    public static class ActionTag {
        // 0 = start, 1 = join, 2 = return to running meet
        public int action;
        public UserBinder binder;
    }

    public MeetViewHolder(Context context, View viewItem, View.OnClickListener clickListener) {
        super(viewItem);

        this.context = context;
        this.rootView = viewItem;
        this.clickListener = clickListener;

        startTimeView = (TextView) viewItem.findViewById(R.id.tv_start_time);
        endTimeView = (TextView) viewItem.findViewById(R.id.tv_end_time);
        topicView = (TextView) viewItem.findViewById(R.id.tv_meet_topic);
        hostView = (TextView) viewItem.findViewById(R.id.tv_meet_host);
        membersCountView = (TextView) viewItem.findViewById(R.id.tv_meet_members_count);
        playView = (TextView) viewItem.findViewById(R.id.tv_play);
        playIcon = (ImageView) viewItem.findViewById(R.id.iv_play);
        avatarLayout = (FrameLayout) viewItem.findViewById(R.id.layout_avatar);
        recordingLayout = (LinearLayout) viewItem.findViewById(R.id.layout_meet_recording);
        actionButton = (Button) viewItem.findViewById(R.id.btn_action);
        divideLine = viewItem.findViewById(R.id.view_divide_line);
    }

    /**
     * Shows at most three avatars, with a "+N" count for the rest. Five members give "+2" and
     * three avatars. The old avatars are removed first so a recycled row does not pile up faces.
     * The loop also stops at the member list's size when the stated count is larger than the list.
     */
    private void bindAvatars(UserBinder binder) {
        avatarCount = 0;

        int membersCount = binder.getMemberCount();
        if (membersCount > 3) {
            membersCountView.setText("+" + (membersCount - 3));
            membersCount = 3;
            membersCountView.setVisibility(View.VISIBLE);
        } else {
            membersCountView.setVisibility(View.GONE);
        }

        avatarLayout.removeAllViews();

        List members = binder.getInnerBinder().getMembers();
        if (members != null && !members.isEmpty()) {
            for (int i = 0; i < membersCount; i++) {
                if (i >= members.size()) {
                    break;
                }
                addAvatar((BinderMember) members.get(i));
            }
        }
    }


    /**
     * Builds one avatar in a FrameLayout. Density 2 gives 50 px avatars, and the third avatar
     * (count 2) gets a left margin of 2*25*2*0.6 = 60 px. Team or org members get a fixed
     * drawable. Other members, including a null one, load from the picture URL with initials as a
     * fallback. Each avatar is added at the current count, so later ones draw above earlier ones.
     */
    private void addAvatar(BinderMember user) {
        String avatarUrl = null;

        Context context = avatarLayout.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        MXAvatarImageView avatar = new MXAvatarImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) (avatarSize * density),
                (int) (avatarSize * density));
        // avatars overlap, each shifted by 60% of the avatar width
        layoutParams.leftMargin = (int) (avatarCount * avatarSize * density * 0.6);
        avatar.setLayoutParams(layoutParams);


        if (user != null) {
            avatarUrl = user.getPicture();
        }
        avatar.setBorderWidth(2);
        if (user != null && (user.isTeam() || user.isOrg())) {
            avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
        } else {
            avatar.loadAvatar(avatarUrl, UserNameUtil.getInitials(user));
        }
        avatar.setIndicatorVisible(false);
        avatarLayout.addView(avatar, avatarCount++);
    }

    public void bind(Object itemData) {
        MeetEvent meetEvent = (MeetEvent) itemData;
        UserBinder binder = meetEvent.getUserBinder();
        // Rows without a binder are hidden and left otherwise unbound.
        if (binder == null) {
            rootView.setVisibility(View.GONE);
            return;
        } else {
            rootView.setVisibility(View.VISIBLE);
        }

        // Scheduled times. The ended branch below replaces them with real times.
        long startDate = BinderUtil.getMeetStartTime(binder);
        long endDate = BinderUtil.getMeetEndTime(binder);

        // Started or future meets get normal colours and a branded divider. All others, such as
        // past meets, are greyed out.
        if (binder.isMeetStarted() || BinderUtil.isFutureMeet(binder)) {
            startTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
            endTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
            topicView.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
            hostView.setTextColor(context.getResources().getColor(R.color.calendar_meet_host_color));
            membersCountView.setTextColor(context.getResources().getColor(R.color.mxCommon3));
            divideLine.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
        } else {
            startTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            endTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            topicView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            hostView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            membersCountView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            divideLine.setBackgroundColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
        }

        String endDateStr;
        // The end column shows "-" plus the scheduled end time, except for ended meets.
        if (binder.isMeetStarted() || BinderUtil.isFutureMeet(binder)) {
            endDateStr = "-" + DateUtils.formatDateTime(context,
                    endDate, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
        } else if (binder.isMeetEnded()) {
            // ended meets show their real start and the duration
            startDate = BinderUtil.getMeetRealStartTime(binder);
            endDate = BinderUtil.getMeetRealEndTime(binder);
            // Both times are truncated to whole seconds before subtracting. A start of 1,000,900
            // ms and an end of 2,800,100 ms give 2800 - 1000 = 1800 s, which is formatted as
            // 1,800,000 ms.
            long duration = endDate / 1000 - startDate / 1000;
            String duration_str = DurationUtils.format(context, duration * 1000);
            endDateStr = duration_str;
        } else {
            endDateStr = "-" + DateUtils.formatDateTime(context,
                    endDate, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
        }

        topicView.setText(binder.getName());
        // Host line uses the binder owner's name inside the Hosted_by string.
        String strHost = context.getResources().getString(R.string.Hosted_by, binder.getOwner().getName());
        hostView.setText(strHost);
        startTimeView.setText(DateUtils.formatDateTime(context,
                startDate, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR));
        endTimeView.setText(endDateStr);

        rootView.setOnClickListener(clickListener);
        // The row tag is the bare UserBinder. The button and play views use ActionTag instead.
        rootView.setTag(binder);
        // The button is hidden by default so a recycled row does not keep a stale Join or Start
        // button. It is shown again below only when allowed.
        actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(clickListener);

        playIcon.setOnClickListener(clickListener);
        playView.setOnClickListener(clickListener);
        // One tag shared by both play views. It carries the binder, and its action field is left
        // unassigned.
        ActionTag tag = new ActionTag();
        tag.binder = binder;
        playIcon.setTag(tag);
        playView.setTag(tag);
        playView.setText(context.getString(R.string.Play).toUpperCase());

        // Join is checked before Start, so a meet that allows both shows Join or Return. Return
        // (action 2) is chosen when LiveMeetManager reports this session key running, and Join
        // (action 1) otherwise.
        if (BinderUtil.canJoinMeet(binder, false)) {
            actionButton.setVisibility(View.VISIBLE);
            tag = new ActionTag();
            tag.binder = binder;
            actionButton.setTag(tag);

            if (LiveMeetManager.isMeetRunning(binder.getSessionKey())) {
                tag.action = 2;
                actionButton.setText(R.string.RETURN);
            } else {
                tag.action = 1;
                actionButton.setText(R.string.Join);
            }
        } else if (BinderUtil.canStartMeet(binder)) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.Start);
            tag = new ActionTag();
            tag.action = 0;
            tag.binder = binder;
            actionButton.setTag(tag);
        }
        // The recording strip shows only when the binder has a recording resource.
        if (binder.getMeetRecordResource() != null) {
            recordingLayout.setVisibility(View.VISIBLE);
        } else {
            recordingLayout.setVisibility(View.GONE);
        }
        bindAvatars(binder);
    }
}
