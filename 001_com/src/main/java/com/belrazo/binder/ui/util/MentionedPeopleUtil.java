/*
 * Builds the participant list a mention picker filters, and works out which user ids a finished
 * message mentions. addBinderMembers resets the adapter from binder members, expanding each team
 * into its own entry followed by its members, and addBots appends bots after whatever the adapter
 * holds. getMentionedUserIds scans a candidate list for "@" plus display name, with isMentioned
 * rejecting a hit that is only the prefix of a longer candidate at the same spot. Both adapter
 * methods cast the adapter to FilterableArrayAdapter, so the adapter passed in must be one.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.util.Log;

import members.ParticipantListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MentionedPeopleUtil {
    public static final String TAG = "MentionedPeopleUtil";

    /**
     * add binder members data to mentioned people list in one type (reset all)
     */
    public static void addBinderMembers(ParticipantListAdapter participantListAdapter, List<BinderMember> binderMembers) {
        if (participantListAdapter == null) {
            Log.e(TAG, "reloadBinderMembers(), adapter is null");
            return;
        }

        // A null or empty list returns before the clear below, so the adapter keeps the items it
        // already held.
        if (binderMembers == null || binderMembers.isEmpty()) {
            return;
        }

        ((FilterableArrayAdapter) participantListAdapter).setNotifyOnChange(false);
        ((FilterableArrayAdapter) participantListAdapter).clear();
        // Null entries are removed through the iterator, so the caller's list is changed in place
        // and must support remove.
        Iterator<BinderMember> bit = binderMembers.iterator();
        while (bit.hasNext()) {
            BinderMember bm = bit.next();
            if (bm == null) {
                bit.remove();
                continue;
            }

            // A team is listed as its own entry and then as each non-null member other than the
            // current user; a plain member is listed only when it is not the current user.
            if (bm.isTeam()) {
                participantListAdapter.addItem(bm);
                UserTeam team = bm.getTeam();
                if (team != null) {
                    List<TeamMember> mems = team.getMembers();
                    if (mems != null) {
                        for (TeamMember tm : mems) {
                            if (tm != null && !tm.isMyself()) {
                                participantListAdapter.addItem(tm);
                            }
                        }
                    }
                }
            } else if (!bm.isMyself()) {
                participantListAdapter.addItem(bm);
            }
        }
        ((FilterableArrayAdapter) participantListAdapter).notifyDataSetChanged();
    }

    /**
     * add bots
     */
    public static void addBots(ParticipantListAdapter participantListAdapter, List<Bot> bots) {
        if (participantListAdapter == null) {
            Log.e(TAG, "reloadBots(), adapter is null");
            return;
        }

        if (bots == null || bots.isEmpty()) {
            return;
        }

        ((FilterableArrayAdapter) participantListAdapter).setNotifyOnChange(false);

        // Bots are appended without a clear, so calling this after addBinderMembers keeps the
        // members and adds the bots below them; nulls are removed from the caller's list as above.
        Iterator<Bot> bit = bots.iterator();
        while (bit.hasNext()) {
            Bot bot = bit.next();
            if (bot == null) {
                bit.remove();
                continue;
            } else {
                participantListAdapter.addItem(bot);
            }
        }

        ((FilterableArrayAdapter) participantListAdapter).notifyDataSetChanged();
    }

    /**
     * get mentioned userIds from mentionedPeopleList and message
     */
    public static List<String> getMentionedUserIds(String message,
                                                   ArrayList mentionedPeopleList) {
        // Returns a new list, empty when there are no candidates; otherwise message must be
        // non-null because isMentioned calls indexOf on it. Ids are not de-duplicated, so a user
        // reached both through a mentioned team and a direct mention appears twice.
        List<String> userIds = new ArrayList<>();

        if (mentionedPeopleList == null || mentionedPeopleList.isEmpty()) {
            return userIds;
        }

        for (int i = 0; i < mentionedPeopleList.size(); i++) {
            Object userObject = mentionedPeopleList.get(i);
            // Entries that are neither BinderMember nor TeamMember are skipped and never add ids.
            if (userObject instanceof BinderMember) {
                BinderMember binderMember = (BinderMember) userObject;
                // A candidate counts as mentioned when "@" plus its display name appears in the
                // message where no longer candidate name starts at the same position. For
                // example, "@Ann" for the display name Ann.
                String memberName = "@" + UserNameUtil.getDisplayName((UserObject) binderMember);
                if (isMentioned(message, memberName, mentionedPeopleList)) {
                    // A mentioned team expands to the ids of its non-null members other than the
                    // current user; no id for the team entry itself is added.
                    if (binderMember.isTeam()) {
                        UserTeam team = binderMember.getTeam();
                        if (team != null) {
                            List<TeamMember> mems = team.getMembers();
                            if (mems != null) {
                                for (TeamMember tm : mems) {
                                    if (tm != null && !tm.isMyself()) {
                                        userIds.add(tm.getUserId());
                                    }
                                }
                            }
                        }
                    } else {
                        userIds.add(binderMember.getUserId());
                    }
                }
            } else if (userObject instanceof TeamMember) {
                TeamMember teamMember = (TeamMember) userObject;
                String memberName = "@" + UserNameUtil.getDisplayName((UserObject) teamMember);
                if (isMentioned(message, memberName, mentionedPeopleList)) {
                    userIds.add(teamMember.getUserId());
                }
            }
        }

        return userIds;
    }

    private static boolean isMentioned(String message, String memberName, ArrayList mentionedPeopleList) {
        int from = message.indexOf(memberName);
        while (from >= 0) {
            boolean longer = false;
            for (Object o : mentionedPeopleList) {
                if (o instanceof BinderMember || o instanceof TeamMember) {
                    String other = "@" + UserNameUtil.getDisplayName((UserObject) o);
                    if (other.length() > memberName.length() && message.startsWith(other, from)) {
                        longer = true;
                        break;
                    }
                }
            }
            if (!longer) {
                return true;
            }
            from = message.indexOf(memberName, from + 1);
        }
        return false;
    }
}
