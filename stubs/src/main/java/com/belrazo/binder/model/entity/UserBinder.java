/*
 * Stand-in for the maker's core SDK data model: a binder in the signed-in user's list (its own state: unread count, favourite, category; the rest read from the binder); not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.*;
import com.belrazo.binder.model.interactor.*;
import java.util.*;

public class UserBinder extends EntityBase {

    public UserBinder() {
    }

    public UserBinder(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public boolean canWrite() {
        return StandInBinders.myRole(mId) >= StandInBinders.ROLE_EDITOR;
    }

    public String downloadThumbnailPath(EntityBase.OnDownloadListener listener) {
        return deliver("thumbnail_path", listener);
    }

    public int getAccessType() {
        return StandInBinders.myRole(mId);
    }

    public String getAgenda() {
        return str("agenda");
    }

    public int getAssignedToMeTodoCount() {
        int n = 0;
        for (AbsTodo t : StandInBinders.todos(mId)) {
            BinderMember a = t.getAssignee();
            if (!t.isCompleted() && a != null && a.isMyself()) {
                n++;
            }
        }
        return n;
    }

    public String getBinderId() {
        return mId;
    }

    public UserCategory getCategory() {
        UserCategory c = obj("category");
        return c != null && StandInServer.get().exists(c.getObjectId(), c.getId()) ? c : UserCategory.defaultOf(mObjectId);
    }

    public InnerBinder getInnerBinder() {
        return new InnerBinder(mId, "");
    }

    /** When the user last read the binder: the access time of the user's member record. */
    public long getLastAccessedTime() {
        return new BinderMember(mId, StandInBinders.memberItemId(mObjectId)).getAccessedTime();
    }

    public long getLastFeedTimestamp() {
        return num("last_feed_timestamp");
    }

    public long getMeetEndTime() {
        return num("meet_end_time");
    }

    public BinderResource getMeetRecordResource() {
        return obj("meet_record_resource");
    }

    public long getMeetStartTime() {
        return num("meet_start_time");
    }

    /** A meet's address: the server's domain and the meet's session key, as a live meet names its own. */
    public String getMeetUrl() {
        com.belrazo.isdk.BinderSdkConfig config = com.belrazo.isdk.MxBinderSdk.getInstance().getConfig();
        String key = str("session_key");
        return key.isEmpty() || config == null || config.domainUrl == null ? "" : config.domainUrl + "/" + key;
    }

    public int getMemberCount() {
        return StandInBinders.members(mId).size();
    }

    public String getName() {
        return str("name");
    }

    public int getNotificationLevel() {
        return (int) num("notification_level");
    }

    public int getOpenedTodoCount() {
        int n = 0;
        for (AbsTodo t : StandInBinders.todos(mId)) {
            if (!t.isCompleted()) {
                n++;
            }
        }
        return n;
    }

    public String getOriginalBinderId() {
        return str("original_binder_id");
    }

    /** A recurring meet that was not forked from another is its own series. */
    public UserBinder getOriginalRecurringMeet() {
        UserBinder original = obj("original_recurring_meet");
        return original == null && isRecurringMeet() ? this : original;
    }

    public BinderMember getOwner() {
        return new BinderObject(mId, "").getOwner();
    }

    public String getRRule() {
        return str("r_rule");
    }

    public long getScheduledEndTime() {
        return num("scheduled_end_time");
    }

    public long getScheduledStartTime() {
        return num("scheduled_start_time");
    }

    public String getSessionKey() {
        return str("session_key");
    }

    public int getStatus() {
        return (int) num("status");
    }

    public List<BinderTag> getTags() {
        return list("tags");
    }

    public String getThumbnailPath() {
        return str("thumbnail_path");
    }

    public int getTotalSignaturesCount() {
        return StandInBinders.children("signature_file", mId, mId, SignatureFile.class).size();
    }

    public int getTotalTodoCount() {
        return StandInBinders.todos(mId).size();
    }

    public int getUnreadFeedCount() {
        return (int) num("unread_feed_count");
    }

    public long getUpdatedTime() {
        return num("updated_time");
    }

    public int getWaitingSignaturesCount() {
        int n = 0;
        for (SignatureFile f : StandInBinders.children("signature_file", mId, mId, SignatureFile.class)) {
            if (f.getStatus() < 30) {
                n++;
            }
        }
        return n;
    }

    public boolean isBusinessLibrary() {
        return bool("business_library");
    }

    public boolean isConversation() {
        return bool("conversation");
    }

    public boolean isExternal() {
        return bool("external");
    }

    public boolean isFavorite() {
        return bool("favorite");
    }

    public boolean isJBHEnabled() {
        return bool("j_b_h_enabled");
    }

    public boolean isMeet() {
        return bool("meet");
    }

    public boolean isMeetEnded() {
        return bool("meet_ended");
    }

    public boolean isMeetStarted() {
        return bool("meet_started");
    }

    public boolean isNotificationOff() {
        return bool("notification_off");
    }

    public boolean isOwner() {
        return StandInBinders.myRole(mId) >= StandInBinders.ROLE_OWNER;
    }

    public boolean isRecurringMeet() {
        return bool("recurring_meet");
    }

    public boolean isRestricted() {
        return bool("restricted");
    }

    public boolean isUCMeet() {
        return bool("u_c_meet");
    }

    /** The server takes the request in turn, after what it was asked before (the chat's feeds). */
    public void markAsRead(final Interactor.Callback<Void> callback) {
        StandInServer.get().runOnMain(new Runnable() {
            @Override
            public void run() {
                put("unread_feed_count", 0);
                StandInServer.get().record(mId, StandInBinders.memberItemId(mObjectId)).put("accessed_time", StandInBinders.now());
                StandInServer.get().push(StandInBinders.KIND_USER_BINDER, mObjectId, StandInServer.OP_UPDATED, UserBinder.this);
                StandInServer.get().answer(callback, null);
            }
        });
    }

    /** Fields this record lacks come from its binder. */
    @Override
    protected Map<String, Object> fallback() {
        return StandInServer.get().record(mId, "");
    }
}
