/*
 * Stand-in for the maker's core SDK (binder flow interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

public class BinderFlowInteractorImpl extends StandInInteractor implements BinderFlowInteractor {

    private BinderFlow mFlow;
    private OnBinderFlowCallback mFlowCallback;
    private OnFlowActivityCallback mActivityCallback;
    private OnFlowChecklistCallback mChecklistCallback;
    private OnChecklistTaskCallback mTaskCallback;

    private boolean hasFlow(Interactor.Callback<?> callback) {
        if (!signedIn(callback)) {
            return false;
        }
        if (mFlow == null || !mFlow.isLive()) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "flow not found");
            return false;
        }
        return true;
    }

    private String flowId() {
        return mFlow.getId();
    }

    private void change(String key, Object value) {
        Map<String, Object> r = server.record(mFlow.getObjectId(), mFlow.getId());
        r.put(key, value);
        r.put("updated_time", StandInBinders.now());
        server.push("flow", mFlow.getObjectId(), StandInServer.OP_UPDATED, mFlow);
        server.push(StandInBinders.KIND_TODO, mFlow.getObjectId(), StandInServer.OP_UPDATED, mFlow);
    }

    /** Passes the pushes about this flow, its sign file, its checklists, tasks, files and activities on. */
    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (mFlow == null) {
            return;
        }
        if ("flow".equals(kind) && items.contains(mFlow) && mFlowCallback != null) {
            if (op == StandInServer.OP_DELETED) {
                mFlowCallback.onBinderFlowDeleted();
            } else {
                mFlowCallback.onBinderFlowUpdated();
            }
        } else if ("signature_file".equals(kind) && op == StandInServer.OP_UPDATED && items.contains(mFlow.getBaseObject())
                && mFlowCallback != null) {
            mFlowCallback.onBinderFlowUpdated();
        } else if ("flow_reference".equals(kind) && flowId().equals(parentId) && mFlowCallback != null) {
            List<FlowReference> l = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mFlowCallback.onFlowAttachmentsCreated(l);
            } else if (op == StandInServer.OP_UPDATED) {
                mFlowCallback.onFlowAttachmentsUpdated(l);
            } else {
                mFlowCallback.onFlowAttachmentsDeleted(l);
            }
        } else if ("checklist".equals(kind) && flowId().equals(parentId) && mChecklistCallback != null) {
            List<BinderChecklist> l = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mChecklistCallback.onChecklistsCreated(l);
            } else if (op == StandInServer.OP_UPDATED) {
                mChecklistCallback.onChecklistsUpdated(l);
            } else {
                mChecklistCallback.onChecklistsDeleted(l);
            }
        } else if ("checklist_task".equals(kind) && mTaskCallback != null) {
            List<ChecklistTask> l = cast(items);
            if (op == StandInServer.OP_CREATED) {
                mTaskCallback.onChecklistTasksCreated(l);
            } else if (op == StandInServer.OP_UPDATED) {
                mTaskCallback.onChecklistTasksUpdated(l);
            } else {
                mTaskCallback.onChecklistTasksDeleted(l);
            }
        } else if (StandInBinders.KIND_FEED.equals(kind) && mFlow.getObjectId().equals(parentId) && mActivityCallback != null) {
            List<BinderFeed> mine = new ArrayList<>();
            for (EntityBase e : items) {
                if (mFlow.equals(server.record(e.getObjectId(), e.getId()).get("flow"))) {
                    mine.add((BinderFeed) e);
                }
            }
            if (mine.isEmpty()) {
                return;
            }
            if (op == StandInServer.OP_CREATED) {
                mActivityCallback.onActivitiesCreated(mine);
            } else if (op == StandInServer.OP_UPDATED) {
                mActivityCallback.onActivitiesUpdated(mine);
            } else {
                mActivityCallback.onActivitiesDeleted(mine);
            }
        }
    }

    private List<ChecklistTask> addTasks(BinderChecklist checklist, List<String> names) {
        List<ChecklistTask> tasks = new ArrayList<>();
        if (names == null) {
            return tasks;
        }
        for (String n : names) {
            String id = "k" + StandInServer.newId();
            Map<String, Object> r = server.record(checklist.getObjectId(), id);
            r.put("kind", "checklist_task");
            r.put("parent", checklist.getId());
            r.put("name", n);
            r.put("created_time", StandInBinders.now());
            tasks.add(new ChecklistTask(checklist.getObjectId(), id));
        }
        if (!tasks.isEmpty()) {
            server.push("checklist_task", checklist.getId(), StandInServer.OP_CREATED, tasks);
        }
        return tasks;
    }

    public BinderFlowInteractorImpl() {
    }

    @Override
    public void assignTo(UserObject user, Object callback) {
        if (mFlow == null) {
            return;
        }
        String uid = user == null ? null : user.getUserId();
        change("assignee", uid != null && server.exists(mFlow.getObjectId(), StandInBinders.memberItemId(uid))
                ? new BinderMember(mFlow.getObjectId(), StandInBinders.memberItemId(uid)) : null);
    }

    @Override
    public void cleanup() {
        stopListening();
        mFlowCallback = null;
        mActivityCallback = null;
        mChecklistCallback = null;
        mTaskCallback = null;
    }

    /**
     * Makes a checklist in the flow; the second argument holds the users its name mentions (the
     * callers add the tasks one by one afterwards). The flow shows it as its last checklist and a
     * feed in the flow tells of it.
     */
    @Override
    public void createCheckList(String name, List<String> mentions, Interactor.Callback<BinderChecklist> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        String id = "l" + StandInServer.newId();
        Map<String, Object> r = server.record(mFlow.getObjectId(), id);
        r.put("kind", "checklist");
        r.put("parent", flowId());
        r.put("name", name);
        r.put("mentions", mentions == null ? new ArrayList<String>() : new ArrayList<>(mentions));
        r.put("created_time", StandInBinders.now());
        BinderChecklist checklist = new BinderChecklist(mFlow.getObjectId(), id);
        server.record(mFlow.getObjectId(), flowId()).put("last_checklist", checklist);
        server.push("checklist", flowId(), StandInServer.OP_CREATED, checklist);
        Map<String, Object> extra = new HashMap<>();
        extra.put("flow", mFlow);
        extra.put("checklist", checklist);
        StandInBinders.addFeed(mFlow.getObjectId(), StandInBinders.FEED_CHECKLIST_ADDED, extra);
        StandInBinders.flowUpdated(mFlow);
        server.answer(callback, checklist);
    }

    @Override
    public void createChecklistTask(BinderChecklist checklist, String name, List<String> assignees, Interactor.Callback<Void> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        addTasks(checklist, java.util.Collections.singletonList(name));
        StandInBinders.flowUpdated(mFlow);
        ok(callback);
    }

    @Override
    public void createChecklistTemplate(String name, String[] items, Interactor.Callback<Void> callback) {
        if (!signedIn(callback)) {
            return;
        }
        String id = "m" + StandInServer.newId();
        Map<String, Object> r = server.record(server.getUserId(), id);
        r.put("kind", "checklist_template");
        r.put("parent", server.getUserId());
        r.put("name", name);
        // The template's tasks, as ChecklistTemplate reads them; a checklist without tasks hands none.
        r.put("tasks", items == null ? new ArrayList<>() : new ArrayList<>(java.util.Arrays.asList(items)));
        ok(callback);
    }

    @Override
    public void createReferences(List<BinderFile> files, List<BinderFolder> folders, Interactor.Callback<Void> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        List<FlowReference> refs = new ArrayList<>();
        List<EntityBase> all = new ArrayList<>();
        if (files != null) {
            all.addAll(files);
        }
        if (folders != null) {
            all.addAll(folders);
        }
        for (EntityBase e : all) {
            String id = "a" + StandInServer.newId();
            Map<String, Object> r = server.record(mFlow.getObjectId(), id);
            r.put("kind", "flow_reference");
            r.put("parent", flowId());
            List<EntityBase> one = new ArrayList<>();
            one.add(e);
            r.put("files", one);
            r.put("created_time", StandInBinders.now());
            refs.add(new FlowReference(mFlow.getObjectId(), id));
        }
        if (!refs.isEmpty()) {
            server.push("flow_reference", flowId(), StandInServer.OP_CREATED, refs);
        }
        ok(callback);
    }

    @Override
    public void deleteChecklist(BinderChecklist checklist, Interactor.Callback<Void> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        server.remove(checklist.getObjectId(), checklist.getId());
        List<BinderChecklist> left = StandInBinders.children("checklist", mFlow.getObjectId(), flowId(), BinderChecklist.class);
        server.record(mFlow.getObjectId(), flowId()).put("last_checklist", left.isEmpty() ? null : left.get(left.size() - 1));
        server.push("checklist", flowId(), StandInServer.OP_DELETED, checklist);
        StandInBinders.flowUpdated(mFlow);
        ok(callback);
    }

    @Override
    public void deleteReference(FlowReference reference, Interactor.Callback<Void> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        server.remove(reference.getObjectId(), reference.getId());
        server.push("flow_reference", flowId(), StandInServer.OP_DELETED, reference);
        ok(callback);
    }

    @Override
    public void deleteTextMessage(BinderComment comment, Interactor.Callback<Void> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        Object feed = server.record(comment.getObjectId(), comment.getId()).get("feed");
        server.remove(comment.getObjectId(), comment.getId());
        if (feed instanceof BinderFeed) {
            StandInBinders.deleteFeed((BinderFeed) feed);
        }
        ok(callback);
    }

    @Override
    public void init(BinderFlow flow, Object flowCallback, Object activityCallback, Object checklistCallback, Object taskCallback) {
        mFlow = flow;
        mFlowCallback = flowCallback instanceof OnBinderFlowCallback ? (OnBinderFlowCallback) flowCallback : null;
        mActivityCallback = activityCallback instanceof OnFlowActivityCallback ? (OnFlowActivityCallback) activityCallback : null;
        mChecklistCallback = checklistCallback instanceof OnFlowChecklistCallback ? (OnFlowChecklistCallback) checklistCallback : null;
        mTaskCallback = taskCallback instanceof OnChecklistTaskCallback ? (OnChecklistTaskCallback) taskCallback : null;
        listen();
    }

    @Override
    public void makeTodo(boolean toTodo, String text, List assignees, Object callback) {
        if (mFlow == null) {
            return;
        }
        change("todo_flag", toTodo);
        if (toTodo && assignees != null && !assignees.isEmpty() && assignees.get(0) instanceof UserObject) {
            assignTo((UserObject) assignees.get(0), null);
        }
        final OnBinderFlowCallback cb = mFlowCallback;
        if (cb != null) {
            server.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onFlowTodoUpdated();
                }
            });
        }
    }

    @Override
    public void setBookmarked(boolean bookmarked, Interactor.Callback<Void> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        change("bookmarked", bookmarked);
        ok(callback);
    }

    @Override
    public void setCompleted(boolean completed, Interactor.Callback callback) {
        if (!hasFlow(callback)) {
            return;
        }
        change("completed", completed);
        okRaw(callback, null);
    }

    @Override
    public void setDueDate(long dueDate, Interactor.Callback<Void> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        change("due_date", dueDate);
        ok(callback);
    }

    @Override
    public void setFlagged(boolean flagged, Interactor.Callback<Void> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        // The star of a to-do row reads isMarked.
        change("marked", flagged);
        ok(callback);
    }

    @Override
    public void setReminderMe(long time, Object callback) {
        if (mFlow == null) {
            return;
        }
        change("reminder_time", time);
    }

    @Override
    public void subscribe(Interactor.Callback callback) {
        if (!hasFlow(callback)) {
            return;
        }
        listen();
        // The flow screen (FlowInitCallback) takes this as a Void answer and reads the flow itself.
        server.answerNow(callback, null);
    }

    @Override
    public void subscribeActivities(Interactor.Callback callback) {
        if (!hasFlow(callback)) {
            return;
        }
        List<BinderFeed> out = new ArrayList<>();
        for (BinderFeed f : StandInBinders.feeds(mFlow.getObjectId())) {
            if (mFlow.equals(server.record(f.getObjectId(), f.getId()).get("flow"))) {
                out.add(f);
            }
        }
        server.answerNow(callback, out);
    }

    @Override
    public void subscribeChecklistTasks(BinderChecklist checklist, Interactor.Callback callback) {
        if (!hasFlow(callback)) {
            return;
        }
        server.answerNow(callback, StandInBinders.children("checklist_task", checklist.getObjectId(), checklist.getId(), ChecklistTask.class));
    }

    @Override
    public void subscribeChecklistTemplates(Interactor.Callback<List<ChecklistTemplate>> callback) {
        if (!signedIn(callback)) {
            return;
        }
        List<ChecklistTemplate> out = new ArrayList<>();
        for (String[] ids : server.find("checklist_template", server.getUserId())) {
            out.add(new ChecklistTemplate(ids[0], ids[1]));
        }
        server.answerNow(callback, out);
    }

    @Override
    public void subscribeChecklists(Interactor.Callback<List<BinderChecklist>> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        server.answerNow(callback, StandInBinders.children("checklist", mFlow.getObjectId(), flowId(), BinderChecklist.class));
    }

    @Override
    public void subscribeReferences(Interactor.Callback<List<FlowReference>> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        server.answerNow(callback, StandInBinders.children("flow_reference", mFlow.getObjectId(), flowId(), FlowReference.class));
    }

    @Override
    public void updateChecklist(BinderChecklist checklist, String name, List<String> mentions, Interactor.Callback<Void> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        Map<String, Object> r = server.record(checklist.getObjectId(), checklist.getId());
        r.put("name", name);
        r.put("mentions", mentions == null ? new ArrayList<String>() : new ArrayList<>(mentions));
        server.push("checklist", flowId(), StandInServer.OP_UPDATED, checklist);
        StandInBinders.flowUpdated(mFlow);
        ok(callback);
    }

    @Override
    public void updateTextMessage(BinderComment comment, String text, String richText, List mentions, Interactor.Callback<Void> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        StandInBinders.updateComment(comment, text, richText);
        ok(callback);
    }

    @Override
    public void uploadClipFile(Object folder, String path, String name, Interactor.Callback callback) {
        uploadResourceFile(folder instanceof BinderFolder ? (BinderFolder) folder : null, path, name, callback);
    }

    @Override
    public void uploadResourceFile(BinderFolder folder, String path, String name, Interactor.Callback<BinderReference> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        String kept = FileImportInteractorImpl.keep(path, name);
        if (kept == null) {
            server.fail(callback, StandInServer.ERR_BAD_REQUEST, "the file cannot be read");
            return;
        }
        BinderFile file = StandInBinders.addFile(mFlow.getObjectId(), folder == null ? null : folder.getId(),
                name == null ? new java.io.File(path).getName() : name, kept, FileImportInteractorImpl.PAGE_DOCUMENT);
        String id = "a" + StandInServer.newId();
        Map<String, Object> r = server.record(mFlow.getObjectId(), id);
        r.put("kind", "flow_reference");
        r.put("parent", flowId());
        List<EntityBase> one = new ArrayList<>();
        one.add(file);
        r.put("files", one);
        r.put("file", file);
        server.push("flow_reference", flowId(), StandInServer.OP_CREATED, new FlowReference(mFlow.getObjectId(), id));
        server.answer(callback, new BinderReference(mFlow.getObjectId(), id));
    }

    @Override
    public void deleteChecklistTask(BinderChecklist checklist, ChecklistTask task, Interactor.Callback<Void> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        server.remove(task.getObjectId(), task.getId());
        server.push("checklist_task", checklist.getId(), StandInServer.OP_DELETED, task);
        ok(callback);
    }

    @Override
    public void update(String name, List members, String note, boolean marked, Interactor.Callback callback) {
        if (!hasFlow(callback)) {
            return;
        }
        Map<String, Object> r = server.record(mFlow.getObjectId(), mFlow.getId());
        r.put("name", name);
        r.put("note", note);
        r.put("marked", marked);
        change("updated_time", StandInBinders.now());
        okRaw(callback, null);
    }

    @Override
    public void updateChecklistTask(ChecklistTask task, String name, List<String> assignees, boolean completed, Interactor.Callback<Void> callback) {
        if (!hasFlow(callback)) {
            return;
        }
        Map<String, Object> r = server.record(task.getObjectId(), task.getId());
        // A null name (ticking a task off) keeps the task's name.
        if (name != null) {
            r.put("name", name);
        }
        r.put("completed", completed);
        server.push("checklist_task", String.valueOf(r.get("parent")), StandInServer.OP_UPDATED, task);
        StandInBinders.flowUpdated(mFlow);
        ok(callback);
    }
}
