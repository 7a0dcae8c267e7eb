package com.belrazo.binder.ui.transactionlist;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The list of a binder's open transactions assigned to the user (the chat banner's "show all").
 */
public interface TransListContract {

    interface View extends MvpView {

        void setListItems(List list);

        void notifyTransactionsCreated(List list);

        void notifyTransactionsUpdated(List list);

        void notifyTransactionsDeleted(List list);
    }

    /**
     * Initialized with the binder id; loads the binder and follows its transactions.
     */
    interface Presenter extends MvpPresenter<View, String> {

        /**
         * Fetches the flow a transaction belongs to, so that tapping a row can open it.
         */
        void fetchFlow(BinderTransaction transaction, Interactor.Callback callback);
    }
}
