package app.todo3;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsPresenter;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoCommentsPresenterImpl extends MvpPresenterBase<TodoCommentsView, BinderTodo> implements TodoCommentsPresenter,
        TodoProfileInteractor.OnTodoProfileCallback {
    private static final String TAG = "c";

    private BinderTodo todo;

    private TodoProfileInteractor interactor;
    private List comments = new ArrayList<>();

    @Override
    public void initialize(BinderTodo todo) {
        this.todo = todo;
        // Package-private factory. Overriding it in the same package swaps the interactor without
        // touching initialize.
        interactor = createInteractor();
        interactor.init(this.todo, this);
    }

    @Override
    public void onViewCreate(TodoCommentsView view) {
        super.onViewCreate(view);
        showProgress();
        interactor.subscribeActivities(new Interactor.Callback<List>() {
            @Override
            public void onCompleted(List response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                // With no view the response is dropped and comments keeps its old contents.
                if (mView == null) return;
                // The list is created once and reused after that, so the view keeps getting the
                // same instance.
                if (comments == null) {
                    comments = new ArrayList<>();
                }
                // Clear before addAll, so a repeated completion replaces the list instead of
                // appending duplicates.
                comments.clear();
                comments.addAll(response);
                updateActivities();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                showError(message);
            }
        });
        BinderObject object = createBinderObject();
        List members = object.getMembers(false);
        if (mView != null) {
            mView.setMentionedMemberList(members);
        }
    }

    @Override
    public void createComment(String comment) {
        Log.i(TAG, "createComment called with: comment = {}", comment);
        // The callback only hides progress. The new comment reaches the list through
        // onActivitiesCreated, not here.
        interactor.createComment(comment, null, null, 0L, getCallbackWithHideProgressOnly(BinderComment.class, TAG, false));
    }

    @Override
    public void updateComment(BinderComment comment, String s) {
        Log.i(TAG, "updateComment() called with: comment = [" + comment + "], text = [" + s + "]");
        interactor.updateComment(comment, s, null, getCallbackWithHideProgressOnly(Void.class, TAG, false));
    }

    @Override
    public void deleteComment(BinderComment comment) {
        Log.i(TAG, "deleteComment() called with: comment = [" + comment + "]");
        interactor.deleteComment(comment, getCallbackWithHideProgressOnly(Void.class, TAG, false));
    }

    @Override
    public void onTodoUpdated() {

    }

    @Override
    public void onTodoReminderUpdated() {

    }

    @Override
    public void onTodoDeleted() {

    }

    @Override
    public void onCommentsCreated(List list) {
        Log.i(TAG, "onCommentsCreated called with: comments = {}", list);
    }

    @Override
    public void onCommentsUpdated(List list) {
        Log.i(TAG, "onCommentsUpdated called with: comments = {}", list);
    }

    @Override
    public void onCommentsDeleted(List list) {
        Log.i(TAG, "onCommentsDeleted called with: comments = {}", list);
    }

    @Override
    public void onActivitiesCreated(List mFeeds) {
        Log.i(TAG, "onActivitiesCreated called with: mFeeds = {}", mFeeds);
        // Appended in arrival order without a duplicate check, so the same feed delivered twice
        // shows twice.
        comments.addAll(mFeeds);
        updateActivities();
    }

    @Override
    public void onActivitiesUpdated(List mFeeds) {
        Log.i(TAG, "onActivitiesUpdated called with: mFeeds = {}", mFeeds);
        // Remove then add replaces entries matched by equals and moves them to the end. For
        // example, [a, b, c] with b updated becomes [a, c, b].
        comments.removeAll(mFeeds);
        comments.addAll(mFeeds);
        updateActivities();
    }

    @Override
    public void onActivitiesDeleted(List mFeeds) {
        Log.i(TAG, "onActivitiesDeleted called with: mFeeds = {}", mFeeds);
        // Removal relies on equals; feeds that match nothing leave the list unchanged.
        comments.removeAll(mFeeds);
        updateActivities();
    }

    @Override
    public void onAttachmentsCreated(List attachments) {
        Log.i(TAG, "onAttachmentsCreated called with: attachments = {}", attachments);
    }

    @Override
    public void onAttachmentsUpdated(List attachments) {
        Log.i(TAG, "onAttachmentsUpdated called with: attachments = {}", attachments);
    }

    @Override
    public void onAttachmentsDeleted(List attachments) {
        Log.i(TAG, "onAttachmentsDeleted called with: attachments = {}", attachments);
    }

    /**
     * Pushes the whole list on every change. It does nothing while no view is attached.
     */
    private void updateActivities() {
        if (mView != null) {
            mView.showActivities(comments);
        }
    }

    TodoProfileInteractor createInteractor() {
        return new TodoProfileInteractorImpl();
    }

    BinderObject createBinderObject() {
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(this.todo.getBinderId());

        return binderObject;
    }
}
