/*
 * Stand-in for the maker's core SDK (binder transaction interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class BinderTransactionInteractorImpl extends StandInInteractor implements BinderTransactionInteractor {

    private BinderTransaction mTransaction;
    private OnBinderTransactionCallback mCallback;

    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (mCallback == null || mTransaction == null || !mTransaction.getId().equals(parentId)) {
            return;
        }
        if ("transaction_step".equals(kind)) {
            List<BinderTransaction.Step> l = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mCallback.onTransStepsCreated(l);
            } else if (op == StandInServer.OP_UPDATED) {
                mCallback.onTransStepsUpdated(l);
            } else {
                mCallback.onTransStepsDeleted(l);
            }
        } else if ("transaction_attachment".equals(kind)) {
            List<BinderTransaction.Attachment> l = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mCallback.onAttachmentsCreated(l);
            } else if (op == StandInServer.OP_UPDATED) {
                mCallback.onAttachmentsUpdated(l);
            } else {
                mCallback.onAttachmentsDeleted(l);
            }
        }
    }

    public BinderTransactionInteractorImpl() {
    }

    @Override
    public void cleanup() {
        stopListening();
        mCallback = null;
    }

    @Override
    public void init(BinderTransaction transaction, BinderTransactionInteractor.OnBinderTransactionCallback callback) {
        mTransaction = transaction;
        mCallback = callback;
        listen();
    }

    @Override
    public void subscribeReferences(Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        if (mTransaction == null) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "transaction not found");
            return;
        }
        listen();
        server.answerNow(callback, StandInBinders.children("transaction_attachment", mTransaction.getObjectId(), mTransaction.getId(),
                BinderTransaction.Attachment.class));
    }

    @Override
    public void subscribeSteps() {
        listen();
    }
}
