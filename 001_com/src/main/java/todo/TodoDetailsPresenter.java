package todo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.todo.TodoDetailsView;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.flow.checklist.FlowDetailsPresenter;

/**
 * Passes itself as the profile callback in interactor.init, so the interactor built in
 * initTodoInteractor reports back to this presenter.
 */
public class TodoDetailsPresenter extends FlowDetailsPresenter<TodoDetailsView> implements TodoProfileInteractor.OnTodoProfileCallback {
    /**
     * Package-private so the copy and delete callbacks log under the same tag as the presenter.
     */
    static final String TAG = "e";

    /**
     * Null until bindTodoView runs and again after cleanup, and replaced on each bind.
     * Package-private because CopyTodoCallback sends the follow-up delete of a move through it.
     */
    TodoProfileInteractor interactor;

    /**
     * Set by copyOrMoveTo and read by CopyTodoCallback when the copy completes, to choose between
     * deleting the source and just reporting the copy.
     */
    boolean isMove;

    /** Set while this detail waits for the binder the user picks to copy or move to. */
    private boolean targetRequested;

    /**
     * When true, onBinderLoadSuccess looks the to-do up again in a freshly loaded list instead of
     * binding baseObject as it is.
     */
    private boolean refreshTodoList = false;

    @Override
    public void onViewCreate(TodoDetailsView view) {
        super.onViewCreate(view);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Releasing and nulling the interactor turns later actions that check it into no-ops.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean isSharedBinder) {
        super.onBinderLoadSuccess(isSharedBinder);
        if (refreshTodoList) {
            // reload the binder's todo list and look up the matching todo by sequence
            BinderTodoListInteractor todoListInteractor = new BinderTodoListInteractorImpl();
            // The list interactor needs only the binder id, which is taken from the current to-do.
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(((BinderTodo) baseObject).getBinderId());
            todoListInteractor.init(binderObject, null);
            todoListInteractor.retrieveAllTodoList(new Interactor.Callback<List>() {

                @Override
                public void onCompleted(List response) {
                    Log.i(TAG, "onCompleted called with: response = {}", response);
                    boolean isFound = false;
                    for (AbsTodo todo : (List<AbsTodo>) response) {
                        // Matching is by sequence number: if baseObject has sequence 7, the first
                        // BinderTodo in the list with sequence 7 replaces it, and other AbsTodo
                        // kinds are skipped.
                        if (todo instanceof BinderTodo && todo.getSequence() == ((BinderTodo) baseObject).getSequence()) {
                            baseObject = (BinderTodo) todo;
                            isFound = true;
                            break;
                        }
                    }
                    if (isFound) {
                        bindTodoView();
                    } else {
                        // With no match the view is not bound and no new interactor is created, so
                        // the screen gets no data from this load.
                        Log.e(TAG, "Can't find the real BinderTodo");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                    // A failed reload also skips binding, leaving only the error shown.
                    showError(message);
                }
            });
        } else {
            bindTodoView();
        }
    }

    /**
     * Order matters: the view receives the to-do first, then the interactor is built, and
     * activities can only be subscribed once it exists, because subscribeActivities skips a null
     * interactor.
     */
    private void bindTodoView() {
        if (mView != null) {
            mView.onBinderDataReady((BinderTodo) baseObject);
        }
        initTodoInteractor();
        subscribeActivities();
    }

    private void initTodoInteractor() {
        if (baseObject != null) {
            if (interactor != null) {
                // Releases the interactor from an earlier bind before it is replaced.
                interactor.cleanup();
            }
            interactor = createInteractor();
            interactor.init(((BinderTodo) baseObject), this);
            interactor.subscribeReferences(null);
        } else {
            Log.w(TAG, "initTodoInteractor: no base object!");
        }
    }

    private void subscribeActivities() {
        if (interactor != null) {
            // The activity list goes straight to the view. Errors are ignored, so the view keeps
            // whatever list it had.
            interactor.subscribeActivities(new Interactor.Callback<List>() {
                @Override
                public void onCompleted(List response) {
                    if (mView != null) {
                        mView.setListData(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    /**
     * Comment changes trigger no view update here.
     */
    public void onCommentsCreated(List list) {

    }

    public void onCommentsUpdated(List list) {

    }

    public void onCommentsDeleted(List list) {

    }

    /**
     * Each attachment change only asks the view to redraw; the list itself is only logged.
     */
    public void onAttachmentsCreated(List attachments) {
        Log.i(TAG, "onAttachmentsCreated: attachments={}", attachments);
        if (mView != null) {
            mView.updateUI();
        }
    }

    public void onAttachmentsUpdated(List attachments) {
        Log.i(TAG, "onAttachmentsUpdated: attachments={}", attachments);
        if (mView != null) {
            mView.updateUI();
        }
    }

    public void onAttachmentsDeleted(List attachments) {
        Log.i(TAG, "onAttachmentsDeleted: attachments={}", attachments);
        if (mView != null) {
            mView.updateUI();
        }
    }

    /**
     * A to-do change refreshes both the header and the rest of the view.
     */
    public void onTodoUpdated() {
        if (mView != null) {
            mView.updateHeaderView();
            mView.updateUI();
        }
    }

    public void onTodoDeleted() {
        if (mView != null) {
            mView.closeView();
        }
    }

    /**
     * Shows the reminder time held by baseObject when this callback runs.
     */
    public void onTodoReminderUpdated() {
        if (mView != null) {
            mView.setReminderDate(((BinderTodo) baseObject).getReminderTime());
        }
    }

    /**
     * On success it hides the view's progress and posts an ActionEvent tagged with this to-do on
     * the bus. Errors only hide progress.
     */
    @Override
    public void completeTodo(boolean isCompleted) {
        Log.i(TAG, "completeTodo: isCompleted={}", isCompleted);
        showProgress();
        if (interactor != null) {
            interactor.markCompleted(isCompleted, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (mView != null) {
                        mView.hideProgress();
                    }
                    // The event id depends only on the requested state: true gives 188 and false
                    // gives 189.
                    int actionId = isCompleted ? 188 : 189;
                    ActionEvent event = new ActionEvent(actionId);
                    event.setTag(baseObject);
                    BusProvider.getInstance().post(event);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "completeTodo: errorCode={}, message={}");
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void flagTodo(boolean isFlag) {
        Log.i(TAG, "flagTodo: isFlag={}", isFlag);
        showProgress();
        if (interactor != null) {
            interactor.markFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    /**
     * Package-private factory called on every bind, so each bind gets a fresh interactor and a
     * subclass can supply another implementation.
     */
    TodoProfileInteractor createInteractor() {
        return new TodoProfileInteractorImpl();
    }

    /**
     * This only records the mode and asks the view for a target binder. The copy starts when
     * processEvent later gets the copy-move event, so isMove must be set before it arrives.
     */
    public void copyOrMoveTo(boolean move) {
        Log.i(TAG, "copyOrMoveTo: isMove={}", move);
        this.isMove = move;
        this.targetRequested = true;
        if (mView != null) {
            mView.selectTargetBinder(move);
        }
    }

    /**
     * Unlike completeTodo and flagTodo, progress is shown only when an interactor exists.
     */
    public void deleteTodo() {
        Log.i(TAG, "delete");
        if (interactor != null) {
            showProgress();
            interactor.deleteTodo(getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    /**
     * Otto calls this for posted ActionEvents while the presenter is registered on the bus. Only
     * the copy-move event is handled, and its source must be a UserBinder, otherwise the cast throws.
     */
    @Subscribe
    public void processEvent(ActionEvent event) {
        // The picked binder goes to every open to-do detail; only the one that asked copies.
        if (event.getId() == ActionEvent.ACTION_BINDER_TODO_COPY_MOVE && targetRequested) {
            // The flag is cleared first so a repeated copy-move event for the same pick does not
            // start a second copy.
            targetRequested = false;
            showProgress();
            UserBinder targetBinder = (UserBinder) event.getSource();
            Log.i(TAG, "ACTION_TODO_COPY_MOVE: targetBinder={}", targetBinder);
            if (interactor != null) {
                // CopyTodoCallback continues from here, deleting the source afterwards when isMove
                // is set.
                interactor.copyTodo(targetBinder, new CopyTodoCallback(this));
            }
        }
    }

    public void deleteTodoAttachment(BinderReference attachment) {
        Log.i(TAG, "deleteTodoAttachment: attachment={}", attachment);
        if (mView != null) {
            // Progress is shown on the view directly here, not through the presenter's
            // showProgress.
            mView.showProgress();
        }
        if (interactor != null) {
            interactor.deleteReference(attachment, getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    @Override
    public void sendTextMessage(String text, List attachment_ids) {
        if (null != interactor) {
            // A text comment passes no voice file ids and a zero duration. Both results are only
            // logged.
            interactor.createComment(text, attachment_ids, null, 0, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void sendVoiceMessage(String file_ids, long duration, String rate) {
        if (null != interactor) {
            // A voice comment passes file ids and duration with no text or attachment ids. Both
            // results are only logged.
            interactor.createComment(null, null, file_ids, duration, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void uploadFile(BinderFolder targetFolder, String filePath) {
        // A null or empty path is rejected before any File is built.
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "uploadFile path is null");
            return;
        }
        // fileImportInteractor belongs to the base presenter; when it is null the upload is
        // skipped without a message.
        if (fileImportInteractor != null) {
            File f = new File(filePath);
            // A pending response attaches the new file to the to-do (createReferences). The
            // large-file alert is dismissed on both success and error, and only an error also
            // shows a dialog.
            handleCreateFileResponse(fileImportInteractor.uploadResourceFile(null, filePath, f.getName(), true, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile response) {
                    Log.i(TAG, "uploadResourceFile onCompleted");
                    // Dismissing the large-file alert is the only success handling here.
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                    if (mView != null) {
                        mView.showUploadFileErrorDialog(errorCode, message);
                    }
                }
            }));
        }
    }

    @Override
    protected void createReferences(List<BinderFile> files, List pages) {
        if (interactor != null) {
            List list = new ArrayList<>();
            if (files != null && !files.isEmpty()) {
                for (BinderFile file : files) {
                    list.add(file);
                }
            }
            if (pages != null && !pages.isEmpty()) {
                for (Object page : pages) {
                    list.add(page);
                }
            }
            if (list.isEmpty()) {
                Log.e(TAG, "Todo createAttachments refs can not be null");
                return;
            }
            // Results are only logged; attachment changes reach the view through
            // onAttachmentsCreated.
            interactor.createReferences(list, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "Todo createAttachments onCompleted called with: response = {}", response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createAttachments onError called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * A null feed is ignored. The comment edited is the one the feed wraps, obtained through
     * getTodoComment.
     */
    public void updateTodoComment(BinderFeed feed, String text, List attachment_ids) {
        if (feed == null) return;
        interactor.updateComment(feed.getTodoComment(), text, attachment_ids, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo updateTodoComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo updateTodoComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * A null feed is ignored. The comment removed is the one the feed wraps, and results are only
     * logged.
     */
    public void deleteTodoComment(BinderFeed feed) {
        if (feed == null) return;
        interactor.deleteComment(feed.getTodoComment(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo deleteComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo deleteComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void assignTo(UserObject newAssignee) {
        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, baseObject);
        boolean changed;
        // Without an interactor or a bound to-do the request is dropped.
        if (null == interactor || null == baseObject) {
            Log.i(TAG, "assignTo: assignee is not changed!");
            return;
        } else {
            // A change means clearing an existing assignee, or a non-null assignee that is not
            // equal to the current one. For example, null over null or the same user again both
            // give false, so no request is sent.
            changed = (newAssignee == null && ((BinderTodo) baseObject).getAssignee() != null)
                    || (newAssignee != null && !newAssignee.equals(((BinderTodo) baseObject).getAssignee()));
            Log.i(TAG, "assignTo: changed={}", changed);
        }
        if (changed) {
            interactor.assignTo(newAssignee, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "assignTo: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "assignTo: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Results are only logged; the view's reminder date is set only in onTodoReminderUpdated.
     */
    @Override
    public void setRemindMe(long timeInMillis) {
        Log.i(TAG, "setRemindMe: timeInMillis={}", timeInMillis);
        if (interactor != null) {
            interactor.setReminderMe(timeInMillis, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "setRemindMe: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setRemindMe: errorCode={}, message={}", errorCode, message);
                }
            });
        } else {
            // Reached only when there is no interactor, so nothing is sent.
            Log.w(TAG, "setRemindMe: remind date is not changed!");
        }
    }

    /**
     * Success hides progress and errors are only logged.
     */
    @Override
    public void setDueDate(long timeInMillis) {
        if (interactor != null) {
            interactor.setDueDate(timeInMillis, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void updateFlow(String name, List attachments) {
        if (interactor != null) {
            interactor.updateName(name, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateName errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void updateFlowNote(String note) {
        if (interactor != null) {
            interactor.updateNote(note, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateNote errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * onBinderLoadSuccess reads this flag only when the binder load completes, so it must be set
     * before then to take effect.
     */
    public void setRefreshTodoList(boolean refreshTodoList) {
        this.refreshTodoList = refreshTodoList;
    }
}
