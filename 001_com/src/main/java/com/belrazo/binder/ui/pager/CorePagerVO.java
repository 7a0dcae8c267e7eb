package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;

/**
 * What the page pager shows: the page or file opened, the folder and binder it belongs to, and
 * the flow, to-do or transaction it was opened from. The pager view carries it as its tag.
 */
public class CorePagerVO {

    private EntityBase openedPage;
    private BinderFolder openedFolder;
    private BinderObject binder;
    private BinderFlow flow;
    private BinderTodo todo;
    private BinderTransaction transaction;
    private boolean openedFileOnly;

    public EntityBase getOpenedPage() {
        return openedPage;
    }

    public void setOpenedPage(EntityBase openedPage) {
        this.openedPage = openedPage;
    }

    public BinderFolder getOpenedFolder() {
        return openedFolder;
    }

    public void setOpenedFolder(BinderFolder openedFolder) {
        this.openedFolder = openedFolder;
    }

    public BinderObject getBinder() {
        return binder;
    }

    public void setBinder(BinderObject binder) {
        this.binder = binder;
    }

    public BinderFlow getFlow() {
        return flow;
    }

    public void setFlow(BinderFlow flow) {
        this.flow = flow;
    }

    public BinderTodo getTodo() {
        return todo;
    }

    public void setTodo(BinderTodo todo) {
        this.todo = todo;
    }

    public BinderTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(BinderTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * True: only the pages of the opened file are shown, not those of its whole folder.
     */
    public boolean isOpenedFileOnly() {
        return openedFileOnly;
    }

    public void setOpenedFileOnly(boolean openedFileOnly) {
        this.openedFileOnly = openedFileOnly;
    }
}
