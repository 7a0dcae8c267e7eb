package com.belrazo.binder.ui.highlights.mention;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * View side of the mentions list. It receives feed lists and change notifications and opens the
 * flow, binder or to-do a mention points to.
 */
public interface MentionView extends MvpView {

    void setListData(List<BinderFeed> feeds);

    void hideRefreshIndicator();

    void notifyItemsDeleted(List<BinderFeed> feeds, boolean isAll);

    void notifyItemsCreated(List<BinderFeed> feeds);

    void notifyItemsUpdated(List<BinderFeed> feeds);

    void openFlow(BinderFlow flow);

    void openBinder(UserBinder userBinder, BinderFeed mentionFeed);

    void showNewActivitiesLayout(boolean visible);

    void showFeedDeletedAlert(BinderFeed feed, boolean isAll);

    void openTodoDetail(BinderTodo todo);
}
