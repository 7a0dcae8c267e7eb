/*
 * Loads the attachment list for a flow or a to-do, whichever initialize receives, and keeps it
 * current through a matching interactor. Each load subscribes to the references, drops those whose
 * original file was deleted and pushes the rest to the attached view. Interactor attachment
 * callbacks and the flow-attachment-delete bus event each trigger a full reload. deleteAttachment
 * sends a delete through the interactor that matches the reference type. initialize registers on
 * the event bus while cleanup unregisters and releases the interactors, so the two calls must be
 * paired.
 */
package todo;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.todo.TodoAttachmentsView;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsPresenter extends MvpPresenterBase<TodoAttachmentsView, AbsTodo> implements TodoProfileInteractor.OnTodoProfileCallback,
        BinderFlowInteractor.OnBinderFlowCallback {

    private static final String TAG = "c";
    private BinderFlow flow;
    private BinderTodo todo;
    private BinderFlowInteractor flowInteractor;
    private TodoProfileInteractor todoInteractor;

    /**
     * With neither set, or once cleanup has cleared the interactors, the fetch methods find no
     * interactor and do nothing.
     */
    private void refreshAttachments() {
        if (flow != null) {
            fetchFlowAttachments();
        } else {
            fetchTodoAttachments();
        }
    }

    private void fetchTodoAttachments() {
        if (todoInteractor != null) {
            todoInteractor.subscribeReferences(new Interactor.Callback<List<BinderReference>>() {
                @Override
                public void onCompleted(List<BinderReference> attachments) {
                    // onCompleted delegates to onSuccess, which holds the handling.
                    onSuccess(attachments);
                }

                public void onSuccess(List<BinderReference> attachments) {
                    Log.i(TAG, "fetchTodoAttachments: success, attachments = {}", attachments);
                    // For example, three references with one whose original file was deleted yield
                    // a two-item list; a null or empty result still sends an empty list, which
                    // clears the adapter's rows.
                    List<BinderReference> attachmentFiltered = new ArrayList<>();
                    if (attachments != null && !attachments.isEmpty()) {
                        for (BinderReference reference : attachments) {
                            if (!reference.isOriginalFileDeleted()) {
                                attachmentFiltered.add(reference);
                            }
                        }
                    }
                    // Results that arrive while no view is attached are dropped.
                    if (mView != null) {
                        mView.showAttachmentList(attachmentFiltered);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Errors are only logged, and the list on screen keeps its earlier contents.
                    Log.e(TAG, "fetchTodoAttachments: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    private void fetchFlowAttachments() {
        if (flowInteractor != null) {
            flowInteractor.subscribeReferences(new Interactor.Callback<List<FlowReference>>() {
                @Override
                public void onCompleted(List<FlowReference> attachments) {
                    onSuccess(attachments);
                }

                public void onSuccess(List<FlowReference> attachments) {
                    Log.i(TAG, "fetchFlowAttachments: success");
                    // The same filtering as for to-do references.
                    List<FlowReference> attachmentFiltered = new ArrayList<>();
                    if (attachments != null && !attachments.isEmpty()) {
                        for (FlowReference reference : attachments) {
                            if (!reference.isOriginalFileDeleted()) {
                                attachmentFiltered.add(reference);
                            }
                        }
                    }
                    if (mView != null) {
                        mView.showAttachmentList(attachmentFiltered);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "fetchFlowAttachments: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    private void initTodoInteractor() {
        // Re-initializing releases the previous to-do interactor before creating a new one.
        if (todoInteractor != null) {
            todoInteractor.cleanup();
        }
        todoInteractor = createTodoInteractor();
        todoInteractor.init(todo, this);
    }

    private void initFlowInteractor() {
        flowInteractor = createFlowInteractor();
        // Only the flow and this presenter as callback are passed, and the other three arguments
        // stay null.
        flowInteractor.init(flow, this, null, null, null);
    }


    @Override
    public void initialize(AbsTodo absTodo) {
        // The flow check runs first; an argument that is neither a flow nor a to-do, null
        // included, creates no interactor, yet the presenter still registers on the bus.
        if ((Object) absTodo instanceof BinderFlow) {
            flow = (BinderFlow) (Object) absTodo;
            initFlowInteractor();
        } else if (absTodo instanceof BinderTodo) {
            todo = (BinderTodo) absTodo;
            initTodoInteractor();
        }
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(TodoAttachmentsView view) {
        // The view is handed to the base first, and then the first load starts.
        super.onViewCreate(view);
        refreshAttachments();
    }

    /**
     * Flow-level, to-do-level, comment and activity callbacks leave the list untouched; only the
     * attachment callbacks reload it.
     */
    public void onBinderFlowUpdated() {

    }

    public void onBinderFlowDeleted() {

    }

    public void onFlowAttachmentsCreated(List attachments) {
        refreshAttachments();
    }

    public void onFlowAttachmentsUpdated(List attachments) {
        refreshAttachments();
    }

    public void onFlowAttachmentsDeleted(List attachments) {
        refreshAttachments();
    }

    public void onFlowTodoUpdated() {

    }

    @Override
    public void cleanup() {
        // The interactors are nulled after cleanup, so later refresh or delete calls do nothing;
        // the bus unregister matches the register in initialize.
        super.cleanup();
        if (todoInteractor != null) {
            todoInteractor.cleanup();
            todoInteractor = null;
        }

        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    /**
     * A delete is sent only for a FlowReference with a flow interactor or a BinderReference with a
     * to-do interactor, and any other entity is ignored. Success does nothing here, so the visible
     * list changes through the fragment's local removal and any later reload.
     */
    public void deleteAttachment(EntityBase entity) {
        Log.i(TAG, "deleteAttachment: entity={}", entity);

        if (flowInteractor != null && entity instanceof FlowReference) {
            flowInteractor.deleteReference((FlowReference) entity, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }

                public void onSuccess(Void result) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteAttachment: errorCode={}, message={}", errorCode, message);
                }
            });
        } else if (todoInteractor != null && entity instanceof BinderReference) {
            todoInteractor.deleteReference((BinderReference) entity, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }

                public void onSuccess(Void result) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteAttachment: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    public void onCommentsCreated(List list) {

    }

    public void onCommentsUpdated(List list) {

    }

    public void onCommentsDeleted(List list) {

    }

    public void onActivitiesCreated(List activities) {

    }

    public void onActivitiesUpdated(List activities) {

    }

    public void onActivitiesDeleted(List activities) {

    }

    public void onAttachmentsCreated(List attachments) {
        refreshAttachments();
    }

    public void onAttachmentsUpdated(List attachments) {
        refreshAttachments();
    }

    public void onAttachmentsDeleted(List attachments) {
        refreshAttachments();
    }

    public void onTodoUpdated() {

    }

    public void onTodoDeleted() {

    }

    public void onTodoReminderUpdated() {

    }

    /**
     * These factory methods are package-private, so a subclass in the same package can supply
     * other interactor implementations.
     */
    TodoProfileInteractor createTodoInteractor() {
        return new TodoProfileInteractorImpl();
    }

    BinderFlowInteractor createFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only the attachment-delete event triggers a refresh; all other action events are ignored.
        if (event.getId() == ActionEvent.ACTION_FLOW_ATTACHMENT_DELETE) {
            refreshAttachments();
        }
    }
}
