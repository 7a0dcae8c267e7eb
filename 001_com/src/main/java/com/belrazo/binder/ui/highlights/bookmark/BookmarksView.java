package com.belrazo.binder.ui.highlights.bookmark;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * View side of the bookmark list.
 */
public interface BookmarksView extends MvpView {

    void hideRefreshIndicator();

    void setListData(List<BinderFeed> binderFeeds);

    void showFeedDeletedAlert(BinderFeed item, boolean isFlowView);

    void openBinder(UserBinder userBinder, BinderFeed feedId);

    void openFlow(BinderFlow binderFlow);

    void openTodoDetail(BinderTodo binderFeed);


    void notifyItemsCreated(List<BinderFeed> binderFeeds);
    void notifyItemsUpdated(List<BinderFeed> binderFeeds);
    /**
     * Only deletions carry a refreshList flag; creations and updates do not.
     */
    void notifyItemsDeleted(List<BinderFeed> binderFeeds, boolean refreshList);
}
