/*
 * Stand-in for the maker's core SDK (binder member privilege bits); not the real SDK.
 */
package com.belrazo.binder.model.vo;

/** A member's rights in a binder, one bit each (owner 16380, editor 16364, viewer 12288 by default). */
public class BinderMemberPrivileges {

    public static final long CHAT = 1L << 2;
    public static final long UPLOAD_FILE = 1L << 3;
    public static final long DELETE_OTHERS_MSG = 1L << 4;
    public static final long COMMENT_FILE = 1L << 5;
    public static final long ANNOTATE = 1L << 6;
    public static final long SIGN_FILE = 1L << 7;
    public static final long SHARE_CONTENT = 1L << 8;
    public static final long COPY_TO_OTHER_BINDER = 1L << 9;
    public static final long INVITE_MEMBERS = 1L << 10;
    /** Deleting others' files and their comments go together. */
    public static final long DELETE_OTHERS_FILE = 1L << 11;
    public static final long DELETE_OTHERS_FILE_COMMENT = 1L << 11;
    public static final long DOWNLOAD = 1L << 12;
    public static final long HISTORY_FROM_JOIN_TIME = 1L << 13;

    private final long mPrivileges;

    public BinderMemberPrivileges(long privileges) {
        mPrivileges = privileges;
    }

    public long getPrivileges() {
        return mPrivileges;
    }

    private boolean has(long bit) {
        return (mPrivileges & bit) != 0;
    }

    public boolean canChat() {
        return has(CHAT);
    }

    public boolean canUploadFile() {
        return has(UPLOAD_FILE);
    }

    public boolean canCommentFile() {
        return has(COMMENT_FILE);
    }

    public boolean canAnnotate() {
        return has(ANNOTATE);
    }

    public boolean canDownload() {
        return has(DOWNLOAD);
    }

    public boolean canShareContent() {
        return has(SHARE_CONTENT);
    }

    public boolean canCopyToOtherBinder() {
        return has(COPY_TO_OTHER_BINDER);
    }

    public boolean canInviteMembers() {
        return has(INVITE_MEMBERS);
    }

    public boolean canSignFile() {
        return has(SIGN_FILE);
    }

    public boolean canDelOthersFile() {
        return has(DELETE_OTHERS_FILE);
    }

    public boolean canDelOthersFileComment() {
        return has(DELETE_OTHERS_FILE_COMMENT);
    }

    public boolean canDeleteOthersMsg() {
        return has(DELETE_OTHERS_MSG);
    }

    public boolean canHistoryFromJoinTime() {
        return has(HISTORY_FROM_JOIN_TIME);
    }
}
