package app.binder.share;

import com.belrazo.binder.model.entity.ChecklistTask;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the checklist screen: either an existing task of the checklist (type 0, made with
 * fromTask) or a task typed on this screen and not sent yet (type 1). The row keeps its own name,
 * completion and mentioned users, so edits can be collected and sent on save.
 */
public class ChecklistItem {

    /** An existing task of the checklist. */
    public static final int TYPE_TASK = 0;
    /** A task added on this screen, sent with the next save. */
    public static final int TYPE_NEW = 1;

    private final int type;
    private ChecklistTask task;
    private String name;
    private boolean completed;
    private List<String> mentionedUserIds = new ArrayList<>();

    public ChecklistItem(int type) {
        this.type = type;
    }

    public static ChecklistItem fromTask(ChecklistTask task) {
        ChecklistItem item = new ChecklistItem(TYPE_TASK);
        item.setTask(task);
        return item;
    }

    public int getType() {
        return type;
    }

    public ChecklistTask getTask() {
        return task;
    }

    /**
     * Takes the task's current name and completion, so a task updated by the server shows its
     * new state when the row is bound again.
     */
    public void setTask(ChecklistTask task) {
        this.task = task;
        if (task != null) {
            this.name = task.getName();
            this.completed = task.isCompleted();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Only a row backed by a task of the server can be checked or unchecked.
     */
    public boolean isCheckable() {
        return task != null;
    }

    public void setMentionedUserIds(List<String> ids) {
        mentionedUserIds = ids != null ? ids : new ArrayList<>();
    }

    /**
     * The users mentioned in the task's name: they are the task's assignees.
     */
    public List<String> getAssignees() {
        return mentionedUserIds;
    }
}
