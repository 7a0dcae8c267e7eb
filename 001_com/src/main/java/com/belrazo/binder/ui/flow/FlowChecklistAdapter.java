/*
 * Shows the tasks of a checklist, wrapped as ChecklistItem, in a RecyclerView and lets the user
 * complete or rename them in place. Each row's look depends on two flags: editMode swaps the
 * checkbox for a completion indicator, and checkEnabled together with the task's completion
 * decides between an editable, mention-aware text field and plain text. Checkbox clicks and
 * renames reach the caller through OnViewsClickListener. The list mutators change items in place
 * without notifying RecyclerView, while setEditMode refreshes every row. getNewTasks and
 * getCheckableTasks split the items by type for the caller.
 */
package com.belrazo.binder.ui.flow;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.ItemViewHolder;

import app.binder.share.ChecklistItem;
import members.ParticipantListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FlowChecklistAdapter  extends RecyclerView.Adapter {

    /**
     * Backing list, null until first set and then counted as empty. setItems, and addItems on a
     * null list, adopt the caller's own list, so later changes here also show up in that list.
     */
    private List items;

    private OnViewsClickListener listener;

    private ParticipantListAdapter mentionAdapter;

    /**
     * When true, rows show an indicator instead of a checkbox, and renames update the item without
     * calling onUpdateTaskName.
     */
    private boolean editMode = false;

    /**
     * Gates both the checkbox and the in-place name editor; changing it does not rebind rows
     * already shown.
     */
    private boolean checkEnabled;

    /**
     * The interface of views click action
     */
    public interface OnViewsClickListener {
        void onCompletedTask(ChecklistItem item, boolean completed);
        void onUpdateTaskName(ChecklistItem item, String text);
    }

    public FlowChecklistAdapter(OnViewsClickListener listener, ParticipantListAdapter adapter) {
        this.listener = listener;
        this.mentionAdapter = adapter;
    }

    class TaskViewHolder extends ItemViewHolder {

        private AutoMentionedTextView nameEdit;
        private CheckBox checkBox;
        private TextView nameText;
        private final ImageView indicatorView;

        public TaskViewHolder(View itemView) {
            super(itemView);

            nameEdit = (AutoMentionedTextView) itemView.findViewById(R.id.ed_task_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_task);
            nameText = (TextView) itemView.findViewById(R.id.tv_task_name);
            indicatorView =  (ImageView)itemView.findViewById(R.id.iv_task_indication);
            // Hidden until bindItem decides from editMode.
            indicatorView.setVisibility(View.GONE);
        }

        @Override
        public void bindItem(int position) {
            final ChecklistItem item = (ChecklistItem) items.get(position);
            checkBox.setVisibility(editMode ? View.GONE : View.VISIBLE);
            checkBox.setEnabled(checkEnabled);
            indicatorView.setVisibility(editMode?View.VISIBLE:View.GONE);
            if(item.isCompleted()) {
                indicatorView.setImageResource(R.drawable.ic_todo_xs);
                indicatorView.setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
            }else {
                indicatorView.setImageResource(R.drawable.ic_cb_inactive);
                indicatorView.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            }
            // A task can be renamed only while checks are enabled and it is not completed;
            // otherwise the read-only text is shown.
            boolean isEditEnable = checkEnabled && !item.isCompleted();
            if(isEditEnable) {
                nameEdit.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.GONE);
                nameText.setFocusableInTouchMode(true);
            } else {
                nameEdit.setVisibility(View.GONE);
                nameText.setVisibility(View.VISIBLE);
                nameText.setFocusable(false);
            }
            // Both name views are filled so whichever one is visible shows the current name.
            nameText.setText(item.getName());
            nameEdit.setText(item.getName());
            checkBox.setChecked(item.isCompleted());
            if (item.isCompleted()) {
                nameEdit.setPaintFlags(nameEdit.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                nameText.setPaintFlags(nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // The flag must also be cleared because holders are recycled: a row last bound to
                // a completed task would otherwise keep its strike-through.
                nameEdit.setPaintFlags(nameEdit.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                nameText.setPaintFlags(nameText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ChecklistItem item = (ChecklistItem) items.get(position);
                    if (listener != null && !editMode) {
                        listener.onCompletedTask(item, !checkBox.isChecked());
                    }
                }

            });

            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Sends the checkbox state after the click has toggled it, so the listener
                        // receives the new completion value for the item captured at bind time.
                        listener.onCompletedTask(item, checkBox.isChecked());
                    }
                }

            });

            // Stores the edit mode at bind time for the focus listener below; setEditMode rebinds
            // all rows, which keeps this tag up to date.
            nameEdit.setTag(editMode);
            nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Edits are committed only when focus leaves the field. Example: "Buy milk"
                    // changed to "Buy bread" sets the item's name and the plain text, and calls
                    // onUpdateTaskName only outside edit mode; cleared to "", both views return to
                    // "Buy milk". Unchanged text does nothing.
                    if (!hasFocus) {
                        String text = nameEdit.getText().toString();
                        String old = item.getName();
                        if (!TextUtils.isEmpty(text)) {
                            if (!TextUtils.equals(text, old)) {
                                item.setName(text);
                                if (!((Boolean)nameEdit.getTag()) && listener != null) {
                                    listener.onUpdateTaskName(item, text);
                                }
                                nameText.setText(text);
                            }
                        } else {
                            nameEdit.setText(old);
                            nameText.setText(old);
                        }
                    }
                }
            });

            nameText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The name view would consume the long press, so it is passed on to the row
                    // view to keep any row-level long-click handling working.
                    itemView.performLongClick();
                    return true;
                }
            });

            nameEdit.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemView.performLongClick();
                    return true;
                }
            });

            nameEdit.setAdapter(mentionAdapter);
            nameEdit.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence text) {
                    // Typing after a mention trigger feeds the typed text into the participant
                    // adapter's filter, which supplies the suggestions.
                    if (mentionAdapter != null) {
                        ((FilterableArrayAdapter) mentionAdapter).setFilterString(text.toString());
                    }
                }
            });

        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.mx_item_flow_check_list, parent, false);
        return new TaskViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder vh = (ItemViewHolder) holder;
        bindHolder(vh, position);
    }

    public void bindHolder(ItemViewHolder holder, final int position) {
        holder.bindItem(position);
    }

    @Override
    public int getItemCount() {
        return size();
    }

    protected int size() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    public boolean removeTask(ChecklistTask task) {
        if (items != null && !items.isEmpty() && task != null){
            for (Iterator i = items.iterator(); i.hasNext(); ) {
                ChecklistItem item = (ChecklistItem)i.next();
                // Matches by reference and removes only the first hit. Returning right after the
                // remove means the iterator is never advanced after the list changed.
                if (item.getTask() == task) {
                    items.remove(item);
                    return true;
                }
            }
        }
        return false;
    }

    public void addItems(List items) {
        if (this.items == null) {
            // Adopts the given list itself instead of copying it.
            this.items = items;
        } else {
            this.items.addAll(items);
        }
    }

    public void updateTask(ChecklistTask task) {
        if (items != null && !items.isEmpty() && task != null){
            for (Iterator i = items.iterator(); i.hasNext(); ) {
                ChecklistItem item = (ChecklistItem)i.next();
                // Matches by reference; stops at the first match, and silently does nothing when
                // none matches.
                if (item.getTask() == task) {
                    item.setTask(task);
                    return;
                }
            }
        }
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void addItem(ChecklistItem item) {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        items.add(item);
    }

    public boolean removeItem(ChecklistItem item) {
        if (items != null && !items.isEmpty() && item != null){
            for (Iterator i = items.iterator(); i.hasNext(); ) {
                ChecklistItem it = (ChecklistItem)i.next();
                if (it == item) {
                    items.remove(item);
                    return true;
                }
            }
        }
        return false;
    }

    public ChecklistItem removeItemAt(int index) {
        // An out-of-range index returns null and leaves the list unchanged; items must already be
        // set.
        if (index >= 0 && index < items.size()) {
            ChecklistItem item = (ChecklistItem)items.remove(index);
            // new tasks (type 1) are removed but not returned
            return item.getType() == 1?null:item;
        }

        return null;
    }

    public List getNewTasks() {
        List newTasks = new ArrayList();
        if (items != null) {
            for (Iterator i = items.iterator(); i.hasNext(); ) {
                ChecklistItem item = (ChecklistItem)i.next();
                // Only type 1 items with a non-empty name are returned, so blank rows added for
                // typing are left out.
                if (item.getType() == 1 && !TextUtils.isEmpty(item.getName())) {
                    newTasks.add(item);
                }
            }
        }

        return newTasks;
    }

    public List getCheckableTasks() {
        List checkableTasks = new ArrayList();
        if (items != null) {
            for (Iterator i = items.iterator(); i.hasNext(); ) {
                ChecklistItem item = (ChecklistItem)i.next();
                // Items of type 1 or 2 are never included, even when isCheckable is true.
                if (item.getType() != 1 && item.getType() != 2 && item.isCheckable()) {
                    checkableTasks.add(item);
                }
            }
        }

        return checkableTasks;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Every row's layout depends on editMode, so all rows are rebound.
        notifyDataSetChanged();
    }

    public void setCheckEnabled(boolean checkEnabled) {
        // Rows are not rebound here; the new value applies only once rows are bound again.
        this.checkEnabled = checkEnabled;
    }
}
