/*
 * Backs a task list view. It keeps the filtered tasks ordered by the chosen sort order with
 * completed tasks last, and builds the visible list with an optional collapsible header in front
 * of the completed tasks. It inflates and binds one row per list position. notifyDataSetChanged is
 * the refresh path: it sorts, rebuilds visibleTodos and then sectionHeaders, in that order, under
 * the filteredItems lock shared with the filter. List positions count header rows, so
 * toDataPosition maps them to indexes into visibleTodos. Check, mark and reorder actions are
 * passed to TaskActionListener instead of editing tasks here.
 */
package com.belrazo.binder.ui.todo.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingCheckBox;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.todo.list.TodoListFragment.SortOrder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import app.binder.share.ContactItem;

/**
 * Filtering runs through the inner filter over the base class's items and publishes into
 * filteredItems; everything the list shows is derived from filteredItems.
 */
public class TodoListAdapter extends FilterableDynamicArrayAdapter implements Filterable {

    /**
     * Callbacks for row actions; the adapter passes the task found at the tapped data position and
     * leaves the change itself to the listener.
     */
    public interface TaskActionListener {
        void onScroll(int firstVisibleItem);
        void onTaskChecked(AbsTodo todo, boolean isChecked);
        void onTaskMarked(AbsTodo todo, boolean marked);
        /**
         * after is null when the target is moved to the last open slot; see moveTask.
         */
        void onTaskReorder(AbsTodo target, AbsTodo after);
    }

    /**
     * Handles taps on a row's complete checkbox. The view's tag is the data position bindView
     * stored, and the range check drops a tag that no longer fits filteredItems after the list
     * shrank.
     */
    private final View.OnClickListener checkListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            boolean isChecked = ((CompoundButton)view).isChecked();
            int position = (Integer) view.getTag();
            if (taskActionListener != null) {
                if (position >= 0 && position < filteredItems.size()) {
                    taskActionListener.onTaskChecked((AbsTodo) filteredItems.get(position), isChecked);
                }

                // A newly checked task loses the row highlight; this only resets the field, so the
                // change shows on the next redraw.
                if (isChecked) {
                    selectedPosition = -1;
                }
            }
        }
    };

    /**
     * Handles taps on the completed-section header: flipping completedExpanded and calling
     * notifyDataSetChanged rebuilds visibleTodos with or without the completed tasks.
     */
    private final View.OnClickListener toggleCompletedListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            completedExpanded = !completedExpanded;
            notifyDataSetChanged();

            if (completedExpanded && taskActionListener != null) {
                // After expanding, visibleTodos holds every filtered task, so its size is the last
                // list position: with 3 open and 2 completed tasks there are 6 rows, the header is
                // at 3, and onScroll(5) targets the last completed task.
                taskActionListener.onScroll(visibleTodos.size());
            }
        }
    };

    /**
     * Handles taps on the starred checkbox; unlike checkListener it does not touch the selection.
     */
    private final View.OnClickListener markListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            boolean isMarked = ((CompoundButton) view).isChecked();
            int position = (Integer) view.getTag();
            if (taskActionListener != null && position >= 0 && position < filteredItems.size()) {
                taskActionListener.onTaskMarked((AbsTodo) filteredItems.get(position), isMarked);
            }
        }
    };

    private final Context context3;
    private final LayoutInflater inflater2;
    /**
     * Maps a list position to the header shown there, as a Pair whose two halves are the same
     * caption. refreshSectionHeaders puts at most one entry, in front of the first completed task.
     */
    private TreeMap sectionHeaders;

    private boolean sectionsEnabled;
    /**
     * When false and sections are enabled, completed tasks are left out of visibleTodos and only
     * their header row is shown.
     */
    private boolean completedExpanded = false;
    private int viewMode;

    /**
     * A list position, compared with the position passed to bindView; -1 means no row is
     * highlighted.
     */
    private int selectedPosition = -1;
    /**
     * Number of completed tasks behind the header; stays 0 while sections are disabled or no task
     * is completed.
     */
    private int completedCount;
    private int lastPosition;
    private boolean markMode = false;
    private boolean dragLocked = false;
    private SortOrder sortOrder = SortOrder.CUSTOMIZE;
    private boolean hasHeaders;
    private boolean editable;
    /**
     * The tasks actually shown, in filteredItems order; a data position from toDataPosition
     * indexes this list.
     */
    private final List visibleTodos;
    private TaskActionListener taskActionListener = null;
    private boolean readOnly = false;

    public TodoListAdapter(final Context context, final boolean sectionsEnabled,
            final int viewMode, final TaskActionListener actionListener) {
        super(context != null ? context : ApplicationDelegate.getContext());
        context3 = context;
        hasHeaders = false;
        editable = false;
        inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        visibleTodos = new ArrayList();
        this.sectionsEnabled = sectionsEnabled;
        this.viewMode = viewMode;
        taskActionListener = actionListener;
        completedCount = 0;
        lastPosition = 0;
        sectionHeaders = new TreeMap();
        // Same sort and rebuild sequence as notifyDataSetChanged, without the lock or a redraw.
        sort();
        refreshVisibleList();
        refreshSectionHeaders();
    }

    /**
     * Due dates that fall today or that DateFormatUtil.isPassed accepts get the overdue color;
     * others get the normal detail color.
     */
    private int getDueDateColor(final long dueDate) {
        if (DateUtils.isToday(dueDate) || DateFormatUtil.isPassed(dueDate)) {
            return context3.getResources().getColor(R.color.text_overdue_red);
        }
        return context3.getResources().getColor(R.color.text_taskdetails_blue_text);
    }

    /**
     * Set the current selected position
     */
    public void setSelectedPosition(int position) {
        // Takes a list position, header rows included, and redraws so the highlight moves at once.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Set whether the tasks are read-only
     *
     * @param readOnly
     *            true to disable completing and marking tasks
     */
    public void setReadOnly(final boolean readOnly) {
        // Only stored; rows reflect it the next time they are bound.
        this.readOnly = readOnly;
    }

    /**
     * Refresh which Todos are visible
     */
    public void refreshVisibleList() {
        // All filtered tasks are shown while sections are disabled.
        visibleTodos.clear();

        // Show only required Todos
        if (sectionsEnabled) {
            // While collapsed, only open tasks are kept and null entries are skipped. When
            // filteredItems is in comparator order, which puts completed tasks last, the kept
            // tasks are its leading part, so an index means the same task in both lists.
            if (completedExpanded) {
                visibleTodos.addAll(filteredItems);
            } else {
                for (AbsTodo item : (List<AbsTodo>) filteredItems) {
                    if (item != null && !item.isCompleted()) {
                        visibleTodos.add(item);
                    }
                }
            }
        } else {
            visibleTodos.addAll(filteredItems);
        }
    }

    /**
     * Refresh the section headers location
     */
    public void refreshSectionHeaders() {
        sectionHeaders.clear();

        completedCount = 0;
        int size = 0;
        // With sections disabled the loop never runs, leaving no header and a completed count of
        // 0.
        if (sectionsEnabled) {
            size = filteredItems.size();
        }
        for (int i = 0; i < size; i++) {
            if (!((AbsTodo) filteredItems.get(i)).isCompleted()) {
                continue;
            }

            // Completed tasks are expected to form the tail, so the count is everything from the
            // first one on: 5 tasks with the first completed at index 3 gives completedCount 2.
            completedCount = size - i;
            String completedTitle = context3.getResources().getQuantityString(
                    R.plurals.label_completed_tasks_heading, completedCount, completedCount);
            // The header's list position equals i, because only the i open tasks come before it
            // and no other header exists; the loop stops at the first completed task.
            sectionHeaders.put(i, new Pair(completedTitle, completedTitle));
            break;
        }
    }

    /**
     * The completed Todos should always be at the end if they exist
     */
    public int getCompletedCount() {
        // Counts the whole completed tail of filteredItems, whether or not it is expanded.
        return completedCount;
    }

    @Override
    public boolean matches(Object todo, String constraint) {
        String name = ((AbsTodo) todo).getName();
        // Case-insensitive substring match on the name; unnamed tasks never match, and an empty
        // constraint matches every named task.
        return !TextUtils.isEmpty(name) && name.toLowerCase().contains(constraint.toLowerCase());
    }

    @Override
    protected Comparator<AbsTodo> getComparator() {
        // The ordering is the comparator field below, which reads sortOrder on each comparison, so
        // a changed sortOrder affects the next sort.
        return comparator;
    }

    /**
     * Return the actual count of items in the list, which can be different
     * from the data list count if section headers are present
     */
    @Override
    public int getCount() {
        // Example: 3 open tasks and 2 completed ones give 3 + 1 = 4 rows when collapsed and 5 + 1
        // = 6 when expanded.
        return visibleTodos.size() + sectionHeaders.size();
    }

    /**
     * Return the Todo for the specific position in the list view, or null for a section header
     */
    public AbsTodo getTodo(final int position) {
        // Check the position for section headers
        if (sectionHeaders.containsKey(position)) {
            return null;
        }

        // Not a header, subtract the number of section headers before
        // this one to get the right position in the data list
        int dataPosition = toDataPosition(position);
        // Indexes visibleTodos, not filteredItems; a position past the last row throws from the
        // list.
        return (AbsTodo) visibleTodos.get(dataPosition);
    }

    /**
     * Returns 2 for the header row and 0 for a task row; both values must stay below
     * getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        // Check for headers first
        if (sectionHeaders.containsKey(position)) {
            // Section header
            return 2;
        } else {
            // Section item
            return 0;
        }
    }

    /**
     * Get the item ID
     *
     * @return always returns 0
     */
    @Override
    public long getItemId(final int pos) {
        return 0;
    }

    /**
     * Convert the position from the list to the actual data position
     */
    public int toDataPosition(final int pos) {
        // Maps a list position to an index in visibleTodos by subtracting the headers at or before
        // it.
        int dataPosition = pos;

        // Check the position for section headers
        if (sectionHeaders.size() > 0) {
            int headerNum = 0;
            final Iterator iterator = sectionHeaders.keySet().iterator();
            // TreeMap keys iterate in ascending order, so counting stops at the first header past
            // pos. Example: with the header at 3, pos 4 counts one header and gives data position
            // 3.
            while (iterator.hasNext() && (Integer) iterator.next() <= pos) {
                ++headerNum;
            }
            dataPosition = dataPosition - headerNum;

        }

        return dataPosition;
    }

    @Override
    protected void bindView(final View viewIn, final Context context, int pos) {
        final int itemViewType = getItemViewType(pos);
        // Highlight the current row
        if (itemViewType != 2) {
            // Only task rows are highlighted; the background is set on every bind because row
            // views are reused.
            if (pos == selectedPosition) {
                viewIn.setBackgroundColor(context.getResources().getColor(
                        R.color.list_cell_selected));
            } else {
                viewIn.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        switch (itemViewType) {
        // Normal Todo
        default:
        case 0:
            TaskViewHolder holder = null;
            // Rows are matched to their holder by tag; a view without a TaskViewHolder is left
            // unbound.
            if (viewIn.getTag() instanceof TaskViewHolder) {
                holder = (TaskViewHolder) viewIn.getTag();
            }
            if (holder == null) {
                return;
            }

            // Set up the data elements
            AbsTodo todo = null;
            todo = getTodo(pos);
            // getTodo returns null for a header position, which would mean a view-type mismatch;
            // the row is left as is.
            if (todo == null) {
                return;
            }
            // From here pos is a data position, shared by visibleTodos and filteredItems, which is
            // what the listeners look up.
            pos = toDataPosition(pos);

            // Link the data position to the checkboxes for identification
            holder.completeCheckbox.setTag(pos);
            // Both checkboxes carry the data position so checkListener and markListener can find
            // the task.
            holder.starredCheckbox.setTag(pos);

            // Set the task completion state
            final boolean isCompleted = todo.isCompleted();
            holder.completeCheckbox.setChecked(isCompleted);
            // A completed task cannot be starred or unstarred; in read-only mode starring is
            // disabled for every task.
            holder.starredCheckbox.setClickable(!isCompleted);
            if (readOnly) {
                holder.starredCheckbox.setEnabled(false);
            } else {
                holder.starredCheckbox.setEnabled(!isCompleted);
            }
            holder.starredCheckbox.setChecked(todo.isMarked());
            // we can't complete the task in read-only mode
            holder.completeCheckbox.setEnabled(!readOnly);
            if (readOnly) {
                ((CheckBox) holder.completeCheckbox).setEnabled(false);
            } else if (isCompleted) {
                holder.completeCheckbox.setChecked(true);
            } else {
                ((CheckBox) holder.completeCheckbox).setEnabled(true);
            }

            // An empty or null name shows the Unknown string instead.
            String title = todo.getName();
            if (TextUtils.isEmpty(title)) {
                holder.titleText.setText(R.string.Unknown);
            } else {
                holder.titleText.setText(title);
            }
            // Grey out the title of completed tasks
            if(isCompleted){
                holder.titleText.setTextColor(ApplicationDelegate.getColor(R.color.textview_text_disabled));
            }else {
                holder.titleText.setTextColor(ApplicationDelegate.getColor(R.color.text_tasklist_title));
            }

            //for task subtitle(Due date)
            long dueDate = todo.getDueDate();
            // A due date of 0 means none, so the subtitle is hidden; the due-date block below sets
            // the same visibility and also fills in the text and color.
            if(dueDate==0){
                ( holder.subtitleText).setVisibility(View.GONE);
            }else{
                (holder.subtitleText).setVisibility(View.VISIBLE);
            }
            // The comment icon shows only for a positive comment count.
            int commentCount = todo.getCommentCount();
            if(commentCount<=0){
                (holder.commentIcon).setVisibility(View.GONE);
            }else {
                (holder.commentIcon).setVisibility(View.VISIBLE);
            }
            dueDate = todo.getDueDate();
            if (dueDate == 0) {
                (holder.subtitleText).setVisibility(View.GONE);
            } else {
                // Text color follows getDueDateColor, so today's and past dates stand out.
                holder.subtitleText.setText(AndroidUtils.formatDueDate(dueDate));
                int color = getDueDateColor(dueDate);
                holder.subtitleText.setTextColor(color);
            }

            // Set the file attachment indicator
            if (!todo.getReferences().isEmpty()) {
                (holder.attachmentIcon).setVisibility(View.VISIBLE);
            } else {
                (holder.attachmentIcon).setVisibility(View.GONE);
            }

            //Set the assignee
            BinderMember assigneeVal = todo.getAssignee();
            // An assignee counts only with a non-empty id; teams get the team avatar, people their
            // picture with initials. Every branch sets the avatar and its visibility, since row
            // views are reused for other tasks.
            if (assigneeVal != null && !TextUtils.isEmpty(assigneeVal.getId())) {
                if (assigneeVal.isTeam()) {
                    holder.assigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else {
                    String avatarUrl = assigneeVal.getPicture();
                    holder.assigneeAvatar.loadAvatar(avatarUrl, ContactItem.getUserInitials(assigneeVal));
                }
                holder.assigneeAvatar.setVisibility(View.VISIBLE);
            } else {
                holder.assigneeAvatar.setAvatarPictureResource(0);
                holder.assigneeAvatar.setVisibility(View.GONE);
            }
            // Disable the icons and strike through the title of completed tasks
            if (isCompleted) {
                holder.commentIcon.setEnabled(false);
                holder.attachmentIcon.setEnabled(false);
                // The strike-through bit is added or removed while keeping the other paint flags,
                // because a reused view may arrive with it already set.
                holder.titleText.setPaintFlags(holder.titleText.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.commentIcon.setEnabled(true);
                holder.attachmentIcon.setEnabled(true);
                holder.titleText.setPaintFlags(holder.titleText.getPaintFlags()
                        & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // Completed rows are disabled as a whole, not only their icons.
            viewIn.setEnabled(!isCompleted);
            break;

        // Section header
        case 2:
            TaskLabelViewHolder labelHolder = null;
            if (viewIn.getTag() instanceof TaskLabelViewHolder) {
                labelHolder = (TaskLabelViewHolder) viewIn.getTag();
            }
            // Here pos is still the list position, which is the key used in sectionHeaders.
            if (sectionHeaders.get(pos) != null && labelHolder != null) {
                // Get the string to display
                String caption = ((Pair<String, String>)sectionHeaders.get(pos)).first;
                labelHolder.title.setText(caption);
                if (sectionsEnabled) {
                    // Only set the expand/collapse Completed Todos button when required
                    labelHolder.container.setOnClickListener(toggleCompletedListener);
                    // The indicator checkbox mirrors completedExpanded; the container listener is
                    // set again on each bind.
                    labelHolder.checkbox.setChecked(completedExpanded);
                }
            }
            break;
        }
    }

    /**
     * Inflates by view type; the holder is created once here and reused by every later bindView on
     * that view.
     */
    @Override
    protected View createView(final Context context, final int pos, final ViewGroup parent, final int layout) {
        View returnView = null;
        switch (getItemViewType(pos)) {
        default:
        case 0:
            // Inflate a normal task list view
            View taskView = inflater2.inflate(R.layout.task_listitem, null);
            returnView = taskView;
            // The checkbox listeners are attached once, at inflation; which task a tap belongs to
            // comes from the tags bindView sets.
            TaskViewHolder holder = new TaskViewHolder(taskView, checkListener, markListener);
            taskView.setTag(holder);
            // Register the view with the ImageRecycler class
            ImageRecycler.addAdapterView(this, taskView);
            break;

        // Inflate a section header view
        case 2:
            // The header is inflated against parent without attaching it, so its layout params
            // come from the parent; the task row is inflated with no parent.
            View labelView = inflater2.inflate(R.layout.task_label_listitem, parent, false);
            TaskLabelViewHolder labelHolder = new TaskLabelViewHolder(labelView);
            labelView.setTag(labelHolder);
            returnView = labelView;
            break;
        }
        return returnView;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every value getItemViewType returns, which are 0 and 2.
        return 3;
    }

    /**
     * Orders completed tasks after open ones, then by sortOrder; ties fall back to creation time,
     * older first.
     */
    private Comparator comparator = new Comparator<AbsTodo>() {

        @Override
        public int compare(AbsTodo o1, AbsTodo o2) {
            return compareTodos(o1, o2);
        }

        private int compareByCreatedTime(AbsTodo t1, AbsTodo t2) {
            // Compares createdTime with explicit branches rather than subtraction, giving -1, 0 or
            // 1.
            if (t1.getCreatedTime() == t2.getCreatedTime()) {
                return 0;
            }
            return t1.getCreatedTime() > t2.getCreatedTime() ? 1 : -1;
        }

        public int compareTodos(AbsTodo t1, AbsTodo t2) {
            if (t1.isCompleted() != t2.isCompleted()) {
                return t1.isCompleted() ? 1 : -1;
            }

            // The default branch orders like PRIORITY, starred tasks first.
            switch (sortOrder) {
            case PRIORITY:
                if (t1.isMarked() != t2.isMarked()) {
                    return t1.isMarked() ? -1 : 1;
                } else {
                    return compareByCreatedTime(t1, t2);
                }
            case DUE_DATE:
                // A due date of 0 means none and sorts after any set date: dates 100, 0 and 50
                // order as 50, 100, then the undated task.
                if (t1.getDueDate() != t2.getDueDate()) {
                    long d1 = t1.getDueDate();
                    long d2 = t2.getDueDate();
                    if (d1 == 0) {
                        return 1;
                    } else if (d2 == 0) {
                        return -1;
                    } else if (d1 == d2) {
                        return 0;
                    }
                    return d1 > d2 ? 1 : -1;
                } else {
                    return compareByCreatedTime(t1, t2);
                }
            case ALPHABETICALLY:
                // Null names compare as empty strings, so they sort before any non-empty name.
                String name1 = t1.getName() != null ? t1.getName() : "";
                String name2 = t2.getName() != null ? t2.getName() : "";
                if (!name1.equalsIgnoreCase(name2)) {
                    return name1.compareToIgnoreCase(name2);
                } else {
                    return compareByCreatedTime(t1, t2);
                }
            case ASSIGNEE:
                // Assignees are compared by reference; different objects are ordered by name, and
                // tasks without an assignee come last. The same assignee object falls through to
                // creation time.
                if (t1.getAssignee() != t2.getAssignee()) {
                    if (t1.getAssignee() == null) {
                        return 1;
                    } else if (t2.getAssignee() == null) {
                        return -1;
                    } else {
                        return t1.getAssignee().getName()
                                .compareToIgnoreCase(t2.getAssignee().getName());
                    }
                } else {
                    return compareByCreatedTime(t1, t2);
                }
            case CUSTOMIZE:
                // Order numbers ascend, so the lowest order number is shown first.
                if (t1.getOrderNumber() != t2.getOrderNumber()) {
                    return t1.getOrderNumber() < t2.getOrderNumber() ? -1 : 1;
                } else {
                    return compareByCreatedTime(t1, t2);
                }
            default:
                if (t1.isMarked() != t2.isMarked()) {
                    return t1.isMarked() ? -1 : 1;
                } else {
                    return compareByCreatedTime(t1, t2);
                }
            }
        }
    };


    @Override
    public void notifyDataSetChanged() {
        // Uses the same lock as the filter, which reads the tasks under it on its worker thread.
        // The sort must come before both refreshes.
        synchronized (filteredItems) {
            // The sort must run first: refreshVisibleList relies on completed tasks being last,
            // and refreshSectionHeaders reads completed positions from the sorted filteredItems.
            sort();
            refreshVisibleList();
            refreshSectionHeaders();
        }
        // The list redraw happens outside the lock, after the data has been rebuilt.
        super.notifyDataSetChanged();
    }

    /**
     * Sets the order and re-sorts right away.
     */
    public void sortBy(SortOrder sortOrder) {
        setSortOrder(sortOrder);
        notifyDataSetChanged();
    }

    /**
     * Stores the order only; the next notifyDataSetChanged applies it.
     */
    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Get the number of Todos in the current filtered task list that aren't completed
     */
    public int getSelectableCount() {
        // The section header is not selectable
        if (getCompletedCount() == 0) {
            // No completed tasks means no header row, so every row counts; with sections disabled
            // this count includes completed tasks too.
            return getCount();
        }

        if (completedExpanded) {
            // Both branches give the number of open tasks: 3 open and 2 completed give 6 - 2 - 1 =
            // 3 when expanded and 4 - 1 = 3 when collapsed.
            return getCount() - getCompletedCount() - 1;
        } else {
            return getCount() - 1;
        }
    }

    @Override
    public void filter(String s) {
        super.filter(s);
    }

    /**
     * Get the filtered Todos
     */
    public List getTodos() {
        // Returns the adapter's own filteredItems list, not a copy.
        return filteredItems;
    }

    /**
     * Reordering is allowed only while mark mode is on; see canReorder.
     */
    public void setMarkMode(boolean inMarkMode) {
        markMode = inMarkMode;
    }

    /**
     * Move a task to another position in the active list
     */
    public void moveTask(int fromPos, int toPos) {
        // Moving the task breaks the primary sort mode
        sortOrder = SortOrder.CUSTOMIZE;

        // Check if the positions are valid and reorder the task
        if (filteredItems.size() > 0
                && fromPos >= 0 && fromPos < getSelectableCount()
                && toPos >= 0 && toPos < getSelectableCount()) {
            // fromPos and toPos are data positions into filteredItems, limited to the open tasks
            // by getSelectableCount; sortOrder has already switched to CUSTOMIZE even if the
            // positions turn out invalid.
            AbsTodo fromTodo = (AbsTodo) filteredItems.get(fromPos);

            // Special situation when the To Position is greater than the From Position
            AbsTodo afterPos = null;
            // When moving down, the moved task still sits before toPos, so the neighbor after the
            // target slot is one further on: moving from 1 to 3 among 5 open tasks reads the task
            // at 4. Moving up from 3 to 1 reads the task now at 1.
            int afterIndex = toPos > fromPos ? toPos + 1 : toPos;
            // Moving to the last open slot leaves afterPos null.
            if (toPos < getSelectableCount() - 1) {
                afterPos = (AbsTodo) filteredItems.get(afterIndex);
            }

            // filteredItems is not reordered here; the listener gets the moved task and its new
            // neighbor.
            if (taskActionListener != null) {
                taskActionListener.onTaskReorder(fromTodo, afterPos);
            }
        }
    }

    /**
     * Takes a list position; headers and completed tasks cannot be dragged, and dragging needs
     * mark mode with dragLocked false.
     */
    public boolean canReorder(int position) {
        AbsTodo todo = getTodo(position);
        if (todo != null) {
            return markMode && !todo.isCompleted() && !dragLocked;
        }
        return false;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread;
     * filteredItems is the lock shared with notifyDataSetChanged.
     */
    private Filter filter = new Filter() {

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Copies the results into filteredItems, then re-sorts them and rebuilds sections on
            // the UI thread.
            if (results != null && results.values != null) {
                // filteredItems is replaced in place under the lock, so notifyDataSetChanged and
                // performFiltering never see it half filled.
                synchronized (filteredItems) {
                    filteredItems.clear();
                    filteredItems.addAll((List) results.values);
                }
            }
            // Null results keep the old filteredItems, but the list is still re-sorted and
            // redrawn.
            TodoListAdapter.this.notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            FilterResults results = new FilterResults();
            List matched = new ArrayList();
            // The whole unfiltered items list is scanned under the lock, and filterText is updated
            // there on the worker thread.
            synchronized (filteredItems) {
                // Matches are collected into a separate list; filteredItems is only replaced when
                // the results are published on the UI thread.
                filterText = constraint.toString();
                for (int i = 0; i < items.size(); i++) {
                    AbsTodo todo = (AbsTodo) items.get(i);
                    if (matches(todo, constraint.toString())) {
                        matched.add(todo);
                    }
                }
                results.count = matched.size();
                results.values = matched;
            }
            return results;
        }
    };

    @Override
    public boolean isEmpty() {
        // Reports non-empty whenever the unfiltered items hold a task, even if the current filter
        // matched none.
        if (items != null && items.size() > 0) {
            return false;
        }
        return super.isEmpty();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the header row.
        return getTodo(position);
    }

    /**
     * Caches a task row's child views; created once in createView and kept as the row view's tag.
     */
    static class TaskViewHolder {
        public ImageView dragHandle;
        public BrandingCheckBox completeCheckbox;
        public CheckBox starredCheckbox;
        public TextView titleText;
        public TextView subtitleText;
        public BrandingStateImageView attachmentIcon;
        public BrandingStateImageView commentIcon;
        public MXAvatarImageView assigneeAvatar;
        public RelativeLayout mainLayout;

        /**
         * Both checkbox listeners are shared adapter fields, so every row reports to the same
         * handlers.
         */
        public TaskViewHolder(final View holderView, final View.OnClickListener check, final View.OnClickListener mark) {
            this.completeCheckbox = (BrandingCheckBox) holderView.findViewById(R.id.task_checkbox);
            (this.completeCheckbox).setOnClickListener(check);
            this.starredCheckbox = (CheckBox) holderView.findViewById(R.id.task_starred_checkbox);
            (this.starredCheckbox).setOnClickListener(mark);
            this.titleText = (TextView) holderView.findViewById(R.id.task_title_textview);
            this.subtitleText = (TextView) holderView.findViewById(R.id.task_subtitle_textview);
            this.attachmentIcon = (BrandingStateImageView) holderView.findViewById(R.id.task_attachment_imageview);
            this.commentIcon = (BrandingStateImageView) holderView.findViewById(R.id.task_comment_imageview);
            this.assigneeAvatar = (MXAvatarImageView) holderView.findViewById(R.id.task_assign_placeholder);
            this.dragHandle = (ImageView) holderView.findViewById(R.id.drag_move_imageview);
            this.mainLayout = (RelativeLayout) holderView.findViewById(R.id.main_relative_layout);

        }

    }

    /**
     * Caches the completed-section header's views: the tap container, the caption and the expand
     * indicator.
     */
    static class TaskLabelViewHolder {
        public View container;
        public TextView title;
        public CheckBox checkbox;

        public TaskLabelViewHolder(final View headerView) {
            this.container = headerView.findViewById(R.id.task_label_section);
            this.title = (TextView) headerView.findViewById(R.id.task_label);
            this.checkbox = (CheckBox) headerView.findViewById(R.id.task_label_indicator);
        }

    }
}
