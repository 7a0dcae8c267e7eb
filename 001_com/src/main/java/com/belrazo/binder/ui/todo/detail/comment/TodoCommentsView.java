package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * Comment list of a to-do, with the members that may be mentioned in a new comment.
 */
public interface TodoCommentsView extends MvpView {

    void setMentionedMemberList(List memberList);

    void showActivities(List feeds);
}
