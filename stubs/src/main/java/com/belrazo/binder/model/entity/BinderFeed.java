/*
 * Stand-in for the maker's core SDK data model: an entry of a binder's activity feed; not the real SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.*;
import org.json.*;
import java.util.*;

public class BinderFeed extends EntityBase {

    public BinderFeed() {
    }

    public BinderFeed(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public BinderFlow getActivityFlow() {
        return obj("activity_flow");
    }

    public BinderTodo getActivityTodo() {
        return obj("activity_todo");
    }

    public BinderMember getActor() {
        return obj("actor");
    }

    public String getActorId() {
        return str("actor_id");
    }

    public List<EntityBase> getAttachedFiles() {
        return list("attached_files");
    }

    public BinderComment getBinderComment() {
        return obj("binder_comment");
    }

    public String getBinderId() {
        return str("binder_id");
    }

    public String getBinderName() {
        // A rename feed carries the name it gave; any other tells the binder's name.
        String name = str("binder_name");
        return name.isEmpty() && getBinderObject() != null ? getBinderObject().getName() : name;
    }

    public BinderObject getBinderObject() {
        return obj("binder_object");
    }

    public List getBoardViewTokens() {
        return list("board_view_tokens");
    }

    public BinderMember getBotUser() {
        return obj("bot_user");
    }

    public BinderPositionComment getPositionComment() {
        return obj("calri_zo");
    }

    public int getConvertStatus() {
        return (int) num("convert_status");
    }

    public String getCurrentUserId() {
        return str("current_user_id");
    }

    public String getCurrentUserToken() {
        return str("current_user_token");
    }

    public BinderMember getDelegate() {
        return obj("delegate");
    }

    public long getDueDate() {
        return num("due_date");
    }

    public BinderMember getEffectedUser() {
        return obj("effected_user");
    }

    public List<BinderMember> getEffectedUsers() {
        return list("effected_users");
    }

    public List<BinderResource> getEmailAttachments() {
        return list("email_attachments");
    }

    public long getFavoriteTimestamp() {
        return num("favorite_timestamp");
    }

    public String getFeedFileName() {
        return str("feed_file_name");
    }

    public String getFeedSignatureFileName() {
        return str("feed_signature_file_name");
    }

    public BinderFile getFile() {
        return obj("file");
    }

    public int getFileCount() {
        return (int) num("file_count");
    }

    public String getFileName() {
        return str("file_name");
    }

    public List<BinderFile> getFiles() {
        return list("files");
    }

    public BinderPage getFirstPage() {
        return obj("first_page");
    }

    public BinderFlow getFlow() {
        return obj("flow");
    }

    public BinderComment getFlowComment() {
        return obj("flow_comment");
    }

    public FlowReference getFlowReference() {
        return obj("flow_reference");
    }

    public String getFolderName() {
        return str("folder_name");
    }

    public BinderObject getInnerBinder() {
        return obj("inner_binder");
    }

    public int getLastMeetStatus() {
        return (int) num("last_meet_status");
    }

    public UserBinder getMeet() {
        return obj("meet");
    }

    public long getMeetEndedTime() {
        return num("meet_ended_time");
    }

    public String getMeetRecordName() {
        return str("meet_record_name");
    }

    public int getMeetRecordSequence() {
        return (int) num("meet_record_sequence");
    }

    public long getMeetScheduledEndTime() {
        return num("meet_scheduled_end_time");
    }

    public long getMeetScheduledStartTime() {
        return num("meet_scheduled_start_time");
    }

    public long getMeetStartedTime() {
        return num("meet_started_time");
    }

    public String getMeetTopic() {
        return str("meet_topic");
    }

    public SignatureFile getOriginalSignatureFile() {
        return obj("original_signature_file");
    }

    public BinderComment getPageComment() {
        return obj("page_comment");
    }

    public int getPageCount() {
        return (int) num("page_count");
    }

    public List<BinderPage> getPages() {
        return list("pages");
    }

    public int getPinnedFeedContentType() {
        return (int) num("pinned_feed_content_type");
    }

    public BinderResource getResource() {
        return obj("resource");
    }

    public String getResourceName() {
        return str("resource_name");
    }

    public long getSequence() {
        return num("sequence");
    }

    public SignatureFile getSignatureFile() {
        return obj("signature_file");
    }

    public BinderSignee getSignee() {
        return obj("signee");
    }

    public int getStatus() {
        return (int) num("status");
    }

    public List<BinderTransaction.ActionLog> getStepLogs() {
        return list("step_logs");
    }

    public List<BinderTransaction.Step> getSteps() {
        return list("steps");
    }

    public long getTimestamp() {
        return num("timestamp");
    }

    public BinderTodo getTodo() {
        return obj("todo");
    }

    public BinderComment getTodoComment() {
        return obj("todo_comment");
    }

    public long getTodoDueDate() {
        return num("todo_due_date");
    }

    public BinderReference getTodoReference() {
        return obj("todo_reference");
    }

    public int getTotalProgress() {
        return (int) num("total_progress");
    }

    public BinderTransaction getTransaction() {
        return obj("transaction");
    }

    public JSONObject getTransactionDisplayStatus() {
        return obj("transaction_display_status");
    }

    public String getTransactionTitle() {
        return str("transaction_title");
    }

    public int getType() {
        return (int) num("type");
    }

    public long getUpdatedTime() {
        return num("updated_time");
    }

    public boolean isPositionCommentFeed() {
        return bool("calri_zo_feed");
    }

    public boolean isFavorite() {
        return bool("favorite");
    }

    public boolean isFlowAttachmentDeleted() {
        return bool("flow_attachment_deleted");
    }

    public boolean isFlowReply() {
        return bool("flow_reply");
    }

    public boolean isMeetDeleted() {
        return bool("meet_deleted");
    }

    public boolean isMeetFeed() {
        return bool("meet_feed");
    }

    public boolean isSelfSigned() {
        return bool("self_signed");
    }

    public boolean isSentFromMyself() {
        String me = StandInServer.get().getUserId();
        return me != null && me.equals(field("actor_id"));
    }

    public boolean isServerFeed() {
        return bool("server_feed");
    }

    public boolean isTodoAttachmentDeleted() {
        return bool("todo_attachment_deleted");
    }

    public boolean isTodoFeed() {
        return bool("todo_feed");
    }

    public boolean isTransactionActive() {
        return bool("transaction_active");
    }

    public boolean isTransactionUpdated() {
        return bool("transaction_updated");
    }

    public String getEmailSubject() {
        return str("email_subject");
    }

    public String getMeetRecordUrl() {
        return str("meet_record_url");
    }

    public String getSenderEmail() {
        return str("sender_email");
    }

    public String getSenderName() {
        return str("sender_name");
    }

    public boolean isPositionCommentReplyFeed() {
        return bool("calri_zo_reply_feed");
    }
}
