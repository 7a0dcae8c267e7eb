package todo;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.chooser.ForwardBinderFragment;
import app.binder.share.ChatItem;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.FlowShareFileHelper;
import com.belrazo.binder.ui.flow.todo.TodoDetailsView;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.parceler.Parcels;

/**
 * Binds the generic flow-details base to the to-do presenter, entity and view holder types;
 * baseObject, viewHolder, mPresenter and the other fields used below are inherited, not declared
 * here.
 */
public class TodoDetailsFragment extends AbsFlowDetailsFragment<TodoDetailsPresenter, BinderTodo, TodoDetailsViewHolder> implements TodoDetailsView {

    public static final String TAG = "d";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here. Without "BinderTodoVO" or a to-do's "BinderFlowVO",
        // baseObject keeps whatever it already held, and that value is still passed to the
        // presenter below.
        if (getArguments().containsKey("BinderTodoVO")) {
            // The argument holds a Parceler wrapper; unwrapping gives the value object, which is
            // then converted into the entity this screen works on.
            BinderTodoVO vo = Parcels.unwrap(getArguments().getParcelable("BinderTodoVO"));
            baseObject = vo.toBinderTodo();
        } else if (getArguments().containsKey("BinderFlowVO")) {
            // A to-do flow (base type 40) opens here with its flow; the to-do is its base object.
            BinderFlowVO flowVO = Parcels.unwrap(getArguments().getParcelable("BinderFlowVO"));
            EntityBase base = flowVO.toBinderFlow().getBaseObject();
            if (base instanceof BinderTodo) {
                baseObject = (BinderTodo) base;
            }
        }

        // Only a resolved to-do supplies a binder id, so the share helper and chat controller are
        // set up only then; chatConfig stays as it was when no controller is registered for that
        // id.
        if (baseObject != null) {
            String binderId = baseObject.getBinderId();
            shareFileHelper = new FlowShareFileHelper(this, this, this);
            shareFileHelper.setLocation(binderId);
            // The controller is fetched from a registry keyed by binder id and the name
            // "ChatController", and the cast assumes whatever is stored there is a
            // ChatControllerImpl.
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
            }
        }

        // This sits outside the null check above, so the presenter receives baseObject even when
        // it is null.
        mPresenter.setBaseObject(baseObject);

        if (getArguments().containsKey("arg_start_from_tag")) {
            // Only the value 1 asks for a to-do list refresh; any other value, such as the 3 that
            // selectTargetBinder sends under the same key, passes false, and a missing key skips
            // the call.
            int start = getArguments().getInt("arg_start_from_tag");
            mPresenter.setRefreshTodoList(start == 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected long getDueDate() {
        // A result of 0 from the base class counts as no due date, and the to-do's own value is
        // used instead; e.g. super gives 0 and the to-do holds 5000, so 5000 is returned. With no
        // to-do, 0 is returned.
        long dueTimeInMillis = super.getDueDate();
        if (dueTimeInMillis == 0 && baseObject != null) {
            return baseObject.getDueDate();
        }
        return dueTimeInMillis;
    }

    @Override
    protected void updateBookmarkState(boolean bookmarked) {
        // The bookmark control is hidden on this screen whatever the bookmarked flag says.
        if (bookmarkView != null) {
            bookmarkView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void hideMoreButton() {
        if (moreButton != null) {
            // Tying visibility to isEditable keeps the copy/move/delete popup out of reach for a
            // missing, completed or read-only to-do.
            moreButton.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean isEditable() {
        // Any one of a missing to-do, a completed to-do or no write access makes the screen
        // read-only; the null test runs first, so isCompleted is never called on null.
        return baseObject != null && !baseObject.isCompleted() && super.canWrite();
    }

    @Override
    protected void populateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    }

    // 1002: delete, 1004: copy to, 1008: move
    private void handleMenuAction(int actionId) {
        // Ids not listed here are ignored.
        switch (actionId) {
            case 1004:
                clickOnCopyTo();
                break;
            case 1008:
                clickOnMove();
                break;
            case 1002:
                clickOnDelete();
                break;
        }
    }

    private void clickOnMove() {
        Log.i(TAG, "clickOnMove");
        if (mPresenter != null) {
            // The flag is true for move and false for copy, as clickOnCopyTo passes.
            mPresenter.copyOrMoveTo(true);
        }
    }

    private void clickOnCopyTo() {
        Log.i(TAG, "clickOnCopyTo");
        if (mPresenter != null) {
            mPresenter.copyOrMoveTo(false);
        }
    }

    private void clickOnDelete() {
        Log.i(TAG, "clickOnDelete");
        // Deletion runs only after the user confirms; cancelling does nothing. The dialog is shown
        // with the application context.
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null, ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item), R.string.Delete, new MXAlertDialog.OnConfirmDialogListener() {
            @Override
            public void onConfirmed() {
                // The presenter is checked when the user confirms, not when the dialog opens.
                if (mPresenter != null) {
                    mPresenter.deleteTodo();
                }
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    protected void onMoreClicked(View anchor) {
        // Copy-to (1004), move (1008) and delete (1002) are offered. The ids must match the cases
        // in handleMenuAction.
        final List<ActionItem> actionList = new ArrayList<>();
        actionList.add(new ActionItem(1004, R.string.Copy_to));
        actionList.add(new ActionItem(1008, R.string.Move_to));
        actionList.add(new ActionItem(1002, R.string.Delete));

        // Each ActionItem's id becomes the menu item id, so handleMenuAction receives the same id
        // back on a click.
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        for (int i = 0; i < actionList.size(); i++) {
            ActionItem actionItem = actionList.get(i);
            popupMenu.getMenu().add(Menu.NONE, actionItem.getActionId(), Menu.NONE, actionItem.getTitleRes());
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuAction(item.getItemId());
                // Returning false reports the click as not consumed; the action has already run.
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onDeleteAttachment(EntityBase item) {
        // Flow references go to the inherited dialog and binder references to
        // confirmDeleteAttachment; any other entity type is ignored.
        if (item instanceof FlowReference) {
            showDeleteAttachmentDialog((FlowReference) item);
        } else if (item instanceof BinderReference) {
            confirmDeleteAttachment((BinderReference) item);
        }
    }

    /**
     * The bar names the screen, as the to-do detail screen's title reads.
     */
    @Override
    protected void onExtraSetup() {
        if (actionBar != null) {
            actionBar.setTitle(R.string.ToDo_Info);
        }
    }

    @Override
    protected TodoDetailsPresenter createPresenter() {
        return new TodoDetailsPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected TodoDetailsViewHolder createViewHolder() {
        // Inflated without a parent, so the view holder receives a detached root view.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.layout_todo_details, null, false);
        return new TodoDetailsViewHolder(getContext(), root, this);
    }

    @Override
    public void updateUI() {
        Log.i(TAG, "updateUI");
        if (viewHolder != null) {
            // Redraws from the current baseObject; nothing happens before the view holder exists.
            viewHolder.updateTodo(baseObject);
        }
    }

    @Override
    public void setReminderDate(long time) {
        Log.i(TAG, "setReminderDate: time={}", time);
        if (viewHolder != null) {
            viewHolder.setReminderDate(time);
        }
    }

    @Override
    public void closeView() {
        Log.i(TAG, "closeView");
        // Leaving the screen is delegated to the inherited close handling.
        super.onClose();
    }

    @Override
    public void selectTargetBinder(boolean isFromPostToFeed) {
        Bundle bundle = new Bundle();
        // The chooser opens with the copy/move action id and start tag 3; the current binder is
        // listed only when this is not a post to feed, and sourceBoardId is left out when no to-do
        // is loaded.
        bundle.putInt("action_id", ActionEvent.ACTION_BINDER_TODO_COPY_MOVE);
        bundle.putInt("arg_start_from_tag", 3);
        bundle.putBoolean("show_current_binder", !isFromPostToFeed);
        if (baseObject != null) {
            bundle.putString("sourceBoardId", baseObject.getBinderId());
        }
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ForwardBinderFragment.class, bundle);
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    // 1013: delete attachment, 1020: copy to clipboard, 1021: edit, 1022: delete message
    @Override
    protected void onExtraContextMenuItem(MenuItem menuItem, ChatItem data) {
        // Read before the switch, so data.getFeed() must be non-null for every item id, including
        // those that don't use the comment.
        BinderComment comment = data.getFeed().getTodoComment();

        switch (menuItem.getItemId()) {
            case 1021:
                // editingFeed is what updateComment later sends to the presenter before clearing
                // it; editMode is set to 5 before the inherited enterEditMode runs.
                editingFeed = data.getFeed();
                editingComment = comment;
                editMode = 5;
                enterEditMode();
                break;
            case 1020: {
                final String text = BinderCommentUtil.getComment(comment);
                ClipboardUtil.copyToClipboard(getActivity(), text);
                break;
            }
            case 1022:
                // With the flag on, the user confirms through the inherited dialog first; with it
                // off, the reply is deleted at once through deleteReply.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(data.getFeed());
                } else {
                    deleteReply(data.getFeed());
                }
                break;
            case 1013:
                // A null reference is dropped by confirmDeleteAttachment without showing a dialog.
                BinderReference attachment = data.getFeed().getTodoReference();
                confirmDeleteAttachment(attachment);
                break;
        }
    }

    @Override
    protected void deleteReply(BinderFeed data) {
        // The comment's feed is handed to the presenter for deletion.
        mPresenter.deleteTodoComment(data);
    }

    @Override
    protected void submitEdit() {
        // With no input box there is nothing to submit, and the edit state is left unchanged.
        if (messageInput == null) {
            return;
        }
        String comment = messageInput.getText().toString();
        updateComment(comment);
    }

    public void updateComment(String comment) {
        // Mentioned user ids are taken from the new text, so only mentions in the edited comment
        // are passed; editingFeed is cleared after the call.
        mPresenter.updateTodoComment(editingFeed, comment, getMentionedUserIds(comment));
        editingFeed = null;
    }

    public void removeAttachment(BinderReference attachment) {
        if (mPresenter != null) {
            mPresenter.deleteTodoAttachment(attachment);
        }
    }

    protected void confirmDeleteAttachment(BinderReference attachment) {
        if (attachment == null) {
            return;
        }
        // The dialog reports back later through onClickPositive, so only the attachment's object
        // id and id travel in its extras and the reference is rebuilt from them there.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment));
        // This fragment listens to both buttons; only the positive one is handled in this class.
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", attachment.getObjectId());
        bundle.putString("itemId", attachment.getId());
        builder.setExtras(bundle);

        // The tag "delete_todo_attachment_dlg" is how onClickPositive recognises this dialog.
        super.showDialog(builder.create(), "delete_todo_attachment_dlg");
    }

    @Override
    public void onClickPositive(AlertDialogFragment alertDialogFragment) {
        String tag = alertDialogFragment.getTag();
        // Dialogs with any other tag fall through to the inherited handler.
        if ("delete_todo_attachment_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = alertDialogFragment.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                // The rebuilt reference carries only the two ids from the extras; its other fields
                // stay at their defaults.
                BinderReference attachment = new BinderReference();
                attachment.setObjectId(objectId);
                attachment.setId(itemId);
                removeAttachment(attachment);
            }
        } else {
            super.onClickPositive(alertDialogFragment);
        }
    }

    @Override
    public void onBinderDataReady(BinderTodo binderTodo) {
        // The presenter's loaded to-do replaces baseObject.
        baseObject = binderTodo;
        // A binder object holding just the to-do's binder id is created only if none exists yet;
        // an existing one is kept even if its id differs.
        if (binderObject == null) {
            binderObject = new BinderObject();
            binderObject.setObjectId(binderTodo.getBinderId());
        }

        if (viewHolder != null) {
            viewHolder.setEntity(baseObject);
            // Write access is reapplied to the holder each time data arrives.
            viewHolder.setEnabled(canWrite());
            viewHolder.setActivity(getActivity());
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateInputVisibility();

        // The input box opens one second later on the fragment's handler, and only when writing is
        // allowed and the base class asks for the keyboard.
        if (canWrite() && shouldShowKeyboard()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setInputBoxVisible(true);
                }
            }, 1000);
        }
    }

    @Override
    protected long getReminderTime() {
        // This requires baseObject to be set, unlike getBinderId.
        return baseObject.getReminderTime();
    }

    @Override
    protected boolean isMarked() {
        // Like getReminderTime, this requires baseObject to be non-null.
        return baseObject.isMarked();
    }

    @Override
    protected String getBinderId() {
        // Gives an empty string rather than null before a to-do is known; shouldShowAttachments
        // uses the result as a registry key.
        return baseObject != null ? baseObject.getBinderId() : "";
    }

    @Override
    public void onAttachmentItemClick() {
        // The attachment list opens with this fragment as target and request code 256, and
        // receives a value-object copy of the to-do under "arg_todo".
        AttachmentsFragment fragment = new AttachmentsFragment();
        fragment.setTargetFragment(this, 256);
        Bundle args = new Bundle();
        BinderTodoVO binderTodoVO = new BinderTodoVO();
        binderTodoVO.copyFrom(baseObject);
        args.putParcelable("arg_todo", Parcels.wrap(binderTodoVO));
        UIDevice.pushFragment(getActivity(), fragment, args, true, AttachmentsFragment.TAG);
    }

    /**
     * The input bar's + adds attachments: a to-do that has none shows no Attachments row to add
     * them from.
     */
    @Override
    protected boolean canShowExtras() {
        return shouldShowAttachments();
    }

    @Override
    protected boolean shouldShowAttachments() {
        // Defaults to allowed when no controller or chat config exists for the binder.
        boolean hasAddFile = true;
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        if (chatController != null && chatController.getChatConfig() != null) {
            hasAddFile = chatController.getChatConfig().isAddFileEnabled();
        }
        // Both sides must agree: a chat config with adding files disabled gives false whatever the
        // presenter says, and a null presenter also gives false.
        return mPresenter != null && mPresenter.hasAddFile() && hasAddFile;
    }

    @Override
    public void onBinderClick(View view) {
        UserBinderVO workspaceVO = new UserBinderVO();
        // binderObject must already be set, as onBinderDataReady ensures once data has loaded.
        workspaceVO.copyFrom(binderObject.getUserBinder());
        BinderTodoVO binderTodoVO = new BinderTodoVO();
        binderTodoVO.copyFrom(baseObject);
        Bundle bundle = new Bundle();
        // The to-do travels under "BinderTodoVO", the same key and wrapped form that onCreate
        // reads.
        bundle.putParcelable("BinderTodoVO", Parcels.wrap(binderTodoVO));
        bundle.putBoolean("arg_open_todo_detail", false);
        Navigator.navigateToChat(getActivity(), workspaceVO, bundle);
    }
}
