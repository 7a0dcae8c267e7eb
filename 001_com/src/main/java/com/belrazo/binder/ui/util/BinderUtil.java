/*
 * Static helpers that turn binder, member, feed and meet data into what the UI shows and allows:
 * display titles, initials and cover placeholders built from member lists, localized to-do and
 * recurrence text, and yes/no checks for joining, accepting, starting, editing and deleting meets
 * based on owner flags, status and scheduled versus actual times. The three getDisplayTitle
 * overloads and getMeetTopic all keep a binder's own name unless it is empty or generic, and the
 * title overloads then fall back to getMembersDisplayTitle. The two exist overloads match members
 * and contact items by email, then id, then entity id, and isBinderMembersSameAsInvitees runs them
 * in both directions. The only mutable state is the static topic counter; strings and the server
 * domain come from ApplicationDelegate. The remaining methods format session numbers typed into an
 * Editable, recognise meet links by the server host, and open the meet join and meet detail
 * screens.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.meet.MeetFlowDetailsFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;

import maintabs.NullAssertions;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bitmap.UriScheme;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

import app.binder.share.ContactItem;
import app.binder.share.ExternalInvitee;

public class BinderUtil {
    /**
     * Log tag used by showBizGroupInvitationIfNeeded and isMeetLink.
     */
    private static final String TAG = "BinderUtil";
    /**
     * Static, so the numbering continues for as long as the process lives and is shared by every
     * caller of generateDefaultTopic.
     */
    private static volatile int topicCounter = 0;

    /**
     * Approval is needed unless the current user is the owner or a delegate of the binder. A null
     * binder or a binder with no "myself" member leaves both flags false, so the result is true.
     */
    public static boolean requestNeedApproval(BinderObject binderObject) {
        BinderMember myself = null;
        boolean isOwner = false;
        boolean isDelegate = false;

        if (binderObject != null) {
            myself = binderObject.getMyselfInBinder();
            isOwner = myself != null && myself.isOwner();
            isDelegate = myself != null && myself.isDelegate();
        }

        return !isOwner && !isDelegate;
    }

    /**
     * Pre-increments before formatting, so the first call yields the localized Topic word followed
     * by 1, the next by 2, and so on.
     */
    public static String generateDefaultTopic() {
        return String.format("%s %d",
                ApplicationDelegate.getString(R.string.Topic), ++topicCounter);
    }

    public static String getDefaultTopic(List<ExternalInvitee> invitees) {

        String result = "";

        if (invitees != null) {
            for (ExternalInvitee e : invitees) {

                NullAssertions.checkNull(e);

            }
        }


        return result;
    }

    /**
     * A meet already started is always joinable and an ended one never is; otherwise joining is
     * allowed within a window around the schedule.
     */
    public static boolean canJoinMeet(UserBinder binder, boolean isJoiningMeet) {
        if (binder == null) {
            return false;
        }

        if (binder.isMeetStarted()) {
            return true;
        }

        if (binder.isMeetEnded()) {
            return false;
        }

        long startMeetTime = binder.getScheduledStartTime();
        long endMeetTime = binder.getScheduledEndTime();
        long currentTime = System.currentTimeMillis();
        // 30 * 60 * 1000 is 1,800,000 ms, i.e. 30 minutes. With a start 20 minutes away the gap is
        // 1,200,000, which is within the limit, so the check passes as long as the scheduled end
        // is still in the future and JBH is enabled.
        boolean isJoinMeetValid = binder.isJBHEnabled()
                && (startMeetTime - currentTime <= 30 * 60 * 1000 && (endMeetTime > currentTime));

        // Owners never get true here. A binder whose status code is 10 is only joinable when the
        // caller passes isJoiningMeet.
        return isJoinMeetValid && !binder.isOwner() && (isJoiningMeet || binder.getStatus() != 10);
    }

    /**
     * Only binders with status code 10 can be accepted. A recurring meet is accepted regardless of
     * time; a single meet must still pass isFutureMeet.
     */
    public static boolean canAcceptMeet(UserBinder binder) {
        if (binder != null && binder.getStatus() == 10) {
            if (binder.isRecurringMeet()) {
                return true;
            } else {
                return isFutureMeet(binder);
            }
        }
        return false;
    }

    /**
     * A recurring meet flagged as ended is never future. Otherwise the scheduled end is compared
     * with the current time, and an end equal to now already counts as past.
     */
    public static boolean isFutureMeet(UserBinder binder) {
        if (binder == null) {
            return false;
        }
        Date endTime;
        if (binder.isRecurringMeet() && binder.isMeetEnded()) {
            return false;
        } else {
            endTime = new Date(binder.getScheduledEndTime());
            Date date = new Date();
            if (endTime.compareTo(date) <= 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Requires ownership, a meet not yet started, and a scheduled end that is still ahead, as
     * checked by isFutureMeet.
     */
    public static boolean canStartMeet(UserBinder binder) {
        return binder != null && binder.isOwner() && !binder.isMeetStarted() && isFutureMeet(binder);
    }

    /**
     * Returns the binder name unless it is empty, or the binder is a conversation whose name is
     * one of the generic chat names or which has at most two members. In that case the localized
     * _Meet string is formatted with the first name of the current user's member entry.
     */
    public static String getMeetTopic(UserBinder binder) {
        String topic = "";
        if (binder == null) {
            return topic;
        }
        topic = binder.getName();

        boolean isChat = "Conversation".equalsIgnoreCase(topic) ||
                "Chat".equalsIgnoreCase(topic) ||
                "New Chat".equalsIgnoreCase(topic);
        boolean isNullOrEmpty = StringUtils.isEmpty(topic);
        if (!(isNullOrEmpty || binder.isConversation() && (isChat || binder.getMemberCount() <= 2))) {
            return topic;
        }

        InnerBinder innerBinder = binder.getInnerBinder();
        if (innerBinder != null) {
            List<BinderMember> members = innerBinder.getMembers();
            // With no members the name is returned unchanged, even when it is empty or generic.
            if (members == null || members.size() <= 0) {
                return topic;
            }

            for (BinderMember member : members) {
                // If no member is flagged as myself, the loop finds nothing and the original name
                // is kept.
                if (member.isMyself()) {
                    topic = ApplicationDelegate.getString(R.string._Meet, UserNameUtil.getActorFirstName(member));
                    break;
                }
            }
        }
        return topic;
    }

    /**
     * Same rule as getMeetTopic for keeping the name. A name like "Chat" on a conversation with
     * five members, or any name on a two-member conversation, is replaced by a title built from
     * the inner binder's members.
     */
    public static String getDisplayTitle(UserBinder binder) {
        String title = "";
        if (binder == null) {
            return title;
        }
        title = binder.getName();
        boolean isChat = "Conversation".equalsIgnoreCase(title) ||
                "Chat".equalsIgnoreCase(title) ||
                "New Chat".equalsIgnoreCase(title);
        boolean isNullOrEmpty = StringUtils.isEmpty(title);
        if (!(isNullOrEmpty || binder.isConversation() && (isChat || binder.getMemberCount() <= 2))) {
            return title;
        }

        InnerBinder innerBinder = binder.getInnerBinder();
        if (innerBinder != null) {
            title = getMembersDisplayTitle(innerBinder.getMembers());
        }
        return title;
    }

    /**
     * Unlike the UserBinder overload this reads members straight from the BinderObject, with the
     * same keep-or-replace rule.
     */
    public static String getDisplayTitle(BinderObject binder) {
        String title = "";
        if (binder == null) {
            return title;
        }
        title = binder.getName();
        boolean isChat = "Conversation".equalsIgnoreCase(title) ||
                "Chat".equalsIgnoreCase(title) ||
                "New Chat".equalsIgnoreCase(title);
        boolean isNullOrEmpty = StringUtils.isEmpty(title);
        if (isNullOrEmpty || binder.isConversation() && (isChat || binder.getMemberCount() <= 2)) {
            title = getMembersDisplayTitle(binder.getMembers());
        }
        return title;
    }

    /**
     * The generic-name test uses the feed's binder name, while the conversation flag, member count
     * and member list come from the feed's inner binder.
     */
    public static String getDisplayTitle(BinderFeed feed) {
        String title = "";
        if (feed == null) {
            return title;
        }

        title = feed.getBinderName();
        boolean isChat = "Conversation".equalsIgnoreCase(title) ||
                "Chat".equalsIgnoreCase(title) ||
                "New Chat".equalsIgnoreCase(title);
        BinderObject innerBinder = feed.getInnerBinder();
        boolean isNullOrEmpty = StringUtils.isEmpty(title);
        if (isNullOrEmpty || innerBinder.isConversation() && (isChat || innerBinder.getMemberCount() <= 2)) {
            title = getMembersDisplayTitle(innerBinder.getMembers());
        }
        return title;
    }

    /**
     * Builds a title from the member names; the list must be non-null since size() is called
     * first. When nothing is added, whether because the list is empty or because its only member
     * is someone else, the localized Group_Chat string is used.
     */
    private static String getMembersDisplayTitle(List<BinderMember> members) {
        String title = "";

        // A single-member list yields a title only when that member is the current user, which
        // gives the user's own full name.
        if (members.size() == 1) {
            BinderMember member = members.get(0);
            if (member != null && member.isMyself()) {
                String memberDisplayName = UserNameUtil.getActorFullName(member);
                title = memberDisplayName;
            }
        } else {
            int i = 0;
            // Null entries are skipped and so do not count toward the limit.
            for (BinderMember member : members) {
                if (member == null) {
                    continue;
                }
                String memberDisplayName = UserNameUtil.getActorFullName(member);
                // Team entries are named even when flagged as myself; other entries are named only
                // when they are not the current user.
                if (member.isTeam() || !member.isMyself()) {
                    if (StringUtils.isEmpty(title)) {
                        title = String.format("%s", memberDisplayName);
                    } else {
                        title = String.format("%s, %s", title, memberDisplayName);
                    }
                    i++;
                }
                // i counts names added, and the check runs after each addition, so the loop stops
                // once four names are joined. For members A, B, C, D and E, none of them the
                // current user, the title is "A, B, C, D".
                if (i > 3) {
                    break;
                }
            }
        }

        if (StringUtils.isEmpty(title)) {
            title = ApplicationDelegate.getString(R.string.Group_Chat);
        }

        return title;
    }

    /**
     * The default category and the org category get fixed localized names; any other category
     * shows its own name. A null category yields an empty string.
     */
    public static String getCategoryDisplayTitle(UserCategory category) {
        String ret = "";
        if (category == null) {
            return ret;
        }

        if (category.isDefault()) {
            ret = ApplicationDelegate.getString(R.string.Default_Category);
        } else if (category.isOrg()) {
            ret = ApplicationDelegate.getString(R.string.Business_Library);
        } else {
            ret = category.getName();
        }

        return ret;
    }


    /**
     * Edits need ownership, a meet not started, not a recurring meet already ended, and a
     * scheduled end later than now.
     */
    public static boolean canEditMeet(UserBinder binder) {
        return binder != null && binder.isOwner() && !binder.isMeetStarted() && ((!binder.isRecurringMeet() || !binder.isMeetEnded()) && binder.getScheduledEndTime() > System.currentTimeMillis());
    }

    /**
     * Deletion only needs ownership and a meet not yet started; unlike editing, no time check is
     * made, so past meets that never started qualify.
     */
    public static boolean canDeleteMeet(UserBinder binder) {
        boolean bReturn = !(binder == null || !binder.isOwner())
                && !binder.isMeetStarted();
        return bReturn;
    }

    /**
     * Groups a plain digit string by length only: 8 chars give 3-3-2, 9 give 3-3-3 and 10 give
     * 3-4-3, so "12345678" becomes "123 456 78". Any other length, including strings that already
     * contain spaces, is returned unchanged.
     */
    public static String formatSessionNumber(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }

        if (source.length() == 8) // "%s %s %s" = "XXX XXX XX"
        {
            return String.format("%s %s %s", source.substring(0, 3), source.substring(3, 6),
                    source.substring(6, 8));
        } else if (source.length() == 9) // "%s %s %s" = "XXX XXX XXX"
        {
            return String.format("%s %s %s", source.substring(0, 3), source.substring(3, 6),
                    source.substring(6, 9));
        } else if (source.length() == 10) // "%s %s %s" = "XXX XXXX XXX"
        {
            return String.format("%s %s %s", source.substring(0, 3), source.substring(3, 7),
                    source.substring(7, 10));
        } else {
            return source;
        }
    }

    /**
     * format like xxx xxx xxxx
     *
     * @param sessionNumber text to format in place
     */
    public static void formatSessionNumber(Editable sessionNumber) {

        // State flags record what kind of character came last; the scan below reacts to the
        // previous state when it meets a digit.
        final int STATE_NUMBER = 1;
        final int STATE_SPECIAL_CHARACTER = 2; // '+'
        final int STATE_SPACE = 4; // ' '

        // Index constants: zero is the start for restoring the whole text, and three and six are
        // the digit counts after which a space is inserted.
        final int DIGIT_ZERO = 0;
        final int DIGIT_THREE = 3;
        final int DIGIT_SIX = 6;

        int orignalLength = sessionNumber.length();
        // Text of three characters or fewer is left exactly as typed.
        if (orignalLength <= 3) {
            return;
        }
        // Text as it was before removeSpaces, used to restore the field whenever the input turns
        // out not to be a plain digit string.
        CharSequence orignal = sessionNumber.subSequence(0, orignalLength);

        // Existing spaces are stripped first so that grouping is always computed from the digits
        // alone, no matter where the user typed spaces.
        removeSpaces(sessionNumber);

        int length = sessionNumber.length();
        int matchResult = STATE_NUMBER;
        int charCount = 0;
        // Records where spaces go; only digit counts 3 and 6 add entries here, so at most two
        // positions are filled.
        int[] positions = {0, 0, 0};
        int positionIndex = 0;

        for (int i = 0; i < length; ++i) {
            char char1 = sessionNumber.charAt(i);
            switch (char1) {
                case ' ':
                    matchResult = STATE_SPACE;
                    continue;
                case '+':
                    // A '+' anywhere but first restores the original text. A leading '+' only sets
                    // a state, and the following character (a digit, another '+' or anything else)
                    // then restores it too, so any '+' ends with the original text.
                    if (i != 0) {
                        sessionNumber.replace(DIGIT_ZERO, length, orignal);
                        return;
                    } else {
                        matchResult = STATE_SPECIAL_CHARACTER;
                        continue;
                    }
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    if (STATE_SPECIAL_CHARACTER == matchResult) {
                        sessionNumber.replace(DIGIT_ZERO, length, orignal);
                        return;
                    } else if (3 == matchResult) {
                        positions[positionIndex++] = i;
                    } else if (STATE_SPACE != matchResult) {
                        // A position is recorded before the 4th and 7th digits. For "1234567890"
                        // these are indexes 3 and 6.
                        if (DIGIT_THREE == charCount || DIGIT_SIX == charCount) {
                            positions[positionIndex++] = i;
                        }
                    }
                    matchResult = STATE_NUMBER;
                    ++charCount;
                    continue;
                default:
                    // Any non-digit character other than space or '+' restores the original text
                    // and stops.
                    sessionNumber.replace(DIGIT_ZERO, length, orignal);
                    return;
            }
        }

        // Each inserted space shifts later positions right by one, so j is added. For
        // "1234567890": a space at 3 gives "123 4567890", then one at 6 + 1 = 7 gives "123 456
        // 7890".
        for (int j = 0; j < positionIndex; ++j) {
            int insertIndex = positions[j] + j;
            sessionNumber.replace(insertIndex, insertIndex, " ");
        }

        // Strips any spaces left at the end of the text.
        int i = sessionNumber.length();
        while (i > 0 && sessionNumber.charAt(i - 1) == ' ') {
            sessionNumber.delete(i - 1, i);
            --i;
        }
    }

    /**
     * Deletes spaces in place; the index only advances when nothing was deleted, because a
     * deletion moves the next character into position i.
     */
    private static void removeSpaces(Editable etPhone) {
        int i = 0;
        while (i < etPhone.length()) {
            char c = etPhone.charAt(i);
            if (c == ' ') {
                etPhone.delete(i, i + 1);
            } else {
                i++;
            }
        }
    }

    /**
     * Takes the host from the server's domain URL and checks the target's path. It returns true
     * only when there are at least four path segments and the first segment occurs somewhere
     * inside the host string, for example a first segment that is part of the host name. A null
     * factory, an empty domain or a malformed domain URL gives false.
     */
    public static boolean isCustomPersonalUrl(String strUrl) {
        if (StringUtils.isEmpty(strUrl)) {
            return false;
        }

        BizServerFactory bizServer = ApplicationDelegate.getInstance().getBizServerFactory();
        String strDomain;
        if (bizServer != null && !TextUtils.isEmpty((strDomain = bizServer.getProvider().getDomainUrl()))) {
            try {
                URL url = new URL(strDomain);
                // keep only the host of the domain url
                strDomain = url.getHost();
                if (StringUtils.isEmpty(strDomain)) {
                    return false;
                }
                List<String> paths = Uri.parse(strUrl).getPathSegments();
                if (paths == null) {
                    return false;
                }
                // a personal url has at least four path segments
                if (paths.size() < 4) {
                    return false;
                }
                return strDomain.indexOf(paths.get(0)) != -1;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Keeps digits only, so "123 456 789" becomes "123456789". Spaces, '+' and any other
     * characters are dropped.
     */
    public static String getSessionNumber(Editable sessionNumber) {
        StringBuffer buffer = new StringBuffer();
        int length = sessionNumber.length();
        for (int i = 0; i < length; ++i) {
            char char1 = sessionNumber.charAt(i);
            if (Character.isDigit(char1)) {
                buffer.append(char1);
            }
        }
        return buffer.toString();
    }

    /**
     * Looks for a team-type member whose team id equals teamId. The inner binder is dereferenced
     * directly, so the binder must have one.
     */
    public static boolean haveTeamMemberWithID(UserBinder binder, String teamId) {
        if (binder == null || StringUtils.isEmpty(teamId)) {
            return false;
        }

        List<BinderMember> members = binder.getInnerBinder().getMembers();

        if (members != null && !members.isEmpty()) {
            for (BinderMember member : members) {
                if (member != null && member.isTeam() && member.getTeam() != null) {
                    String id = member.getTeam().getTeamId();
                    if (StringUtils.equals(id, teamId)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same search as haveTeamMemberWithID but over org-type members. Both compare against the
     * member's team id.
     */
    public static boolean haveOrgMemberWithID(UserBinder binder, String teamId) {
        if (binder == null || StringUtils.isEmpty(teamId)) {
            return false;
        }

        List<BinderMember> members = binder.getInnerBinder().getMembers();

        if (members != null && !members.isEmpty()) {
            for (BinderMember member : members) {
                if (member != null && member.isOrg() && member.getTeam() != null) {
                    String id = member.getTeam().getTeamId();
                    if (StringUtils.equals(id, teamId)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * get the to-do activity detail content
     */
    public static String getTodoActivityDescription(BinderFeed binderFeed) {
        String description = "";
        int subType = binderFeed.getType();
        if (subType == 0) {
            return description;
        }

        switch (subType) {
            case 600:
            case 601:
                description = ApplicationDelegate.getString(R.string.created_this_to_do);
                break;

            case 602:
                description = ApplicationDelegate.getString(R.string.updated_this_to_do);
                break;

            case 603:
                description = ApplicationDelegate.getString(R.string.deleted_this_to_do);
                break;

            // An empty affected-actor name selects the removed-assignee text instead of the
            // assigned-to text.
            case 604:
                String assigneeName = UserNameUtil.getEffectedActorFullNameFromFeed(binderFeed);
                if (StringUtils.isEmpty(assigneeName)) {
                    description = ApplicationDelegate.getString(R.string.removed_the_assignee);
                } else {
                    description = ApplicationDelegate.getString(R.string.assigned_to, assigneeName);
                }
                break;

            case 606:
                boolean isDeletedAttachment = binderFeed.isTodoAttachmentDeleted();
                if (isDeletedAttachment) {
                    description = ApplicationDelegate.getString(R.string.deleted_an_attachment);
                } else {
                    description = ApplicationDelegate.getString(R.string.added_an_attachment);
                }
                break;

            // A due date of 0 is read as "removed"; otherwise the date is formatted by
            // AndroidUtils.formatDueDate. A missing activity to-do leaves the description empty.
            case 607:
                BinderTodo todo = binderFeed.getActivityTodo();
                if (todo != null) {
                    if (todo.getDueDate() == 0) {
                        description = ApplicationDelegate.getString(R.string.due_date_was_removed);
                    } else {
                        description = ApplicationDelegate.getString(R.string.set_due_date, AndroidUtils.formatDueDate(todo.getDueDate()));
                    }
                }
                break;

            case 608:
                description = ApplicationDelegate.getString(R.string.completed_this_to_do);
                break;

            case 609:
                description = ApplicationDelegate.getString(R.string.reopened_this_to_do);
                break;
        }

        return description;
    }


    /**
     * Two binders are the same when they are the same object, or when both have non-empty binder
     * ids and the ids are equal. Null on either side gives false.
     */
    public static boolean isSameUserBinder(UserBinder o1, UserBinder o2) {
        boolean isSame = false;
        if (o2 == null || o1 == null) {
            isSame = false;
        } else if (o1 == o2) {
            isSame = true;
        } else if (StringUtils.isEmpty(o1.getBinderId()) || StringUtils.isEmpty(o2.getBinderId())) {
            isSame = false;
        } else {
            isSame = o1.getBinderId().equals(o2.getBinderId());
        }
        return isSame;
    }

    /**
     * Builds the folder path from the root down, with a trailing slash and without the file name.
     * A file directly in folder C under B under A gives "A/B/C/", and a file with no parent folder
     * gives "".
     */
    public static String getFullPathOfFile(BinderFile file) {
        String fullPath = "";
        BinderFolder folder = file.getParent();
        if (folder == null) {
            return fullPath;
        }
        List<BinderFolder> ancestorFolders = getAncestorFolders(folder);

        StringBuffer sb = new StringBuffer();
        sb.append(folder.getName());
        sb.append('/');

        // Ancestors come nearest first, so each one is put in front of the string built so far:
        // "C/" becomes "B/C/", then "A/B/C/".
        for (BinderFolder f : ancestorFolders) {
            String s = sb.toString();
            // prepend the ancestor to the path built so far
            sb.setLength(0);
            sb.append(f.getName());
            sb.append('/');
            sb.append(s);
        }

        fullPath = sb.toString();
        return fullPath;
    }

    /**
     * Walks parent links upward from the folder's parent, excluding the folder itself; the root is
     * the last folder in the list.
     */
    private static List getAncestorFolders(BinderFolder folder) {
        if (folder == null) {
            return null;
        }
        List<BinderFolder> folders = new ArrayList<BinderFolder>();
        BinderFolder tmp = folder.getParent();
        while (tmp != null) {
            folders.add(tmp);
            tmp = tmp.getParent();
        }
        return folders;
    }

    /**
     * @param orgId   org for which we got invitation
     * @param orgName org name for which we got invitation
     */
    public static void showBizGroupInvitationIfNeeded(Context context, String orgId, String orgName) {

        if (!TextUtils.isEmpty(orgId) && !TextUtils.isEmpty(orgName)) {
            MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
            if (myProfileInteractor != null && myProfileInteractor.isOrgMember() && !TextUtils.equals(myProfileInteractor.getOrgId(), orgId)) {
                //already a member of another org: decline and tell the user

                myProfileInteractor.declineOrgInvitation(orgId, null);
                String message = context.getString(R.string.the_administrator_of_1_org_has_invited_you_to_join_the_business_edition_but_you_are_already_a_member, orgName, myProfileInteractor.getOrgName());
                MXAlertDialog.showAlert(context, message, R.string.OK, null);
                return;
            }

        } else {
            Log.e(TAG, "onUserGroupStatesChanged(), orgId or orgName is empty");
        }
    }

    /**
     * Uses a new interactor for each call, and the binder is delivered through the callback.
     */
    public static void getUserBinderFromBinderId(String binderId, Interactor.Callback<UserBinder> callback) {
        UserBindersInteractor interactor = new UserBindersInteractorImpl();
        interactor.queryBinder(binderId, callback);

    }

    /**
     * Only conversations get initials. After removing the current user from the member list,
     * exactly one remaining member is needed. Initials come from first and last name, or from the
     * email when both names are empty; any other case gives "".
     */
    public static String getInitials(UserBinder binder) {
        if (binder.isConversation()) {
            InnerBinder innerBinder = binder.getInnerBinder();
            if (innerBinder != null) {
                List<BinderMember> members = innerBinder.getMembers();
                if (members != null) {
                    //remove myself
                    BinderMember itemMyself = null;
                    for (BinderMember member : members) {
                        if (member != null && member.isMyself()) {
                            itemMyself = member;
                            break;
                        }
                    }
                    if (itemMyself != null) {
                        // The current user is taken out of the member list obtained from the inner
                        // binder so that size() below counts only the other members.
                        members.remove(itemMyself);
                    }
                    if (members.size() == 1) {
                        BinderMember member = members.get(0);
                        if (TextUtils.isEmpty(member.getFirstName()) && TextUtils.isEmpty(member.getLastName())) {
                            return UserNameUtil.getInitials(member.getEmail(), "");
                        } else {
                            return UserNameUtil.getInitials(members.get(0).getFirstName(), members.get(0).getLastName());
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * The Uri points to a drawable of pkgName as an android resource. The Boolean is true only for
     * a conversation whose single other member is personal, and then the Uri is null. More than
     * one other member, or any case not covered, gives the default thumbnail; a non-personal
     * single member in a conversation gives the team avatar.
     */
    public static Pair<Uri, Boolean> getCoverPlaceholderUri(String pkgName, UserBinder binder) {
        if (binder.isConversation() || binder.getMemberCount() > 1) {
            InnerBinder innerBinder = binder.getInnerBinder();
            if (innerBinder != null) {
                List<BinderMember> members = innerBinder.getMembers();
                if (members != null) {
                    //remove myself
                    BinderMember itemMyself = null;
                    for (BinderMember member : members) {
                        if (member != null && member.isMyself()) {
                            itemMyself = member;
                            break;
                        }
                    }
                    if (itemMyself != null) {
                        members.remove(itemMyself);
                    }
                    if (members.size() > 1) {
                        return new Pair<Uri, Boolean>(Uri.parse(UriScheme.ANDROID_RESOURCE.wrap(pkgName + '/' + R.drawable.home_default_thumb_image)), false);
                    } else if (members.size() == 1 && binder.isConversation()) {
                        BinderMember member = members.get(0);
                        if (member != null) {
                            if (member.isPersonal()) {
                                return new Pair<Uri, Boolean>(null, true);
                            } else {
                                return new Pair<Uri, Boolean>(Uri.parse(UriScheme.ANDROID_RESOURCE.wrap(pkgName + '/' + R.drawable.mx_team_avatar)), false);
                            }
                        }
                    }
                }
            }
        }
        return new Pair<Uri, Boolean>(Uri.parse(UriScheme.ANDROID_RESOURCE.wrap(pkgName + '/' + R.drawable.home_default_thumb_image)), false);
    }

    /**
     * Prefers the actual meet start and falls back to the scheduled start when it is 0. For a
     * recurring meet that has ended, the actual start is returned even if it is 0. A null binder
     * gives 0.
     */
    public static long getMeetRealStartTime(UserBinder binder) {
        if (binder == null) {
            return 0;
        }
        if (binder.isRecurringMeet() && binder.isMeetEnded()) {
            return binder.getMeetStartTime();
        } else {
            long startMeetTime;
            startMeetTime = binder.getMeetStartTime();
            if (startMeetTime == 0) {
                startMeetTime = binder.getScheduledStartTime();
            }
            return startMeetTime;
        }
    }

    /**
     * Mirror of getMeetRealStartTime for the end: actual end first, scheduled end when the actual
     * end is 0.
     */
    public static long getMeetRealEndTime(UserBinder binder) {
        if (binder == null) {
            return 0;
        }
        if (binder.isRecurringMeet() && binder.isMeetEnded()) {
            return binder.getMeetEndTime();
        } else {
            long endMeetTime;
            endMeetTime = binder.getMeetEndTime();
            if (endMeetTime == 0) {
                endMeetTime = binder.getScheduledEndTime();
            }
            return endMeetTime;
        }
    }

    /**
     * The reverse of getMeetRealStartTime: the scheduled start wins and the actual start is only
     * used when the scheduled one is 0. Ended recurring meets still return the actual start.
     */
    public static long getMeetStartTime(UserBinder binder) {
        if (binder == null) {
            return 0;
        }

        if (binder.isRecurringMeet() && binder.isMeetEnded()) {
            return binder.getMeetStartTime();
        }

        long startTime = binder.getScheduledStartTime();
        if (startTime == 0) {
            startTime = binder.getMeetStartTime();
        }

        return startTime;
    }

    /**
     * The scheduled end wins, with the actual end as fallback when the scheduled end is 0; ended
     * recurring meets return the actual end.
     */
    public static long getMeetEndTime(UserBinder binder) {
        if (binder == null) {
            return 0;
        }

        if (binder.isRecurringMeet() && binder.isMeetEnded()) {
            return binder.getMeetEndTime();
        }

        long endTime = binder.getScheduledEndTime();
        if (endTime == 0) {
            endTime = binder.getMeetEndTime();
        }

        return endTime;
    }

    /**
     * Daily repeats use the single-day text when the interval is 1 or less and the numbered text
     * otherwise. Weekly and monthly repeats list the selected days; an empty day selection or any
     * other frequency type gives "".
     */
    public static String getRepeatMeetFrequencyDescription(RepeatEntity entity) {
        String description = "";
        if (entity == null) {
            return description;
        }

        if (entity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY) {
            if (entity.getInterval() <= 1) {
                description = ApplicationDelegate.getString(R.string.Msg_meet_recurring_daily);
            } else {
                description = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_days, entity.getInterval());
            }

        } else if (entity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY || entity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
            // Drops the first and last characters of the day collection's string form and puts a
            // space after every comma to build the day list.
            String dayStr = entity.getSelectDays().toString();
            dayStr = dayStr.substring(1, dayStr.length() - 1);
            dayStr = dayStr.replaceAll(",", ", ");
            if (entity.getSelectDays().size() > 0) {
                if (entity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
                    if (entity.getInterval() <= 1) {
                        description = ApplicationDelegate.getString(R.string.Msg_meet_recurring_weekly_days, dayStr);
                    } else {
                        // The interval is passed as a String here, while the daily case above
                        // passes it as a number.
                        description = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_weeks_days, String.valueOf(entity.getInterval()), dayStr);
                    }

                } else if (entity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
                    description = ApplicationDelegate.getString(R.string.Msg_meet_recurring_monthly, dayStr);
                }

            } else {
                description = "";
            }

        } else {
            description = "";
        }
        return description;
    }

    /**
     * Same rules as getRepeatMeetFrequencyDescription, but uses the _flow variants of each string
     * resource.
     */
    public static String getRepeatMeetFrequencyDescriptionForFlow(RepeatEntity entity) {
        String description = "";
        if (entity == null) {
            return description;
        }

        if (entity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY) {
            if (entity.getInterval() <= 1) {
                description = ApplicationDelegate.getString(R.string.Msg_meet_recurring_daily_flow);
            } else {
                description = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_days_flow, entity.getInterval());
            }

        } else if (entity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY || entity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
            String dayStr = entity.getSelectDays().toString();
            dayStr = dayStr.substring(1, dayStr.length() - 1);
            dayStr = dayStr.replaceAll(",", ", ");
            if (entity.getSelectDays().size() > 0) {
                if (entity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
                    if (entity.getInterval() <= 1) {
                        description = ApplicationDelegate.getString(R.string.Msg_meet_recurring_weekly_days_flow, dayStr);
                    } else {
                        description = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_weeks_days_flow, String.valueOf(entity.getInterval()), dayStr);
                    }

                } else if (entity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
                    description = ApplicationDelegate.getString(R.string.Msg_meet_recurring_monthly_flow, dayStr);
                }

            } else {
                description = "";
            }

        } else {
            description = "";
        }
        return description;
    }

    /**
     * True only when both binders are recurring and are either the same object, or share a
     * non-empty binder id and have identical scheduled start and end times. Null or non-recurring
     * input gives false.
     */
    public static boolean isFirstMeetOfRecurringMeet(UserBinder o1, UserBinder o2) {
        boolean isFirstMeet = false;
        if (o2 == null || o1 == null) {
            isFirstMeet = false;
        } else if (!o1.isRecurringMeet() || !o2.isRecurringMeet()) {
            isFirstMeet = false;
        } else if (o1 == o2) {
            isFirstMeet = true;
        } else if (StringUtils.isEmpty(o1.getBinderId()) || StringUtils.isEmpty(o2.getBinderId())) {
            isFirstMeet = false;
        } else {
            if (o1.getBinderId().equals(o2.getBinderId())) {
                isFirstMeet = o1.getScheduledStartTime() == o2.getScheduledStartTime() && o1.getScheduledEndTime() == o2.getScheduledEndTime();
            }
        }
        return isFirstMeet;
    }

    /**
     * A null list on either side counts as a match. Otherwise every invitee must match some
     * member, and every member except the current user (unless a team) and bots must match some
     * invitee.
     */
    public static boolean isBinderMembersSameAsInvitees(List<BinderMember> members, List<ContactItem> invitees) {
        if (members == null) return true;
        if (invitees == null) return true;
        for (ContactItem invitee : invitees) {
            if (!exist(members, invitee)) return false;
        }
        for (BinderMember member : members) {
            if (!member.isTeam() && (member.isMyself() == true))
                continue;
            if (member.isBot()) continue;
            if (!exist(invitees, member)) return false;
        }
        return true;
    }

    /**
     * For each contact item, compares by email when both sides have one; otherwise by id (the team
     * id for team members); otherwise by the entity id of the item's wrapped object. Example: a
     * member with no email and user id u1 matches an item with id u1. When both emails are present
     * but differ, the ids are not checked and the search moves on.
     */
    public static boolean exist(List<ContactItem> participants, BinderMember member) {
        if (member == null) {
            return false;
        }
        int selfCount = participants.size();
        String memberEmail = member.getEmail();
        String memberId = member.getUserId();
        if (member.isTeam()) {
            // A team member's id comes from its team, so getTeam() must be non-null for team
            // members.
            memberId = member.getTeam().getTeamId();
        }
        String memberBinderMemberId = member.getId();
        for (int i = 0; i < selfCount; i++) {
            ContactItem item = participants.get(i);
            if (item != null) {
                String itemEmail = item.getEmail();
                String itemId = item.getId();

                String itemBinderMemberId = null;

                if (item.getItem() instanceof EntityBase) {
                    itemBinderMemberId = ((EntityBase) item.getItem()).getId();
                }

                if (TextUtils.isEmpty(memberEmail) || TextUtils.isEmpty(itemEmail)) {
                    if (TextUtils.isEmpty(memberId) || TextUtils.isEmpty(itemId)) {
                        if (TextUtils.isEmpty(memberBinderMemberId) || TextUtils.isEmpty(itemBinderMemberId)) {
                            continue;
                        }
                        if (TextUtils.equals(memberBinderMemberId, itemBinderMemberId)) {
                            return true;
                        }
                        continue;
                    }
                    if (TextUtils.equals(memberId, itemId)) {
                        return true;
                    }
                    continue;
                }
                if (TextUtils.equals(memberEmail, itemEmail)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same matching order as the other exist overload, looking for one contact item among binder
     * members. The item's ids are read once before the loop.
     */
    public static boolean exist(List<BinderMember> participants, ContactItem item) {
        if (item == null) {
            return false;
        }
        int selfCount = participants.size();
        String itemEmail = item.getEmail();
        String itemId = item.getId();
        String itemBinderMemberId = null;
        if (item.getItem() instanceof EntityBase) {
            itemBinderMemberId = ((EntityBase) item.getItem()).getId();
        }
        for (int i = 0; i < selfCount; i++) {
            BinderMember member = participants.get(i);
            if (member != null) {
                String memberEmail = member.getEmail();
                String memberId = member.getUserId();
                if (member.isTeam()) {
                    memberId = member.getTeam().getTeamId();
                }
                String memberBinderMemberId = member.getId();
                if (TextUtils.isEmpty(itemEmail) || TextUtils.isEmpty(memberEmail)) {
                    if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(memberId)) {
                        if (TextUtils.isEmpty(itemBinderMemberId) || TextUtils.isEmpty(memberBinderMemberId)) {
                            continue;
                        }
                        if (TextUtils.equals(itemBinderMemberId, memberBinderMemberId)) {
                            return true;
                        }
                        continue;
                    }
                    if (TextUtils.equals(itemId, memberId)) {
                        return true;
                    }
                    continue;
                }
                if (TextUtils.equals(itemEmail, memberEmail)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a regex of the server host followed by "/" and exactly nine digits, anchored at the
     * end of the target, and searches the whole target. A target ending in the host, a slash and
     * nine digits matches. An empty target, a missing factory, an empty domain or a malformed
     * domain URL gives false.
     */
    public static boolean isMeetLink(String strTargetUrl) {
        boolean myReturn = false;
        if (TextUtils.isEmpty(strTargetUrl)) {
            return false;
        }
        Log.d(TAG, "isMeetLink(), strTargetUrl={}", strTargetUrl);
        BizServerFactory bizServer = ApplicationDelegate.getInstance().getBizServerFactory();
        if (bizServer != null) {
            String strDomain = bizServer.getProvider().getDomainUrl();
            Log.d(TAG, "isMeetLink(), strDomain={}", strDomain);
            if (!TextUtils.isEmpty(strDomain)) {
                try {
                    URL url = new URL(strDomain);
                    strDomain = url.getHost();
                    String strPattern = strDomain + "/[0-9]{9}$";
                    Pattern pattern = Pattern.compile(strPattern);
                    Matcher matcher = pattern.matcher(strTargetUrl);
                    boolean b = matcher.find();
                    if (b) {
                        myReturn = true;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
        return myReturn;
    }

    /**
     * Opens the join screen with the binder's session key as the meet id and with id editing
     * turned off, shown through UIDevice on top of the stack activity.
     */
    public static void joinNormalMeet(Context context, UserBinder binder) {
        Bundle bundle = new Bundle();
        bundle.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
        bundle.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENABLE, false);
        bundle.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, binder.getSessionKey());
        UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                MeetJoinFragment.class.getName(), bundle, MeetJoinFragment.TAG);
    }


    /**
     * A BinderMember is returned as is. A TeamMember is resolved to the binder's team member with
     * the same team id. Anything else, a null binder or no match gives null.
     */
    public static BinderMember toBinderMember(BinderObject object, UserObject object2) {
        if (object2 instanceof BinderMember) {
            return (BinderMember) object2;
        } else {
            if (object != null && object2 instanceof TeamMember) {
                TeamMember member = (TeamMember) object2;
                List<BinderMember> members = object.getMembers();
                if (members != null) {
                    for (BinderMember item : members) {
                        if (item != null && item.isTeam()) {
                            UserTeam team = item.getTeam();
                            if (team != null && StringUtils.equals(team.getTeamId(), member.getTeamId())) {
                                return item;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Only for meets with exactly two members. Returns the first member that is neither the
     * current user nor a team, or null if there is none.
     */
    public static BinderMember getSecondParticipant(UserBinder userBinder) {
        BinderMember returnVal = null;
        if (userBinder != null && userBinder.isMeet()) {
            //conditions: one to one Meet
            if (userBinder.getMemberCount() == 2) {
                //find another
                InnerBinder binder = userBinder.getInnerBinder();
                List<BinderMember> allMembers = binder.getMembers();
                for (BinderMember item : allMembers) {
                    if (!item.isMyself() && (item.isTeam() == false)) {
                        returnVal = item;
                        break;
                    }
                }
            }
        }
        return returnVal;
    }

    /**
     * Copies the binder into a UserBinderVO, wraps it with Parceler under
     * "arg_meet_from_calendar", and opens the meet details screen for a result with request code
     * 133. A null binder does nothing.
     */
    public static void showMeetDetail(Activity activity, Fragment fragment, UserBinder userBinder) {
        if (userBinder != null) {
            UserBinderVO binderVO = new UserBinderVO();
            binderVO.copyFrom(userBinder);
            Bundle bundle = new Bundle();
            bundle.putParcelable("arg_meet_from_calendar", Parcels.wrap(binderVO));
            UIDevice.showAdaptiveUIForResult(activity, fragment, 133, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    MeetFlowDetailsFragment.class.getName(), bundle, MeetFlowDetailsFragment.TAG);
        }
    }

}
