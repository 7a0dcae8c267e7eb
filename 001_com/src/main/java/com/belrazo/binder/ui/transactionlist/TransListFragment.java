/*
 * Shows the transactions of one binder that are assigned to the current user, newest update first.
 * onCreate builds a TransListPresenter and initializes it with the binderId argument.
 * onViewCreated installs the adapter and then hands this view to the presenter, which starts the
 * load. The presenter then pushes a full list through setListItems and later batches through the
 * notifyTransactions methods, each of which edits the adapter and re-sorts it with
 * updatedTimeComparator. Tapping a row asks the presenter for the transaction's flow and opens it,
 * and the bar's Close text tears down the adaptive UI.
 */
package com.belrazo.binder.ui.transactionlist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.BasePresenterFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TransListFragment extends BasePresenterFragment<TransListContract.Presenter> implements TransListContract.View, SimpleBarConfigurationFactory, View.OnClickListener {
   private static final String TAG = "a";
   /**
    * Created in onViewCreated and null before then, so any list pushed earlier is ignored by the
    * null checks in the methods below.
    */
   private TransListFragment.TransListAdapter adapter;

   /**
    * Returns null when the fragment has no arguments, and that null is passed on to the presenter
    * as is.
    */
   private String getBinderId() {
      return this.getArguments() == null?null:this.getArguments().getString("binderId");
   }

   @Override
   public SimpleBarConfiguration getBarConfiguration(boolean isPortrait) {
      return new SimpleBarConfiguration() {
         @Override
         public void configure(ActionBarView ab) {
            ab.setTitle(R.string.Title_Transactions);
            ab.showRightTextRegular(R.string.Close);
         }
      };
   }

   @Override
   public void onClick(View v) {
      // Only the right text button, labelled Close in getBarConfiguration, is handled; every other
      // click does nothing.
      if (v.getId() == R.id.btn_right_text) {
         UIDevice.destroyAdaptiveUI(this.getActivity());
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The presenter is created and initialized here, before any view exists, so its interactor
      // is ready when onViewCreated calls onViewCreate and the load starts.
      this.presenter = new TransListPresenter();
      String binderId = this.getBinderId();
      Object[] args = new Object[1];
      args[0] = binderId;
      Log.i(TAG, "onCreate: binderId={}", args);
      this.presenter.initialize(binderId);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_trans_list, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // The adapter must be installed before the presenter gets the view, so that a list pushed
      // back in response already finds an adapter to fill.
      this.adapter = new TransListFragment.TransListAdapter(this.getContext());
      this.setListAdapter(this.adapter);
      this.presenter.onViewCreate(this);
   }

   @Override
   public void setListItems(List list) {
      // Replaces the whole content: clear, add the given rows, then sort by updated time. A null
      // list leaves the current rows unchanged, while an empty list clears them.
      if(list != null && this.adapter != null) {
         ((EnhancedArrayAdapter)this.adapter).clear();
         ((EnhancedArrayAdapter)this.adapter).addAll(list);
         ((EnhancedArrayAdapter)this.adapter).sort(this.updatedTimeComparator);
      }

   }

   @Override
   public void notifyTransactionsCreated(List list) {
      // Batches can arrive after the fragment is detached; with no activity the batch is dropped.
      Activity activity = this.getActivity();
      if(activity != null) {
         if(this.adapter != null && list != null) {
            // Set only when at least one row assigned to me was added, so the sort runs only if
            // the content changed. For example, a batch of three where one is mine adds one row
            // and sorts once.
            boolean isSorted = false;
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
               BinderTransaction binderTransaction = (BinderTransaction)iterator.next();
               if(binderTransaction != null && binderTransaction.isAssignedToMe()) {
                  ((EnhancedArrayAdapter)this.adapter).add(binderTransaction);
                  isSorted = true;
               }
            }

            if(isSorted) {
               ((EnhancedArrayAdapter)this.adapter).sort(this.updatedTimeComparator);
            }

         }
      }
   }

   @Override
   public void notifyTransactionsUpdated(List list) {
      Activity activity = this.getActivity();
      if(activity != null) {
         if(this.adapter != null) {
            // Re-sorts the rows by updated time, then redraws them.
            boolean isSorted = false;
            if(list != null) {
               Iterator iterator = list.iterator();

               while(iterator.hasNext()) {
                  BinderTransaction binderTransaction = (BinderTransaction)iterator.next();
                  // A row that is mine sets isSorted even when it is already in the list, because
                  // its updated time may have changed. Rows that are no longer mine stay here for
                  // now; the presenter removes them with a delete batch right after this call.
                  if(binderTransaction != null && binderTransaction.isAssignedToMe()) {
                     // One that became mine (its earlier step answered) joins the list.
                     if(((EnhancedArrayAdapter)this.adapter).getPosition(binderTransaction) < 0 && !binderTransaction.isExpired()) {
                        ((EnhancedArrayAdapter)this.adapter).add(binderTransaction);
                     }
                     isSorted = true;
                  }
               }
            }

            if(isSorted) {
               ((EnhancedArrayAdapter)this.adapter).sort(this.updatedTimeComparator);
               ((EnhancedArrayAdapter)this.adapter).notifyDataSetChanged();
            }

         }
      }
   }

   @Override
   public void notifyTransactionsDeleted(List list) {
      Activity activity = this.getActivity();
      if(activity != null) {
         if(this.adapter != null && list != null) {
            ((EnhancedArrayAdapter)this.adapter).setNotifyOnChange(false);
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
               BinderTransaction binderTransaction = (BinderTransaction)iterator.next();
               // Every entry of the batch leaves the list, mine or not.
               if(binderTransaction != null) {
                  ((EnhancedArrayAdapter)this.adapter).remove(binderTransaction);
               }
            }

            ((EnhancedArrayAdapter)this.adapter).notifyDataSetChanged();
         }
      }
   }

   @Override
   public void onListItemClick(ListView l, View v, int position, long id) {
      // The row's transaction is looked up by position. Its flow is fetched asynchronously, and
      // the callback navigates only if the fragment is still attached and a non-null flow came
      // back.
      BinderTransaction transaction = (BinderTransaction)((EnhancedArrayAdapter)this.adapter).getItem(position);
      if(this.presenter != null) {
         this.presenter.fetchFlow(transaction, new Interactor.Callback() {
            public void handleFlow(BinderFlow flow) {
               Activity activity = TransListFragment.this.getActivity();
               if(activity != null) {
                  if(flow != null) {
                     Navigator.navigateToFlow(TransListFragment.this.getContext(), flow, false);
                  }

               }
            }

            @Override
            public void onCompleted(Object response) {
               // The response is cast to BinderFlow, so the interactor must deliver a flow or null
               // here.
               this.handleFlow((BinderFlow)response);
            }

            @Override
            public void onError(int errorCode, String message) {
               // A failed fetch is only logged, with no message shown to the user.
               String tag = TransListFragment.TAG;
               Object[] args = new Object[2];
               args[0] = Integer.valueOf(errorCode);
               args[1] = message;
               Log.e(tag, "fetchFlow: errorCode={}, message={}", args);
            }
         });
      }

   }

   /**
    * newView inflates a row and stores a TransactionViewHolder as the view's tag, and bindView
    * reads that tag back. Every view given to bindView must therefore come from newView.
    */
   private class TransListAdapter extends EnhancedArrayAdapter {

      public TransListAdapter(Context context) {
         super(context);
      }

      @Override
      protected void bindView(View convertView, Context context, int position) {
         BinderTransaction transaction = (BinderTransaction)this.getItem(position);
         TransListFragment.TransListAdapter.TransactionViewHolder viewHolder = (TransListFragment.TransListAdapter.TransactionViewHolder)convertView.getTag();
         viewHolder.bind(transaction);
      }

      @Override
      protected View newView(Context context, int type, ViewGroup parent, int position) {
         TransListFragment.TransListAdapter.TransactionViewHolder viewHolder = new TransListFragment.TransListAdapter.TransactionViewHolder();
         View view = LayoutInflater.from(context).inflate(R.layout.transaction_list_item, (ViewGroup)null);
         viewHolder.titleView = (TextView)view.findViewById(R.id.tv_title);
         view.setTag(viewHolder);
         return view;
      }

      private class TransactionViewHolder {
         public TextView titleView;

         private TransactionViewHolder() {
         }

         void bind(BinderTransaction transaction) {
            // A null transaction leaves the title untouched, so a reused row keeps the previous
            // item's text.
            if(transaction != null) {
               this.titleView.setText(transaction.getTitle());
            }

         }
      }
   }

   // Most recently updated transactions first.
   private Comparator updatedTimeComparator = new Comparator() {
      // Sorts by updated time in descending order. With lhs 200 and rhs 100 it returns -1, so the
      // 200 row comes first; equal times return 0 and keep no set order.
      private int compareTransactions(BinderTransaction lhs, BinderTransaction rhs) {
         long lval = lhs.getUpdatedTime();
         long rval = rhs.getUpdatedTime();
         return lval < rval?1:(lval > rval?-1:0);
      }

      @Override
      public int compare(Object lhs, Object rhs) {
         return this.compareTransactions((BinderTransaction)lhs, (BinderTransaction)rhs);
      }
   };
}
