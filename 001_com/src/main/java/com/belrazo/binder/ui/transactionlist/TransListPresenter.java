/*
 * Connects the transaction list view to a BinderInteractorImpl and filters what reaches it.
 * initialize must run before onViewCreate: it creates the interactor and registers this presenter
 * for binder and transaction callbacks. onViewCreate stores the view and loads the binder. On load
 * success the presenter subscribes to transactions and pushes only those assigned to me and not
 * expired. Later created, updated and deleted batches are forwarded while a view is attached, and
 * an updated batch also produces a delete batch for rows that no longer qualify.
 */
package com.belrazo.binder.ui.transactionlist;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransListPresenter implements TransListContract.Presenter, BinderInteractor.OnBinderCallback, BinderInteractor.OnTransactionCallback {
   /**
    * Set in initialize and cleared in cleanup. fetchFlow checks it for null, but onViewCreate and
    * onBinderLoadSuccess use it directly, so they need initialize to have run and cleanup not yet.
    */
   private BinderInteractor interactor;
   private String binderId;
   /**
    * Non-null only between onViewCreate and onViewDestroy. Each push to it is guarded, so
    * callbacks after destroy are dropped.
    */
   private TransListContract.View view;

   @Override
   public void fetchFlow(BinderTransaction transaction, Interactor.Callback callback) {
      if(this.interactor != null) {
         this.interactor.fetchFlow(transaction, callback);
      }

   }

   @Override
   public void initialize(String binderId) {
      this.binderId = binderId;
      this.interactor = new BinderInteractorImpl();
      ((BinderInteractorImpl)this.interactor).init(this);
      this.interactor.setOnTransactionCallback(this);
   }

   @Override
   public void cleanup() {
      if(this.interactor != null) {
         this.interactor.cleanup();
         this.interactor = null;
      }

   }

   @Override
   public void onViewCreate(TransListContract.View view) {
      this.view = view;
      // Starts the binder load with a null second argument; the subscription is only set up later,
      // in onBinderLoadSuccess.
      this.interactor.load(this.binderId, null);
   }

   @Override
   public void onViewDestroy() {
      this.view = null;
   }

   public void onBinderTransactionsCreated(List transactions) {
      if(this.view != null) {
         this.view.notifyTransactionsCreated(transactions);
      }

   }

   public void onBinderTransactionsDeleted(List transactions) {
      if(this.view != null) {
         this.view.notifyTransactionsDeleted(transactions);
      }

   }

   public void onBinderTransactionsUpdated(List transactions) {
      if(this.view != null) {
         this.view.notifyTransactionsUpdated(transactions);
      }

      // Transactions no longer assigned to me or expired are treated as deleted.
      ArrayList deletedTrans = new ArrayList();
      // The view gets the full batch first and adds rows that are mine; this pass then collects
      // rows to remove. For example, A (mine, live), B (not mine) and C (mine, expired) give a
      // delete batch of [B, C].
      Iterator iterator = transactions.iterator();

      while(iterator.hasNext()) {
         BinderTransaction transaction = (BinderTransaction)iterator.next();
         if(transaction != null && (!transaction.isAssignedToMe() || transaction.isExpired())) {
            deletedTrans.add(transaction);
         }
      }

      // An empty delete batch is not sent, so the view does no needless redraw.
      if(!deletedTrans.isEmpty()) {
         this.onBinderTransactionsDeleted(deletedTrans);
      }

   }

   public void onBinderLoadSuccess(boolean succeed) {
      // The subscription result replaces the whole list. Only non-null transactions that are
      // assigned to me and not expired are kept, so a null response yields an empty list that
      // clears the rows.
      this.interactor.subscribeTransactions(new Interactor.Callback() {
         public void handleTransactions(List transactions) {
            ArrayList myTrans = new ArrayList();
            if(transactions != null) {
               Iterator iterator = transactions.iterator();

               while(iterator.hasNext()) {
                  BinderTransaction transaction = (BinderTransaction)iterator.next();
                  if(transaction != null && transaction.isAssignedToMe() && !transaction.isExpired()) {
                     myTrans.add(transaction);
                  }
               }
            }

            if(TransListPresenter.this.view != null) {
               TransListPresenter.this.view.setListItems(myTrans);
            }

         }

         @Override
         public void onCompleted(Object response) {
            this.handleTransactions((List)response);
         }

         @Override
         public void onError(int errorCode, String message) {
         }
      });
   }

   public void onBinderLoadError(int errorCode, String message) {
   }

   public void onBinderLoadFailed(int errorCode, String message) {
   }

   public void onBinderUpToDate() {
   }

   public void onBinderUpToDateFailed(int errorCode, String errorMessage) {
   }

   public void onBinderMembersCreated(List members) {
   }

   public void onBinderMembersUpdated(List members) {
   }

   public void onBinderMembersDeleted(List members) {
   }

   public void onBinderMemberTyping(BinderMember member, long time) {
   }

   public void onBinderThumbnailUpdated() {
   }

   public void onBinderUpdated() {
   }

   public void onBinderDeleted() {
   }

   public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
   }
}
