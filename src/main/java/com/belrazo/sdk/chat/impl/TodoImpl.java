package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

public class TodoImpl implements Todo {
    private final BinderTodo binderTodo;

    /**
     * Reads the two strings in the order writeToParcel wrote them: id first, then object id.
     */
    public static final Parcelable.Creator<Todo> CREATOR = new Parcelable.Creator<Todo>() {
        @Override
        public Todo createFromParcel(Parcel source) {
            BinderTodo binderTodo = new BinderTodo();
            binderTodo.setId(source.readString());
            binderTodo.setObjectId(source.readString());
            return new TodoImpl(binderTodo);
        }

        @Override
        public Todo[] newArray(int size) {
            return new Todo[size];
        }
    };

    public TodoImpl(BinderTodo binderTodo) {
        this.binderTodo = binderTodo;
    }

    public BinderTodo getBinderTodo() {
        return binderTodo;
    }

    @Override
    public User getAssignee() {
        // A null assignee gives null; otherwise each call returns a new UserImpl, so two calls
        // give distinct objects.
        return binderTodo.getAssignee() == null ? null : new UserImpl(binderTodo.getAssignee());
    }

    @Override
    public Chat getChat() {
        // Looks the chat up by the to-do's binder id and returns null when no user binder is found
        // for it.
        UserBinder userBinder = UserBinderUtils.getUserBinder(binderTodo.getBinderId());
        return userBinder == null ? null : new ChatImpl(userBinder);
    }

    @Override
    public long getCreatedTime() {
        return binderTodo.getCreatedTime();
    }

    @Override
    public User getCreator() {
        return binderTodo.getCreator() == null ? null : new UserImpl(binderTodo.getCreator());
    }

    @Override
    public long getDueTime() {
        // The SDK's due time is the binder to-do's due date.
        return binderTodo.getDueDate();
    }

    @Override
    public String getTitle() {
        return binderTodo.getName();
    }

    @Override
    public boolean isCompleted() {
        return binderTodo.isCompleted();
    }

    @Override
    public boolean isFlagged() {
        // Flagged is the binder to-do's marked state.
        return binderTodo.isMarked();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel: id, then object id.
        dest.writeString(binderTodo.getId());
        dest.writeString(binderTodo.getObjectId());
    }
}
