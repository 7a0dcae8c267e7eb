/*
 * Stand-in for the maker's core SDK (binder interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class BinderInteractorImpl extends StandInInteractor implements BinderInteractor {

    private BinderObject mBinder;
    private OnBinderCallback mCallback;
    private boolean mLoadReportPending;
    private OnTransactionCallback mTransactionCallback;
    private OnRoomUserCallback mRoomUserCallback;
    private Interactor.Callback<List<BinderMember>> mMembersSubscriber;
    private boolean mSendNotificationOff;

    public BinderInteractorImpl() {
    }

    public BinderInteractorImpl(BinderObject binder) {
        mBinder = binder;
    }

    @Override
    public void init(OnBinderCallback callback) {
        mCallback = callback;
        listen();
        if (mBinder != null) {
            loaded();
        }
    }

    @Override
    public void init(OnBinderCallback callback, OnTransactionCallback transactionCallback) {
        mTransactionCallback = transactionCallback;
        init(callback);
    }

    @Override
    public void load(UserBinder binder, Interactor.Callback<Constants.BinderState> callback) {
        load(binder == null ? null : binder.getBinderId(), callback);
    }

    /** Opens the binder and tells the listener whether it loaded. */
    @Override
    public void load(String binderId, final Interactor.Callback<Constants.BinderState> callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (!StandInBinders.binderExists(binderId)) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "binder not found");
            final OnBinderCallback cb = mCallback;
            if (cb != null) {
                server.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        cb.onBinderLoadFailed(StandInServer.ERR_NOT_FOUND, "binder not found");
                    }
                });
            }
            return;
        }
        mBinder = new BinderObject(binderId, "");
        listen();
        server.answer(callback, StandInBinders.myMember(binderId) != null
                ? Constants.BinderState.MEMBER : Constants.BinderState.NOT_MEMBER);
        loaded();
    }

    private void loaded() {
        // An init of a loaded binder followed by its load tells the listener once.
        if (mCallback == null || mLoadReportPending) {
            return;
        }
        mLoadReportPending = true;
        server.runOnMain(new Runnable() {
            @Override
            public void run() {
                mLoadReportPending = false;
                OnBinderCallback cb = mCallback;
                if (cb != null) {
                    cb.onBinderLoadSuccess(false);
                    cb.onBinderUpToDate();
                }
            }
        });
    }

    private String binderId() {
        return mBinder == null ? null : mBinder.getObjectId();
    }

    /** Refuses when no binder is loaded; true when one is. */
    private boolean hasBinder(Interactor.Callback<?> callback) {
        if (!signedIn(callback)) {
            return false;
        }
        if (mBinder == null || !StandInBinders.binderExists(binderId())) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "binder not loaded");
            return false;
        }
        return true;
    }

    /** Turns the server's pushes about this binder into the listeners' calls. */
    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        String id = binderId();
        if (id == null || !id.equals(parentId)) {
            return;
        }
        if (StandInBinders.KIND_BINDER.equals(kind) && mCallback != null) {
            if (op == StandInServer.OP_DELETED) {
                mCallback.onBinderDeleted();
            } else {
                mCallback.onBinderUpdated();
            }
        } else if ("roster".equals(kind) && mRoomUserCallback != null) {
            List<SessionRoster> rosters = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mRoomUserCallback.onRoomUsersCreated(rosters);
            } else if (op == StandInServer.OP_UPDATED) {
                mRoomUserCallback.onRoomUsersUpdated(rosters);
            } else {
                mRoomUserCallback.onRoomUsersDeleted(rosters);
            }
        } else if ("transaction".equals(kind) && mTransactionCallback != null) {
            List<BinderTransaction> l = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mTransactionCallback.onBinderTransactionsCreated(l);
            } else if (op == StandInServer.OP_UPDATED) {
                mTransactionCallback.onBinderTransactionsUpdated(l);
            } else {
                mTransactionCallback.onBinderTransactionsDeleted(l);
            }
        } else if ("typing".equals(kind) && mCallback != null) {
            // Heard by the other members only, not by the one who types.
            for (BinderMember m : StandInInteractor.<BinderMember>cast(items)) {
                if (!m.isMyself()) {
                    Object time = server.record(m.getObjectId(), m.getId()).get("typing_time");
                    mCallback.onBinderMemberTyping(m, time instanceof Long ? (Long) time : 0L);
                }
            }
        } else if (StandInBinders.KIND_MEMBER.equals(kind)) {
            List<BinderMember> members = cast(items);
            if (mCallback != null) {
                if (op == StandInServer.OP_CREATED) {
                    mCallback.onBinderMembersCreated(members);
                } else if (op == StandInServer.OP_UPDATED) {
                    mCallback.onBinderMembersUpdated(members);
                } else {
                    mCallback.onBinderMembersDeleted(members);
                }
            }
            if (mMembersSubscriber != null) {
                mMembersSubscriber.onCompleted(StandInBinders.members(id));
            }
        }
    }

    @Override
    public boolean canWrite() {
        return mBinder != null && mBinder.canWrite();
    }

    @Override
    public void changeMemberRole(BinderMember member, int role, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        StandInBinders.setMemberRole(binderId(), member.getUserId(), role);
        okRaw(callback, null);
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
        mTransactionCallback = null;
        mRoomUserCallback = null;
        mMembersSubscriber = null;
    }

    @Override
    public void copyResource(BinderResource resource, UserBinder target, BinderFolder folder, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        String targetId = target == null ? binderId() : target.getBinderId();
        if (StandInBinders.myRole(targetId) < StandInBinders.ROLE_EDITOR) {
            server.fail(callback, StandInServer.ERR_FORBIDDEN, "No permission for the request");
            return;
        }
        String path = resource.getPath();
        String kept = FileImportInteractorImpl.keep(path, resource.getName());
        if (kept == null) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "the resource has no bytes to copy");
            return;
        }
        StandInBinders.addFile(targetId, folder == null ? null : folder.getId(), resource.getName(), kept,
                FileImportInteractorImpl.PAGE_DOCUMENT);
        ok(callback);
    }

    @Override
    public void copyTodo(BinderFlow flow, UserBinder target, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        if (StandInBinders.myRole(target.getBinderId()) < StandInBinders.ROLE_EDITOR) {
            server.fail(callback, StandInServer.ERR_FORBIDDEN, "No permission for the request");
            return;
        }
        // The copy reaches the target binder's listeners; the caller hears only that it is done.
        StandInBinders.createTodo(target.getBinderId(), flow.getName(), flow.getNote());
        okRaw(callback, null);
    }

    @Override
    public void createSignatureFile(BinderFile file, boolean selfSign, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        String id = "g" + StandInServer.newId();
        Map<String, Object> r = server.record(binderId(), id);
        r.putAll(server.record(file.getObjectId(), file.getId()));
        // The file's own thread stays with the file; the sign request gets its own below.
        r.remove("flow");
        r.put("kind", "signature_file");
        r.put("parent", binderId());
        r.put("self_signed", selfSign);
        r.put("status", 0);
        r.put("created_time", StandInBinders.now());
        r.put("creator", StandInBinders.myMember(binderId()));
        r.put("original_file", file);
        SignatureFile sf = new SignatureFile(binderId(), id);
        StandInSigning.prepare(sf, file);
        server.push("signature_file", binderId(), StandInServer.OP_CREATED, sf);
        Map<String, Object> extra = new HashMap<>();
        extra.put("signature_file", sf);
        extra.put("original_signature_file", sf);
        // The server answers a sign request with its flow (the sign flow screen), which the
        // request's feed opens.
        extra.put("flow", StandInBinders.flowOf(sf));
        StandInBinders.addFeed(binderId(), 1200, extra);
        okRaw(callback, sf);
    }

    @Override
    public void createTags(Map tags, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        Map<String, Object> b = StandInBinders.binderRecord(binderId());
        Map<Object, Object> all = new LinkedHashMap<>();
        Object old = b.get("tags_map");
        if (old instanceof Map) {
            all.putAll((Map<?, ?>) old);
        }
        all.putAll(tags);
        // Read back as the binder's tags: a BinderTag, with its name and value, for each.
        List<BinderTag> list = new ArrayList<>();
        for (Map.Entry<Object, Object> tag : all.entrySet()) {
            Map<String, Object> r = server.record(binderId(), "tag_" + tag.getKey());
            r.put("name", String.valueOf(tag.getKey()));
            r.put("value", String.valueOf(tag.getValue()));
            list.add(new BinderTag(binderId(), "tag_" + tag.getKey()));
        }
        b.put("tags", list);
        StandInBinders.setBinderField(binderId(), "tags_map", all);
        ok(callback);
    }

    @Override
    public void createUniqueTags(Object tags, Interactor.Callback callback) {
        createTags((Map) tags, callback);
    }

    @Override
    public void declineSignatureFile(SignatureFile file, String reason, Interactor.Callback callback) {
        if (signFile(file, callback)) {
            StandInSigning.declined(file, reason);
            okRaw(callback, null);
        }
    }

    @Override
    public void deleteBinder(Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        int role = StandInBinders.myRole(binderId());
        if (role == 0) {
            server.fail(callback, StandInServer.ERR_FORBIDDEN, "only the owner can delete the binder");
            return;
        }
        // A member who is not the owner leaves the binder (settings' Leave makes this call).
        if (role < StandInBinders.ROLE_OWNER) {
            StandInBinders.removeMember(binderId(), server.getUserId());
        } else {
            StandInBinders.deleteBinder(binderId());
        }
        ok(callback);
    }

    @Override
    public void deleteSignatureFile(Object file, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        SignatureFile sf = (SignatureFile) file;
        server.remove(sf.getObjectId(), sf.getId());
        server.push("signature_file", binderId(), StandInServer.OP_DELETED, sf);
        okRaw(callback, null);
    }

    @Override
    public void deleteTodo(BinderFlow flow, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        server.remove(flow.getObjectId(), flow.getId());
        server.push("flow", flow.getObjectId(), StandInServer.OP_DELETED, flow);
        server.push(StandInBinders.KIND_TODO, flow.getObjectId(), StandInServer.OP_DELETED, flow);
        okRaw(callback, null);
    }

    @Override
    public void duplicateBinder(String name, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        UserBinder copy = StandInBinders.createBinder(name, mBinder.isConversation(), false);
        for (BinderMember m : StandInBinders.members(binderId())) {
            if (!m.isMyself()) {
                StandInBinders.addMember(copy.getBinderId(), m.getUserId(), m.getRole(), false);
            }
        }
        okRaw(callback, copy);
    }

    @Override
    public void emailPublicViewUrl(BinderResource resource, List emails, Object message, Interactor.Callback callback) {
        BinderFileFolderInteractorImpl.emailLink(java.util.Collections.singletonList(resource), emails, callback);
    }

    @Override
    public void fetchBots(Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        List<BinderMember> bots = new ArrayList<>();
        for (BinderMember m : StandInBinders.members(binderId())) {
            if (m.isBot()) {
                bots.add(m);
            }
        }
        okRaw(callback, bots);
    }

    @Override
    public void fetchEntityBySequence(String type, long sequence, Interactor.Callback<EntityBase> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        // The kind asked for ("feed", "todo"), in the loaded binder.
        List<? extends EntityBase> items = "todo".equals(type) ? StandInBinders.todos(binderId())
                : "feed".equals(type) ? StandInBinders.feeds(binderId()) : Collections.<EntityBase>emptyList();
        for (EntityBase e : items) {
            if ((e instanceof BinderFeed ? ((BinderFeed) e).getSequence() : ((AbsTodo) e).getSequence()) == sequence) {
                server.answer(callback, e);
                return;
            }
        }
        server.fail(callback, StandInServer.ERR_NOT_FOUND, "no entity with this sequence");
    }

    @Override
    public void fetchFeedStatus(BinderFeed feed, Interactor.Callback<List<BinderInteractor.ReadStatus>> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        List<ReadStatus> out = new ArrayList<>();
        for (BinderMember m : StandInBinders.members(binderId())) {
            if (!m.isMyself()) {
                out.add(new ReadStatus(m, m.getAccessedTime(), true));
            }
        }
        server.answer(callback, out);
    }

    @Override
    public void fetchFlow(Object entity, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        if (entity instanceof BinderFlow) {
            okRaw(callback, entity);
            return;
        }
        Object flow = entity instanceof EntityBase ? StandInBinders.flowOf((EntityBase) entity) : null;
        if (flow instanceof BinderFlow) {
            okRaw(callback, flow);
        } else {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "no flow for this item");
        }
    }

    @Override
    public void fetchOwnerCap(Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        // The owner is outside any org: no delegate and no org tags; the default role privileges.
        Map<String, Object> cap = new HashMap<>();
        cap.put("has_board_owner_delegate", false);
        cap.put("tags", new HashMap<String, Object>());
        cap.put("board_owner_privileges", new BinderMemberPrivileges(16380L));
        cap.put("board_editor_privileges", new BinderMemberPrivileges(16364L));
        cap.put("board_viewer_privileges", new BinderMemberPrivileges(12288L));
        okRaw(callback, cap);
    }

    @Override
    public void fetchPublicViewUrl(BinderResource resource, OnRequestPublicViewUrlCallback callback) {
        BinderFileFolderInteractorImpl.publicLink(java.util.Collections.singletonList(resource), callback);
    }

    @Override
    public void finalizeSignatureFile(SignatureFile file, Interactor.Callback<Void> callback) {
        if (signFile(file, callback)) {
            StandInSigning.start(file);
            okRaw(callback, null);
        }
    }

    @Override
    public List<BinderResource> getAllMeetRecordResources() {
        return mBinder == null ? new ArrayList<BinderResource>()
                : StandInBinders.children("meet_record", binderId(), binderId(), BinderResource.class);
    }

    @Override
    public BinderObject getBinder() {
        return mBinder;
    }

    @Override
    public String getBinderEmail() {
        return mBinder == null ? null : mBinder.getObjectId() + "@binders.stand-in.invalid";
    }

    @Override
    public BinderResource getMeetRecordResource(long sequence) {
        for (BinderResource r : getAllMeetRecordResources()) {
            if (r.getSequence() == sequence) {
                return r;
            }
        }
        return null;
    }

    @Override
    public UserBinder getUserBinder() {
        return mBinder == null ? null : mBinder.getUserBinder();
    }

    @Override
    public void inviteMembers(InviteesVO invitees, int role, Object message, boolean withFeed, Interactor.Callback<Void> callback) {
        inviteMembers(invitees, role, message, withFeed, true, callback);
    }

    @Override
    public void inviteMembers(InviteesVO invitees, int role, Object message, boolean withFeed, boolean notify, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        for (String uid : invitees.getUserIds()) {
            if (StandInBinders.userIdIfKnown(uid) != null) {
                StandInBinders.invite(binderId(), uid, role);
            }
        }
        for (String email : invitees.getEmails()) {
            StandInBinders.invite(binderId(), StandInBinders.userByEmail(email), role);
        }
        for (String uniqueId : invitees.getUniqueIds()) {
            String uid = StandInBinders.userByUniqueId(uniqueId);
            if (uid != null) {
                StandInBinders.invite(binderId(), uid, role);
            }
        }
        // unique ids grouped under their org (the SDK's per-org invite)
        if (invitees.getOrgIds() != null) {
            for (List<String> uniqueIds : invitees.getOrgIds().values()) {
                for (String uniqueId : uniqueIds) {
                    String uid = StandInBinders.userByUniqueId(uniqueId);
                    if (uid != null) {
                        StandInBinders.invite(binderId(), uid, role);
                    }
                }
            }
        }
        okRaw(callback, null);
    }

    @Override
    public boolean isMeetAutoRecordingEnabled() {
        return mBinder != null && Boolean.TRUE.equals(StandInBinders.binderRecord(binderId()).get("auto_recording"));
    }

    @Override
    public void removeMember(BinderMember member, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        StandInBinders.removeMember(binderId(), member.getUserId());
        okRaw(callback, null);
    }

    @Override
    public void renameBinder(String name, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        if (!canWrite()) {
            server.fail(callback, StandInServer.ERR_FORBIDDEN, "No permission for the request");
            return;
        }
        StandInBinders.renameBinder(binderId(), name);
        okRaw(callback, null);
    }

    @Override
    public void reorderSignees(List<BinderSignee> signees, SignatureFile file, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        StandInSigning.reorder(file, signees);
        ok(callback);
    }

    @Override
    public void retrieveMembers(Interactor.Callback<List<BinderMember>> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        server.answer(callback, StandInBinders.members(binderId()));
    }

    @Override
    public void retrieveMembers(boolean includePending, Interactor.Callback<List<BinderMember>> callback) {
        retrieveMembers(callback);
    }

    @Override
    public void sendTypingIndication(Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        // The server tells the binder's watchers that this member types, and when.
        BinderMember me = StandInBinders.myMember(binderId());
        if (me != null) {
            server.record(me.getObjectId(), me.getId()).put("typing_time", System.currentTimeMillis());
            server.push("typing", binderId(), StandInServer.OP_UPDATED, me);
        }
        ok(callback);
    }

    @Override
    public void setMemberAsDelegate(BinderMember member, boolean delegate, Object callback) {
        if (mBinder == null) {
            return;
        }
        StandInServer.get().record(binderId(), StandInBinders.memberItemId(member.getUserId())).put("delegate", delegate);
        StandInServer.get().push(StandInBinders.KIND_MEMBER, binderId(), StandInServer.OP_UPDATED, member);
    }

    @Override
    public void setMemberAsOwner(BinderMember member, Object callback) {
        if (mBinder == null) {
            return;
        }
        BinderMember me = StandInBinders.myMember(binderId());
        if (me != null && me.isOwner()) {
            StandInBinders.setMemberRole(binderId(), me.getUserId(), StandInBinders.ROLE_EDITOR);
        }
        StandInBinders.setMemberRole(binderId(), member.getUserId(), StandInBinders.ROLE_OWNER);
    }

    @Override
    public void setOnTransactionCallback(Object callback) {
        mTransactionCallback = (OnTransactionCallback) callback;
        listen();
    }

    @Override
    public void setOwnerDelegateEnabled(boolean enabled, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        StandInBinders.setBinderField(binderId(), "member_approve_enabled", enabled);
        ok(callback);
    }

    @Override
    public void setSendNotificationOff(boolean off) {
        mSendNotificationOff = off;
    }

    @Override
    public void submitSignatureFile(BinderFile file, Interactor.Callback<Void> callback) {
        if (signFile(file, callback)) {
            StandInSigning.signed(new SignatureFile(file.getObjectId(), file.getId()));
            okRaw(callback, null);
        }
    }

    @Override
    public void subscribeMembers(Interactor.Callback callback) {
        subscribeMembers(false, callback);
    }

    @Override
    public void subscribeMembers(boolean includePending, Interactor.Callback<List<BinderMember>> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        mMembersSubscriber = callback;
        listen();
        server.answerNow(callback, StandInBinders.members(binderId()));
    }

    @Override
    public void subscribeTransactions(Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, StandInBinders.children("transaction", binderId(), binderId(), BinderTransaction.class));
    }

    @Override
    public void updateDescription(String description, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        StandInBinders.setBinderField(binderId(), "description", description);
        okRaw(callback, null);
    }

    @Override
    public void updateThumbnail(String path, String name, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        // A new cover is a new thumbnail sequence, by which the covers shown know to load it again.
        StandInBinders.binderRecord(binderId()).put("thumbnail_sequence", new InnerBinder(binderId(), "").getThumbnailSequence() + 1);
        StandInBinders.setBinderField(binderId(), "thumbnail_path", path);
        final OnBinderCallback cb = mCallback;
        if (cb != null) {
            server.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onBinderThumbnailUpdated();
                }
            });
        }
        okRaw(callback, null);
    }

    @Override
    public void createRoomUser(String name, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        String id = "w" + server.getUserId();
        Map<String, Object> r = server.record(binderId(), id);
        r.put("kind", "roster");
        r.put("parent", binderId());
        r.put("user_id", server.getUserId());
        r.put("name", name);
        r.put("waiting_status", Constants.WaitingStatus.pending);
        r.put("invited_state", SessionRoster.InviteState.WAIT_FOR_RESPONSE);
        r.remove("deleted");
        SessionRoster roster = new SessionRoster(binderId(), id);
        server.push("roster", binderId(), StandInServer.OP_CREATED, roster);
        // The entry reaches the room's listeners; the caller is told only that it exists.
        okRaw(callback, null);
    }

    @Override
    public void createUniqueTags(HashMap<String,Object> tags, Interactor.Callback callback) {
        createTags(tags, callback);
    }

    @Override
    public void leaveWaitingRoom(SessionRoster roster, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        server.remove(roster.getObjectId(), roster.getId());
        server.push("roster", binderId(), StandInServer.OP_DELETED, roster);
        ok(callback);
    }

    @Override
    public void sendInvite(Object emails, List<String> userIds, Object uniqueIds, Object teamIds, Object orgIds, int role, Object message, boolean withFeed, boolean notify, boolean meet, Interactor.Callback callback) {
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(userIds);
        if (emails instanceof List) {
            invitees.setEmails((List<?>) emails);
        }
        if (uniqueIds instanceof List) {
            invitees.setUniqueIds((List<?>) uniqueIds);
        }
        inviteMembers(invitees, role, message, withFeed, notify, callback);
    }

    @Override
    public void setOnRoomUserCallback(BinderInteractor.OnRoomUserCallback callback) {
        mRoomUserCallback = callback;
        listen();
    }

    @Override
    public void setRoomUserStatus(SessionRoster roster, Constants.WaitingStatus status, Interactor.Callback<Void> callback) {
        if (!hasBinder(callback)) {
            return;
        }
        server.record(roster.getObjectId(), roster.getId()).put("waiting_status", status);
        server.push("roster", binderId(), StandInServer.OP_UPDATED, roster);
        ok(callback);
    }

    @Override
    public void subscribeRoomUsers(Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, StandInBinders.children("roster", binderId(), binderId(), SessionRoster.class));
    }

    /** Whether the sign file is there to act on; a failure is answered when it is not. */
    private boolean signFile(BinderFile file, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return false;
        }
        if (!file.isLive()) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "sign file not found");
            return false;
        }
        return true;
    }
}
