/*
 * Binds one to-do row: binder name, to-do name, due date and a read-only completion checkbox, all
 * read through the owning FlowTodosAdapter by position. Each bind first hides the header and body
 * and shows a progress bar. They swap back only once a to-do is found, so a missing adapter,
 * missing provider or footer position leaves the spinner. Taps on the row or on the binder name go
 * to the OnActionListener, which gets the to-do from the adapter or from the name view's tag.
 */
package com.belrazo.binder.ui.highlights.todo;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.widget.ItemViewHolder;

public class FlowTodosViewHolder extends ItemViewHolder implements View.OnClickListener {
    private FlowTodosAdapter adapter;
    private final LinearLayout todoLayout;
    private final TextView binderNameView;
    private final TextView dueDateView;
    private final ViewGroup headerView;
    private final ViewGroup todoItemView;
    private final ProgressBar progressBar;
    private final CheckBox checkBox;
    private final TextView nameView;
    private final Space space;
    private FlowTodosViewHolder.OnActionListener actionListener;

    /*
      Defines callbacks for actions.
    */
    public interface OnActionListener {

        /**
         * reply is false for a plain row tap from onItemClick.
         */
        void onItemClick(View view, AbsTodo todo, boolean reply);

        void onBinderClick(View view, AbsTodo todo);
    }


    public FlowTodosViewHolder(View itemView, FlowTodosAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        todoLayout = (LinearLayout) itemView.findViewById(R.id.layout_flow_todo_item);
        if (todoLayout != null) {
            todoLayout.setVisibility(View.VISIBLE);
        }
        binderNameView = (TextView) itemView.findViewById(R.id.tv_binder_name);
        binderNameView.setOnClickListener(this);
        nameView = (TextView) itemView.findViewById(R.id.tv_flow_todo_name);
        checkBox = (CheckBox) itemView.findViewById(R.id.chk_task_completed);
        // The checkbox background is a state list that shows the inactive icon when unchecked and
        // the to-do icon when checked. The unchecked icon is tinted in the branding color.
        StateListDrawable drawable = new StateListDrawable();
        Drawable unchecked = ApplicationDelegate.getDrawable(R.drawable.ic_cb_inactive);

        drawable.addState(new int[]{-android.R.attr.state_checked}, unchecked);
        Drawable checked = ApplicationDelegate.getDrawable(R.drawable.ic_chat_to_do_blue);
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        AndroidUtils.tint(unchecked, OrgBranding.getInstance().getBrandingColor());
        checkBox.setBackgroundDrawable(drawable);
        dueDateView = (TextView) itemView.findViewById(R.id.tv_flow_todo_due_date);

        headerView = (ViewGroup) itemView.findViewById(R.id.item_header);
        todoItemView = (ViewGroup) itemView.findViewById(R.id.item_todo);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        space = (Space) itemView.findViewById(R.id.space);
    }

    @Override
    public void bindItem(int position) {
        // Every bind starts from the loading state, which also resets views that a recycled holder
        // left visible, such as the spacer.
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }

        if (todoItemView != null) {
            todoItemView.setVisibility(View.GONE);
        }

        if (space != null) {
            space.setVisibility(View.GONE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Returning here, or for a null to-do, keeps the spinner visible and the content hidden.
        if (adapter == null || adapter.getTrackingListProvider() == null) {
            return;
        }

        AbsTodo todo = adapter.getItem(position);
        if (todo == null) {
            return;
        }

        // The binder title is looked up by the to-do's binder id in the adapter's shared
        // TrackingListProvider.
        String binderName = BinderUtil.getDisplayTitle(
                adapter.getTrackingListProvider().fetchUserBinder(todo.getBinderId()));
        if (binderNameView != null) {
            binderNameView.setText(binderName);
            // The to-do is kept on the name view so onClick can pass it to the listener without
            // knowing the position.
            binderNameView.setTag(todo);
        }

        long dueDate = todo.getDueDate();
        // A due date of zero or less means none, and the text is cleared. Otherwise the date is
        // formatted and shown in the danger color if it is today or already past, and in the
        // normal date color if not.
        if (dueDate > 0) {
            if (dueDateView != null) {
                dueDateView.setText(AndroidUtils.formatDueDate(dueDate));
            }
            if (DateUtils.isToday(dueDate) || DateFormatUtil.isPassed(dueDate)) {
                dueDateView.setTextColor(ApplicationDelegate.getColor(R.color.mxColorDanger));
            } else {
                dueDateView.setTextColor(ApplicationDelegate.getColor(R.color.flow_date_color));
            }
        } else {
            if (dueDateView != null) {
                dueDateView.setText("");
            }
        }

        if (checkBox != null) {
            // Display only: the checkbox can't be clicked and just mirrors isCompleted.
            checkBox.setClickable(false);
            checkBox.setChecked(todo.isCompleted());
        }

        if (nameView != null)
            nameView.setText(todo.getName());

        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }

        if (todoItemView != null) {
            todoItemView.setVisibility(View.VISIBLE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // Shows the spacer under the last to-do only. Example: 3 to-dos plus the footer give a
        // count of 4, so position 2 gets the spacer.
        if (adapter != null && position == adapter.getItemCount() - 2 && space != null) {
            space.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (actionListener != null) {
            // At the footer position getItem returns null, and that null is what the listener
            // receives.
            AbsTodo feed = adapter.getItem(position);
            actionListener.onItemClick(view, feed, false);
        }
    }

    public void setActionListener(FlowTodosViewHolder.OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the binder name view registers this holder as its click listener; the id check
        // ignores any other view.
        if (id == R.id.tv_binder_name) {
            if (actionListener != null) {
                actionListener.onBinderClick(v, (AbsTodo) v.getTag());
            }
        }
    }
}
