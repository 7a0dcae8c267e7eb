/*
 * Stand-in for the maker's core SDK (binder interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface BinderInteractor extends Interactor {

    /** Pushed changes of one binder. */
    interface OnBinderCallback {
        void onBinderLoadSuccess(boolean fromLocal);

        void onBinderLoadFailed(int errorCode, String message);

        void onBinderLoadError(int errorCode, String message);

        void onBinderUpToDate();

        void onBinderUpToDateFailed(int errorCode, String message);

        void onBinderUpdated();

        void onBinderDeleted();

        void onBinderThumbnailUpdated();

        void onBinderMembersCreated(List<BinderMember> members);

        void onBinderMembersUpdated(List<BinderMember> members);

        void onBinderMembersDeleted(List<BinderMember> members);

        void onBinderMemberTyping(BinderMember member, long time);

        void onUserEnterBinder(ReadStatus readStatus);
    }

    interface OnRoomUserCallback {
        void onRoomUsersCreated(List<SessionRoster> list);

        void onRoomUsersUpdated(List<SessionRoster> list);

        void onRoomUsersDeleted(List<SessionRoster> list);
    }

    interface OnTransactionCallback {
        void onBinderTransactionsCreated(List<BinderTransaction> list);

        void onBinderTransactionsUpdated(List<BinderTransaction> list);

        void onBinderTransactionsDeleted(List<BinderTransaction> list);
    }

    /** When a member last read the binder. */
    class ReadStatus {
        public BinderMember member;
        public long timestamp;
        /** Whether the time is exact (else only the day is known). */
        public boolean exacttime;

        public ReadStatus(BinderMember member, long timestamp, boolean exacttime) {
            this.member = member;
            this.timestamp = timestamp;
            this.exacttime = exacttime;
        }
    }

    void init(OnBinderCallback callback);

    void init(OnBinderCallback callback, OnTransactionCallback transactionCallback);

    void load(String binderId, Interactor.Callback<Constants.BinderState> callback);

    void load(UserBinder binder, Interactor.Callback<Constants.BinderState> callback);

    boolean canWrite();

    void changeMemberRole(BinderMember member, int role, Interactor.Callback callback);

    void cleanup();

    void copyResource(BinderResource resource, UserBinder target, BinderFolder folder, Interactor.Callback<Void> callback);

    void copyTodo(BinderFlow flow, UserBinder target, Interactor.Callback callback);

    void createSignatureFile(BinderFile file, boolean selfSign, Interactor.Callback callback);

    void createTags(Map tags, Interactor.Callback<Void> callback);

    void createUniqueTags(Object tags, Interactor.Callback callback);

    void declineSignatureFile(SignatureFile file, String reason, Interactor.Callback callback);

    void deleteBinder(Interactor.Callback<Void> callback);

    void deleteSignatureFile(Object file, Interactor.Callback callback);

    void deleteTodo(BinderFlow flow, Interactor.Callback callback);

    void duplicateBinder(String name, Interactor.Callback callback);

    void emailPublicViewUrl(BinderResource resource, List emails, Object message, Interactor.Callback callback);

    void fetchBots(Interactor.Callback callback);

    void fetchEntityBySequence(String type, long sequence, Interactor.Callback<EntityBase> callback);

    void fetchFeedStatus(BinderFeed feed, Interactor.Callback<List<BinderInteractor.ReadStatus>> callback);

    void fetchFlow(Object entity, Interactor.Callback callback);

    void fetchOwnerCap(Interactor.Callback callback);

    void fetchPublicViewUrl(BinderResource resource, OnRequestPublicViewUrlCallback callback);

    void finalizeSignatureFile(SignatureFile file, Interactor.Callback<Void> callback);

    List<BinderResource> getAllMeetRecordResources();

    BinderObject getBinder();

    String getBinderEmail();

    BinderResource getMeetRecordResource(long sequence);

    UserBinder getUserBinder();

    void inviteMembers(InviteesVO invitees, int role, Object message, boolean withFeed, Interactor.Callback<Void> callback);

    void inviteMembers(InviteesVO invitees, int role, Object message, boolean withFeed, boolean notify, Interactor.Callback callback);

    boolean isMeetAutoRecordingEnabled();

    void removeMember(BinderMember member, Interactor.Callback callback);

    void renameBinder(String name, Interactor.Callback callback);

    void reorderSignees(List<BinderSignee> signees, SignatureFile file, Interactor.Callback<Void> callback);

    void retrieveMembers(Interactor.Callback<List<BinderMember>> callback);

    void retrieveMembers(boolean includePending, Interactor.Callback<List<BinderMember>> callback);

    void sendTypingIndication(Interactor.Callback<Void> callback);

    void setMemberAsDelegate(BinderMember member, boolean delegate, Object callback);

    void setMemberAsOwner(BinderMember member, Object callback);

    void setOnTransactionCallback(Object callback);

    void setOwnerDelegateEnabled(boolean enabled, Interactor.Callback<Void> callback);

    void setSendNotificationOff(boolean off);

    void submitSignatureFile(BinderFile file, Interactor.Callback<Void> callback);

    void subscribeMembers(Interactor.Callback callback);

    void subscribeMembers(boolean includePending, Interactor.Callback<List<BinderMember>> callback);

    void subscribeTransactions(Interactor.Callback callback);

    void updateDescription(String description, Interactor.Callback callback);

    void updateThumbnail(String path, String name, Interactor.Callback callback);

    void createRoomUser(String name, Interactor.Callback callback);

    void createUniqueTags(HashMap<String,Object> tags, Interactor.Callback callback);

    void leaveWaitingRoom(SessionRoster roster, Interactor.Callback<Void> callback);

    void sendInvite(Object emails, List<String> userIds, Object uniqueIds, Object teamIds, Object orgIds, int role, Object message, boolean withFeed, boolean notify, boolean meet, Interactor.Callback callback);

    void setOnRoomUserCallback(BinderInteractor.OnRoomUserCallback callback);

    void setRoomUserStatus(SessionRoster roster, Constants.WaitingStatus status, Interactor.Callback<Void> callback);

    void subscribeRoomUsers(Interactor.Callback callback);
}
