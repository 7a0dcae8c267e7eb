package com.belrazo.binder.ui.highlights.bookmark;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;

import app.binder.share.ChatItem;

class TodoDetailsViewHolder extends BookmarksViewHolder {

    private final CheckBox checkBox;
    private final TextView nameView;
    private final LinearLayout itemLayout;
    private final TextView dueDateView;

    TodoDetailsViewHolder(Context context, View itemView, BookmarksAdapter adapter) {
        super(context, itemView, R.layout.partial_todo_details, adapter);

        checkBox = itemView.findViewById(R.id.chk_task_completed);
        checkBox.setClickable(false);
        this.nameView = itemView.findViewById(R.id.tv_flow_todo_name);
        this.dueDateView = itemView.findViewById(R.id.tv_flow_todo_due_date);
        this.itemLayout = itemView.findViewById(R.id.layout_flow_todo_item);
    }

    @Override
    public void bindItem(int position) {
        // The base class binds first, so the early returns below do not skip its work.
        super.bindItem(position);
        ChatItem chatItem = super.adapter.getItem(position);
        if (chatItem == null) {
            return;
        }
        if (itemLayout != null) {
            itemLayout.setVisibility(View.VISIBLE);
        }
        BinderFeed feed = chatItem.getFeed();
        if (feed == null) {
            return;
        }
        BinderTodo todo = feed.getTodo();

        checkBox.setChecked(todo.isCompleted());
        // Each bind tints the inactive-box drawable with the organization's branding color and
        // sets it as the checkbox background.
        Drawable drawable = ApplicationDelegate.getDrawable(R.drawable.ic_cb_inactive);
        AndroidUtils.tint(drawable, OrgBranding.getInstance().getBrandingColor());
        checkBox.setBackgroundDrawable(drawable);

        nameView.setText(todo.getName());
        long dueDateMillis = todo.getDueDate();
        // A due date of zero or below counts as unset and clears the text. A set date that is
        // today or already passed gets the danger color; for example, a date earlier today matches
        // isToday.
        if (dueDateMillis > 0) {
            dueDateView.setText(AndroidUtils.formatDueDate(dueDateMillis));
            if (DateUtils.isToday(dueDateMillis)
                    || DateFormatUtil.isPassed(dueDateMillis)) {
                dueDateView.setTextColor(ApplicationDelegate.getColor(
                        R.color.mxColorDanger));
            } else {
                dueDateView.setTextColor(ApplicationDelegate.getColor(R.color.flow_date_color));
            }
        } else {
            dueDateView.setText("");
        }

    }
}
