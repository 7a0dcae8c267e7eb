/*
 * View holder for a to-do's details that adds the creation time and creator name to the base flow
 * layout and manages editing of the title. Binding shows the to-do and owner sections but leaves
 * the title row untouched while it is being typed in. When the title loses focus, an empty title
 * posts a ShowTitleRequiredTask to a Handler on the current thread; otherwise the listener may
 * receive the new name, and titleAlertEnabled is set back to true.
 */
package garsatra.details;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.util.Log;

public class PureTodoDetailsViewHolder extends BaseFlowDetailsViewHolder {

    private static final String TAG = "c";


    public PureTodoDetailsViewHolder(Context context,
                                   View itemView, OnItemClickListener itemClickListener) {
        // Defaults to a to-do that is not shared.
        this(context, itemView, itemClickListener, false);
    }


    public PureTodoDetailsViewHolder(Context context, View itemView, OnItemClickListener itemClickListener,
                           boolean isSharedTodo) {
        // The last base argument is the negation of isSharedTodo, so a shared to-do passes true
        // and then false.
        super(context, itemView, itemClickListener, isSharedTodo ,!isSharedTodo);
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void bindItem(int index) {
        // Skip rebinding the title item while it has focus.
        if (inputFocused && (index == 0)) {
            return;
        }
        super.bindItem(index);
        if (todoLayout != null) {
            todoLayout.setVisibility(View.VISIBLE);
        }
        if (todoOwnerInfoLayout != null) {
            todoOwnerInfoLayout.setVisibility(View.VISIBLE);
        }
        if (flow != null) {
            showCreatedTime(flow);
            showCreatorName(flow);
        }

    }

    private void showCreatedTime(BinderFlow flow) {
        Log.i(TAG, "setCreatedTime");
        String time = DateFormatUtil.formatTime(flow.getCreatedTime());
        if (todoDateTimeView != null) {
            // A null or empty formatted time is shown as an empty string.
            todoDateTimeView.setText(TextUtils.isEmpty(time)?"":time);
        }
    }

    private void showCreatorName(BinderFlow flow) {
        Log.i(TAG, "setCreatorName");
        BinderMember creator = flow.getCreator();
        if (creator == null) {
            if (todoActorNameView != null) {
                todoActorNameView.setText("");
            }
        } else {
            if (todoActorNameView != null) {
                // by_whom is a format string filled with the creator's full name.
                todoActorNameView.setText(ApplicationDelegate.getString(R.string.by_whom,UserNameUtil.getActorFullName(creator)));
            }

        }
    }

    @Override
    protected boolean isEnabled() {
        // Fields are enabled only when the holder is editable and the flow exists and is not
        // completed.
        return editable && (flow != null) && !flow.isCompleted();
    }

    @Override
    protected void onTitleFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            this.inputFocused = true;

        } else {
            // The context must be an Activity or this cast fails. While the activity is finishing,
            // nothing is saved or alerted, but inputFocused is still cleared below.
            if (!((Activity) context).isFinishing()) {
                String title = titleView.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    Handler handler = new Handler();
                    handler.post(new ShowTitleRequiredTask(this, view));
                    // Returns before inputFocused is cleared, so bindItem keeps skipping the title
                    // item until focus leaves with a non-empty title.
                    return;
                }

                // Update the name unless this is a to-do whose title is unchanged.
                if ((!flow.hasTodoFlag() || !TextUtils.equals(title, getFlowName())) && listener != null)
                    listener.onUpdateTodoName(title);
            }
            this.inputFocused = false;
        }
        this.titleAlertEnabled = true;
    }

}
