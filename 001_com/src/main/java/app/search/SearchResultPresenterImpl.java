/*
 * Runs the binder search behind the result lists. It listens on the event bus for
 * BinderSearchEvent and stores the query, time range and scope. Each search tells the view to
 * reset and then requests 100 items from offset 0. A sequence number drops answers from every
 * search except the latest. onViewCreate reruns the stored query so that a recreated view gets
 * results. cleanup forgets the query and leaves the bus.
 */
package app.search;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.ui.eventbus.BinderSearchEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.search.binder.ResultView;
import com.belrazo.binder.ui.search.binder.SearchResultPresenter;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * a class for implementing the presenter for showing the search result list.
 */
public class SearchResultPresenterImpl implements SearchResultPresenter {

    private final BinderObject binder;
    private BinderSearchInteractor interactor;
    private String query;
    private long fromTime = 0;
    private long toTime = 0;
    /**
     * Defaults that stand until the first search event arrives.
     */
    private int searchScope = 1;

    private ResultView view;
    private int offset;
    /**
     * Incremented for each search; callbacks compare it with the value they captured.
     */
    private int searchSeq = 0;

    public SearchResultPresenterImpl(BinderObject folder) {
        this.binder = folder;
    }

    @Override
    public void initialize(Void param) {
        interactor = new BinderSearchInteractorImpl();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        this.query = null;
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(ResultView view) {
        this.view = view;
        // The query is null before the first event and after cleanup, so nothing runs then.
        if (this.query != null) {
            search(query, fromTime, toTime, searchScope);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    private void search(String query, long fromTime, long toTime, int searchScope) {
        this.query = query;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.searchScope = searchScope;
        offset = 0;

        if (view != null) {
            // Null lists with addMore false make the view clear itself and show the binder row as
            // loading before the request goes out.
            view.onBinderSearchRequestSuccess(null, null, null,
                    null, null, binder, query, false);
            view.showProgress();
        }
        // If searches 1 and 2 start in turn, an answer to search 1 that comes back after search 2
        // began finds seq 1 against searchSeq 2 and is ignored.
        final int seq = ++searchSeq;
        interactor.search(query, binder, 0, 100,
                fromTime, toTime, new BinderSearchInteractor.OnSearchCallback() {
                    @Override
                    public void onSearchRequestSuccess(List feeds, List pages, List files,
                                                       List todos, List transactions, String query) {
                        if (view != null && seq == searchSeq) {
                            view.hideProgress();
                            // addMore true tells the view these are results to append under the
                            // binder row.
                            view.onBinderSearchRequestSuccess(feeds, pages, files, todos, transactions, binder, query, true);
                        }
                    }

                    @Override
                    public void onSearchRequestFailed(int errorCode, String errorMessage) {
                        if (view != null && seq == searchSeq) {
                            view.hideProgress();
                            view.onBinderSearchRequestFailed(errorCode, errorMessage, binder, query);
                        }
                    }
                });
    }

    @Subscribe
    public void onSubscribeEvent(BinderSearchEvent res) {
        // The bus calls this for every BinderSearchEvent posted while registered, including those
        // from BinderSearchPresenterImpl.
        search(res.getKeyword(), res.getFromTime(), res.getToTime(), res.getSearchScope());
    }
}
