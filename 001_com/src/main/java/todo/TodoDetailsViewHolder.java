package todo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.util.Log;

/**
 * Header of a binder to-do's detail screen. A binder to-do is no flow, so its fields (completion,
 * priority, due date, assignee, reminder, title, description, attachments) are bound from the
 * to-do itself rather than from a BinderFlow.
 */
public class TodoDetailsViewHolder extends BaseFlowDetailsViewHolder {
    private static final String TAG = "TodoDetailsViewHolder";

    public TodoDetailsViewHolder(Context context, View itemView, OnItemClickListener listener) {
        super(context, itemView, listener, false, true);
    }

    /**
     * Binds the to-do at once, for updates that arrive while the header is on screen.
     */
    public void updateTodo(BinderTodo todo) {
        Log.i(TAG, "updateTodo: todo={}", todo);
        setEntity(todo);
        bindTodo();
    }

    @Override
    public void bindItem(int position) {
        // The title being edited is not overwritten by a rebind.
        if (inputFocused && position == 0) {
            return;
        }
        super.bindItem(position);
        bindTodo();
    }

    /**
     * Row taps do nothing; the header's views handle their own clicks.
     */
    @Override
    public void onItemClick(View v, int position) {
    }

    @Override
    protected boolean isEnabled() {
        BinderTodo todo = getTodo();
        return editable && todo != null && !todo.isCompleted();
    }

    @Override
    protected String getFlowName() {
        BinderTodo todo = getTodo();
        return todo != null ? todo.getName() : null;
    }

    /**
     * A changed, non-empty title renames the to-do when the title loses focus; an empty title
     * brings the old one back. Nothing is saved while the activity is finishing.
     */
    @Override
    protected void onTitleFocusChanged(View view, boolean hasFocus) {
        inputFocused = hasFocus;
        if (!hasFocus && !((Activity) context).isFinishing() && titleView != null) {
            String title = titleView.getText().toString();
            if (TextUtils.isEmpty(title)) {
                titleView.setText(getFlowName());
            } else if (!TextUtils.equals(title, getFlowName()) && listener != null) {
                listener.onUpdateTodoName(title);
            }
        }
        titleAlertEnabled = true;
    }

    private BinderTodo getTodo() {
        return entity instanceof BinderTodo ? (BinderTodo) entity : null;
    }

    private void bindTodo() {
        BinderTodo todo = getTodo();
        if (todo == null) {
            return;
        }
        setTodoLayoutVisible(true);
        setCompleted(todo.isCompleted());
        setPriority(todo.isMarked());
        setDueDate(todo.getDueDate());
        setAssignee(todo.getAssignee());
        setReminderDate(todo.getReminderTime());
        setTitle(todo.getName());
        setAttachmentCount(todo.getReferences() != null ? todo.getReferences().size() : 0);
        setDescription(todo.getNote());
        if (checklistLayout != null) {
            // A binder to-do has no checklist; checklists belong to flows.
            checklistLayout.setVisibility(View.GONE);
        }
        updateEnabledState();
    }
}
