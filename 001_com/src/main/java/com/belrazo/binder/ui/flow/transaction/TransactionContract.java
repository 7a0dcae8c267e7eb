/*
 * Defines the transaction details screen's view callbacks and its presenter. After initialize, the
 * presenter owns a fresh transaction interactor. The view then calls initTransactionSteps to bind
 * that interactor to the current baseObject and subscribe to its steps, and
 * subscribeBinderTransactions to watch the binder's transactions. Step events are forwarded to the
 * view one for one. A transaction update reaches the view only when it matches the shown
 * transaction. Attachment events and transaction create or delete events are ignored. cleanup runs
 * the base cleanup first and then releases the interactor.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderTransactionInteractor;
import com.belrazo.binder.model.interactor.BinderTransactionInteractorImpl;
import com.belrazo.binder.ui.flow.FlowDetailsView;

import java.util.List;

import app.flow.checklist.FlowDetailsPresenter;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface TransactionContract {

    /**
     * Each notify call comes from the presenter only while a view is attached. The step lists are
     * passed through as received.
     */
    interface View extends FlowDetailsView {

        void notifyStepsCreated(List<BinderTransaction.Step> steps);

        void notifyStepsUpdated(List<BinderTransaction.Step> steps);

        void notifyStepsDeleted(List<BinderTransaction.Step> steps);

        void notifyTransactionUpdated();
    }

    class TransactionPresenter extends FlowDetailsPresenter implements BinderTransactionInteractor
            .OnBinderTransactionCallback, BinderInteractor.OnTransactionCallback {

        /**
         * Created in initialize and nulled in cleanup, so initTransactionSteps must fall between
         * those two calls.
         */
        private BinderTransactionInteractor transactionInteractor;

        @Override
        public void initialize(BinderFlow baseObject) {
            super.initialize(baseObject);
            transactionInteractor = new BinderTransactionInteractorImpl();
        }

        /**
         * baseObject must be a BinderTransaction, or the cast throws. init registers this
         * presenter as the callback before subscribeSteps starts delivering events.
         */
        public void initTransactionSteps() {
            transactionInteractor.init((BinderTransaction) baseObject, this);
            transactionInteractor.subscribeSteps();
        }

        /**
         * Registers the callback before subscribing so that the first transaction events reach
         * this presenter. With no binder interactor in the base presenter, nothing is subscribed.
         */
        public void subscribeBinderTransactions() {
            if (binderInteractor != null) {
                binderInteractor.setOnTransactionCallback(this);
                binderInteractor.subscribeTransactions(null);
            }
        }

        @Override
        public void cleanup() {
            super.cleanup();
            // The null check makes cleanup harmless before initialize or when it is called twice.
            if (transactionInteractor != null) {
                transactionInteractor.cleanup();
                transactionInteractor = null;
            }
        }

        @Override
        public void onTransStepsCreated(List<BinderTransaction.Step> steps) {
            // Events that arrive after the view detaches are dropped.
            if (mView != null) {
                ((View) mView).notifyStepsCreated(steps);
            }
        }

        @Override
        public void onTransStepsUpdated(List<BinderTransaction.Step> steps) {
            if (mView != null) {
                ((View) mView).notifyStepsUpdated(steps);
            }
        }

        @Override
        public void onTransStepsDeleted(List<BinderTransaction.Step> steps) {
            if (mView != null) {
                ((View) mView).notifyStepsDeleted(steps);
            }
        }

        /**
         * Attachment changes are not shown on this screen, so these callbacks do nothing.
         */
        @Override
        public void onAttachmentsCreated(List<BinderTransaction.Attachment> attachments) {

        }

        @Override
        public void onAttachmentsUpdated(List<BinderTransaction.Attachment> attachments) {

        }

        @Override
        public void onAttachmentsDeleted(List<BinderTransaction.Attachment> attachments) {

        }

        @Override
        public void onBinderTransactionsCreated(List<BinderTransaction> transactions) {

        }

        @Override
        public void onBinderTransactionsUpdated(List<BinderTransaction> transactions) {
            // Uses equals against the shown transaction and notifies once per match. For example,
            // a batch of three updates with one matching entry gives exactly one
            // notifyTransactionUpdated call.
            if (transactions != null) {
                for (BinderTransaction t : transactions) {
                    if (baseObject != null && baseObject.equals(t) && mView != null) {
                        ((View) mView).notifyTransactionUpdated();
                    }
                }
            }
        }

        @Override
        public void onBinderTransactionsDeleted(List<BinderTransaction> transactions) {

        }
    }
}
