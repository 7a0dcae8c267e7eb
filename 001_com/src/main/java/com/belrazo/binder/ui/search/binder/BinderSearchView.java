package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The binder search screen: shows the number of mentions and bookmarks in the binder on its
 * tags, and the number of results per kind on its tabs.
 */
public interface BinderSearchView extends MvpView {

    void showMentionsCount(int count);

    void showStarredItemsCount(int count);

    void showMessagesResultCount(int count);

    /**
     * Pages and files together.
     */
    void showPagesResultCount(int count);

    void showTodoResultCount(int count);
}
