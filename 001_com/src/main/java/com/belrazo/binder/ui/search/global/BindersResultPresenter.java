/*
 * Presenter contract for global search: it finds binders by keyword, optionally within a time
 * range, searches inside one chosen binder with the same filters, and starts a conversation from
 * an email and a user id.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface BindersResultPresenter extends MvpPresenter<BindersResultView, Void> {

    void search(String keyword);

    void search(String keyword, long startTime, long endTime, int searchDateType);

    void searchInBinder(UserBinder binder);

    void searchInBinder(UserBinder binder, long startTime, long endTime, int searchDateType);

    void startConversation(String email, String userId);
}
