package com.obvivex.betalksdk.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.sdk.chat.impl.TodoImpl;
import com.obvivex.betalksdk.common.model.User;

/**
 * Object class that represents the data object of a Group Todo.
 */
public class Todo implements Parcelable {
    private com.belrazo.sdk.chat.model.Todo belrazoTodo;

    public Todo(com.belrazo.sdk.chat.model.Todo mxTodo) {
        this.belrazoTodo = mxTodo;
    }

    public static com.belrazo.sdk.chat.model.Todo getTodo(Todo todo) {
        return todo == null ? null : todo.belrazoTodo;
    }

    /**
     * Get the assignee of this Todo.
     *
     * @return User instance, or null if there is no assignee
     */
    public User getAssignee() {

        com.belrazo.sdk.common.model.User user = belrazoTodo.getAssignee();
        // Only getAssignee checks for null; getCreator and getChat always return a wrapper.
        return user == null ? null : new User(user);
    }

    /**
     * Get the Chat instance where this todo belongs to
     *
     * @return Chat instance
     */
    public Chat getChat() {
        return new Chat(belrazoTodo.getChat());
    }

    /**
     * Get created timestamp of this todo
     *
     * @return long value of timestamp
     */
    public long getCreatedTime() {
        return belrazoTodo.getCreatedTime();
    }

    /**
     * Get the user who created this Todo
     *
     * @return User instance
     */
    public User getCreator() {
        return new User(belrazoTodo.getCreator());
    }

    /**
     * Get due date of this todo
     *
     * @return long value of timestamp
     */
    public long getDueTime() {
        return belrazoTodo.getDueTime();
    }

    /**
     * Get title of this todo
     *
     * @return String value
     */
    public String getTitle() {
        return belrazoTodo.getTitle();
    }

    /**
     * If this todo is completed
     *
     * @return boolean
     */
    public boolean isCompleted() {
        return belrazoTodo.isCompleted();
    }

    /**
     * If this todo is flagged
     *
     * @return boolean
     */
    public boolean isFlagged() {
        return belrazoTodo.isFlagged();
    }

    @Override
    public int describeContents() {
        return belrazoTodo.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        belrazoTodo.writeToParcel(dest, flags);
    }

    public static final Creator<Todo> CREATOR = new Creator<Todo>() {
        @Override
        public Todo createFromParcel(Parcel source) {
            return new Todo(TodoImpl.CREATOR.createFromParcel(source));
        }

        @Override
        public Todo[] newArray(int size) {
            return new Todo[size];
        }
    };

}
