/*
 * Callbacks through which a binder search reports to its view; each callback carries the searched
 * binder and keyword, so the view can match a reply to its query.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface ResultView extends MvpView {

    void onBinderSearchRequestSuccess(List<BinderFeed> feeds,
                                      List<BinderPage> pages,
                                      List<BinderFile> files,
                                      List<BinderTodo> todos,
                                      List<BinderTransaction> transactions,
                                      BinderObject parent,
                                      String keyword,
                                      boolean hasMore);

    /**
     * A failure carries the error code and message with no partial results.
     */
    void onBinderSearchRequestFailed(int errorCode,
                                     String errorMessage,
                                     BinderObject parent,
                                     String keyword);
}
