package com.alritro.nest.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvivex.betalksdk.chat.controller.GlobalSearchController;
import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.chat.model.FeedData;
import com.obvivex.betalksdk.chat.model.Todo;
import com.obvivex.betalksdk.common.ActionListener;
import com.obvivex.betalksdk.common.ContextWrapper;
import com.obvivex.betalksdk.common.EventListener;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.rmad.R;

public class ChatSearchActivity extends BasicActivity {
    /**
     * Extra key carrying the initial search text.
     */
    private static final String PARAM_KEYWORD = "PARAM_KEYWORD";

    private GlobalSearchController mGlobalSearchController = null;

    private FragmentManager.FragmentLifecycleCallbacks mCallbacks;

    /**
     * findView compares this exactly against each view's canonical class name. If no view matches,
     * the keyword is simply not filled in.
     */
    private static final String EDIT_VIEW_NAME =
            "com.belrazo.binder.ui.widget.ClearableEditText";

    public static void launch(Activity startingActivity, String keyword) {
        Intent intent = new Intent(startingActivity, ChatSearchActivity.class);
        intent.putExtra(PARAM_KEYWORD, keyword);
        AppManager.getAppManager().startActivity(startingActivity,
                intent, "");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapper.wrap(newBase, this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_only);
        Fragment fragment = null;
        mGlobalSearchController = ImUtils.getInstance().getGlobalSearchController();
        if (mGlobalSearchController != null) {
            // A feed result opens its chat scrolled to that feed.
            mGlobalSearchController.setOpenFeedActionListener(
                    new ActionListener<FeedData>() {
                @Override
                public void onAction(View widget, FeedData feedData) {
                    ChatDetailsActivity.launch(ChatSearchActivity.this,
                            feedData.getChat(), true /* fromSearch */, feedData.getFeedID());
                }
            });

            mGlobalSearchController.setOpenChatActionListener(
                    new ActionListener<Chat>() {
                @Override
                public void onAction(View widget, Chat chat) {
                    // A chat result opens with fromSearch true but no feed to scroll to.
                    ChatDetailsActivity.launch(ChatSearchActivity.this, chat, true, null);
                }
            });

            mGlobalSearchController.setOpenTodoActionListener(
                    new ActionListener<Todo>() {
                @Override
                public void onAction(View widget, Todo todo) {
                    TodoActivity.launch(ChatSearchActivity.this, todo);
                }
            });

            mGlobalSearchController.setOnMessageHistoryBeyondPermissionEventListener(
                    new EventListener<Long>() {
                // serverTime is not used; the toast text is fixed.
                @Override
                public void onEvent(final Long serverTime) {
                    NSMeapToast.showToast(ChatSearchActivity.this,
                            "the feed item is beyond time limitation");
                }
            });

            fragment = mGlobalSearchController.createSearchFragment();
        }

        if (fragment != null) {
            // Added only on first creation. After recreation the fragment manager restores the
            // existing fragment, and adding again would put a second one in the container.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                        fragment).commit();
            }
        } else {
            AppManager.getAppManager().finishActivity();
        }

        // Registered non-recursively, so only fragments of this manager are seen. Because commit
        // runs later, the new fragment's view creation is still caught, and each view creation
        // refills the keyword, including after recreation.
        mCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, 
                    View v, Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                View editText = findView((ViewGroup) v, EDIT_VIEW_NAME);
                if (editText instanceof EditText) {
                    ((EditText) editText).setText(getIntent().getStringExtra(PARAM_KEYWORD));
                    ((EditText) editText).setSelection(((EditText) editText).getText().length());
                }
            }
        };
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(mCallbacks, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGlobalSearchController != null) {
            mGlobalSearchController.setOpenFeedActionListener(null);
            mGlobalSearchController.setOpenChatActionListener(null);
            mGlobalSearchController.setOpenTodoActionListener(null);
            mGlobalSearchController.setOnMessageHistoryBeyondPermissionEventListener(null);
        }
        // Paired with the registration in onCreate.
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(mCallbacks);
    }

    /**
     * Depth-first search in child order. Each child's name is compared before its subtree is
     * searched, and the first match wins; the result is null when none matches. A view whose class
     * has no canonical name, such as an anonymous class, never matches.
     */
    private View findView(ViewGroup rootView, String className) {
        View ret = null;

        int childCount = rootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = rootView.getChildAt(i);
            String name = child.getClass().getCanonicalName();
            if (className.equals(name)) {
                ret = child;
                break;
            } else if (child instanceof ViewGroup) {
                ret = findView((ViewGroup) child, className);
                if (ret != null) {
                    break;
                }
            }
        }
        return ret;
    }
}
