/*
 * Shows a meeting's participants in three titled sections: waiting, joined and invited. Each row
 * shows an avatar, a name, role or invite text, an audio-state icon, and approve and deny buttons
 * for waiting users. Every mutator takes lock, changes the flat rosters list, then calls
 * groupRosters, which sorts that list with comparePriority and splits it into the groups list. The
 * grouped base adapter reads groups through the count and bind methods. The group index decides
 * the child view type (0→1 waiting, 1→2 joined, 2→3 invited), and that type picks both the layout
 * and the branch of onBindChildViewHolder. Approve and deny taps go to the
 * WaitingUserUpdateListener.
 */
package com.belrazo.binder.ui.meet.participant.meetingroom;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.widget.MXRosterAvatarView;
import com.belrazo.meetsdk.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.binder.share.ContactItem;

public class MeetRoomParticipantAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Either empty or exactly three ParticipantGroup entries in the fixed order waiting, joined,
     * invited, which getChildViewType depends on.
     */
    private List groups;
    /**
     * Flat list of SessionRoster objects. After groupRosters it is the very list the caller passed
     * in, kept by reference and sorted in place.
     */
    private List rosters;
    private static Comparator rosterComparator = new RosterComparator();
    /**
     * Held across each mutation of rosters together with the regroup and notify that follow it.
     * Java monitors are reentrant, so sortRosters can lock again from inside these methods.
     */
    protected final Object lock = new Object();

    /**
     * May be null, in which case approve and deny taps do nothing.
     */
    private WaitingUserUpdateListener listener;

    private static class RosterComparator implements Comparator<SessionRoster> {
        @Override
        public int compare(SessionRoster lhs, SessionRoster rhs) {
            return comparePriority(lhs, rhs);
        }
    }

    public interface WaitingUserUpdateListener {
        void onApproved(SessionRoster roster);

        void onDenied(SessionRoster roster);
    }

    public MeetRoomParticipantAdapter(Context context) {
        super(context);

        groups = new ArrayList();
        rosters = new ArrayList();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List groupItem = ((ParticipantGroup) groups.get(groupPosition)).getMembers();
        return groupItem == null ? 0 : groupItem.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        ParticipantGroup group = (ParticipantGroup) groups.get(groupPosition);
        // Groups with no members report no header, so an empty section shows no title.
        return group.getMembers().size() > 0;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.layout_participant_type;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        // 2: joined, 1: waiting, 3: invited
        if (viewType == 2) {
            return R.layout.item_meet_participant_list;
        } else if (viewType == 1) {
            return R.layout.item_meet_participant_list_waiting;
        } else if (viewType == 3) {
            // Invited rows reuse the waiting layout, which is why the invited branch of
            // onBindChildViewHolder hides the approve and deny buttons.
            return R.layout.item_meet_participant_list_waiting;
        }
        // Any other view type maps to layout 0.
        return 0;
    }

    @Override
    public int getChildViewType(int groupNumber, int childNumber) {
        // groups are ordered waiting, joined, invited
        if (groupNumber == 0) {
            return 1;
        } else if (groupNumber == 1) {
            return 2;
        } else if (groupNumber == 2) {
            return 3;
        } else {
            // A group index past 2 falls back to the base class type.
            return super.getChildViewType(groupNumber, childNumber);
        }
    }

    @Override
    public void onBindHeaderViewHolder(ParticipantViewHolder holder, int groupNumber) {
        // currently only shows the group title in all type group
        ParticipantGroup group = (ParticipantGroup) groups.get(groupNumber);

        TextView titleTextView = (TextView) holder.getView(R.id.tv_header);

        // The title is set only when the header layout contains tv_header.
        if (titleTextView != null) {
            holder.setText(R.id.tv_header, group.getTitle());
        }

    }

    @Override
    public void onBindFooterViewHolder(ParticipantViewHolder holder, int groupNumber) {
    }

    @Override
    public void onBindChildViewHolder(ParticipantViewHolder holder, int groupNumber, int childNumber) {
        ParticipantGroup group = (ParticipantGroup) groups.get(groupNumber);
        List sessionRosters = group.getMembers();
        // childNumber indexes the group's member list, which is in comparePriority order.
        SessionRoster roster = (SessionRoster) sessionRosters.get(childNumber);
        int itemType = getChildViewType(groupNumber, childNumber);
        if (roster != null) {
            MXRosterAvatarView avatar_iv = (MXRosterAvatarView) holder.getView(
                    R.id.iv_avatar);
            // Rows whose layout lacks iv_avatar are left unbound.
            if (avatar_iv == null) {
                return;
            }
            final TextView title_tv = (TextView) holder.getView(R.id.tv_title);
            final TextView subtitle_tv = (TextView) holder.getView(R.id.tv_subtitle);

            // For team rows, a blank name falls back to the Unknown string, the fixed team avatar
            // is used, and the subtitle and external badge are hidden.
            if (roster.isTeamRoster()) {
                String teamName = roster.getName();
                if (TextUtils.isEmpty(teamName)) {
                    teamName = ApplicationDelegate.getString(R.string.Unknown);
                }
                title_tv.setText(teamName);
                avatar_iv.setAvatarPictureResource(R.drawable.mx_team_avatar);
                subtitle_tv.setVisibility(View.GONE);
                ImageView teamExternalIndicator = (ImageView) holder.getView(R.id.external_indicator);
                if (teamExternalIndicator != null) {
                    teamExternalIndicator.setVisibility(View.GONE);
                }
            } else {
                // Loads the 2x avatar, passing the roster's initials as the fallback.
                avatar_iv.loadAvatar(roster.getAvatar2x(),
                        ContactItem.getRosterInitials(roster));
                subtitle_tv.setVisibility(View.VISIBLE);
                String userName = roster.getName();
                ImageView externalIndicator = (ImageView) holder.getView(R.id.external_indicator);
                if (externalIndicator != null) {
                    // The external badge shows only when the feature flag is on, the current user
                    // belongs to an org, and this roster's org id differs from the current user's.
                    // Otherwise it is set to GONE so that a reused row does not keep it.
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator)
                            && MyProfileInteractorImpl.getInstance().isOrgMember()
                            && !roster.getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())) {
                        externalIndicator.setVisibility(View.VISIBLE);
                    } else {
                        externalIndicator.setVisibility(View.GONE);
                    }
                }
                if (TextUtils.isEmpty(userName)) {
                    title_tv.setText(R.string.Unknown);
                } else {
                    if (roster.isMyself()) {
                        // The suffix is appended with no space, so a name "Ann" on the current
                        // user's own row shows as "Ann(Me)" when the Me string is "Me".
                        title_tv.setText(userName + String.format("(%s)", ApplicationDelegate.getString(R.string.Me)));
                    } else {
                        title_tv.setText(userName);
                    }
                }
            }

            // Invited rows are dimmed to half opacity. groupRosters puts only the three invite
            // states below into this group, so one of these branches sets the subtitle.
            if (itemType == 3) {
                ((FrameLayout) avatar_iv).setAlpha(0.5f);
                title_tv.setAlpha(0.5f);
                subtitle_tv.setAlpha(0.5f);
                if (roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE) {
                    subtitle_tv.setText(ApplicationDelegate.getString(R.string.Calling_));
                } else if (roster.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE) {
                    subtitle_tv.setText(ApplicationDelegate.getString(R.string.No_Response));
                } else if (roster.getInvitedState() == SessionRoster.InviteState.LEFT) {
                    subtitle_tv.setText(ApplicationDelegate.getString(R.string.Left));
                }

                holder.getView(R.id.iv_participant_deny).setVisibility(View.GONE);
                holder.getView(R.id.iv_participant_participant_approve).setVisibility(View.GONE);
            } else if (itemType == 1) {
                ((FrameLayout) avatar_iv).setAlpha(1f);
                title_tv.setAlpha(1f);
                subtitle_tv.setAlpha(1f);
                subtitle_tv.setText(ApplicationDelegate.getString(R.string.Waiting_to_join));
                holder.getView(R.id.iv_participant_deny).setVisibility(View.VISIBLE);
                // Each bind installs new listeners that capture this row's roster, replacing any
                // set by an earlier binding of the holder.
                holder.getView(R.id.iv_participant_deny).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDenied(roster);
                        }
                    }
                });
                holder.getView(R.id.iv_participant_participant_approve).setVisibility(View.VISIBLE);
                holder.getView(R.id.iv_participant_participant_approve).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onApproved(roster);
                        }
                    }
                });
            } else {
                // For joined rows, the subtitle lists roles. A host who is also presenter shows
                // "Host, Presenter" built from the two strings, a presenter alone shows the
                // Presenter string, and a row with neither role hides the subtitle.
                title_tv.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon9));
                subtitle_tv.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon4));

                if (roster.isHost()) {
                    subtitle_tv.setVisibility(View.VISIBLE);
                    if (!roster.isPresenter()) {
                        subtitle_tv.setText(String.format("%s", ApplicationDelegate.getString(R.string.Host)));
                    } else {
                        subtitle_tv.setText(String
                                .format("%s, %s", ApplicationDelegate.getString(R.string.Host),
                                        ApplicationDelegate.getString(R.string.Presenter)));
                    }
                } else if (roster.isPresenter()) {
                    subtitle_tv.setVisibility(View.VISIBLE);
                    subtitle_tv.setText(String
                            .format("%s", ApplicationDelegate.getString(R.string.Presenter)));
                } else {
                    subtitle_tv.setVisibility(View.GONE);
                }

                holder.getView(R.id.iv_indicator).setVisibility(View.VISIBLE);

                boolean hasVideo = false;

                // Set when the participant is on either the telephony or the VoIP channel. Only
                // then is the quality looked up for its participant id.
                if (roster.isInTelephonyChannel() || roster.isInVoipChannel()) {
                    hasVideo = true;
                }

                // -1 means there is no audio state to show. INVISIBLE rather than GONE keeps the
                // icon's space in the layout.
                if (getIndicatorResource(roster, false) == -1) {
                    ((ImageView) holder.getView(R.id.iv_indicator)).setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView) holder.getView(R.id.iv_indicator)).setVisibility(View.VISIBLE);
                    ((ImageView) holder.getView(R.id.iv_indicator)).setImageResource(getIndicatorResource(roster, false));
                }

                if (hasVideo) {
                    LiveMeetManager.getInst().getQualityByParticipantId(roster.getParticipantId());
                }
                holder.getView(R.id.iv_network_indicator).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sorts before splitting, and Collections.sort is stable, so each group keeps the
     * comparePriority order. A pending waiting status wins over any invite state. A roster that
     * matches no branch, such as JOINED with a waiting status that is neither pending nor none,
     * appears in no group. For a null or empty list, groups stays empty and getGroupCount returns
     * 0. Otherwise all three groups are added, even when some are empty.
     */
    public void groupRosters(List rosters) {
        this.rosters = rosters;
        sortRosters(rosterComparator);
        groups.clear();
        List<SessionRoster> joined = new ArrayList<>();
        List<SessionRoster> waiting = new ArrayList<>();
        List<SessionRoster> invited = new ArrayList<>();
        if (this.rosters != null && this.rosters.size() > 0) {
            for (Object obj : this.rosters) {
                SessionRoster sessionRoster = (SessionRoster) obj;

                if (sessionRoster.getWaitingStatus() == Constants.WaitingStatus.pending) {
                    waiting.add(sessionRoster);
                } else
                if (sessionRoster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE
                        || sessionRoster.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE
                        || sessionRoster.getInvitedState() == SessionRoster.InviteState.LEFT) {
                    invited.add(sessionRoster);
                } else if (sessionRoster.getInvitedState() == SessionRoster.InviteState.JOINED && sessionRoster.getWaitingStatus() == Constants.WaitingStatus.none) {
                    joined.add(sessionRoster);
                }
            }
            // Added in this order because getChildViewType maps indexes 0, 1 and 2 to waiting,
            // joined and invited.
            groups.add(new ParticipantGroup(ApplicationDelegate.getString(R.string.Waiting), waiting));
            groups.add(new ParticipantGroup(ApplicationDelegate.getString(R.string.Joined), joined));
            groups.add(new ParticipantGroup(ApplicationDelegate.getString(R.string.Invited), invited));
        }
    }

    public void addRoster(SessionRoster roster) {
        synchronized (lock) {
            rosters.add(roster);
            // Passes the same list back, so regrouping re-sorts it in place before the base
            // adapter is notified.
            groupRosters(rosters);
            notifyDataChanged();
        }
    }

    public void addRosters(List rosters) {
        synchronized (lock) {
            this.rosters.addAll(rosters);
            groupRosters(this.rosters);
            notifyDataChanged();
        }
    }

    public void refresh() {
        synchronized (lock) {
            groupRosters(rosters);
            notifyDataChanged();
        }
    }

    public void removeRoster(SessionRoster roster) {
        synchronized (lock) {
            Iterator iter = rosters.iterator();
            while (iter.hasNext()) {
                // Matches by participant id and removes every stored entry with that id, not just
                // the first.
                if (((SessionRoster) iter.next()).getParticipantId().equals(roster.getParticipantId())) {
                    iter.remove();
                }
            }
            groupRosters(rosters);
            notifyDataChanged();
        }
    }

    public void removeRosters(List rosters) {
        synchronized (lock) {
            Iterator rosterIter = rosters.iterator();
            while (rosterIter.hasNext()) {
                SessionRoster sessionRoster = (SessionRoster) rosterIter.next();
                Iterator iter = this.rosters.iterator();
                while (iter.hasNext()) {
                    // Unlike removeRoster, this matches by getId. Each incoming roster removes
                    // every stored entry with the same id.
                    if (((SessionRoster) iter.next()).getId().equals(sessionRoster.getId())) {
                        iter.remove();
                    }
                }
            }
            groupRosters(this.rosters);
            notifyDataChanged();
        }
    }

    public void sortRosters(Comparator comparator) {
        synchronized (lock) {
            List rosters = this.rosters;
            if (rosters != null) {
                // Sorts the stored list in place. Under the lock, an add or remove cannot change
                // it during the sort.
                Collections.sort(rosters, comparator);
            }
        }
    }

    /**
     * Scans the flat sorted list in order, skips null entries, and returns the first roster whose
     * ssrc equals the argument, or null when none does.
     */
    public SessionRoster findRosterBySsrc(long ssrc) {
        int size = rosters.size();
        for (int i = 0; i < size; ++i) {
            SessionRoster roster = (SessionRoster) rosters.get(i);
            if (roster != null) {
                if( ssrc == roster.getSsrc() ) {
                    return roster;
                }
            }
        }
        return null;
    }

    /**
     * Telephony is checked first, so a participant on both channels gets the phone icon. A VoIP
     * participant whose status is neither Mute nor Unmute, or a participant on neither channel,
     * yields -1. useNewIcon picks the alternate drawable set, and this adapter passes false.
     */
    protected int getIndicatorResource(SessionRoster roster, boolean useNewIcon) {
        if (roster.isInTelephonyChannel()) {
            return useNewIcon ? R.drawable.phone_state_on : R.drawable.participant_phone_on;
        } else if (roster.isInVoipChannel()) {
            if( roster.getVoipStatus() == Participant.VoipStatus.Mute ) {
                return useNewIcon ? R.drawable.audio_state_muted : R.drawable.participant_audio_muted;
            } else if( roster.getVoipStatus() == Participant.VoipStatus.Unmute ) {
                return useNewIcon ? R.drawable.audio_state_unmuted : R.drawable.participant_audio_on;
            }
        }
        return -1;
    }

    public SessionRoster getRosterAt(int position) {
        SessionRoster roster = null;
        // Only positions the base adapter classifies as type 2 resolve to a roster. The base
        // adapter turns the flat position into a group index and a child index, and any other
        // position type returns null.
        int viewType = getPositionType(position);
        if (viewType == 2) {
            int groupPosition = getGroupPositionForPosition(position);
            int childPosition = getChildPositionForPosition(groupPosition, position);
            roster = (SessionRoster) ((ParticipantGroup) groups.get(groupPosition)).getMembers().get(childPosition);
        }
        return roster;
    }

    public void setWaitingUserUpdateListener(WaitingUserUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Order is: yourself first, then hosts, then presenters, then ascending name by
     * String.compareTo. That compare is case-sensitive, so "Zed" comes before "amy". A host named
     * "bob" still comes before a non-host "Al". A null name comes before any non-null name, and
     * two null names compare equal.
     */
    static int comparePriority(SessionRoster lhs, SessionRoster rhs) {

        /* Compare group priority */
        if (lhs.isMyself() && !rhs.isMyself()) {
            return -1;
        }

        if (!lhs.isMyself() && rhs.isMyself()) {
            return 1;
        }

        // Reached only when both or neither are the current user, so a current user who is not a
        // host still comes before a host.
        if (lhs.isHost() && !rhs.isHost()) {
            return -1;
        }

        if (!lhs.isHost() && rhs.isHost()) {
            return 1;
        }

        if (lhs.isPresenter() && !rhs.isPresenter()) {
            return -1;
        }

        if (!lhs.isPresenter() && rhs.isPresenter()) {
            return 1;
        }

        /* Compare by name */

        String lhsName = lhs.getName();
        String rhsName = rhs.getName();

        if (lhsName != null && rhsName != null) {
            return lhsName.compareTo(rhsName);
        }

        if (lhsName == null && rhsName != null) {
            return -1;
        }

        if (lhsName != null && rhsName == null) {
            return 1;
        }

        return 0;
    }
}
