package todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.flow.todo.TodoDetailsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The to-do detail screen: assigning a member, setting a due date and a reminder change the
 * to-do, and the reminder comes back to the header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TodoDetailsPresenterTest {

    private static class RecordingView implements TodoDetailsView {
        BinderTodo ready;
        long reminder;

        @Override public void onBinderDataReady(BinderTodo binderTodo) { ready = binderTodo; }
        @Override public void updateUI() { }
        @Override public void closeView() { }
        @Override public void setReminderDate(long time) { reminder = time; }
        @Override public void selectTargetBinder(boolean isFromPostToFeed) { }
        @Override public void showCopySuccessMessage() { }
        @Override public void showMoveSuccessMessage() { }
        @Override public void notifyItemsAdded(List items) { }
        @Override public void notifyItemsUpdated(List items) { }
        @Override public void notifyItemsDeleted(List items) { }
        @Override public void notifyBaseObjectUpdate() { }
        @Override public void updateHeaderView() { }
        @Override public void notifyBaseObjectDelete() { }
        @Override public void updateOwnerCapTags() { }
        @Override public void showBinderDeletedAlert() { }
        @Override public void reloadBinderMembers(List members) { }
        @Override public void reloadBots(List bots) { }
        @Override public void updateViewsAfterRoleChange(boolean writeEnable) { }
        @Override public void notifyChecklistUpdate() { }
        @Override public void showUploadFileErrorDialog(int errorCode, String errorMsg) { }
        @Override public void showLargerFileUploadAlert() { }
        @Override public void dismissLargerFileAlertDialog() { }
        @Override public void onWhiteboardCreatedSuccess(BinderFile file) { }
        @Override public void onFlowDataReady(BinderFlow targetFlow) { }
        @Override public void setListData(List allItems) { }
        @Override public void onClose() { }
        @Override public void navigateToBotAutoLink(String link) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { throw new AssertionError(error); }
    }

    @Test
    public void assigneeDueDateAndReminderAreSaved() {
        StandInServer.get().reset();
        StandInServer.get().signIn("todo-details@example.com", null);
        UserBinder binder = StandInBinders.createBinder("Team", false, false);
        BinderTodo todo = StandInBinders.createTodo(binder.getBinderId(), "Call the bank", null);
        BinderMember me = StandInBinders.myMember(binder.getBinderId());

        TodoDetailsPresenter presenter = new TodoDetailsPresenter();
        RecordingView view = new RecordingView();
        presenter.initialize(null);
        presenter.setBaseObject(todo);
        presenter.onViewCreate(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the binder loads and the to-do is bound", view.ready);

        presenter.assignTo(me);
        presenter.setDueDate(1_800_000_000_000L);
        presenter.setRemindMe(1_700_000_000_000L);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(me.getUserId(), todo.getAssignee().getUserId());
        assertEquals(1_800_000_000_000L, todo.getDueDate());
        assertEquals(1_700_000_000_000L, todo.getReminderTime());
        assertEquals(1_700_000_000_000L, view.reminder);
    }
}
