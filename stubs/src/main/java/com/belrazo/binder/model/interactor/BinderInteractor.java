/*
 * Stand-in for the maker's core SDK (binder interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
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

    void changeMemberRole(BinderMember binderMember, int i, Interactor.Callback callback);

    void cleanup();

    void copyResource(BinderResource binderResource, UserBinder userBinder, BinderFolder binderFolder, Interactor.Callback<Void> callback);

    void copyTodo(BinderFlow binderFlow, UserBinder userBinder, Interactor.Callback callback);

    void createSignatureFile(BinderFile binderFile, boolean b, Interactor.Callback callback);

    void createTags(Map map, Interactor.Callback<Void> callback);

    void createUniqueTags(Object o, Interactor.Callback callback);

    void declineSignatureFile(SignatureFile signatureFile, String s, Interactor.Callback callback);

    void deleteBinder(Interactor.Callback<Void> callback);

    void deleteSignatureFile(Object o, Interactor.Callback callback);

    void deleteTodo(BinderFlow binderFlow, Interactor.Callback callback);

    void duplicateBinder(String s, Interactor.Callback callback);

    void emailPublicViewUrl(BinderResource binderResource, List list, Object o, Interactor.Callback callback);

    void fetchBots(Interactor.Callback callback);

    void fetchEntityBySequence(String s, long l, Interactor.Callback<EntityBase> callback);

    void fetchFeedStatus(BinderFeed binderFeed, Interactor.Callback<List<BinderInteractor.ReadStatus>> callback);

    void fetchFlow(Object o, Interactor.Callback callback);

    void fetchOwnerCap(Interactor.Callback callback);

    void fetchPublicViewUrl(BinderResource binderResource, OnRequestPublicViewUrlCallback callback);

    void finalizeSignatureFile(SignatureFile signatureFile, Interactor.Callback<Void> callback);

    List<BinderResource> getAllMeetRecordResources();

    BinderObject getBinder();

    String getBinderEmail();

    BinderResource getMeetRecordResource(long l);

    UserBinder getUserBinder();



    void inviteMembers(InviteesVO inviteesVO, int i, Object o, boolean b, Interactor.Callback<Void> callback);

    void inviteMembers(InviteesVO inviteesVO, int i, Object o, boolean b, boolean b5, Interactor.Callback callback);

    boolean isMeetAutoRecordingEnabled();


    void removeMember(BinderMember binderMember, Interactor.Callback callback);

    void renameBinder(String s, Interactor.Callback callback);

    void reorderSignees(List<BinderSignee> list, SignatureFile signatureFile, Interactor.Callback<Void> callback);

    void retrieveMembers(Interactor.Callback<List<BinderMember>> callback);

    void retrieveMembers(boolean b, Interactor.Callback<List<BinderMember>> callback);

    void sendTypingIndication(Interactor.Callback<Void> callback);

    void setMemberAsDelegate(BinderMember binderMember, boolean b, Object o);

    void setMemberAsOwner(BinderMember binderMember, Object o);

    void setOnTransactionCallback(Object o);

    void setOwnerDelegateEnabled(boolean b, Interactor.Callback<Void> callback);

    void setSendNotificationOff(boolean b);

    void submitSignatureFile(BinderFile binderFile, Interactor.Callback<Void> callback);

    void subscribeMembers(Interactor.Callback callback);

    void subscribeMembers(boolean b, Interactor.Callback<List<BinderMember>> callback);

    void subscribeTransactions(Interactor.Callback callback);

    void updateDescription(String s, Interactor.Callback callback);

    void updateThumbnail(String s, String s2, Interactor.Callback callback);

    void createRoomUser(String s, Interactor.Callback callback);

    void createUniqueTags(HashMap<String,Object> hashMap, Interactor.Callback callback);



    void leaveWaitingRoom(SessionRoster sessionRoster, Interactor.Callback<Void> callback);


    void sendInvite(Object o, List<String> list, Object o3, Object o4, Object o5, int i, Object o7, boolean b, boolean b9, boolean b10, Interactor.Callback callback);

    void setOnRoomUserCallback(BinderInteractor.OnRoomUserCallback callback);

    void setRoomUserStatus(SessionRoster sessionRoster, Constants.WaitingStatus waitingStatus, Interactor.Callback<Void> callback);

    void subscribeRoomUsers(Interactor.Callback callback);
}
