/*
 * Stand-in for the maker's core SDK (binder transaction interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface BinderTransactionInteractor extends Interactor {

    interface OnBinderTransactionCallback {
        void onTransStepsCreated(List<BinderTransaction.Step> list);

        void onTransStepsUpdated(List<BinderTransaction.Step> list);

        void onTransStepsDeleted(List<BinderTransaction.Step> list);

        void onAttachmentsCreated(List<BinderTransaction.Attachment> list);

        void onAttachmentsUpdated(List<BinderTransaction.Attachment> list);

        void onAttachmentsDeleted(List<BinderTransaction.Attachment> list);
    }

    void cleanup();

    void init(BinderTransaction transaction, BinderTransactionInteractor.OnBinderTransactionCallback callback);

    void subscribeReferences(Interactor.Callback callback);

    void subscribeSteps();
}
