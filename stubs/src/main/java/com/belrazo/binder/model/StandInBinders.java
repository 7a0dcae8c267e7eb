/*
 * Stand-in for the maker's server (binders, members, feeds, comments, files, to-dos); not the
 * real server. The operations the interactors run on the in-memory state of StandInServer,
 * each followed by the pushes a real server would send.
 */
package com.belrazo.binder.model;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class StandInBinders {

    public static final String KIND_BINDER = "binder";
    public static final String KIND_USER_BINDER = "user_binder";
    public static final String KIND_MEMBER = "member";
    public static final String KIND_FEED = "feed";
    public static final String KIND_COMMENT = "comment";
    public static final String KIND_FILE = "file";
    public static final String KIND_FOLDER = "folder";
    public static final String KIND_PAGE = "page";
    public static final String KIND_TODO = "todo";
    public static final String KIND_FLOW = "flow";

    /** Member roles as the program passes them (changeMemberRole 100 / 200). */
    public static final int ROLE_VIEWER = 100;
    public static final int ROLE_EDITOR = 200;
    public static final int ROLE_OWNER = 300;

    /** Feed types as the program reads them (see BinderFeedUtil). */
    public static final int FEED_BINDER_CREATED = 100;
    public static final int FEED_BINDER_RENAMED = 101;
    public static final int FEED_COMMENT = 102;
    public static final int FEED_COMMENT_DELETED = 104;
    public static final int FEED_FILE_ADDED = 200;
    public static final int FEED_FILE_DELETED = 250;
    public static final int FEED_FILE_RENAMED = 270;
    public static final int FEED_PAGE_COMMENT = 260;
    public static final int FEED_CHECKLIST_ADDED = 650;
    public static final int FEED_MEMBER_JOINED = 500;
    public static final int FEED_MEMBER_LEFT = 501;
    public static final int FEED_MEMBER_INVITED = 502;
    public static final int FEED_MEMBER_REMOVED = 505;
    public static final int FEED_FOLDER_CREATED = 700;
    public static final int FEED_FOLDER_RENAMED = 701;
    public static final int FEED_FOLDER_DELETED = 703;
    /** A member's request, held for the owner's approval, to invite someone. */
    public static final int FEED_INVITE_REQUEST = 1100;

    /** Base object types of a flow, as Navigator.navigateToFlow opens them. */
    public static final int FLOW_TEXT = 10;
    public static final int FLOW_PAGE = 20;
    public static final int FLOW_POSITION = 30;
    public static final int FLOW_TODO = 40;
    public static final int FLOW_SIGN = 50;
    public static final int FLOW_MEET = 60;
    public static final int FLOW_FILE = 70;

    /** The page type of a file the server does not turn into pages (an archive, a contact card): it has none. */
    public static final int NO_PAGES = -1;

    /** A file's convert status once the server has converted it (see DecoratedFile). */
    public static final int CONVERT_DONE = 30;

    private StandInBinders() {
    }

    private static StandInServer server() {
        return StandInServer.get();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static Map<String, Object> binderRecord(String binderId) {
        return server().record(binderId, "");
    }

    public static boolean binderExists(String binderId) {
        return binderId != null && server().exists(binderId, "");
    }

    public static String memberItemId(String userId) {
        return "m" + userId;
    }

    // ------------------------------------------------------------------ binders

    /** Makes a binder owned by the signed-in user; a feed tells of its making. */
    public static UserBinder createBinder(String name, boolean conversation, boolean meet) {
        String me = server().getUserId();
        String binderId = "b" + StandInServer.newId();
        Map<String, Object> b = binderRecord(binderId);
        b.put("kind", KIND_BINDER);
        b.put("name", name == null ? "" : name);
        b.put("created_time", now());
        b.put("updated_time", now());
        b.put("conversation", conversation);
        b.put("meet", meet);
        b.put("owner_id", me);
        b.put("next_sequence", 1L);
        addMember(binderId, me, ROLE_OWNER, false);
        addFeed(binderId, FEED_BINDER_CREATED, null);
        return new UserBinder(me, binderId);
    }

    /** Renames a binder and tells its members. */
    public static void renameBinder(String binderId, String name) {
        Map<String, Object> b = binderRecord(binderId);
        b.put("name", name);
        b.put("updated_time", now());
        Map<String, Object> extra = new java.util.HashMap<>();
        extra.put("binder_name", name);
        addFeed(binderId, FEED_BINDER_RENAMED, extra);
        binderUpdated(binderId);
    }

    public static void setBinderField(String binderId, String key, Object value) {
        Map<String, Object> b = binderRecord(binderId);
        b.put(key, value);
        b.put("updated_time", now());
        binderUpdated(binderId);
    }

    /** Pushes the change of a binder to those who watch it and to its members' binder lists. */
    public static void binderUpdated(String binderId) {
        server().push(KIND_BINDER, binderId, StandInServer.OP_UPDATED, new BinderObject(binderId, ""));
        for (BinderMember m : members(binderId)) {
            String uid = m.getUserId();
            server().push(KIND_USER_BINDER, uid, StandInServer.OP_UPDATED, new UserBinder(uid, binderId));
        }
    }

    public static void deleteBinder(String binderId) {
        List<BinderMember> ms = members(binderId);
        server().remove(binderId, "");
        for (BinderMember m : ms) {
            String uid = m.getUserId();
            server().remove(uid, binderId);
            server().push(KIND_USER_BINDER, uid, StandInServer.OP_DELETED, new UserBinder(uid, binderId));
        }
        server().push(KIND_BINDER, binderId, StandInServer.OP_DELETED, new BinderObject(binderId, ""));
    }

    /** The binders the user is a member of, newest first. */
    public static List<UserBinder> userBinders(String userId) {
        List<UserBinder> out = new ArrayList<>();
        if (userId == null) {
            return out;
        }
        for (String[] ids : server().find(KIND_USER_BINDER, userId)) {
            if (binderExists(ids[1])) {
                out.add(new UserBinder(ids[0], ids[1]));
            }
        }
        Collections.sort(out, new Comparator<UserBinder>() {
            @Override
            public int compare(UserBinder a, UserBinder b) {
                return Long.compare(b.getUpdatedTime(), a.getUpdatedTime());
            }
        });
        return out;
    }

    // ------------------------------------------------------------------ users

    /** A user known to the server by id, or null. */
    public static String userIdIfKnown(String userId) {
        return userId != null && server().exists(userId, "") ? userId : null;
    }

    /** The setting (a system property) of members' numbers: "email=field:number" entries split by ';'. */
    public static final String MEMBER_NUMBERS = "member.numbers";

    /**
     * The user with this email; an address the server has not seen gets a user record, as a
     * real server does for an invitation by email, with the numbers that the setting
     * "member.numbers" gives that address (phone_num, work_phone_num, ext_phone_num).
     */
    public static String userByEmail(String email) {
        for (String[] ids : server().find("user", null)) {
            if (email.equalsIgnoreCase(String.valueOf(server().record(ids[0], ids[1]).get("email")))) {
                return ids[0];
            }
        }
        String id = "u" + StandInServer.newId();
        Map<String, Object> u = server().record(id, "");
        u.put("kind", "user");
        u.put("email", email);
        u.put("created_time", now());
        for (String entry : System.getProperty(MEMBER_NUMBERS, "").split(";")) {
            String[] kv = entry.trim().split("[=:]", 3);
            if (kv.length == 3 && kv[0].equalsIgnoreCase(email)) {
                u.put(kv[1], kv[2]);
            }
        }
        return id;
    }

    /** The user with this unique id (the host's id for the user), or null. */
    public static String userByUniqueId(String uniqueId) {
        for (String[] ids : server().find("user", null)) {
            if (uniqueId.equals(server().record(ids[0], ids[1]).get("unique_id"))) {
                return ids[0];
            }
        }
        return null;
    }

    /**
     * The signed-in user's contacts: those added by hand and everyone who shares a binder with
     * the user, as the real server lists them.
     */
    public static List<com.belrazo.binder.model.entity.UserContact> contacts() {
        String me = server().getUserId();
        List<com.belrazo.binder.model.entity.UserContact> out = new ArrayList<>();
        if (me == null) {
            return out;
        }
        java.util.Set<String> seen = new java.util.LinkedHashSet<>();
        for (String[] ids : server().find("contact", me)) {
            seen.add(String.valueOf(server().record(ids[0], ids[1]).get("user_id")));
        }
        for (UserBinder ub : userBinders(me)) {
            for (BinderMember m : members(ub.getBinderId())) {
                seen.add(m.getUserId());
            }
        }
        seen.remove(me);
        for (String uid : seen) {
            out.add(contactOf(uid));
        }
        return out;
    }

    /** The contact record of a user for the signed-in user. */
    public static com.belrazo.binder.model.entity.UserContact contactOf(String userId) {
        String me = server().getUserId();
        Map<String, Object> r = server().record(me, "c" + userId);
        if (r.get("kind") == null) {
            r.put("kind", "contact_entry");
            r.put("user_id", userId);
        }
        return new com.belrazo.binder.model.entity.UserContact(me, "c" + userId);
    }

    /** Whether any of the name, email or phone of a user holds the text (case ignored). */
    public static boolean matches(com.belrazo.binder.model.entity.UserObject u, String text) {
        if (text == null || text.isEmpty()) {
            return true;
        }
        String t = text.toLowerCase();
        for (String v : new String[]{u.getName(), u.getEmail(), u.getPhoneNum(), u.getWorkPhoneNum(), u.getExtPhoneNum()}) {
            if (v != null && v.toLowerCase().contains(t)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ members

    /** Adds a user to a binder (or updates the role) and the binder to the user's list. */
    public static BinderMember addMember(String binderId, String userId, int role, boolean withFeed) {
        String itemId = memberItemId(userId);
        boolean isNew = !server().exists(binderId, itemId);
        Map<String, Object> m = server().record(binderId, itemId, KIND_MEMBER, binderId);
        m.put("user_id", userId);
        m.put("role", role);
        // a joined member carries no status; 10 marks one whose invitation is pending
        m.put("status", 0);
        m.put("accessed_time", now());
        server().record(userId, binderId, KIND_USER_BINDER, userId).put("binder_id", binderId);
        BinderMember member = new BinderMember(binderId, itemId);
        server().push(KIND_MEMBER, binderId, isNew ? StandInServer.OP_CREATED : StandInServer.OP_UPDATED, member);
        server().push(KIND_USER_BINDER, userId, isNew ? StandInServer.OP_CREATED : StandInServer.OP_UPDATED,
                new UserBinder(userId, binderId));
        if (isNew && withFeed) {
            Map<String, Object> extra = new java.util.HashMap<>();
            List<BinderMember> effected = new ArrayList<>();
            effected.add(member);
            extra.put("effected_users", effected);
            extra.put("effected_user", member);
            addFeed(binderId, FEED_MEMBER_INVITED, extra);
        }
        return member;
    }

    /**
     * Adds a member through an invitation. The user signed in through the program's sign-in
     * (which keeps the user's token), invited by another member to a binder or to a meet still to
     * come, waits: the user's entry carries status 10 until Accept or Decline. The other members,
     * whom the stand-in plays, join at once.
     */
    public static void invite(String binderId, String userId, int role) {
        UserBinder entry = new UserBinder(userId, binderId);
        boolean waits = !server().exists(binderId, memberItemId(userId)) && !userId.equals(server().getUserId())
                && server().record(userId, "").get("user_token") != null
                && (!entry.isMeet() || entry.getScheduledStartTime() > now());
        addMember(binderId, userId, role, true);
        if (waits) {
            server().record(userId, binderId).put("status", 10);
        }
    }

    public static void removeMember(String binderId, String userId) {
        BinderMember member = new BinderMember(binderId, memberItemId(userId));
        // The one who removes (or leaves) is the feed's actor, taken while still a member.
        BinderMember actor = myMember(binderId);
        server().remove(binderId, memberItemId(userId));
        server().remove(userId, binderId);
        server().push(KIND_MEMBER, binderId, StandInServer.OP_DELETED, member);
        server().push(KIND_USER_BINDER, userId, StandInServer.OP_DELETED, new UserBinder(userId, binderId));
        Map<String, Object> extra = new java.util.HashMap<>();
        extra.put("effected_user", member);
        if (actor != null) {
            extra.put("actor", actor);
            extra.put("actor_id", server().getUserId());
        }
        addFeed(binderId, userId.equals(server().getUserId()) ? FEED_MEMBER_LEFT : FEED_MEMBER_REMOVED, extra);
    }

    public static void setMemberRole(String binderId, String userId, int role) {
        Map<String, Object> m = server().record(binderId, memberItemId(userId));
        m.put("role", role);
        server().push(KIND_MEMBER, binderId, StandInServer.OP_UPDATED, new BinderMember(binderId, memberItemId(userId)));
    }

    public static List<BinderMember> members(String binderId) {
        List<BinderMember> out = new ArrayList<>();
        for (String[] ids : server().find(KIND_MEMBER, binderId)) {
            out.add(new BinderMember(ids[0], ids[1]));
        }
        return out;
    }

    /**
     * A member of a binder that needs the owner's approval for new members invites someone (as
     * another member does on the server): the invitee waits as a pending member (status 10), and a
     * request feed, pending too, asks the owner or a delegate to approve.
     */
    public static BinderFeed requestInvite(String binderId, String requesterUserId, String inviteeEmail) {
        String inviteeId = userByEmail(inviteeEmail);
        Map<String, Object> m = server().record(binderId, memberItemId(inviteeId));
        m.put("kind", KIND_MEMBER);
        m.put("parent", binderId);
        m.put("user_id", inviteeId);
        m.put("role", ROLE_EDITOR);
        m.put("status", 10);
        Map<String, Object> extra = new java.util.HashMap<>();
        List<BinderMember> effected = new ArrayList<>();
        effected.add(new BinderMember(binderId, memberItemId(inviteeId)));
        extra.put("effected_users", effected);
        extra.put("effected_user", effected.get(0));
        extra.put("actor", new BinderMember(binderId, memberItemId(requesterUserId)));
        extra.put("actor_id", requesterUserId);
        extra.put("status", 10);
        Map<String, Object> b = binderRecord(binderId);
        Object count = b.get("pending_invites_count");
        b.put("pending_invites_count", (count instanceof Number ? ((Number) count).intValue() : 0) + 1);
        return addFeed(binderId, FEED_INVITE_REQUEST, extra);
    }

    /** The pending requests of a binder, oldest first. */
    public static List<BinderFeed> pendingInviteRequests(String binderId) {
        List<BinderFeed> out = new ArrayList<>();
        for (BinderFeed feed : feeds(binderId)) {
            if (feed.getType() == FEED_INVITE_REQUEST && feed.getStatus() == 10) {
                out.add(feed);
            }
        }
        return out;
    }

    /**
     * The owner's answer to a pending request: 20 lets the invitee in as a member, 30 turns the
     * invitation down.
     */
    public static void answerInviteRequest(BinderFeed feed, int status) {
        String binderId = feed.getObjectId();
        for (BinderMember invitee : feed.getEffectedUsers()) {
            if (status == 20) {
                addMember(binderId, invitee.getUserId(), ROLE_EDITOR, false);
            } else {
                server().remove(binderId, invitee.getId());
                server().push(KIND_MEMBER, binderId, StandInServer.OP_DELETED, invitee);
            }
        }
        Map<String, Object> b = binderRecord(binderId);
        Object count = b.get("pending_invites_count");
        b.put("pending_invites_count", Math.max(0, (count instanceof Number ? ((Number) count).intValue() : 1) - 1));
        binderUpdated(binderId);
    }

    public static BinderMember myMember(String binderId) {
        String me = server().getUserId();
        if (me == null || !server().exists(binderId, memberItemId(me))) {
            return null;
        }
        return new BinderMember(binderId, memberItemId(me));
    }

    public static int myRole(String binderId) {
        BinderMember m = myMember(binderId);
        if (m == null) {
            return 0;
        }
        Object r = server().record(binderId, memberItemId(server().getUserId())).get("role");
        return r instanceof Number ? ((Number) r).intValue() : 0;
    }

    /**
     * A new record of the binder made by the signed-in user: its kind, parent and times, and the
     * user's member under the given key (the creator of a file, the commenter of a message).
     */
    static Map<String, Object> newRecord(String binderId, String id, String kind, String parent, String authorKey) {
        Map<String, Object> r = server().record(binderId, id);
        r.put("kind", kind);
        r.put("parent", parent);
        r.put("created_time", now());
        r.put("updated_time", now());
        BinderMember me = myMember(binderId);
        if (me != null) {
            r.put(authorKey, me);
        }
        return r;
    }

    // ------------------------------------------------------------------ feeds

    /** The binder's next sequence number: each of its feeds and to-dos has one of its own. */
    static long nextSequence(String binderId) {
        Map<String, Object> b = binderRecord(binderId);
        synchronized (b) {
            Object n = b.get("next_sequence");
            long seq = n instanceof Number ? ((Number) n).longValue() : 1L;
            b.put("next_sequence", seq + 1);
            return seq;
        }
    }

    /** Adds a feed by the signed-in user, with the given fields, and pushes it. */
    public static BinderFeed addFeed(String binderId, int type, Map<String, Object> fields) {
        Map<String, Object> b = binderRecord(binderId);
        long seq = nextSequence(binderId);
        String feedId = "f" + StandInServer.newId();
        Map<String, Object> f = server().record(binderId, feedId);
        f.put("kind", KIND_FEED);
        f.put("parent", binderId);
        f.put("type", type);
        f.put("sequence", seq);
        f.put("binder_id", binderId);
        f.put("binder_object", new BinderObject(binderId, ""));
        // The binder a feed lives in, as favourites and mentions lists read it.
        f.put("inner_binder", new BinderObject(binderId, ""));
        f.put("created_time", now());
        f.put("timestamp", now());
        f.put("updated_time", now());
        f.put("server_feed", true);
        BinderMember actor = myMember(binderId);
        if (actor != null) {
            f.put("actor", actor);
            f.put("actor_id", server().getUserId());
        }
        if (fields != null) {
            f.putAll(fields);
        }
        b.put("updated_time", now());
        b.put("last_feed_timestamp", now());
        BinderFeed feed = new BinderFeed(binderId, feedId);
        // The binder's last feed, as the chat lists show it.
        b.put("last_feed", feed);
        // Every other member has one more unread feed.
        for (BinderMember m : members(binderId)) {
            String uid = m.getUserId();
            if (uid != null && !uid.equals(server().getUserId())) {
                Map<String, Object> ub = server().record(uid, binderId);
                Object u = ub.get("unread_feed_count");
                ub.put("unread_feed_count", (u instanceof Number ? ((Number) u).intValue() : 0) + 1);
            }
        }
        server().push(KIND_FEED, binderId, StandInServer.OP_CREATED, feed);
        // Its last feed and unread counts changed: the members' binder lists hear of it.
        binderUpdated(binderId);
        return feed;
    }

    /** Posts a text message: a comment and the feed that carries it. */
    public static BinderFeed postComment(String binderId, String text, String richText) {
        String commentId = "c" + StandInServer.newId();
        Map<String, Object> c = newRecord(binderId, commentId, KIND_COMMENT, binderId, "commenter");
        c.put("text", text == null ? "" : text);
        c.put("rich_text", richText == null ? "" : richText);
        Map<String, Object> extra = new java.util.HashMap<>();
        BinderComment comment = new BinderComment(binderId, commentId);
        extra.put("binder_comment", comment);
        BinderFeed feed = addFeed(binderId, FEED_COMMENT, extra);
        c.put("feed", feed);
        // The server answers a message with its thread, which replies join (the chat's Reply).
        BinderFlow flow = flowOf(comment);
        server().record(binderId, feed.getId()).put("flow", flow);
        return feed;
    }

    /** Changes a message's text and tells the binder's watchers. */
    public static void updateComment(BinderComment comment, String text, String richText) {
        Map<String, Object> c = server().record(comment.getObjectId(), comment.getId());
        c.put("text", text == null ? "" : text);
        c.put("rich_text", richText == null ? "" : richText);
        c.put("modified", true);
        c.put("updated_time", now());
        Object feed = c.get("feed");
        if (feed instanceof BinderFeed) {
            server().push(KIND_FEED, comment.getObjectId(), StandInServer.OP_UPDATED, (BinderFeed) feed);
        }
    }

    /** Deletes a feed (and the message it carries). */
    public static void deleteFeed(BinderFeed feed) {
        Map<String, Object> f = server().record(feed.getObjectId(), feed.getId());
        for (String key : new String[]{"binder_comment", "flow_comment", "page_comment"}) {
            Object c = f.get(key);
            if (c instanceof BinderComment) {
                server().record(((BinderComment) c).getObjectId(), ((BinderComment) c).getId()).put("deleted", true);
            }
        }
        server().remove(feed.getObjectId(), feed.getId());
        server().push(KIND_FEED, feed.getObjectId(), StandInServer.OP_DELETED, feed);
    }

    /** The binder's feeds, oldest first. */
    public static List<BinderFeed> feeds(String binderId) {
        List<BinderFeed> out = new ArrayList<>();
        for (String[] ids : server().find(KIND_FEED, binderId)) {
            out.add(new BinderFeed(ids[0], ids[1]));
        }
        Collections.sort(out, new Comparator<BinderFeed>() {
            @Override
            public int compare(BinderFeed a, BinderFeed b) {
                return Long.compare(a.getSequence(), b.getSequence());
            }
        });
        return out;
    }

    // ------------------------------------------------------------------ flows

    /** The base type of a flow made on a record of this kind, or -1 when it has none. */
    private static int flowType(Object kind) {
        if (KIND_COMMENT.equals(kind)) {
            return FLOW_TEXT;
        } else if (KIND_PAGE.equals(kind)) {
            return FLOW_PAGE;
        } else if ("position_comment".equals(kind)) {
            return FLOW_POSITION;
        } else if ("signature_file".equals(kind)) {
            return FLOW_SIGN;
        } else if (KIND_FILE.equals(kind)) {
            return FLOW_FILE;
        }
        return -1;
    }

    /** The entity of a record as the program casts a flow's base object. */
    private static EntityBase entityOf(String binderId, String itemId, int flowType) {
        switch (flowType) {
            case FLOW_TEXT:
                return new BinderComment(binderId, itemId);
            case FLOW_PAGE:
                return new BinderPage(binderId, itemId);
            case FLOW_POSITION:
                return new BinderPositionComment(binderId, itemId);
            case FLOW_SIGN:
                return new SignatureFile(binderId, itemId);
            default:
                return new BinderFile(binderId, itemId);
        }
    }

    /**
     * The flow (the thread of comments, checklists and activities) of a message, page, position
     * comment, sign file or file; the server keeps one for each, made when it is first needed.
     * Null for a record that has none.
     */
    public static BinderFlow flowOf(EntityBase base) {
        if (base == null || !server().exists(base.getObjectId(), base.getId())) {
            return null;
        }
        Map<String, Object> b = server().record(base.getObjectId(), base.getId());
        if (KIND_FLOW.equals(b.get("kind"))) {
            return new BinderFlow(base.getObjectId(), base.getId());
        }
        Object known = b.get("flow");
        if (known instanceof BinderFlow) {
            BinderFlow flow = (BinderFlow) known;
            if (!Boolean.TRUE.equals(server().record(flow.getObjectId(), flow.getId()).get("deleted"))) {
                return flow;
            }
        }
        // A meet's flows are in the binder it was scheduled from (its user binder's object is the user).
        String binderId = base instanceof UserBinder ? ((UserBinder) base).getOriginalBinderId() : base.getObjectId();
        // A flow made on the object elsewhere (a to-do's flow) is its flow too.
        for (String[] ids : server().find(KIND_FLOW, binderId)) {
            Object on = server().record(ids[0], ids[1]).get("base_object");
            if (on instanceof EntityBase && base.getId().equals(((EntityBase) on).getId())) {
                return new BinderFlow(ids[0], ids[1]);
            }
        }
        int type = flowType(b.get("kind"));
        if (type < 0) {
            return null;
        }
        Object name = b.get("name") != null ? b.get("name") : b.get("text");
        BinderFlow flow = newFlow(binderId, entityOf(binderId, base.getId(), type), type, name);
        b.put("flow", flow);
        return flow;
    }

    /** Makes a flow of the binder on the object and tells the binder's watchers. */
    static BinderFlow newFlow(String binderId, EntityBase on, int type, Object name) {
        String id = "w" + StandInServer.newId();
        Map<String, Object> r = newRecord(binderId, id, KIND_FLOW, binderId, "creator");
        r.put("binder_id", binderId);
        r.put("base_object", on);
        r.put("base_object_type", type);
        r.put("name", name == null ? "" : name);
        BinderFlow flow = new BinderFlow(binderId, id);
        server().push(KIND_FLOW, binderId, StandInServer.OP_CREATED, flow);
        return flow;
    }

    /** Tells a binder of a meet scheduled in it: a feed with the meet and the flow kept for it. */
    public static BinderFeed addMeetFeed(String binderId, int type, UserBinder meet, String topic) {
        Map<String, Object> extra = new java.util.HashMap<>();
        extra.put("meet", meet);
        extra.put("meet_topic", topic);
        extra.put("meet_feed", true);
        extra.put("flow", newFlow(binderId, meet, FLOW_MEET, topic));
        return addFeed(binderId, type, extra);
    }

    /** The feed type of a comment in a flow of this base type, as BinderFeedUtil reads it. */
    private static int flowCommentType(int flowType) {
        switch (flowType) {
            case FLOW_FILE:
                return 632;
            case FLOW_MEET:
                return 635;
            case FLOW_SIGN:
                return 636;
            case 0:
            case FLOW_TODO:
                return 637;
            default:
                return 630;
        }
    }

    /** Adds a reply to a flow: a comment and the feed that carries it, linked to the flow. */
    public static BinderFeed postFlowComment(BinderFlow flow, String text, String richText) {
        String binderId = flow.getObjectId();
        String commentId = "c" + StandInServer.newId();
        Map<String, Object> c = newRecord(binderId, commentId, "flow_comment", flow.getId(), "commenter");
        c.put("text", text == null ? "" : text);
        c.put("rich_text", richText == null ? "" : richText);
        BinderComment comment = new BinderComment(binderId, commentId);
        Map<String, Object> extra = new java.util.HashMap<>();
        extra.put("flow_comment", comment);
        int type = flowCommentType(flow.getBaseObjectType());
        if (type == 635 || type == 636) {
            // A meet's and a sign file's reply rows quote it as the feed's comment.
            extra.put("binder_comment", comment);
        }
        BinderFeed feed = addFeed(binderId, type, linkTo(flow, extra));
        c.put("feed", feed);
        flowUpdated(flow);
        return feed;
    }

    /** Adds to a feed's fields the flow it joins as a reply. */
    public static Map<String, Object> linkTo(BinderFlow flow, Map<String, Object> extra) {
        if (flow != null) {
            extra.put("flow", flow);
            extra.put("flow_reply", true);
        }
        return extra;
    }

    /** Tells the flow's watchers that it changed (a new comment, checklist or task). */
    public static void flowUpdated(BinderFlow flow) {
        if (flow == null) {
            return;
        }
        server().record(flow.getObjectId(), flow.getId()).put("updated_time", now());
        server().push(KIND_FLOW, flow.getObjectId(), StandInServer.OP_UPDATED, flow);
    }

    /** The live feeds of a binder that joined the flow as replies. */
    public static List<BinderFeed> flowReplies(BinderFlow flow) {
        List<BinderFeed> out = new ArrayList<>();
        for (BinderFeed f : feeds(flow.getObjectId())) {
            Map<String, Object> r = server().record(f.getObjectId(), f.getId());
            if (flow.equals(r.get("flow")) && Boolean.TRUE.equals(r.get("flow_reply"))) {
                out.add(f);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ files and folders

    public static BinderFolder createFolder(String binderId, String parentFolderId, String name) {
        String id = "d" + StandInServer.newId();
        Map<String, Object> r = server().record(binderId, id);
        r.put("kind", KIND_FOLDER);
        r.put("parent", parentFolderId == null ? binderId : parentFolderId);
        r.put("name", name);
        r.put("created_time", now());
        r.put("updated_time", now());
        BinderFolder folder = new BinderFolder(binderId, id);
        server().push(KIND_FOLDER, binderId, StandInServer.OP_CREATED, folder);
        Map<String, Object> extra = new java.util.HashMap<>();
        extra.put("new_name", name);
        extra.put("folder_name", name);
        addFeed(binderId, FEED_FOLDER_CREATED, extra);
        return folder;
    }

    /**
     * Adds a file whose bytes are kept at the given path; an image is one page whose thumbnail
     * is the image itself; a file of type NO_PAGES has no page.
     */
    public static BinderFile addFile(String binderId, String folderId, String name, String path, int pageType) {
        String fileId = "r" + StandInServer.newId();
        Map<String, Object> r = newRecord(binderId, fileId, KIND_FILE, folderId == null ? binderId : folderId, "creator");
        r.put("name", name);
        r.put("path", path);
        long size = path == null ? 0 : new java.io.File(path).length();
        r.put("size", size);
        // The server's answer for a finished upload: converted, with the extension of its name
        // (what follows the last dot, as the program's rename dialog cuts it off).
        int dot = name == null ? -1 : name.lastIndexOf('.');
        r.put("extension", dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "");
        r.put("server_file", true);
        r.put("convert_status", CONVERT_DONE);
        r.put("server_convert_status", CONVERT_DONE);
        r.put("total_progress", 100);
        String pageId = "p" + StandInServer.newId();
        Map<String, Object> p = pageType == NO_PAGES ? new java.util.HashMap<>() : server().record(binderId, pageId);
        p.put("kind", KIND_PAGE);
        p.put("parent", fileId);
        p.put("type", pageType);
        p.put("name", name);
        p.put("page_number", 1);
        p.put("file", new BinderFile(binderId, fileId));
        p.put("background_path", path);
        p.put("thumbnail_path", path);
        p.put("created_time", now());
        p.put("creator", r.get("creator"));
        p.put("server_page", true);
        if (pageType == 10 && path != null) {
            // An image's page is as large as the image, as the server measures it on upload.
            android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                p.put("width", (long) bounds.outWidth);
                p.put("height", (long) bounds.outHeight);
            }
        }
        BinderFile file = new BinderFile(binderId, fileId);
        BinderPage page = pageType == NO_PAGES ? null : new BinderPage(binderId, pageId);
        // The uploaded bytes as they came: the original that downloads fetch.
        String resourceId = "s" + StandInServer.newId();
        Map<String, Object> res = newRecord(binderId, resourceId, "resource", fileId, "creator");
        res.put("name", name);
        res.put("original_name", name);
        res.put("path", path);
        res.put("content_length", size);
        res.put("content_type", name == null ? null : java.net.URLConnection.guessContentTypeFromName(name));
        res.put("file", file);
        BinderResource original = new BinderResource(binderId, resourceId);
        r.put("original_resource", original);
        p.put("original_resource", original);
        List<BinderPage> pages = new ArrayList<>();
        if (page != null) {
            pages.add(page);
            r.put("thumbnail_path", path);
        }
        r.put("pages", pages);
        r.put("page_count", pages.size());
        r.put("first_page", page);
        server().push(KIND_FILE, binderId, StandInServer.OP_CREATED, file);
        if (page != null) {
            server().push(KIND_PAGE, binderId, StandInServer.OP_CREATED, page);
        }
        Map<String, Object> extra = new java.util.HashMap<>();
        extra.put("file", file);
        extra.put("resource", original);
        List<BinderFile> files = new ArrayList<>();
        files.add(file);
        extra.put("files", files);
        extra.put("file_count", 1);
        extra.put("file_name", name);
        extra.put("first_page", page);
        extra.put("pages", pages);
        extra.put("page_count", pages.size());
        // The feed carries the file's flow, where its replies and bookmark go.
        extra.put("flow", flowOf(file));
        addFeed(binderId, FEED_FILE_ADDED, extra);
        return file;
    }

    /**
     * Keeps a meet's recording as a resource of the meet's binder, with the binder's next
     * sequence. The stand-in meeting engine records no media: its bytes are an empty file.
     */
    public static BinderResource addMeetRecord(String binderId, String id, String name) {
        Map<String, Object> r = newRecord(binderId, id, "meet_record", binderId, "creator");
        r.put("name", name);
        r.put("path", com.belrazo.binder.model.interactor.FileImportInteractorImpl.keepText("", "recording.mp4"));
        r.put("content_type", "video/mp4");
        r.put("sequence", nextSequence(binderId));
        BinderResource record = new BinderResource(binderId, id);
        // Where the file server serves it, as the meet's Play buttons read it.
        r.put("url", StandInFileServer.url(record));
        return record;
    }

    public static <T extends EntityBase> List<T> children(String kind, String binderId, String parentId, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (String[] ids : server().find(kind, parentId)) {
            if (!ids[0].equals(binderId)) {
                continue;
            }
            try {
                out.add(type.getConstructor(String.class, String.class).newInstance(ids[0], ids[1]));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ to-dos

    public static BinderTodo createTodo(String binderId, String name, String note) {
        String id = "t" + StandInServer.newId();
        Map<String, Object> r = newRecord(binderId, id, KIND_TODO, binderId, "creator");
        r.put("name", name);
        r.put("note", note == null ? "" : note);
        r.put("binder_id", binderId);
        // A plain to-do, as the my-to-dos list (MyTodoListPresenter) keeps them.
        r.put("type", "old_todo");
        r.put("sequence", nextSequence(binderId));
        BinderTodo todo = new BinderTodo(binderId, id);
        server().push(KIND_TODO, binderId, StandInServer.OP_CREATED, todo);
        Map<String, Object> extra = new java.util.HashMap<>();
        extra.put("todo", todo);
        extra.put("activity_todo", todo);
        // The feed that tells of a to-do, as the to-do lists find it to open the to-do.
        extra.put("todo_feed", true);
        addFeed(binderId, 600, extra);
        return todo;
    }

    public static List<AbsTodo> todos(String binderId) {
        return new ArrayList<AbsTodo>(children(KIND_TODO, binderId, binderId, BinderTodo.class));
    }
}
