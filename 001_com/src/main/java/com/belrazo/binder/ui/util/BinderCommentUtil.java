/*
 * Static helpers over binder comments: they pick the text to show, detect media comments, collect
 * distinct commenters and decide whether a link preview may be removed.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderMember;

import java.util.ArrayList;
import java.util.List;

public class BinderCommentUtil {

    /**
     * Prefers rich text and falls back to plain text; the result is never null, and "" when both
     * are empty.
     */
    public static String getComment(BinderComment comment) {
        String content = "";
        if (!TextUtils.isEmpty(comment.getRichText())) {
            content = comment.getRichText();
        } else {
            content = comment.getText();
        }
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        return content;
    }

    public static String getNormalComment(BinderComment comment) {
        String content = "";
        content = comment.getText();
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        return content;
    }

    public static boolean isAudioComment(BinderComment comment) {
        if (comment != null && comment.hasMedia()) {
            return true;
        }
        return false;
    }

    /**
     * Keeps commenters in first-seen order, dropping repeats through isMemberContains. A null list
     * yields an empty list.
     */
    public static List<BinderMember> getCommenters(List<BinderComment> commentList) {
        List<BinderMember> members = new ArrayList<>();

        if (commentList != null) {
            for (BinderComment comment : commentList) {
                BinderMember member = comment.getCommenter();
                if (!isMemberContains(members, member)) {
                    members.add(member);
                }
            }
        }
        return members;
    }

    /**
     * Two members match when they are the same object or when TextUtils.equals finds their user
     * ids equal; ids "u1" and "u1" match on different objects.
     */
    public static boolean isMemberContains(List<BinderMember> members, BinderMember member) {
        if (members != null && member != null) {
            for (BinderMember mem : members) {
                if (mem == member || (mem != null && TextUtils.equals(mem.getUserId(), member.getUserId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the comment has a non-empty preview URL and its commenter is the current
     * user.
     */
    public static boolean canRemoveLinkPreview(BinderComment comment) {
        if (comment != null && !StringUtils.isEmpty(comment.getURLPreview())) {
            //We only can delete own post include preview link
            if (comment.getCommenter() != null && comment.getCommenter().isMyself()) {
                return true;
            }
        }
        return false;
    }
}
