/*
 * Callbacks for the two stages of global search. Binder-list results arrive with the keyword and a
 * has-more flag. The filtered overload also carries the start time, end time and date type that
 * produced them. Failures carry an error code, a message and the keyword. Results from searching
 * inside one binder arrive split by item kind, together with the binder searched.
 * startConversation gives the view the invitees for a new chat.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface BindersResultView extends MvpView {

    void onSearchRequestSuccess(List<UserBinder> userBinderList,
                                String keyword,
                                boolean hasMore);

    void onSearchRequestSuccess(List<UserBinder> userBinderList,
                                String keyword,
                                boolean hasMore,
                                long startTime,
                                long endTime,
                                int searchDateType);

    void onSearchRequestFailed(int errorCode, String errorMessage, String keyword);

    /**
     * Unlike ResultView, this callback has no has-more flag, and the parent is a UserBinder rather
     * than a BinderObject.
     */
    void onBinderSearchRequestSuccess(List<BinderFeed> feeds,
                                      List<BinderPage> pages,
                                      List<BinderFile> files,
                                      List<BinderTodo> todos,
                                      List<BinderTransaction> transactions,
                                      UserBinder parent,
                                      String keyword);

    void onBinderSearchRequestFailed(int errorCode,
                                     String errorMessage,
                                     UserBinder parent,
                                     String keyword);

    void startConversation(InviteesVO invitees);
}
