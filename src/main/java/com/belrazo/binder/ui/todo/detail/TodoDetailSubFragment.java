package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.util.Log;

public class TodoDetailSubFragment<P extends MvpPresenter> extends MvpFragment<P> {
    private final static String TAG = TodoDetailSubFragment.class.getSimpleName();

    protected String mTodoId;
    protected String mTodoObjectId;
    protected String mBinderId;
    protected BinderTodo mBinderTodo;
    protected BinderObject mBinderObject;
    protected boolean mCanWrite;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, since getArguments() is
        // dereferenced without a check.
        mTodoId = getArguments().getString("todo_id");
        mTodoObjectId = getArguments().getString("todo_object_id");
        mBinderId = getArguments().getString("binder_id");

        mBinderTodo = new BinderTodo();
        mBinderTodo.setId(mTodoId);
        mBinderTodo.setObjectId(mTodoObjectId);
        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(mBinderId);
        // Write permission is taken once, from an object that holds only the binder id.
        mCanWrite = mBinderObject.canWrite();
        Log.i(TAG, "mTodoId = {}, mTodoObjectId = {}, mBinderId = {}, mCanWrite = {}", mTodoId, mTodoObjectId, mBinderId, mCanWrite);
    }
}
