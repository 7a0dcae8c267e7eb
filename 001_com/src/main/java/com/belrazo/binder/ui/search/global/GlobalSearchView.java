package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The global search screen: counts on its tags and tabs, and the jump to a feed that a result
 * list asked for.
 */
public interface GlobalSearchView extends MvpView {

    void showMentionsCount(int count);

    void showStarredItemsCount(int count);

    void showContactsResultCount(int count);

    void showBindersResultCount(int count);

    void jumpToFeed(BinderFeed feed);
}
