/*
 * Shows one transaction inside the shared flow-details fragment, using TransactionPresenter and a
 * TransactionFlowViewHolder built on the transaction details layout. When the flow data arrives,
 * it titles the action bar and starts the presenter's transaction and step subscriptions. Step
 * events of any kind make the holder rebind its steps, and transaction updates make it rebind its
 * status. Tapping attachments pushes the attachments fragment with a parcelable copy of the
 * transaction.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.util.Log;

import transaction.attachments.TransactionAttachmentsFragment;
import transaction.attachments.TransactionFlowViewHolder;

import java.util.List;

import org.parceler.Parcels;

public class TransactionDetailsFragment extends AbsFlowDetailsFragment<TransactionContract.TransactionPresenter,
        BinderTransaction, TransactionFlowViewHolder> implements TransactionContract.View {

    public static final String TAG = "a";

    @Override
    protected TransactionContract.TransactionPresenter createPresenter() {
        return new TransactionContract.TransactionPresenter();
    }

    @Override
    protected TransactionFlowViewHolder createViewHolder() {
        // Inflated against the list, so the header takes the root's full width.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_transaction_details, recyclerView, false);
        return new TransactionFlowViewHolder(getContext(), contentView, this);
    }

    @Override
    protected void onExtraSetup() {
        // This setup can run before the transaction is known, so it logs and returns until
        // baseObject is set. onFlowDataReady calls it again later.
        if (baseObject == null) {
            Log.w(TAG, "updateTitle: base object not initialized!");
            return;
        }
        // An empty or missing title leaves the bar's current title in place.
        if (null != actionBar && !TextUtils.isEmpty(baseObject.getTitle())) {
            actionBar.setTitle(baseObject.getTitle());
        }
    }

    @Override
    protected void populateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public void onFlowDataReady(BinderFlow baseObject) {
        super.onFlowDataReady(baseObject);
        // The bar was set up before the transaction was known; it takes its title now.
        onExtraSetup();
        // Without a presenter, neither subscription starts and the holder never receives step or
        // status updates.
        if (mPresenter != null) {
            mPresenter.subscribeBinderTransactions();
            mPresenter.initTransactionSteps();
        }
    }

    @Override
    public void notifyStepsCreated(List<BinderTransaction.Step> steps) {
        // The step list itself is unused: created, updated and deleted alike make the holder
        // rebind all of its steps.
        if (viewHolder != null) {
            viewHolder.bindSteps();
        }
    }

    @Override
    public void notifyStepsUpdated(List<BinderTransaction.Step> steps) {
        if (viewHolder != null) {
            viewHolder.bindSteps();
        }
    }

    @Override
    public void notifyStepsDeleted(List<BinderTransaction.Step> steps) {
        if (viewHolder != null) {
            viewHolder.bindSteps();
        }
    }

    @Override
    public void notifyTransactionUpdated() {
        // Skips the update once the fragment is detached from its activity.
        if (getActivity() == null) {
            return;
        }
        if (viewHolder != null) {
            viewHolder.bindStatus();
        }
    }

    @Override
    public void onAttachmentItemClick() {
        TransactionAttachmentsFragment fragment = new TransactionAttachmentsFragment();
        // Request code 256 lets results from the attachments screen come back to this fragment.
        fragment.setTargetFragment(this, 256);
        Bundle args = new Bundle();
        BinderTransactionVO transactionVO = new BinderTransactionVO();
        // The transaction is copied into a value object so it can be wrapped with Parcels and
        // passed in the fragment arguments.
        transactionVO.copyFrom(baseObject);
        args.putParcelable("arg_binder_transaction", Parcels.wrap(transactionVO));
        UIDevice.pushFragment(getActivity(), fragment, args, true, TransactionAttachmentsFragment.TAG);
    }
}
