package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

public class TodoImpl implements Todo {

    private final AbsTodo absTodo;

    private final User creator;
    private final User assignee;
    private final String title;
    private final long dueTime;
    private final long createdTime;
    private final boolean flagged;
    private final boolean completed;

    public TodoImpl(AbsTodo absTodo) {
        this.absTodo = absTodo;
        // A null creator or assignee stays null instead of being wrapped.
        this.creator = absTodo.getCreator() == null ? null : new UserImpl(absTodo.getCreator());
        this.assignee = absTodo.getAssignee() == null ? null : new UserImpl(absTodo.getAssignee());
        this.title = absTodo.getName();
        this.dueTime = absTodo.getDueDate();
        this.createdTime = absTodo.getCreatedTime();
        this.flagged = absTodo.isMarked();
        this.completed = absTodo.isCompleted();
    }

    @Override
    public User getCreator() {
        return this.creator;
    }

    @Override
    public User getAssignee() {
        return this.assignee;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public long getDueTime() {
        return this.dueTime;
    }

    @Override
    public long getCreatedTime() {
        return this.createdTime;
    }

    @Override
    public Chat getChat() {
        // Each call looks up the user binder again and wraps it in a new ChatImpl, returning null
        // when no binder is found for the id.
        UserBinder userBinder = UserBinderUtils.getUserBinder(this.absTodo.getBinderId());
        return userBinder != null ? new ChatImpl(userBinder) : null;
    }

    @Override
    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    public AbsTodo getAbsTodo() {
        return absTodo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TodoImpl todo = (TodoImpl) o;
        return absTodo.equals(todo.absTodo);
    }

    @Override
    public int hashCode() {
        return absTodo.hashCode();
    }

    @Override
    public String toString() {
        return "Todo{" +
                "mCreator=" + creator +
                ", mAssignee=" + assignee +
                ", mTitle='" + title + '\'' +
                ", mDueDate=" + dueTime +
                ", mCreateDate=" + createdTime +
                ", mChat=" + absTodo.getBinderId() +
                ", mFlag=" + flagged +
                ", mCompleted=" + completed +
                '}';
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Tag 0 marks a BinderTodo and 1 any other AbsTodo; readTodo depends on the int, the id
        // and the object id being written in this order.
        if(this.absTodo instanceof BinderTodo) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
        dest.writeString(this.absTodo.getId());
        dest.writeString(this.absTodo.getObjectId());
    }

    public static final Parcelable.Creator<TodoImpl> CREATOR = new Parcelable.Creator<TodoImpl>() {
        @Override
        public TodoImpl createFromParcel(Parcel source) {
            return readTodo(source);
        }

        @Override
        public TodoImpl[] newArray(int size) {
            return newTodoArray(size);
        }

        private TodoImpl readTodo(Parcel source) {
            AbsTodo absTodo = null;
            int objectType = source.readInt();
            final String todoId = source.readString();
            final String todoObjectId = source.readString();
            if(0 == objectType) {
                absTodo = new BinderTodo();
            } else {
                absTodo = new BinderFlow();
            }
            absTodo.setId(todoId);
            absTodo.setObjectId(todoObjectId);
            return new TodoImpl(absTodo);
        }

        private TodoImpl[] newTodoArray(int size) {
            return new TodoImpl[size];
        }
    };

}
