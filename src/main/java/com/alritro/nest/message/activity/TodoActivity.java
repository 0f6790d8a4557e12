/*
 * Shows the detail of one to-do item, passed in the launching intent, in a fragment built by a
 * to-do controller. onCreate sets the title from the to-do's chat, creates the controller and asks
 * it for a detail fragment whose close action finishes the screen. If the extra, the controller or
 * the fragment is missing, the screen finishes at once. The controller is cleaned up in onDestroy.
 */
package com.alritro.nest.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.BindView;

import com.obvivex.betalksdk.chat.controller.TodoController;
import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.chat.model.Todo;
import com.obvivex.betalksdk.common.ContextWrapper;
import com.alritro.rmad.R;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.view.TitleView;

public class TodoActivity extends BasicActivity {
    private static final String EXTRA_TODO = "todo";

    @BindView(R.id.title)
    TitleView mTitleView;

    /**
     * Null until onCreate builds it from the intent's to-do, and set back to null after cleanup.
     */
    private TodoController mTodoController = null;

    public static void launch(Activity activity, Todo todo) {
        Intent intent = new Intent(activity, TodoActivity.class);
        intent.putExtra(EXTRA_TODO, todo);
        AppManager.getAppManager().startActivity(activity, intent, "");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the same library wrapper the meeting screen uses.
        super.attachBaseContext(ContextWrapper.wrap(newBase, this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.alritro.rmad.R.layout.activity_titleview_fragment);

        Intent intent = getIntent();
        Fragment fragment = null;
        if (intent.hasExtra(EXTRA_TODO)) {
            Todo todo = intent.getParcelableExtra(EXTRA_TODO);
            // Sets the title before the controller is created, so the title shows even when no
            // fragment follows and the screen closes.
            initTitleView(todo);

            mTodoController = ImUtils.getInstance().createTodoController(todo);

            if (mTodoController != null) {
                // The fragment's close action finishes this screen the same way the title's back
                // icon does.
                fragment = mTodoController.createTodoDetailFragment(new TodoController.TodoDetailActionListener() {
                    @Override
                    public void onClose() {
                        AppManager.getAppManager().finishActivity();
                    }
                });
            }
        }

        // A fragment exists only when the extra was present and a controller was created, so every
        // other case ends here.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(com.alritro.rmad.R.id.fragment_container, fragment)
                    .commit();
        } else {
            AppManager.getAppManager().finishActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTodoController != null) {
            mTodoController.cleanup();
            mTodoController = null;
        }
    }

    private void initTitleView(Todo todo) {
        mTitleView.setLeftIconAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity();
            }
        });
        // The title is set only when the to-do has a chat; otherwise the layout's default title
        // stays.
        Chat chat = todo.getChat();
        if (chat != null) {
            mTitleView.setTitle(chat.getTopic());
        }
    }
}
