package com.belrazo.binder.ui.todo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.util.Log;

public class TodoDetailActivity extends MXActivity implements View.OnClickListener,
        TodoController.TodoDetailActionListener {

    public static final String TAG = TodoDetailActivity.class.getSimpleName();
    private ActionBarView actionBar;

    /**
     * Returns null for a null to-do, so callers must check before starting it.
     */
    public static Intent getStartIntent(Context context, BinderTodo todo) {
        if (todo == null) {
            Log.i(TAG,"getStartIntent(): todo is null");
            return null;
        }
        // Navigator resolves the activity class, so the intent may target a class other than this
        // one.
        Intent i = new Intent(context, Navigator.getActivity(Navigator.TODO_DETAIL_ACTIVITY));
        Bundle arguments = new Bundle();
        arguments.putString("binder_id", todo.getBinderId());
        arguments.putString("todo_id", todo.getId());
        arguments.putString("todo_object_id", todo.getObjectId());
        arguments.putString("TODO_name", todo.getName());
        i.putExtras(arguments);
        return i;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_detail);

        actionBar = (ActionBarView) findViewById(R.id.action_bar);
        actionBar.hideLeftButton();
        actionBar.showRightButton();
        actionBar.showRightButtonAsNormal(R.string.Close);
        // onClick finishes the activity only when the clicked view's id is btn_right_text.
        actionBar.setOnClickListener(this);

        TodoDetailFragment fragment = (TodoDetailFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // With no restored fragment and no extras, no fragment is added and the title is not set.
        if (fragment == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                actionBar.setTitle(R.string.ToDo_Info);
                fragment = new TodoDetailFragment();
                fragment.setTodoDetailActionListener(this);
                FragmentUtil.addFragmentById(getSupportFragmentManager(), fragment, bundle,
                        R.id.content_frame);
            }
        } else {
            actionBar.setTitle(R.string.ToDo_Info);
            fragment.setTodoDetailActionListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            finish();
        }
    }

    @Override
    public void onClose() {
        // Closing from the fragment reports RESULT_OK. The Close button calls finish without
        // setting a result, which leaves the default RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }
}
