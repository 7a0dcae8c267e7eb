/*
 * Binds one meet, held as the base holder's entity cast to UserBinder, into a flow detail card:
 * title, creation time, agenda, schedule with duration and repeat rule, meeting link and action
 * buttons. bindItem runs the base binding, then bindMeet, and setEditable re-evaluates the buttons
 * against the current entity. Participant avatars and recordings come in through separate calls,
 * bindParticipants and showRecords, with lists supplied by the caller. Clicks on buttons, the
 * share icon, the avatar row and record rows are forwarded to OnMeetFlowListener, and any other id
 * falls back to the base class. avatarCount is shared state between the posted avatar redraw and
 * addAvatarToRow.
 */
package com.belrazo.binder.ui.flow.meet;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingLabel;
import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.ExpandableTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

import java.util.List;

/**
 * The view holder for meet flow detail view.
 */
public class MeetFlowViewHolder extends BaseFlowDetailsViewHolder {
    private static final String LOG_TAG = "MeetFlowViewHolder";
    /**
     * May be null; every forwarding call below checks it first, so clicks are then ignored.
     */
    private final OnMeetFlowListener listener;

    private TextView meetTitleView;
    private RelativeLayout agendaInfoLayout;
    private ExpandableTextView meetDescriptionView;
    private TextView meetDateView;
    private TextView repeatView;
    private TextView urlLinkView;
    private ImageView shareLinkView;
    private final RelativeLayout recordLayout;
    private RelativeLayout avatarLayout;
    private LinearLayout attachmentContainer;
    private final LinearLayout recordsContainer;
    private TextView dateTimeView;
    private TextView actorNameView;
    /**
     * Size in dp, converted to pixels with the screen density in addAvatarToRow.
     */
    public final int avatarSize = 25;
    /**
     * Insertion index of the next avatar in the row and the multiplier for its right-margin
     * offset; reset at the start of each redraw.
     */
    private int avatarCount = 0;
    private Button startButton;
    private Button editButton;
    private Button deleteButton;


    /**
     * Re-evaluates the buttons against the current entity, so toggling editability updates them
     * without rebinding every field.
     */
    private void refreshActionButtons() {
        updateActionButtons((UserBinder) entity);
    }

    public MeetFlowViewHolder(Context context,
                              View itemView,
                              OnItemClickListener listener,
                              OnMeetFlowListener meetFlowListener) {
        super(context, itemView, listener);
        meetTitleView = itemView.findViewById(R.id.tv_meet_title);
        dateTimeView = itemView.findViewById(R.id.tv_date_time);
        actorNameView = itemView.findViewById(R.id.tv_actor_name);
        agendaInfoLayout = itemView.findViewById(R.id.layout_agenda_info);
        meetDescriptionView = itemView.findViewById(R.id.tv_meet_des);
        agendaInfoLayout.setLongClickable(false);
        meetDateView = itemView.findViewById(R.id.tv_meet_date);
        repeatView = itemView.findViewById(R.id.tv_meet_repeat);
        urlLinkView = itemView.findViewById(R.id.tv_url_link);
        shareLinkView = itemView.findViewById(R.id.iv_share_link);
        recordLayout = itemView.findViewById(R.id.layout_record);
        recordsContainer = itemView.findViewById(R.id.ll_records);
        editButton = itemView.findViewById(R.id.btn_edit_meet);
        // All three buttons, and later the share icon, route to this holder's onClick, which
        // dispatches on the view id.
        editButton.setOnClickListener(this);
        startButton = itemView.findViewById(R.id.btn_start_meet);
        startButton.setOnClickListener(this);
        deleteButton = itemView.findViewById(R.id.btn_delete_meet);
        deleteButton.setOnClickListener(this);
        attachmentContainer = itemView.findViewById(R.id.layout_attachment_container);
        avatarLayout = itemView.findViewById(R.id.layout_flow_avatar);
        this.listener = meetFlowListener;
    }

    @Override
    public void onItemClick(View item, int position) {
    }

    /**
     * A null creator clears the text; otherwise the creator's full name is inserted into the
     * by_whom string.
     */
    public void bindCreatorName(BinderMember creator) {
        Log.i(LOG_TAG, "setCreatorName");
        if (creator == null) {
            if (actorNameView != null) {
                actorNameView.setText("");
            }
        } else if (actorNameView != null) {
            String creatorName = UserNameUtil.getActorFullName(creator);
            actorNameView.setText(ApplicationDelegate.getString(R.string.by_whom, creatorName));
        }
    }

    /**
     * A null meet returns early and leaves the previous content in the views. Buttons are updated
     * last, after the text fields.
     */
    private void bindMeet(UserBinder meet) {
        if (meet == null) {
            return;
        }
        bindMeetName(meet);
        bindCreatedTime(meet);
        bindAgenda(meet);
        bindMeetTimes(meet);
        bindMeetLink(meet);
        updateActionButtons(meet);
    }

    private void bindMeetName(UserBinder meet) {
        Log.i(LOG_TAG, "setMeetName");
        if (meetTitleView != null) {
            meetTitleView.setText(meet.getName());
        }
    }

    private void bindCreatedTime(UserBinder meet) {
        Log.i(LOG_TAG, "setCreatedTime");
        String time = DateFormatUtil.formatTime(meet.getCreatedTime());
        if (dateTimeView != null) {
            // A null or empty formatted time is shown as an empty string.
            dateTimeView.setText(TextUtils.isEmpty(time) ? "" : time);
        }
    }

    private void bindAgenda(UserBinder meet) {
        Log.i(LOG_TAG, "setMeetAgenda");
        String agenda = meet.getAgenda();

        if (meetDescriptionView != null) {
            meetDescriptionView.setText(TextUtils.isEmpty(agenda) ? "" : agenda);
            // The agenda block is hidden when there is no agenda; this is skipped entirely if the
            // description view is absent.
            agendaInfoLayout.setVisibility(TextUtils.isEmpty(agenda) ? View.GONE : View.VISIBLE);
        }
    }

    private void bindMeetTimes(UserBinder meet) {
        Log.i(LOG_TAG, "setMeetTimes");
        long defaultStartTime, defaultEndTime;
        // Started or future meets show their scheduled times; any other meet shows its recorded
        // real start and end.
        if (meet.isMeetStarted() || BinderUtil.isFutureMeet(meet)) {
            defaultStartTime = BinderUtil.getMeetStartTime(meet);
            defaultEndTime = BinderUtil.getMeetEndTime(meet);
        } else {
            defaultStartTime = BinderUtil.getMeetRealStartTime(meet);
            defaultEndTime = BinderUtil.getMeetRealEndTime(meet);
        }
        // Each timestamp is truncated to whole seconds before subtracting. For example, start 1500
        // ms and end 4999 ms give 4000 - 1000 = 3000 ms rather than 3499.
        long duration = (defaultEndTime / 1000) * 1000 - (defaultStartTime / 1000) * 1000;
        String durationText = DurationUtils.format(context, duration);
        if (meetDateView != null) {
            // Produces the date, two spaces, 12-hour start time, " - ", 12-hour end time, then the
            // formatted duration in parentheses.
            meetDateView.setText(DateFormatUtil.formatScheduleMeetDate(defaultStartTime)
                    + "  "
                    + DateUtils.formatDateTime(context, defaultStartTime,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR)
                    + " - "
                    + DateUtils.formatDateTime(context, defaultEndTime,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR)
                    + "(" + durationText + ")");
        }
        // The repeat line changes only when the factory exists and the rule parses to a non-null
        // entity; otherwise repeatView keeps its previous text and visibility.
        IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
        if (icalFactory != null) {
            RepeatEntity entity = icalFactory.getProvider().fromRRule(meet.getRRule());
            if (entity != null && repeatView != null) {
                if (entity.getFreqType() != RepeatEntity.FREQUENCY_TYPE_NEVER) {
                    String repeat = BinderUtil.getRepeatMeetFrequencyDescriptionForFlow(entity);
                    String end;
                    // A repeat with an end shows the abbreviated weekday, month, date and year; an
                    // endless repeat shows the Never string.
                    if (entity.getEndType() != RepeatEntity.END_TYPE_NEVER) {
                        end = DateUtils.formatDateTime(context, entity.getEndDate().getTime(),
                                DateUtils.FORMAT_SHOW_WEEKDAY
                                        | DateUtils.FORMAT_SHOW_YEAR
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_WEEKDAY
                                        | DateUtils.FORMAT_ABBREV_MONTH);
                    } else {
                        end = context.getString(R.string.Never);
                    }
                    // Frequency description, then a line break, then the end phrase.
                    String endOfRepeat = repeat + " \n" + context.getString(R.string.Flow_Msg_End_Repeat, end);
                    repeatView.setText(endOfRepeat);
                    repeatView.setVisibility(View.VISIBLE);
                } else {
                    repeatView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindMeetLink(UserBinder meet) {
        Log.i(LOG_TAG, "setMeetLink");
        if (urlLinkView != null) {
            urlLinkView.setText(meet.getMeetUrl());
        }
        if (shareLinkView != null) {
            // The URL is stored as the icon's tag, so the view passed to onShareLinkClick carries
            // the link.
            shareLinkView.setTag(meet.getMeetUrl());
            shareLinkView.setOnClickListener(this);
        }
    }

    /**
     * Does nothing unless all three buttons and the meet are present. A non-editable holder hides
     * every button.
     */
    private void updateActionButtons(UserBinder meet) {
        if (startButton == null || editButton == null || deleteButton == null || meet == null) {
            return;
        }
        if (editable) {
            boolean startMeetGone = false;
            boolean showEdit = true;
            // Join is checked before start. The tag, 2 for join and 1 for start, lets the click
            // receiver tell the two actions apart on the same button.
            if (BinderUtil.canJoinMeet(meet, true)) {
                startButton.setVisibility(View.VISIBLE);
                startButton.setText(R.string.Join_Meet);
                startButton.setTag(2);
                startMeetGone = true;

            } else if (BinderUtil.canStartMeet(meet)) {
                startButton.setVisibility(View.VISIBLE);
                startButton.setText(R.string.Start_Meet);
                startButton.setTag(1);
                startMeetGone = true;
            } else {
                startButton.setVisibility(View.GONE);
            }
            // An editable meet gets an enabled edit button. An owner whose start or join button is
            // showing sees edit disabled. Everyone else gets no edit button.
            if (BinderUtil.canEditMeet(meet)) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setEnabled(true);
                // Clearing showEdit suppresses the delete button whenever edit is enabled.
                showEdit = false;
            } else if (meet.isOwner() && startMeetGone) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setEnabled(false);
            } else {
                editButton.setVisibility(View.GONE);
            }
            // Delete appears only when edit was not enabled and canDeleteMeet allows it for the
            // holder's own entity.
            deleteButton.setVisibility(showEdit
                    && BinderUtil.canDeleteMeet((UserBinder) this.entity) ?
                    View.VISIBLE : View.GONE);
        } else {
            startButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list leaves the current avatars untouched. The redraw is posted to the
     * layout's message queue rather than run immediately.
     */
    private void showAttendees(final List attendees) {
        if (attendees == null || attendees.isEmpty()) return;
        avatarLayout.post(new Runnable() {
            @Override
            public void run() {
                avatarCount = 0;
                avatarLayout.removeAllViews();
                int count = attendees.size();
                int drawCount = count;
                // More than three attendees adds a "+N" badge first, then only three avatars. For
                // example, 5 attendees gives "+2" plus 3 avatars; the badge takes index 0 with
                // zero margin, so it sits rightmost.
                if (count > 3) {
                    drawCount = 3;
                    BrandingLabel labelView = new BrandingLabel(context);
                    labelView.setText("+" + String.valueOf(count - drawCount));
                    labelView.setBackgroundResource(R.drawable.badge_blue_bg);
                    labelView.setGravity(Gravity.CENTER);
                    addAvatarToRow(labelView);
                }
                if (attendees != null && !attendees.isEmpty()) {
                    for (int i = 0; i < drawCount; ++i) {
                        if (i < attendees.size()) {
                            View view = createAvatarView((BinderMember) (attendees.get(i)));
                            addAvatarToRow(view);
                        }
                    }
                }
            }
        });
    }

    /**
     * Team and org members get the fixed team drawable. Others load their picture URL, with their
     * initials as the fallback.
     */
    private View createAvatarView(BinderMember member) {
        MXAvatarImageView avatarImageView = new MXAvatarImageView(context);
        String pictureUrl = null;
        if (member != null) {
            pictureUrl = member.getPicture();
        }
        avatarImageView.setBorderWidth(2);
        if (member.isTeam() || member.isOrg()) {
            avatarImageView.setAvatarPictureResource(R.drawable.mx_team_avatar);
        } else {
            avatarImageView.loadAvatar(pictureUrl, UserNameUtil.getInitials(member));
        }
        avatarImageView.setIndicatorVisible(false);

        return avatarImageView;
    }

    /**
     * The side is 25 dp times density, and the right margin is avatarCount × 25 dp × density ×
     * 0.8, so each view overlaps the previous one by a fifth. At density 2 the side is 50 px and
     * the third view's margin is 2 × 25 × 2 × 0.8 = 80 px.
     */
    private void addAvatarToRow(View view) {
        float scale = avatarLayout.getContext().getResources().getDisplayMetrics().density;
        int dimesion = (int) (avatarSize * scale);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(dimesion, dimesion);
        layoutParams.rightMargin = (int) (avatarCount * avatarSize * scale * 0.8);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setLayoutParams(layoutParams);
        avatarLayout.addView(view, avatarCount++);
    }

    /**
     * The base class stores the flag first, so updateActionButtons reads the new value.
     */
    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        refreshActionButtons();
    }

    /**
     * The base binding runs first; the meet fields are then read from this.entity as a UserBinder.
     */
    @Override
    public void bindItem(int position) {
        super.bindItem(position);
        bindMeet((UserBinder) this.entity);
    }


    /**
     * A null or empty list returns before the click listener is set, leaving the avatar row as it
     * was. A tap on the row reports onParticipantCellClick.
     */
    protected void bindParticipants(List participants) {
        if (participants == null || participants.isEmpty()) return;
        if (avatarLayout != null) {
            avatarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onParticipantCellClick();
                    }
                }
            });
        }
        showAttendees(participants);
    }


    /**
     * Known ids go to the matching listener callback; any other id is handled by the base class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start_meet) {
            if (listener != null) {
                listener.onStartMeetClick(v);
            }
        } else if (id == R.id.btn_edit_meet) {
            if (listener != null) {
                listener.onEditMeetClick(v);
            }
        } else if (id == R.id.btn_delete_meet) {
            if (listener != null) {
                listener.onDeleteMeetClick(v);
            }
        } else if (id == R.id.iv_share_link) {
            if (listener != null) {
                listener.onShareLinkClick(v);
            }
        } else {
            super.onClick(v);
        }

    }

    /**
     * The records list must not be null, since isEmpty is called on it. A non-empty list rebuilds
     * one row per BinderResource. An empty list while processing shows a single placeholder row
     * with play and more hidden. Otherwise the section is hidden, and its old rows stay in the
     * container.
     */
    public void showRecords(List records, boolean processing) {
        if (recordLayout == null) {
            return;
        }
        if (!records.isEmpty()) {
            recordsContainer.removeAllViews();
            recordLayout.setVisibility(View.VISIBLE);

            for (int index = 0; index < records.size(); index++) {
                final BinderResource resource = (BinderResource) records.get(index);
                View view = LayoutInflater.from(context).inflate(R.layout
                        .layout_meet_record_item, null);
                TextView nameTv = view.findViewById(R.id.tv_record_info);
                ImageView playIv = view.findViewById(R.id.iv_play);
                ImageView recordMore = view.findViewById(R.id.iv_record_more);

                nameTv.setText(resource.getName());
                // Record names are tinted with the organisation's branding color.
                nameTv.setTextColor(OrgBranding.getInstance().getBrandingColor());
                playIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPlayRecord(v, resource.getId());
                        }
                    }
                });
                recordMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMoreClick(v, resource.getId());
                        }
                        // After the listener is told, a long click is also fired on the whole item
                        // view, which runs its long-click handling.
                        itemView.performLongClick();
                    }
                });
                recordsContainer.addView(view);
            }
        } else {
            if (processing) {
                recordsContainer.removeAllViews();
                View view = LayoutInflater.from(context).inflate(R.layout
                        .layout_meet_record_item, null);
                ImageView playIv = view.findViewById(R.id.iv_play);
                ImageView recordMore = view.findViewById(R.id.iv_record_more);

                playIv.setVisibility(View.GONE);
                recordMore.setVisibility(View.GONE);
                
                recordsContainer.addView(view);
                recordLayout.setVisibility(View.VISIBLE);
            } else {
                recordLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the user actions from this card. Record callbacks carry the resource id, and
     * view-based callbacks pass the clicked view, including its tag.
     */
    public interface OnMeetFlowListener {
        void onStartMeetClick(View v);

        void onEditMeetClick(View v);

        void onDeleteMeetClick(View v);

        void onParticipantCellClick();

        void onPlayRecord(View view, String resourceId);

        void onMoreClick(View view, String resourceId);

        void onShareLinkClick(View v);
    }

}
