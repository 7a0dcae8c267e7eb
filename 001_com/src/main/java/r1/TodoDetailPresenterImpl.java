package r1;

import android.os.Bundle;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.todo.detail.TodoDetailPresenter;
import com.belrazo.binder.ui.todo.detail.TodoDetailView;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TodoDetailPresenterImpl extends MvpPresenterBase<TodoDetailView, BinderTodo> implements TodoDetailPresenter, TodoProfileInteractor.OnTodoProfileCallback {
    static final String TAG = "a";

    private BinderTodo todo;
    TodoProfileInteractor profileInteractor;
    /**
     * True when the pending copy is a move. onCopyOrMove sets it, and CopyTodoCallback reads it
     * after the copy completes to decide whether to delete the original.
     */
    boolean copyOrMove;
    private BinderInteractor binderInteractor;

    /**
     * Identifies which view this presenter serves. processEvent ignores bus events whose
     * arg_start_from_tag differs from it. It stays 2 until setStartFromTag changes it.
     */
    private int startFromTag = 2;
    private String binderId;
    private String todoId;

    private void resetProfileInteractor() {
        if (profileInteractor != null) {
            profileInteractor.cleanup();
        }
        profileInteractor = createProfileInteractor();
        profileInteractor.init(todo, this);
    }

    private void showDetails() {
        if (mView != null) {
            mView.showTodoDetails(todo);
        }
    }

    /**
     * Also rerun by each attachment change callback. mView is checked again inside the callback
     * because the view may detach before results arrive.
     */
    private void loadReferences() {
        if (mView == null) {
            return;
        }
        profileInteractor.subscribeReferences(new Interactor.Callback<List<BinderReference>>() {
            @Override
            public void onCompleted(List<BinderReference> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);

                if (mView != null) {
                    mView.showReferences(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                showError(message);
            }

        });
    }

    private void loadActivities() {
        if (todo.isDeleted()) {
            return;
        }

        if (mView == null) {
            return;
        }
        profileInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> response) {
                Log.i(TAG, "subscribeActivities - onCompleted called with: response = {}", response);

                if (response != null && !response.isEmpty() && mView != null) {
                    mView.showActivities(response.get(response.size() - 1), response.size());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeActivities - onError called with: errorCode = {}, message = {}", errorCode, message);
                showError(message);
            }
        });
    }

    private void loadAll() {
        // Reset profile interactor
        resetProfileInteractor();

        // Show todo details
        showDetails();

        // Load flow attachments
        loadReferences();

        // Load activities
        loadActivities();
    }

    private void loadBinder() {
        binderId = todo.getBinderId();
        todoId = todo.getId();
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
        binderInteractor = createBinderInteractor();
        binderInteractor.init(new BinderLoadCallback());
        binderInteractor.load(binderId, null);
    }

    /**
     * Package-private factories that a subclass in this package can override to supply other
     * interactor implementations.
     */
    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    BinderTodoListInteractor createTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    @Override
    public void initialize(BinderTodo todo) {
        this.todo = todo;
        if (todo != null) {
            loadBinder();
        }
        BusProvider.getInstance().register(this);
    }

    /**
     * Loads again when a view attaches, because loads that ran earlier returned early on the null
     * mView checks.
     */
    @Override
    public void onViewCreate(TodoDetailView view) {
        super.onViewCreate(view);
        if (todo != null) {
            loadAll();
        }

    }

    /**
     * Nulling the interactors lets cleanup run again without releasing the same instance twice.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Each user action shows progress and passes a callback obtained from
     * getCallbackWithHideProgressOnly to the profile interactor.
     */
    @Override
    public void completeTodo(boolean isCompleted) {
        Log.i(TAG, "completeTodo called with: isCompleted = {}", isCompleted);
        showProgress();
        profileInteractor.markCompleted(isCompleted, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void flagTodo(boolean isFlag) {
        Log.i(TAG, "flagTodo called with: isFlag = {}", isFlag);
        showProgress();
        profileInteractor.markFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    /**
     * Only opens the confirmation dialog; deleteTodo does the deletion itself.
     */
    @Override
    public void onDeleteClick() {
        Log.i(TAG, "onDeleteClick");
        if (mView != null) {
            mView.showDeleteConfirmDialog();
        }
    }

    /**
     * Unlike a move, no view change is made here; the call only shows progress and sends the
     * request.
     */
    @Override
    public void deleteTodo() {
        showProgress();
        profileInteractor.deleteTodo(getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    /**
     * Returns without showing progress or sending a request when the time equals the current due
     * date.
     */
    @Override
    public void setDueDate(long time) {
        Log.i(TAG, "setDueDate called with: time = {}", time);
        if (time == todo.getDueDate()) {
            Log.i(TAG, "No update found and return now.");
            return;
        }

        showProgress();
        profileInteractor.setDueDate(time, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    /**
     * Same early return as setDueDate, compared against the current reminder time.
     */
    @Override
    public void setRemindMe(long time) {
        Log.i(TAG, "setRemindMe called with: time = {}", time);
        if (time == todo.getReminderTime()) {
            Log.i(TAG, "No update found and return now.");
            return;
        }
        showProgress();
        profileInteractor.setReminderMe(time, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    /**
     * Uses its own callback, which hides progress on both outcomes and shows the message on
     * failure.
     */
    @Override
    public void updateName(String name) {
        Log.i(TAG, "updateName called with: name = {}", name);
        showProgress();
        profileInteractor.updateName(name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    /**
     * Only records the mode and asks the view to pick a target binder. The copy starts when an
     * ACTION_TODO_COPY_MOVE event brings the chosen binder.
     */
    @Override
    public void onCopyOrMove(boolean isMove) {
        copyOrMove = isMove;
        if (mView != null) {
            mView.showBinderSelectView();
        }
    }

    /**
     * Progress is shown before the profile interactor is asked to remove the reference.
     */
    @Override
    public void deleteAttachment(BinderReference reference) {
        showProgress();
        profileInteractor.deleteReference(reference, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    /**
     * Comment changes need no handling on this screen.
     */
    @Override
    public void onCommentsCreated(List comments) {
    }

    @Override
    public void onCommentsUpdated(List comments) {
    }

    @Override
    public void onCommentsDeleted(List comments) {
    }

    /**
     * Each activity change reruns loadActivities, which subscribes again and refreshes the latest
     * activity and the count.
     */
    @Override
    public void onActivitiesCreated(List feeds) {
        Log.i(TAG, "onActivitiesCreated called with: feeds = {}", feeds);
        loadActivities();
    }

    @Override
    public void onActivitiesUpdated(List feeds) {
        Log.i(TAG, "onActivitiesUpdated called with: feeds = {}", feeds);
        loadActivities();
    }

    @Override
    public void onActivitiesDeleted(List feeds) {
        Log.i(TAG, "onActivitiesDeleted called with: feeds = {}", feeds);
        loadActivities();
    }

    /**
     * Each attachment change reruns loadReferences to refresh the shown list.
     */
    @Override
    public void onAttachmentsCreated(List attachments) {
        Log.i(TAG, "onFlowAttachmentsCreated called with: attachments = {}", attachments);
        loadReferences();
    }

    @Override
    public void onAttachmentsUpdated(List attachments) {
        Log.i(TAG, "onFlowAttachmentsUpdated called with: attachments = {}", attachments);
        loadReferences();
    }

    @Override
    public void onAttachmentsDeleted(List attachments) {
        Log.i(TAG, "onFlowAttachmentsDeleted called with: attachments = {}", attachments);
        loadReferences();
    }

    @Override
    public void onTodoUpdated() {
        Log.i(TAG, "onTodoUpdated");
        showDetails();
    }

    /**
     * Hides the details and broadcasts the deletion so that other listeners can react.
     */
    @Override
    public void onTodoDeleted() {
        Log.i(TAG, "onTodoDeleted");
        if (mView != null) {
            mView.hideTodoDetails();
        }

        ActionEvent event = new ActionEvent(ActionEvent.ACTION_TODO_DELETED);
        if (todo != null) {
            Bundle arguments = new Bundle();
            arguments.putString("ItemId", todoId);
            arguments.putString("BinderId", binderId);
            event.setArguments(arguments);
        }
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onTodoReminderUpdated() {
        Log.i(TAG, "onTodoReminderUpdated");
        showDetails();
    }

    /**
     * Runs on every ActionEvent posted to the bus while the presenter is registered, from
     * initialize until cleanup.
     */
    @Subscribe
    public void processEvent(ActionEvent event) {
        // Ignore events started from another view
        Bundle arguments = event.getArguments();
        // Events without arg_start_from_tag are always handled. Events that carry it are handled
        // only on a match; a tag of 3, for example, is dropped while startFromTag is 2.
        if (arguments != null) {
            if (arguments.containsKey("arg_start_from_tag")) {
                int fromTag = arguments.getInt("arg_start_from_tag");
                if (fromTag != startFromTag) {
                    return;
                }
            }
        }

        switch (event.getId()) {
            case ActionEvent.ACTION_OPEN_TODO_DETAIL: // show the todo carried by the event
                todo = (BinderTodo) event.getTag();
                loadBinder();
                break;
            case ActionEvent.ACTION_CLOSE_TODO_DETAIL: // view closed
                // Only the binder interactor is released here; the profile interactor and the bus
                // registration last until cleanup.
                if (binderInteractor != null) {
                    binderInteractor.cleanup();
                }
                if (mView != null) {
                    mView.onViewClosed();
                }
                break;
            case ActionEvent.ACTION_TODO_COPY_MOVE: // binder selected for copy or move
                // Progress stays visible until CopyTodoCallback, or DeleteTodoCallback for a move,
                // finishes.
                showProgress();
                UserBinder binder = (UserBinder) event.getSource();
                profileInteractor.copyTodo(binder, new CopyTodoCallback(this));
                break;
            case ActionEvent.ACTION_TODO_ADD_ATTACHMENT: // files selected as attachments
                List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                // A null or empty selection sends nothing.
                if (files == null || files.isEmpty()) {
                    return;
                }

                // Unwraps each DecoratedFile to its getSource() value, and createReferences
                // receives that list. No progress is shown for this request.
                List realFiles = new ArrayList<>(files.size());
                for (DecoratedFile file : files) {
                    realFiles.add(file.getSource());
                }

                profileInteractor.createReferences(realFiles, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "onCompleted called with: response = {}", response);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                        showError(message);
                    }

                });
                break;
            default:
                break;
        }

    }

    /**
     * Changes which arg_start_from_tag value processEvent accepts.
     */
    @Override
    public void setStartFromTag(int tag) {
        this.startFromTag = tag;
    }

    /**
     * Acts only on a successful binder load; every other binder notification is ignored.
     */
    private class BinderLoadCallback implements BinderInteractor.OnBinderCallback {
        @Override
        public void onBinderLoadSuccess(boolean isBinderUpToDate) {
            Log.i(TAG, "onBinderLoadSuccess called with: upToDate = {}, binderId = {}", isBinderUpToDate, todo.getBinderId());
            if (!todo.getObjectId().equals(todo.getBinderId())) {
                Log.i(TAG, "Get the real binder todo now.");
                BinderTodoListInteractor interactor = createTodoListInteractor();
                BinderObject binder = new BinderObject();
                binder.setObjectId(todo.getBinderId());
                interactor.init(binder, null);
                interactor.retrieveAllTodoList(new Interactor.Callback<List<AbsTodo>>() {
                    @Override
                    public void onCompleted(List<AbsTodo> response) {
                        Log.i(TAG, "onCompleted called with: response = {}", response);
                        boolean found = false;
                        for (AbsTodo t : response) {
                            if (t instanceof BinderTodo && t.getSequence() == todo.getSequence()) {
                                found = true;
                                todo = (BinderTodo) t;
                                break;
                            }
                        }

                        // Without a match nothing is loaded and only an error is logged, so the
                        // details stay empty.
                        if (found) {
                            loadAll();
                        } else {
                            Log.e(TAG, "Can't find the real BinderTodo");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                        showError(message);
                    }

                });
            } else {
                loadAll();
            }
        }

        @Override
        public void onBinderLoadFailed(int errorCode, String message) {

        }

        @Override
        public void onBinderUpToDate() {

        }

        @Override
        public void onBinderMembersCreated(List members) {

        }

        @Override
        public void onBinderMembersUpdated(List members) {

        }

        @Override
        public void onBinderMembersDeleted(List members) {

        }

        @Override
        public void onBinderThumbnailUpdated() {

        }

        @Override
        public void onBinderUpdated() {

        }

        @Override
        public void onBinderDeleted() {

        }

        @Override
        public void onBinderMemberTyping(BinderMember member, long when) {

        }

        @Override
        public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

        }

        @Override
        public void onBinderLoadError(int errorCode, String message) {

        }

        @Override
        public void onBinderUpToDateFailed(int errorCode, String message) {

        }
    }
}
