/*
 * Stand-in for the maker's server: the signing of a sign file (its own pages, its signees in
 * order, whose turn it is, the sign fields on its pages and who filled them); not the real server.
 */
package com.belrazo.binder.model;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInSigning {

    /** Sign file: the creator is still placing the fields. */
    public static final int FILE_PREPARING = 10;
    /** Sign file: its signees sign in turn. */
    public static final int FILE_SIGNING = 20;
    /** Sign file: every signee signed. */
    public static final int FILE_COMPLETED = 30;
    /** Sign file: a signee declined. */
    public static final int FILE_DECLINED = 40;

    /** Signee: waits for the turn. */
    public static final int SIGNEE_WAITING = 1;
    /** Signee: it is their turn. */
    public static final int SIGNEE_SIGNING = 2;
    public static final int SIGNEE_DECLINED = 3;
    public static final int SIGNEE_SIGNED = 4;

    /** Element types of sign fields: the first one, to which the field's kind is added. */
    private static final int FIELD_ELEMENT_TYPE = 100;

    private static final Pattern FIELD = Pattern.compile("<[^>]*\\bdata-field=\"(\\d+)\"[^>]*>");

    private StandInSigning() {
    }

    private static StandInServer server() {
        return StandInServer.get();
    }

    /**
     * A sign file made of a file gets its own copy of each page (the fields placed on it are the
     * sign file's) and starts being prepared.
     */
    public static void prepare(SignatureFile sf, BinderFile original) {
        Map<String, Object> r = server().record(sf.getObjectId(), sf.getId());
        List<BinderPage> pages = new ArrayList<>();
        for (BinderPage page : original.getPages()) {
            String id = "p" + StandInServer.newId();
            Map<String, Object> p = server().record(sf.getObjectId(), id);
            p.putAll(server().record(page.getObjectId(), page.getId()));
            p.remove("vector_path");
            p.remove("flow");
            p.put("parent", sf.getId());
            p.put("file", sf);
            pages.add(new BinderPage(sf.getObjectId(), id));
        }
        r.put("pages", pages);
        r.put("first_page", pages.isEmpty() ? null : pages.get(0));
        status(r, FILE_PREPARING);
        r.put("ordered_signees", new ArrayList<BinderSignee>());
        r.put("ordered_signees_to_sign", new ArrayList<BinderSignee>());
        r.remove("current_signee");
    }

    /** The sign file a page of it belongs to, or null for a page of a plain file. */
    public static SignatureFile signFileOf(BinderPage page) {
        Object f = server().record(page.getObjectId(), page.getId()).get("file");
        if (f instanceof BinderFile) {
            BinderFile file = (BinderFile) f;
            if ("signature_file".equals(server().record(file.getObjectId(), file.getId()).get("kind"))) {
                return new SignatureFile(file.getObjectId(), file.getId());
            }
        }
        return null;
    }

    /**
     * A signee joins the sign file of the page: a known user (or member) or an address, once. When
     * the creator is the first signee ("sign now") their turn starts at once: there is no one else
     * to prepare fields for.
     */
    public static BinderSignee addSignee(BinderPage page, Object who) {
        SignatureFile sf = signFileOf(page);
        String binderId = page.getObjectId();
        String userId;
        if (who instanceof UserObject) {
            userId = ((UserObject) who).getUserId();
        } else {
            userId = StandInBinders.userByEmail(String.valueOf(who));
        }
        // A user chosen again (the sender back to place more of their fields) stays one signee.
        if (sf != null) {
            for (BinderSignee s : sf.getOrderedSignees()) {
                if (userId.equals(s.getUserId())) {
                    return s;
                }
            }
        }
        String id = "s" + StandInServer.newId();
        Map<String, Object> s = server().record(binderId, id);
        s.put("kind", "signee");
        s.put("parent", sf != null ? sf.getId() : page.getId());
        s.put("user_id", userId);
        s.put("actor", actorOf(binderId, userId));
        s.put("status", SIGNEE_WAITING);
        s.put("updated_time", StandInBinders.now());
        BinderSignee signee = new BinderSignee(binderId, id);
        if (sf != null) {
            Map<String, Object> r = server().record(sf.getObjectId(), sf.getId());
            List<BinderSignee> all = sf.getOrderedSignees();
            all.add(signee);
            r.put("ordered_signees", all);
            r.put("ordered_signees_to_sign", new ArrayList<>(all));
            if (all.size() == 1 && signee.isMyself() && sf.getCreator() != null && sf.getCreator().isMyself()) {
                start(sf);
            }
            refresh(sf);
        }
        return signee;
    }

    private static UserObject actorOf(String binderId, String userId) {
        String memberId = StandInBinders.memberItemId(userId);
        if (server().exists(binderId, memberId)) {
            return new BinderMember(binderId, memberId);
        }
        return new UserObject(userId, "");
    }

    /** The signees in the order the creator set. */
    public static void reorder(SignatureFile sf, List<BinderSignee> signees) {
        Map<String, Object> r = server().record(sf.getObjectId(), sf.getId());
        r.put("ordered_signees", new ArrayList<>(signees));
        r.put("ordered_signees_to_sign", new ArrayList<>(signees));
        refresh(sf);
    }

    /** The creator is done with the fields: the first signee's turn. */
    public static void start(SignatureFile sf) {
        Map<String, Object> r = server().record(sf.getObjectId(), sf.getId());
        status(r, FILE_SIGNING);
        List<BinderSignee> all = sf.getOrderedSignees();
        r.put("current_signee", all.isEmpty() ? null : all.get(0));
        if (!all.isEmpty()) {
            turn(all.get(0), SIGNEE_SIGNING, null);
        }
        refresh(sf);
    }

    /** The signee whose turn it was signed: the next one's turn, or the file is complete. */
    public static void signed(SignatureFile sf) {
        Map<String, Object> r = server().record(sf.getObjectId(), sf.getId());
        BinderSignee current = sf.getCurrentSignee();
        if (current != null) {
            turn(current, SIGNEE_SIGNED, null);
        }
        BinderSignee next = null;
        for (BinderSignee s : sf.getOrderedSignees()) {
            if (s.getStatus() == SIGNEE_WAITING) {
                next = s;
                break;
            }
        }
        if (next != null) {
            r.put("current_signee", next);
            turn(next, SIGNEE_SIGNING, null);
        } else {
            r.put("current_signee", null);
            status(r, FILE_COMPLETED);
            // The server's converted PDF of the signed file; the stand-in draws none: its first
            // page's picture stands for it.
            String id = "s" + StandInServer.newId();
            Map<String, Object> pdf = StandInBinders.newRecord(sf.getObjectId(), id, "resource", sf.getId(), "creator");
            pdf.put("name", sf.getName());
            pdf.put("path", server().record(sf.getObjectId(), sf.getFirstPage().getId()).get("background_path"));
            pdf.put("file", sf);
            r.put("converted_pdf", new BinderResource(sf.getObjectId(), id));
        }
        refresh(sf);
    }

    /** The signee whose turn it was declined, with a reason: the file is declined. */
    public static void declined(SignatureFile sf, String reason) {
        Map<String, Object> r = server().record(sf.getObjectId(), sf.getId());
        BinderSignee current = sf.getCurrentSignee();
        if (current != null) {
            turn(current, SIGNEE_DECLINED, reason);
        }
        r.put("current_signee", null);
        status(r, FILE_DECLINED);
        if (reason != null) {
            r.put("decline_reason", reason);
        }
        refresh(sf);
    }

    /** The sign file's status, as both its sign status and its status read it. */
    private static void status(Map<String, Object> r, int status) {
        r.put("sign_status", status);
        r.put("status", status);
    }

    private static void turn(BinderSignee signee, int status, String reason) {
        Map<String, Object> s = server().record(signee.getObjectId(), signee.getId());
        s.put("status", status);
        s.put("updated_time", StandInBinders.now());
        if (reason != null) {
            s.put("decline_reason", reason);
        }
    }

    /**
     * The sign fields on a page of a sign file, as its vector holds them: each one an element of
     * the signee it is assigned to, signed once filled in.
     */
    public static void fieldsOf(BinderPage page, String svg) {
        SignatureFile sf = signFileOf(page);
        if (sf == null || svg == null) {
            return;
        }
        String binderId = page.getObjectId();
        for (String[] ids : server().find("page_element", page.getId())) {
            server().remove(ids[0], ids[1]);
        }
        Matcher m = FIELD.matcher(svg);
        while (m.find()) {
            String tag = m.group();
            String id = attr(tag, "id");
            String assignee = attr(tag, "data-assignee");
            int kind = Integer.parseInt(m.group(1));
            boolean filled = kind == 4 ? "true".equals(attr(tag, "data-checked"))
                    : attr(tag, "data-image") != null || attr(tag, "data-text") != null;
            BinderSignee signee = null;
            for (BinderSignee s : sf.getOrderedSignees()) {
                if (s.getUserId().equals(assignee) || s.getId().equals(assignee)
                        || (s.getActor() != null && s.getActor().getId().equals(assignee))) {
                    signee = s;
                }
            }
            Map<String, Object> e = server().record(binderId, id);
            e.put("kind", "page_element");
            e.put("parent", page.getId());
            e.put("type", FIELD_ELEMENT_TYPE + kind);
            e.put("signee", signee);
            e.put("signed", filled);
            e.put("svg_tag", tag);
            e.put("to_signature_element", new BinderSignatureElement(binderId, id));
        }
        for (BinderSignee s : sf.getOrderedSignees()) {
            List<BinderSignatureElement> mine = new ArrayList<>();
            for (BinderPage p : sf.getPages()) {
                for (String[] ids : server().find("page_element", p.getId())) {
                    Object owner = server().record(ids[0], ids[1]).get("signee");
                    if (s.equals(owner)) {
                        mine.add(new BinderSignatureElement(ids[0], ids[1]));
                    }
                }
            }
            Map<String, Object> sr = server().record(s.getObjectId(), s.getId());
            sr.put("elements", mine);
            sr.put("element_count", mine.size());
        }
        server().push("page_element", page.getId(), StandInServer.OP_UPDATED,
                StandInBinders.children("page_element", binderId, page.getId(), BinderPageElement.class));
        refresh(sf);
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + Pattern.quote(name) + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    /** The push that the sign file changed. */
    private static void refresh(SignatureFile sf) {
        Map<String, Object> r = server().record(sf.getObjectId(), sf.getId());
        r.put("updated_time", StandInBinders.now());
        server().push("signature_file", sf.getObjectId(), StandInServer.OP_UPDATED, sf);
        // The binder lists show its sign request's feed by the file's status.
        StandInBinders.binderUpdated(sf.getObjectId());
    }
}
