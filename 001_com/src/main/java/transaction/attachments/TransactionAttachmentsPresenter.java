/*
 * Loads a transaction's references through a BinderTransactionInteractor and hands the view every
 * reference whose original file is not deleted. A reload starts when the view is created, when the
 * interactor reports attachments created, updated or deleted, and when an attachment-delete
 * ActionEvent arrives on the Otto bus. initialize must come first, because it stores the
 * transaction, registers on the bus and creates the interactor. cleanup releases the interactor
 * and unregisters from the bus, after which any refresh does nothing.
 */
package transaction.attachments;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.BinderTransactionInteractor;
import com.belrazo.binder.model.interactor.BinderTransactionInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.transaction.TransactionAttachmentsView;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransactionAttachmentsPresenter extends MvpPresenterBase<TransactionAttachmentsView, BinderTransaction> implements BinderTransactionInteractor.OnBinderTransactionCallback {
    private static final String TAG = "c";

    private BinderTransaction transaction;
    private BinderTransactionInteractor interactor;

    /**
     * Nothing loads without a transaction, for example when the fragment had no arguments.
     */
    private void refresh() {
        if (transaction != null) {
            fetchAttachments();
        }
    }

    private void fetchAttachments() {
        if (interactor != null) {
            // The result arrives in onCompleted as an untyped object, which is cast to a list of
            // references and filtered.
            interactor.subscribeReferences(new Interactor.Callback() {
                public void handleReferences(List references) {
                    Log.i(TAG, "fetchFlowAttachments: success");
                    List result = new ArrayList();
                    // Example: three references, one with its original file deleted, send a list
                    // of two. A null or empty result still sends an empty list, which clears the
                    // screen. The result is dropped when no view is attached.
                    if (references != null && !references.isEmpty()) {
                        for (Iterator it = references.iterator(); it.hasNext(); ) {
                            BinderReference object = (BinderReference) it.next();
                            // add to list, we do not show deleted reference
                            if (!object.isOriginalFileDeleted()) {
                                result.add(object);
                            }
                        }
                    }
                    if (mView != null) {
                        mView.showAttachmentList(result);
                    }
                }

                @Override
                public void onError(int errorCode, String reason) {
                    Log.e(TAG, "fetchFlowAttachments: errorCode={}, message={}", errorCode, reason);
                }

                @Override
                public void onCompleted(Object object) {
                    this.handleReferences((List) object);
                }
            });
        }
    }

    @Override
    public void initialize(BinderTransaction obj) {
        this.transaction = obj;
        // Registration lets onSubscribeEvent receive bus events. cleanup reverses it.
        BusProvider.getInstance().register(this);
        this.interactor = new BinderTransactionInteractorImpl();
        // setup interactor
        interactor.init(transaction, this);
    }

    @Override
    public void onViewCreate(final TransactionAttachmentsView view) {
        // The base call runs before refresh, which starts a fetch whose result is delivered to
        // mView.
        super.onViewCreate(view);
        refresh();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
            // Setting the interactor to null makes any later fetchAttachments a no-op.
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // ACTION_FLOW_ATTACHMENT_DELETE asks for the attachments to be reloaded
        if (event.getId() == ActionEvent.ACTION_FLOW_ATTACHMENT_DELETE) {
            refresh();
        }
    }

    @Override
    public void onTransStepsCreated(List list) {

    }

    @Override
    public void onTransStepsUpdated(List list) {

    }

    @Override
    public void onTransStepsDeleted(List list) {

    }

    /**
     * Any attachment change reloads the whole filtered list instead of patching it.
     */
    @Override
    public void onAttachmentsCreated(List list) {
        refresh();
    }

    @Override
    public void onAttachmentsUpdated(List list) {
        refresh();
    }

    @Override
    public void onAttachmentsDeleted(List list) {
        refresh();
    }
}
