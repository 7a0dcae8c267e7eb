/*
 * Turns BinderFeed activity records into UI text and small classifications, using only static
 * methods with no shared state, so calls may come in any order. getFullFeedContent is the centre:
 * it switches on the numeric feed type and formats a localized string resource through
 * ApplicationDelegate. It takes names from the actor and effected-user helpers here, comments from
 * getComment and transaction text from getSubmittedFeedMsg, and getLastFeedContent routes a
 * UserBinder's last feed into it. The other helpers answer narrower questions: the page-create
 * subtype, web-link checks and URL, a display file name, reply counts and whether a type counts as
 * a flow activity. Many of them return an empty string rather than null when data is missing.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.page.sign.SignUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so nothing set by one call is seen by another.
 */
public class BinderFeedUtil {

    /**
     * determine whether the first page in this feed is webURL
     */
    public static boolean isWebUrlLFeed(BinderFeed feed) {
        // A null feed counts as not matching rather than throwing.
        if (feed == null) {
            return false;
        }
        boolean result = false;
        BinderPage page = feed.getFirstPage();
        // Only the first page's type is examined, and the feed's own type is not checked, unlike
        // isWebURLFeedWithFeedObject; a feed with no first page gives false.
        if (page != null && page.getType() == 60) {
            result = true;
        }
        return result;
    }

    public static String getActorFirstName(BinderFeed feed) {
        // Passes the feed's actor to UserNameUtil; a null feed yields "" instead of null.
        if (feed == null) {
            return "";
        }
        return UserNameUtil.getActorFirstName(feed.getActor());
    }

    public static String getActorFirstName(UserBinder binder) {
        // The binder must be non-null; a missing inner binder or last feed yields "", otherwise
        // the name comes from getActorFullName on the last feed.
        InnerBinder innerBinder = binder.getInnerBinder();
        if (innerBinder == null) {
            return "";
        }
        BinderFeed binderFeed = innerBinder.getLastFeed();
        if (binderFeed == null) {
            return "";
        }
        return getActorFullName(binderFeed);
    }

    public static String getActorFullName(BinderFeed feed) {
        // Unlike its neighbours there is no null check here, so callers must pass a non-null feed.
        return UserNameUtil.getActorFullName(feed.getActor());
    }

    public static List<String> getEffectedUsersWithFirstName(BinderFeed feed) {
        if (feed == null) {
            return new ArrayList<String>();
        }
        // Builds one entry per effected member: the team name for org members, the first name
        // otherwise. Null members and empty names are skipped, so the list can be shorter than
        // getEffectedUsers, and a null feed or null member list gives an empty mutable list.
        List<String> result = new ArrayList<>();
        List<BinderMember> effectedUsers = feed.getEffectedUsers();
        if (effectedUsers != null) {
            for (BinderMember e : effectedUsers) {
                if (e == null) {
                    continue;
                }

                String displayName;
                if (e.isOrg()) {
                    displayName = e.getTeamName();
                } else {
                    displayName = UserNameUtil.getActorFirstName(e);
                }
                if (!TextUtils.isEmpty(displayName)) {
                    result.add(displayName);
                }
            }
        }
        return result;
    }

    public static String getEffectUserName(BinderFeed feed) {
        if (feed == null) {
            return "";
        }
        String effectUserName = "";
        // Uses the single effected user, not the list; org members show their team name and people
        // their full name.
        BinderMember em = feed.getEffectedUser();
        if (em != null) {
            if (em.isOrg()) {
                effectUserName = em.getTeamName();
            } else {
                effectUserName = UserNameUtil.getActorFullName(em);
            }

        }
        else {
            // With no effected user the actor's full name stands in, so a feed about the actor
            // alone still shows a name.
            effectUserName = getActorFullName(feed);
        }
        // Normalizes a null result from either lookup to "" so callers can format it directly.
        if (TextUtils.isEmpty(effectUserName)) {
            effectUserName = "";
        }
        return effectUserName;
    }

    public static String getEffectedUser(BinderFeed feed) {
        if (feed == null) {
            return "";
        }
        String result = "";
        List<BinderMember> em = feed.getEffectedUsers();
        // Only the first entry of getEffectedUsers is used; with members A and B the result names
        // A alone. A null or empty list leaves the result as "".
        if (em != null && !em.isEmpty()) {
            BinderMember user = em.get(0);
            if (user.isOrg()) {
                result = user.getTeamName();
            } else {
                result = UserNameUtil.getActorFirstName(user);
            }
        }
        return result;
    }

    public static List<String> getEffectedUsersWithFullName(BinderFeed feed) {
        if (feed == null) {
            return new ArrayList<>();
        }
        // Same filtering as getEffectedUsersWithFirstName, but team members (isTeam) also use the
        // team name and people use their full name.
        List<String> result = new ArrayList<>();
        List<BinderMember> effectedUsers = feed.getEffectedUsers();
        if (effectedUsers != null) {
            for (BinderMember e : effectedUsers) {
                if (e == null) {
                    continue;
                }

                String displayName;
                if (e.isOrg() || e.isTeam()) {
                    displayName = e.getTeamName();
                } else {
                    displayName = UserNameUtil.getActorFullName(e);
                }
                if (!TextUtils.isEmpty(displayName)) {
                    result.add(displayName);
                }
            }
        }
        return result;
    }

    public static int getFeedPageCreateSubType(BinderFeed feed) {
        // Only type 200 feeds can get a nonzero subtype; every other type, and a null feed,
        // returns 0.
        if (feed == null) {
            return 0;
        }
        int type = feed.getType();
        int subType = 0;
        if (type == 200) {
            BinderPage page = feed.getFirstPage();
            BinderResource resource = feed.getResource();
            // With neither a first page nor a resource the subtype is 1; with a page but no
            // resource, 0 is returned early.
            if (page != null || resource != null) {
                if (resource == null) {
                    return 0;
                }
                // The extension is taken from the resource name and decides which of the three
                // branches below applies.
                String extension = MimeUtil.getExtension(resource.getName());
                int status = resource.getStatus();
                // Image resources give 1 when a first page exists or the page count is 0;
                // otherwise 6 for status 40 and 2 for any other status. For example no first page,
                // page count 3 and status 40 gives 6.
                if (MimeUtil.isImageFile(extension)) {
                    if (feed.getFirstPage() == null && feed.getPageCount() != 0) {
                        if (feed.getFirstPage() != null || 40 == status) {
                            subType = 6;
                        } else {
                            subType = 2;
                        }
                    } else {
                        subType = 1;
                    }
                } else if (MimeUtil.isSupportFiletypeInBelrazoPageResource(resource.getName())) {
                    if (40 != status) {
                        if (30 == status || 20 == status) {
                            int pageCount = feed.getPageCount();
                            // 5 requires a positive page count equal to the pages already held,
                            // e.g. count 4 with 4 pages gives 5, but count 4 with 2 pages gives 4.
                            if (pageCount > 0 && (pageCount == feed.getPages().size())) {
                                subType = 5;
                            } else {
                                subType = 4;
                            }
                        } else {
                            subType = 4;
                        }

                    } else {
                        subType = 6;
                    }
                } else {
                    // All other files are split by the resource sequence: nonzero gives 5, zero
                    // gives 4.
                    if (resource.getSequence() != 0) {
                        subType = 5;
                    } else {
                        subType = 4;
                    }

                }
            } else {
                subType = 1;
            }
        }
        return subType;
    }

    public static String getActorName(BinderFeed feed) {
        if (feed == null) {
            return "";
        }
        // Chooses by feed type whose name leads the feed text; every branch is normalized at the
        // end so null becomes "".
        String actorName = "";
        int type = feed.getType();
        if (type == 500) {
            BinderMember actor = feed.getActor();
            BinderMember effectedUser = feed.getEffectedUser();

            // When the actor or effected user is missing, or both share a user id
            // (StringUtils.equals treats two nulls as equal), the full names of all effected users
            // are joined, e.g. members A and B give "A, B"; otherwise the actor's full name is
            // used.
            if (actor == null || effectedUser == null || org.apache.commons.lang3.StringUtils.equals(actor.getUserId(), effectedUser.getUserId())) {
                actorName = org.apache.commons.lang3.StringUtils.join(getEffectedUsersWithFullName(feed), ", ");
            } else {
                actorName = getActorFullName(feed);
            }
        } else if (type == 501) {
            BinderMember em = feed.getEffectedUser();
            // Org and team members show their team name, people their full name; with no effected
            // user the actor's full name is used instead.
            if (em != null) {
                if (em.isOrg() || em.isTeam()) {
                    actorName = em.getTeamName();
                } else {
                    actorName = UserNameUtil.getActorFullName(em);
                }
            } else {
                actorName = getActorFullName(feed);
            }

        } else if (type == 502 || type == 503
                || type == 504
                || type == 505
                || type == 506) {
            BinderMember actor = feed.getActor();
            // For these types an org or team actor is shown by team name; a null actor or a person
            // falls back to getActorFullName.
            if (actor != null && (actor.isOrg() || actor.isTeam())) {
                actorName = actor.getTeamName();
            } else {
                actorName = getActorFullName(feed);
            }
        } else if (type == 610) {
            BinderTodo todo = feed.getTodo();
            // Type 610 shows the to-do name wrapped in double quotes instead of a person; with no
            // to-do the result is a pair of empty quotes, not "".
            if (todo != null) {
                actorName = String.format("\"%s\"", todo.getName());
            } else {
                actorName = String.format("\"%s\"", "");
            }
        } else {
            actorName = getActorFullName(feed);
        }

        if (TextUtils.isEmpty(actorName)) {
            actorName = "";
        }
        return actorName;
    }

    public static boolean isWebURLFeedWithFeedObject(BinderFeed feed) {
        if (feed == null) {
            return false;
        }
        BinderPage page = null;
        // Type 200 counts whether it is the feed's own type or the pinned content type; only then
        // is the first page checked for type 60.
        if (feed.getType() == 200 || feed.getPinnedFeedContentType() == 200) {
            page = feed.getFirstPage();
        }
        if (page != null && page.getType() == 60) {
            return true;
        }
        return false;
    }

    public static String getWebPageURLWithFeedObject(BinderFeed feed) {
        String result = "";
        // Expects a non-null feed. The URL is read only when the feed type or pinned content type
        // is 200 or 260 and the first page has type 60; otherwise "" is returned.
        if (feed.getType() != 200 && feed.getPinnedFeedContentType() != 200
                && feed.getType() != 260 && feed.getPinnedFeedContentType() != 260) {
            return result;
        }
        BinderPage page = feed.getFirstPage();
        if (page != null && page.getType() == 60) {
            result = page.getUrl();
        }
        return result;
    }

    private static String getWebPageDisplayName(BinderFeed feed) {
        String result = "";
        // Uses the same type gate as getWebPageURLWithFeedObject, so a feed outside types 200 and
        // 260 yields "".
        if (feed.getType() != 200 && feed.getPinnedFeedContentType() != 200
                && feed.getType() != 260 && feed.getPinnedFeedContentType() != 260) {
            return result;
        }
        BinderPage page = feed.getFirstPage();
        if (page != null && page.getType() == 60) {
            // The page's own name wins; when it is empty, BinderPageUtil's default file name for
            // the page is used.
            result = BinderPageUtil.getPageName(page);
            if (TextUtils.isEmpty(result)) {
                result = BinderPageUtil.getDefaultFileName(page);
            }
        }
        return result;

    }

    public static String getLastFeedContent(UserBinder mBinder) {
        // The binder must be non-null; a missing inner binder or last feed gives "", otherwise the
        // last feed is rendered by getFullFeedContent.
        InnerBinder innerBinder = mBinder.getInnerBinder();
        if (innerBinder == null) {
            return "";
        }
        BinderFeed binderFeed = innerBinder.getLastFeed();
        if (binderFeed == null) {
            return "";
        }

        return getFullFeedContent(binderFeed);
    }

    public static String getFullFeedContent(BinderFeed binderFeed) {
        // Builds a localized one-line summary by switching on the feed type. Types not listed,
        // type 0, and branches whose data is missing leave the result as "", never null.
        String content = "";
        // Resolved before the type check because the 1100 and 1110 branches pass it to
        // BinderUtil.getDisplayTitle; getBinderObject must therefore be non-null for every feed
        // passed in.
        UserBinder mBinder = binderFeed.getBinderObject().getUserBinder();
        if (binderFeed.getType() == 0) {
            return content;
        }
        // Computed once for every branch, though some texts, such as 804, 900, 610 and 1227, are
        // formatted without it.
        String actorName = BinderFeedUtil.getActorFullName(binderFeed);
        int type = binderFeed.getType();
        switch (type) {
            case 100:
                content = ApplicationDelegate.getString(R.string.x_create_binder, actorName);
                break;

            case 101:
                content = ApplicationDelegate.getString(R.string.x_renamed_this_binder_to, actorName, binderFeed.getBinderName());
                break;

            case 102:
                BinderComment comment = binderFeed.getBinderComment();
                if (comment == null) {
                    return content;
                }
                String renderedComment = null;
                // Comments with no media and no positive duration show their text, or the rich
                // text when the text is empty, after the actor; otherwise a media resource naming
                // only the actor is used.
                if (!comment.hasMedia() && comment.getMediaDuration() <= 0) {
                    renderedComment = comment.getText();
                    if (TextUtils.isEmpty(renderedComment)) {
                        renderedComment = comment.getRichText();
                    }
                    renderedComment = ApplicationDelegate.getString(R.string.xxx_said, actorName, renderedComment);
                } else {
                    renderedComment = ApplicationDelegate.getString(R.string.BAM, actorName);
                }
                content = renderedComment;
                break;

            case 104:
                content = ApplicationDelegate.getString(R.string.deleted_a_message_, actorName);
                break;
            case 200:
            case 201:
                binderFeed.getFileName();
                // Added pages are worded by the first page's type; an unknown page type and a
                // missing first page both fall back to the generic added-a-file text.
                BinderPage firstPage = binderFeed.getFirstPage();
                if (firstPage != null) {
                    int pageType = firstPage.getType();
                    switch (pageType) {
                        case 0:
                            content = ApplicationDelegate.getString(R.string.added_a_whiteboard, actorName);
                            break;
                        case 10:
                            content = ApplicationDelegate.getString(R.string.added_a_photo, actorName);
                            break;
                        case 20:
                            content = ApplicationDelegate.getString(R.string.added_a_note, actorName);
                            break;
                        case 30:
                            content = ApplicationDelegate.getString(R.string.added_a_video, actorName);
                            break;
                        case 40:
                            content = ApplicationDelegate.getString(R.string.added_an_audio, actorName);
                            break;
                        case 60:
                            content = ApplicationDelegate.getString(R.string.added_a_link, actorName);
                            break;
                        case 70:
                            content = ApplicationDelegate.getString(R.string.recorded_a_video_clip, actorName);
                            break;
                        case 90:
                            content = ApplicationDelegate.getString(R.string.shared_you_a_location, actorName);
                            break;
                        default:
                            content = ApplicationDelegate.getString(R.string.added_a_file, actorName);
                            break;
                    }

                } else {
                    content = ApplicationDelegate.getString(R.string.added_a_file, actorName);
                }
                break;
            case 230:
                content = ApplicationDelegate.getString(R.string.Msg_Annotate_File, actorName);
                break;
            case 240:
                content = ApplicationDelegate.getString(R.string.updated_a_Note, actorName);
                break;

            case 250:
                int fileCount = binderFeed.getFileCount();
                // Plural wording is used only above one, so a count of 0 or 1 gives the
                // single-file text; a count of 3 passes 3 to the n-files resource.
                if (fileCount > 1) {
                    content = ApplicationDelegate.getString(R.string.deleted_n_files, actorName, fileCount);
                } else {
                    content = ApplicationDelegate.getString(R.string.deleted_a_file, actorName);
                }
                break;
            case 270:
            case 1202:
                // A non-empty file name selects the resource with a name placeholder; an empty or
                // null one selects the variant without it.
                String fileName = binderFeed.getFeedFileName();
                if (!org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
                    content = ApplicationDelegate.getString(R.string.x_renamed_a_file_, actorName, fileName);
                } else {
                    content = ApplicationDelegate.getString(R.string.x_renamed_a_file, actorName);
                }
                break;

            case 700:
                String newName = binderFeed.getFolderName();
                content = ApplicationDelegate.getString(R.string.x_created_a_folder_, actorName, newName);
                break;

            case 701:
                newName = binderFeed.getFolderName();
                content = ApplicationDelegate.getString(R.string.x_renamed_a_folder_to, actorName, newName);
                break;

            case 702:
            case 703:
                // Both folder-delete types share one text; fileName is reused here to hold the
                // folder name.
                fileName = binderFeed.getFolderName();
                content = ApplicationDelegate.getString(R.string.x_deleted_a_folder_, actorName, fileName);
                break;

            case 272:
                // Unlike 270 and 1202, which read getFeedFileName, the move text reads
                // getFileName.
                fileName = binderFeed.getFileName();
                if (!org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
                    content = ApplicationDelegate.getString(R.string.x_moved_a_file_, actorName, fileName);
                } else {
                    content = ApplicationDelegate.getString(R.string.x_moved_a_file, actorName);
                }
                break;

            case 300:
                content = ApplicationDelegate.getString(R.string.x_sent_an_email, actorName);
                break;

            case 500:
                content = ApplicationDelegate.getString(R.string.x_joined, actorName);
                break;

            case 501:
                content = ApplicationDelegate.getString(R.string.x_left, actorName);
                break;

            case 502:
                // Invitees are shown by first name, or team name for orgs, joined with ", "; no
                // invitees give an empty join inside the text.
                List<String> users = BinderFeedUtil.getEffectedUsersWithFirstName(binderFeed);
                content = ApplicationDelegate.getString(R.string.x_invite_binder_member, actorName, org.apache.commons.lang3.StringUtils.join(users, ", "));
                break;
            case 503:
                content = ApplicationDelegate.getString(R.string.x_declined_to_join, actorName);
                break;
            case 504:
                // Cancel and remove texts name only the first effected user, through
                // getEffectedUser.
                content = ApplicationDelegate.getString(R.string.Msg_cancle_invitation, actorName, BinderFeedUtil.getEffectedUser(binderFeed));
                break;
            case 505:
                content = ApplicationDelegate.getString(R.string.x_remove_binder_member, actorName, BinderFeedUtil.getEffectedUser(binderFeed));
                break;
            case 506:
                BinderMember effectedUser = binderFeed.getEffectedUser();
                // Checks viewer first, then editor split into delegate or editor; any other role,
                // or no effected user at all, gets the generic changed-role text.
                if (effectedUser != null) {
                    if (effectedUser.isViewer()) {
                        content = ApplicationDelegate.getString(R.string.x_changed_role_to_viewer, actorName, BinderFeedUtil.getEffectedUser(binderFeed));
                    } else if (effectedUser.isEditor()) {
                        int resId;
                        if (effectedUser.isDelegate()) {
                            resId = R.string.x_changed_role_to_delegate;
                        } else {
                            resId = R.string.x_changed_role_to_editor;
                        }

                        content = ApplicationDelegate.getString(resId, actorName, BinderFeedUtil.getEffectedUser(binderFeed));
                    } else {
                        content = ApplicationDelegate.getString(R.string.x_changed_role, actorName, BinderFeedUtil.getEffectedUser(binderFeed));
                    }
                } else {
                    content = ApplicationDelegate.getString(R.string.x_changed_role, actorName, BinderFeedUtil.getEffectedUser(binderFeed));
                }
                break;

            case 600:
            case 627:
            case 740:
                content = ApplicationDelegate.getString(R.string.added_a_to_do, actorName);
                break;
            case 602:
                content = ApplicationDelegate.getString(R.string.updated_a_to_do, actorName);
                break;
            case 603:
            case 628:
            case 742:
                content = ApplicationDelegate.getString(R.string.deleted_a_to_do, actorName);
                break;
            case 604:
            case 624:
                BinderMember member;
                // The assignee comes from the activity flow when one exists, otherwise from the
                // effected user. No assignee gives the removed-assignee text, the current user
                // gives the assigned-to-you text, and anyone else is named by full name.
                BinderFlow flow = binderFeed.getActivityFlow();
                if (flow != null) {
                    member = flow.getAssignee();
                } else {
                    member = binderFeed.getEffectedUser();
                }
                if (member == null) {
                    content = ApplicationDelegate.getString(R.string.removed_the_assignee_from_a_todo, actorName);
                } else if (member.isMyself()) {
                    content = ApplicationDelegate.getString(R.string.assigned_a_to_do_to_you, actorName);
                } else {
                    content = ApplicationDelegate.getString(R.string.assigned_a_to_do_to, actorName, UserNameUtil.getActorFullName(member));
                }
                break;
            case 607:
            case 622:
                content = ApplicationDelegate.getString(R.string.set_due_date_to_a_to_do, actorName);
                break;
            case 608:
            case 625:
                content = ApplicationDelegate.getString(R.string.completed_a_to_do, actorName);
                break;
            case 609:
            case 626:
                content = ApplicationDelegate.getString(R.string.reopened_a_to_do, actorName);
                break;
            case 260:
            case 605:
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
                // getComment picks the comment source by type, and a missing comment returns "" at
                // once.
                BinderComment feedComment = getComment(binderFeed);
                if (feedComment == null) {
                    return content;
                }
                // Deleted comments read as a deleted message; media comments are summarized with
                // the voice-message label; plain comments use BinderCommentUtil's text.
                if (feedComment.isDeleted()) {
                    content = ApplicationDelegate.getString(R.string.deleted_a_message_, actorName);
                } else if (!feedComment.hasMedia() && feedComment.getMediaDuration() <= 0) {
                    content = ApplicationDelegate.getString(R.string.commented, actorName, BinderCommentUtil.getComment(feedComment));
                } else {
                    content = ApplicationDelegate.getString(R.string.commented, actorName, ApplicationDelegate.getString(R.string.feed_board_comment_voice_message));
                }
                break;
            case 610:
            case 623:
                // The due-today text names the to-do, not the actor; a missing to-do passes an
                // empty name.
                BinderTodo todo = binderFeed.getTodo();
                if (todo != null) {
                    content = ApplicationDelegate.getString(R.string.To_do_due_today, todo.getName());
                } else {
                    content = ApplicationDelegate.getString(R.string.To_do_due_today, "");
                }
                break;
            case 606:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                EntityBase reference = null;
                String binderFileIdName = null;
                // 606 reads the to-do reference and the other types here read the flow reference;
                // the attachment name comes from whichever util matches the reference's class and
                // stays null when neither matches.
                if (binderFeed.getType() == 606) {
                    reference = binderFeed.getTodoReference();
                } else {
                    reference = binderFeed.getFlowReference();
                }
                if (reference != null) {
                    if (reference instanceof FlowReference) {
                        binderFileIdName = FlowReferenceUtil.getFileName((FlowReference) reference);
                    } else if (reference instanceof BinderReference) {
                        binderFileIdName = BinderReferenceUtil.getFileName((BinderReference) reference);
                    }
                }
                // Either removed-attachment flag, flow or to-do, selects the removal text;
                // otherwise 606 gets a text without a file name and the rest name the added file.
                if (binderFeed.isFlowAttachmentDeleted() || binderFeed.isTodoAttachmentDeleted()) {
                    content = ApplicationDelegate.getString(R.string.x_removed_an_attachment_file_name, actorName, binderFileIdName);
                } else {
                    if (binderFeed.getType() == 606) {
                        content = ApplicationDelegate.getString(R.string.TATM, actorName);
                    } else {
                        content = ApplicationDelegate.getString(R.string.Msg_Add_File, actorName, binderFileIdName);
                    }
                }
                break;

            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                content = ApplicationDelegate.getString(R.string.x_created_a_clip, actorName);
                break;
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
                content = ApplicationDelegate.getString(R.string.x_added_a_checklist, actorName);
                break;

            case 271:
            case 1000:
            case 1010:
                // These types return "" explicitly.
                return content;

            case 800:
                // Meeting texts insert the meet topic as the last argument; 804 omits the actor.
                content = ApplicationDelegate.getString(R.string.Msg_Schedule_to_Invite, actorName, binderFeed.getMeetTopic());
                break;
            case 801:
                content = ApplicationDelegate.getString(R.string.Msg_Reschedule, actorName, binderFeed.getMeetTopic());
                break;
            case 802:
                content = ApplicationDelegate.getString(R.string.Msg_Meet_Now_to_Started, actorName, binderFeed.getMeetTopic());
                break;
            case 803:
                content = ApplicationDelegate.getString(R.string.Msg_Meet_Now_to_Ended, actorName, binderFeed.getMeetTopic());
                break;
            case 804:
                content = ApplicationDelegate.getString(R.string.Msg_Recording_Ready, binderFeed.getMeetTopic());
                break;
            case 805:
                content = ApplicationDelegate.getString(R.string.canceled_Meet, actorName, binderFeed.getMeetTopic());
                break;
            case 806:
                content = ApplicationDelegate.getString(R.string.updated_Meet_name, actorName, binderFeed.getMeetTopic());
                break;
            case 900:
                // A pinned comment, content type 102, reads as a pinned message; otherwise
                // isWebUrlLFeed separates a pinned link from a pinned file.
                if (binderFeed.getPinnedFeedContentType() == 102) {
                    content = ApplicationDelegate.getString(R.string.Pinned_a_message);
                } else {
                    if (isWebUrlLFeed(binderFeed)) {
                        content = ApplicationDelegate.getString(R.string.Pinned_a_link);
                    } else {
                        content = ApplicationDelegate.getString(R.string.Pinned_a_file);
                    }
                }
                break;
            case 1100:
                // Effected users are joined as the invitee list. The delegate's first name is used
                // only for the approved and rejected texts and is blanked when absent.
                List<String> effectedUsers = BinderFeedUtil.getEffectedUsersWithFirstName(binderFeed);
                String inviter = org.apache.commons.lang3.StringUtils.join(effectedUsers, ", ");
                BinderMember delegate = binderFeed.getDelegate();
                String delegateName = null;
                if (null != delegate) {
                    delegateName = UserNameUtil.getActorFirstName(delegate);
                }
                if (org.apache.commons.lang3.StringUtils.isEmpty(delegateName)) {
                    delegateName = "";
                }
                int status = binderFeed.getStatus();
                // Status 10, 20 and 30 select waiting, approved and rejected texts; any other
                // status leaves the result "".
                switch (status) {
                    case 10:
                        content = ApplicationDelegate.getString(R.string.FR_invite_waiting_approval, actorName, inviter, BinderUtil.getDisplayTitle(mBinder));
                        break;
                    case 20:
                        content = ApplicationDelegate.getString(R.string.FR_invite_approved, actorName, inviter, BinderUtil.getDisplayTitle(mBinder), delegateName);
                        break;
                    case 30:
                        content = ApplicationDelegate.getString(R.string.FR_invite_rejected, actorName, inviter, BinderUtil.getDisplayTitle(mBinder), delegateName);
                        break;
                }
                break;
            case 1110:
                // Names the first effected user and the owning binder's display title resolved
                // earlier.
                content = ApplicationDelegate.getString(R.string.FR_Msg_remove_approval, actorName, BinderFeedUtil.getEffectedUser(binderFeed), BinderUtil.getDisplayTitle(mBinder));
                break;
            case 1200:
                SignatureFile sigFile = binderFeed.getSignatureFile();
                // The file name is resolved before the null check; a missing signature file leaves
                // the result "".
                fileName = SignUtils.getSignatureFileName(binderFeed);
                if (sigFile == null) {
                    break;
                }
                int signStatus = sigFile.getSignStatus();
                // Status 0 gives text only after the signee has completed; 30 depends on whether
                // the feed was self-signed; statuses other than 0, 20, 30 and 40 give no text.
                switch (signStatus) {
                    case 0:
                        if (binderFeed.getSignee().isCompleted()) {
                            content = ApplicationDelegate.getString(R.string.signed_a_document_file_name, actorName, fileName);
                        }
                        break;
                    case 20: {
                        content = ApplicationDelegate.getString(R.string.SFM, actorName);
                        break;
                    }
                    case 30: {

                        if (binderFeed.isSelfSigned()) {
                            content = ApplicationDelegate.getString(R.string.Msg_Sign_Now, actorName);
                        } else {
                            content = ApplicationDelegate.getString(R.string.Msg_Sign_Completed, fileName);
                        }

                        break;
                    }
                    case 40: {
                        content = ApplicationDelegate.getString(R.string.declined_to_sign_a_document_file_name, actorName);
                        break;
                    }
                }
                break;
            case 1201:
                fileName = SignUtils.getSignatureFileName(binderFeed);
                content = ApplicationDelegate.getString(R.string.deleted, actorName, fileName);
                break;
            case 1220:
                content = ApplicationDelegate.getString(R.string.Added_Transaction, actorName);
                break;
            case 1221:
                content = ApplicationDelegate.getString(R.string.Last_Feed_Deleted_Transaction, actorName);
                break;
            case 1222:
                // Updated transaction
                BinderTransaction transaction = binderFeed.getTransaction();
                // A missing transaction gives "" at once.
                if (transaction == null) {
                    return content;
                }
                List<BinderTransaction.Step> steps = binderFeed.getSteps();
                // Text is produced only when the transaction is inactive or has no steps, and only
                // if a display status object exists; an active transaction with steps leaves the
                // result "".
                if (!binderFeed.isTransactionActive() || steps == null) {
                    JSONObject status_txtObject = binderFeed.getTransactionDisplayStatus();
                    if (status_txtObject == null) {
                        return content;
                    }
                    // optString returns "" when the "text" key is absent, so the resource always
                    // gets a non-null status.
                    String status_txt = status_txtObject.optString("text");
                    content = ApplicationDelegate.getString(R.string.Transaction_Updated, status_txt);
                }
                break;
            case 1226:
                content = ApplicationDelegate.getString(R.string.rm_has_added_an_attachment_to_transaction, actorName);
                break;
            case 1225:
                // The quoted text comes from getSubmittedFeedMsg, which is "" when no button
                // action can be matched.
                content = ApplicationDelegate.getString(R.string.xxx_said, actorName, BinderFeedUtil.getSubmittedFeedMsg(binderFeed));
                break;
            case 1227:
                content = ApplicationDelegate.getString(R.string.Transaction_expired);
                break;
            default:
                break;
        }
        return content;
    }

    public static String getFileName(BinderFeed binderFeed) {
        // Resolves a display name in order: the web page name for a type-60 first page, then the
        // feed's file, the resource's file, and the first page's file.
        if (binderFeed != null) {
            BinderPage firstPage = binderFeed.getFirstPage();
            if (firstPage != null && firstPage.getType() == 60) {
                return getWebPageDisplayName(binderFeed);
            }

            BinderFile binderFile = binderFeed.getFile();
            BinderResource binderResource = binderFeed.getResource();
            if (binderFile == null && binderResource != null) {
                binderFile = binderResource.getFile();
            }

            if (binderFile == null && firstPage != null) {
                binderFile = firstPage.getFile();
            }
            if (binderFile == null) {
                return "";
            }

            // The first non-empty file name wins; a file with an empty name on a type-0 page gives
            // the localized whiteboard label, and every other miss falls through to "".
            String fileName = binderFile.getName();
            if (!TextUtils.isEmpty(fileName)) {
                return fileName;
            }

            if (firstPage != null && firstPage.getType() == 0) {
                return ApplicationDelegate.getString(R.string.Whiteboard);
            }

        }

        return "";
    }

    public static BinderComment getComment(BinderFeed feed) {
        // Maps the feed type to the accessor holding its comment; types not listed return null.
        // The feed must be non-null.
        BinderComment comment = null;
        switch (feed.getType()) {
            case 102:
                comment = feed.getBinderComment();
                break;
            case 260:
                comment = feed.getPageComment();
                break;
            case 605:
                comment = feed.getTodoComment();
                break;
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
                comment = feed.getFlowComment();
                break;
        }
        return comment;
    }

    public static boolean isCreatedSignatureActivity(BinderFeed currentFeed, BinderFeed signFeed) {
        // True only when signFeed is a type 1200 feed, equals currentFeed according to
        // BinderFeed.equals, and has a signature file with sign status 20; a null signFeed or
        // missing signature file gives false.
        boolean isActiveFile = (signFeed != null && signFeed.getType() == 1200);
        boolean isActive = false;
        if (isActiveFile && signFeed.equals(currentFeed)) {
            SignatureFile sigFile = signFeed.getSignatureFile();
            if (sigFile != null) {
                int signStatus = sigFile.getSignStatus();
                if (signStatus == 20) {
                    isActive = true;
                }
            }
        }
        return isActive;

    }

    public static boolean isSupportedFlowActivity(BinderFeed binderFeed) {
        if (binderFeed == null) {
            return false;
        }
        // Null feeds are rejected; type 1222 is accepted only when isTransactionUpdated is true,
        // and every other type is checked against the fixed list below.
        int item = binderFeed.getType();
        if (item == 1222) {
            return binderFeed.isTransactionUpdated();
        } else {
            return item == 630 ||
                    item == 632 ||
                    item == 636 ||
                    item == 635 ||
                    item == 637 ||
                    item == 640 ||
                    item == 642 ||
                    item == 641 ||
                    item == 646 ||
                    item == 645 ||
                    item == 647 ||
                    item == 622 ||
                    item == 623 ||
                    item == 624 ||
                    item == 625 ||
                    item == 626 ||
                    item == 627 ||
                    item == 628 ||
                    item == 780 ||
                    item == 781 ||
                    item == 650 ||
                    item == 657 ||
                    item == 651 ||
                    item == 652 ||
                    item == 656 ||
                    item == 660 ||
                    item == 667 ||
                    item == 661 ||
                    item == 662 ||
                    item == 666 ||
                    item == 670 ||
                    item == 677 ||
                    item == 671 ||
                    item == 672 ||
                    item == 676 ||
                    item == 720 ||
                    item == 721 ||
                    item == 722 ||
                    item == 724 ||
                    item == 726 ||
                    item == 230 ||
                    item == 604 ||
                    item == 608 ||
                    item == 609 ||
                    item == 602 ||
                    item == 605 ||
                    item == 606 ||
                    item == 607 ||
                    item == 610 ||
                    item == 802 ||
                    item == 803 ||
                    item == 806 ||
                    item == 805 ||
                    item == 801 ||
                    item == 804 ||
                    item == 1200 ||
                    item == 1202 ||
                    item == 1225 ||
                    item == 1227 ||
                    item == 260 ||
                    item == 262 ||
                    item == 270 ||
                    item == 240 ||
                    item == 638 ||
                    item == 102 ||
                    item == 104;
        }
    }


    public static int getRepliesCommentCount(BinderFeed binderFeed) {
        // Flow takes precedence over to-do; with neither, or with a null feed, the count is 0.
        int commentCont = 0;
        if (binderFeed == null) {
            return commentCont;
        }
        BinderFlow flow = binderFeed.getFlow();
        BinderTodo todo = binderFeed.getTodo();
        if (flow != null) {
            // A flow based on a BinderPage reports the feed's first page comment count, 0 when the
            // feed has no first page; other flows report their total comment count.
            if (flow.getBaseObject() instanceof BinderPage) {
                BinderPage page = binderFeed.getFirstPage();
                if (page != null) {
                    commentCont = page.getCommentCount();
                }
            } else {
                commentCont = flow.getTotalCommentCount();
            }
        } else if (todo != null) {
            commentCont = todo.getCommentCount();
        }
        return commentCont;
    }

    public static boolean isVCFFeed(BinderFeed binderFeed) {
        // The feed must be non-null; the check depends only on the feed's resource.
        return BinderFileUtil.isVCFFile(binderFeed.getResource());
    }

    public static String getSubmittedFeedMsg(BinderFeed feed) {
        if (feed == null) {
            return "";
        }
        // Uses only the first step and the first action log; missing, empty or null entries return
        // "" early.
        List<BinderTransaction.Step> steps = feed.getSteps();
        String msg = "";
        if (steps != null && steps.size() > 0) {
            BinderTransaction.Step step = steps.get(0);
            if (step == null) {
                return msg;
            }
            List<BinderTransaction.ActionLog> actionLogs = feed.getStepLogs();
            if (actionLogs == null || actionLogs.size() <= 0) {
                return msg;
            }
            BinderTransaction.ActionLog log = actionLogs.get(0);
            JSONArray actions = step.getActions();
            if (actions != null && log != null) {
                try {
                    // Scans the step's JSON actions for the one whose "id" equals the log's
                    // clicked button id, e.g. actions with ids x and y and a log clicked on y
                    // select y, and returns its "feed_msg".
                    for (int i = 0; i < actions.length(); i++) {
                        JSONObject action = actions.getJSONObject(i);
                        if (action != null && org.apache.commons.lang3.StringUtils.equals(log.getClickBtnId(), action.optString("id"))) {
                            msg = action.optString("feed_msg");
                            // When the matched action has no "feed_msg", a default text is built
                            // from the actor's first name and the action's "text", "" if absent.
                            if (org.apache.commons.lang3.StringUtils.isEmpty(msg)) {
                                msg = ApplicationDelegate.getString(R.string.Default_Transaction_Button_Clicked, UserNameUtil.getActorFirstName(feed.getActor()), action.optString("text", ""));
                            }
                            return msg;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // No matching action, no actions array or no log all end here with "".
        return msg;
    }
}
