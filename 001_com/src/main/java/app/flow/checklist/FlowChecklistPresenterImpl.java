/*
 * Runs the checklist screen of one flow. It subscribes through an interactor to the flow's
 * checklists and their tasks, shows the newest checklist with its tasks, and passes change
 * notifications on to the view. An edit issues several interactor calls that share one pending
 * counter: each task callback decrements it, and the view hears of success or failure only once it
 * drops to zero. The latest template list is cached so that creating a checklist adds a template
 * only under a new name, and template selections arrive over the event bus. initialize must run
 * before onViewCreate, because loading only happens once an interactor exists.
 */
package app.flow.checklist;

import android.text.TextUtils;

import app.binder.share.ChecklistItem;
import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.FlowChecklistPresenter;
import com.belrazo.binder.ui.flow.FlowChecklistView;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements both interactor callback interfaces, so a single instance serves as both listeners
 * handed to interactor.init.
 */
public class FlowChecklistPresenterImpl extends MvpPresenterBase<FlowChecklistView, BinderFlow> implements FlowChecklistPresenter, BinderFlowInteractor.OnFlowChecklistCallback, BinderFlowInteractor.OnChecklistTaskCallback {
    private static final String LOG_TAG = "d";
    private BinderFlowInteractor interactor;
    private BinderChecklist checklist;
    private BinderFlow flow;
    private List<ChecklistTemplate> templates;
    /**
     * Number of edit calls still awaiting a callback. It is incremented before each call and
     * decremented in createTaskCallback, and one counter spans all calls of an edit.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);

    /**
     * Package-private factory that initialize calls once per non-null flow; a subclass in this
     * package can return a different interactor.
     */
    BinderFlowInteractor createInteractor() {
        return new BinderFlowInteractorImpl();
    }

    @Override
    public void initialize(BinderFlow flow) {
        // Registration comes before the null check, so bus events reach the presenter even without
        // a flow, and cleanup's unregister always has a matching register.
        BusProvider.getInstance().register(this);
        if (flow == null) {
            return;
        }
        this.flow = flow;
        interactor = createInteractor();
        // Passes null for the two middle arguments and this for both listener arguments.
        interactor.init(flow, null, null, this, this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Clearing the interactor turns every later request method into a no-op, since each one
        // checks it for null.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        checklist = null;
        templates = null;
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(FlowChecklistView view) {
        super.onViewCreate(view);
        this.mView = view;
        // Checklists load before the template subscription starts, and templates stays null until
        // that callback fires; meanwhile hasTemplateNamed reports false.
        loadChecklists();
        if (interactor != null) {
            interactor.subscribeChecklistTemplates(new Interactor.Callback<List<ChecklistTemplate>>() {
                @Override
                public void onCompleted(List<ChecklistTemplate> checklistTemplates) {
                    templates = checklistTemplates;
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    @Override
    public void reload() {
        Log.i(LOG_TAG, "reload");
        // Subscribes to the checklists again, replacing the shown checklist with the last one
        // returned.
        loadChecklists();
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
    }

    @Override
    public void createCheckList(final String name, final List<String> options, final List<ChecklistItem> tasks) {
        if (interactor != null) {
            showProgress();
            interactor.createCheckList(name, options, new Interactor.Callback<BinderChecklist>() {
                @Override
                public void onCompleted(BinderChecklist binderChecklist) {
                    // With tasks, progress stays visible until the task callbacks bring
                    // pendingCount back to zero; without them, success is reported at once.
                    if (tasks != null && !tasks.isEmpty()) {
                        createChecklistTasks(binderChecklist, tasks);
                    } else {
                        hideProgress();
                        if (mView != null) {
                            mView.onEditSuccess();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "createCheckList errorCode = {}, message = {}", errorCode, errorMessage);
                    hideProgress();
                }
            });
        }
        // Runs straight away, without waiting for the create result; with no interactor,
        // createChecklistTemplate does nothing.
        createTemplateIfAbsent(name, tasks);
    }

    @Override
    public void deleteChecklist(BinderChecklist checklist) {
        if (interactor != null && checklist != null) {
            interactor.deleteChecklist(checklist, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (mView != null) {
                        mView.onDeleteSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "deleteChecklist errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void updateCheckListAndSubTask(BinderChecklist editCheckList, String name, List<String> options, List<ChecklistItem> items, List<ChecklistItem> cancelItems, List<ChecklistItem> deleteItems) {
        // An empty name or a null checklist skips everything, and the view gets no callback at
        // all.
        if (editCheckList != null && !TextUtils.isEmpty(name)) {
            if (!TextUtils.equals(editCheckList.getName(), name)) {
                // Each request is counted before it is issued. Example: a renamed checklist with
                // two new items and one deleted item makes four requests, so onEditSuccess waits
                // for the fourth callback.
                pendingCount.incrementAndGet();
                updateChecklist(editCheckList, name, options);
            }
            if (items != null && !items.isEmpty()) {
                for (ChecklistItem checklistItem : items) {
                    pendingCount.incrementAndGet();
                    createChecklistTask(editCheckList, checklistItem);
                }
            }

            if (cancelItems != null && !cancelItems.isEmpty()) {
                for (ChecklistItem checklistItem : cancelItems) {
                    pendingCount.incrementAndGet();
                    updateChecklistTask(checklistItem);
                }
            }
            if (deleteItems != null && !deleteItems.isEmpty()) {
                for (ChecklistItem checklistItem : deleteItems) {
                    pendingCount.incrementAndGet();
                    deleteChecklistTask(editCheckList, checklistItem);
                }
            }
            // When nothing changed, no request was counted, so success is reported immediately.
            if (pendingCount.get() == 0 && mView != null) {
                this.mView.onEditSuccess();
            }
        }
    }

    @Override
    public void updateChecklistTask(ChecklistItem item) {
        if (interactor != null) {

            showProgress();
            // Sends the item's own name, assignees and completed flag, and is counted through
            // createTaskCallback.
            interactor.updateChecklistTask(item.getTask(), item.getName(), item.getAssignees(), item.isCompleted(), createTaskCallback());
        }
    }

    @Override
    public void deleteChecklistTask(BinderChecklist checklist, ChecklistItem item) {
        if (interactor != null) {

            showProgress();
            interactor.deleteChecklistTask(checklist, item.getTask(), createTaskCallback());
        }
    }

    /**
     * Shared by every counted edit request. An error shows its message but still decrements, so
     * the view method is chosen by the callback that brings the counter to zero. Example: with
     * three requests, one error followed by two successes ends in onEditSuccess.
     */
    protected Interactor.Callback<Void> createTaskCallback() {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(LOG_TAG, "onCompleted called with: response = {}", response);
                // Uses <= 0 so the view is still notified if the counter ever goes below zero.
                if (pendingCount.decrementAndGet() <= 0) {
                    hideProgress();
                    if (mView != null) {
                        mView.onEditSuccess();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                showError(errorMessage);
                if (pendingCount.decrementAndGet() <= 0) {
                    hideProgress();
                    if (mView != null) {
                        mView.onEditFailed();
                    }
                }
            }
        };
    }

    private void loadChecklists() {
        Log.i(LOG_TAG, "subscribeChecklists");
        if (interactor != null) {
            showProgress();
            interactor.subscribeChecklists(new Interactor.Callback<List<BinderChecklist>>() {
                @Override
                public void onCompleted(List<BinderChecklist> checklists) {
                    if (checklists != null && !checklists.isEmpty()) {
                        // Only the last checklist in the list is shown, and its tasks are then
                        // loaded.
                        checklist = checklists.get(checklists.size() - 1);
                        loadChecklistTasks(checklist);
                    } else {
                        hideProgress();
                        if (mView != null) {
                            // An empty or null result clears the view by passing null for both the
                            // checklist and the tasks.
                            mView.setChecklistAndTasks(null, null);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "subscribeChecklists errorCode = {}, message = {}", errorCode, errorMessage);
                    hideProgress();
                }
            });
        }
    }

    private void loadChecklistTasks(final BinderChecklist checklist) {
        Log.i(LOG_TAG, "subscribeChecklistTasks");
        if (interactor != null) {
            showProgress();
            // A raw callback, so the response is cast to List without an element type.
            interactor.subscribeChecklistTasks(checklist, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    List checklistTasks = (List) response;
                    hideProgress();
                    if (mView != null) {
                        mView.setChecklistAndTasks(checklist, checklistTasks);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "subscribeChecklistTasks errorCode = {}, message = {}", errorCode, errorMessage);
                    hideProgress();
                }
            });
        }
    }

    private void updateChecklist(BinderChecklist checklist, String name, List<String> options) {
        if (interactor != null) {
            showProgress();
            // A rename goes through createTaskCallback, so it counts toward pendingCount like task
            // edits.
            interactor.updateChecklist(checklist, name, options, createTaskCallback());
        }
    }

    /**
     * Used only by createCheckList, after the checklist exists. Each item increments pendingCount
     * before its own request.
     */
    private void createChecklistTasks(BinderChecklist checklist, List<ChecklistItem> items) {
        if (checklist == null || items == null || items.isEmpty()) {
            return;
        }
        for (ChecklistItem item : items) {
            pendingCount.incrementAndGet();
            createChecklistTask(checklist, item);
        }

    }

    private void createChecklistTask(BinderChecklist checklist, ChecklistItem checklistItem) {
        if (interactor != null) {
            showProgress();
            interactor.createChecklistTask(checklist, checklistItem.getName(), checklistItem.getAssignees(), createTaskCallback());
        }
    }

    private void createTemplateIfAbsent(String name, List<ChecklistItem> items) {
        // Stays null when there are no items, so the template is requested with a null array.
        String[] items_ = null;
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Compared against the cached template list, which may be stale or still empty.
        if (hasTemplateNamed(name)) {
            return;
        }
        if (items != null && !items.isEmpty()) {
            items_ = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                items_[i] = items.get(i).getName();
            }
        }
        createChecklistTemplate(name, items_);
    }

    private void createChecklistTemplate(String name, String[] items) {
        if (interactor != null) {
            interactor.createChecklistTemplate(name, items, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * Linear scan with exact name match; TextUtils.equals treats two nulls as equal.
     */
    private boolean hasTemplateNamed(String name) {
        if (templates == null) {
            return false;
        }
        for (ChecklistTemplate t : templates) {
            if (TextUtils.equals(t.getName(), name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads only when no checklist is shown yet, so the first checklist created appears without
     * a manual refresh.
     */
    public void onChecklistsCreated(List<BinderChecklist> binderChecklists) {
        Log.i(LOG_TAG, "onChecklistsCreated");
        if (checklist == null) {
            reload();
        }
    }

    public void onChecklistsUpdated(List<BinderChecklist> binderChecklists) {
        Log.i(LOG_TAG, "onChecklistsUpdated");
        for (BinderChecklist checklist : binderChecklists) {
            // Compares by reference, so it matches only the same object instance the presenter
            // holds.
            if (checklist == this.checklist && mView != null) {
                mView.notifyChecklistUpdated();
            }
        }
    }

    public void onChecklistsDeleted(List<BinderChecklist> binderChecklists) {
        Log.i(LOG_TAG, "onChecklistsDeleted");
        for (BinderChecklist checklist : binderChecklists) {
            if (checklist == this.checklist && mView != null) {
                mView.notifyChecklistDeleted();
            }
        }
    }

    /**
     * Task notifications go to the view unfiltered, whichever checklist they belong to.
     */
    public void onChecklistTasksCreated(List checklistTasks) {
        Log.i(LOG_TAG, "onChecklistTasksCreated");
        if (mView != null) {
            mView.notifyChecklistTaskAdded(checklistTasks);
        }
    }

    public void onChecklistTasksUpdated(List checklistTasks) {
        Log.i(LOG_TAG, "onChecklistTasksUpdated");
        if (mView != null) {
            mView.notifyChecklistTaskUpdated(checklistTasks);
        }
    }

    public void onChecklistTasksDeleted(List checklistTasks) {
        Log.i(LOG_TAG, "onChecklistTasksDeleted");
        if (mView != null) {
            mView.notifyChecklistTaskDeleted(checklistTasks);
        }
    }

    @Override
    public void completedChecklistTask(ChecklistItem item, boolean measure) {
        if (interactor != null) {

            showProgress();
            interactor.updateChecklistTask(item.getTask(), null, null, measure, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideProgress();
                    Log.e(LOG_TAG, "completedChecklistTask onError: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void createSubTask(BinderChecklist checkList, final String name, final List<String> assign) {
        if (interactor != null) {

            showProgress();
            interactor.createChecklistTask(checkList, name, assign, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideProgress();
                }
            });
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Ignores every event except template selection, whose source is cast to ChecklistTemplate
        // and passed to the view.
        if (event.getId() == ActionEvent.ACTION_CHECKLIST_TEMPLATE_SELECT) {
            ChecklistTemplate template = (ChecklistTemplate) event.getSource();
            if (mView != null && template != null) {
                mView.setTemplateData(template);
            }
        }
    }
}
