package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.binder.ui.todo.detail.DefaultTodoDetailFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

public class MyTodoFragment extends MXFragment implements View.OnClickListener,
        MXActivity.IBackPressedListener,
        SimpleBarConfigurationFactory, TodoDetailFragment.OnOpenTodoListener {

    private TodoListFragment listFragment;
    private TodoDetailFragment detailFragment;

    private LinearLayout detailsContainer;
    private GlobalSearchControllerImpl globalSearchController;
    private MyTodosControllerImpl myTodosController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // mRootView comes from the base class.
        mRootView = inflater.inflate(R.layout.fragment_task_list, container, false);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the left text button reacts; it calls UIDevice.destroyAdaptiveUI on the host
        // activity.
        if (id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must run first, because it assigns detailFragment, which the next statement uses.
        setupChildFragments(savedInstanceState);
        detailsContainer = (LinearLayout) view.findViewById(R.id.todo_details);
        detailFragment.setOnAnimationActionCallback(new TodoDetailFragment.OnAnimationActionCallback() {
            @Override
            public void onEnterAnimationStarted() {

            }

            @Override
            public void onExitAnimationEnded() {
                // The container is hidden only after the exit animation ends, so the slide-out
                // stays visible while it plays.
                detailsContainer.setVisibility(View.INVISIBLE);
            }
        });
        // The controllers are looked up by name and may be null; openTodo checks both before using
        // them.
        globalSearchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance()
                .getObject(null, "GlobalSearchController");
        myTodosController = (MyTodosControllerImpl) ActionListenerManager.getInstance()
                .getObject(null, "MyTodosController");
    }

    /**
     * A factory that subclasses can override. It is called only when no saved state exists.
     */
    protected TodoDetailFragment getTodoFragment() {
        return new DefaultTodoDetailFragment();
    }

    private void setupChildFragments(Bundle savedInstanceState) {
        // On first creation the child fragments are made and added. After recreation, the manager
        // already holds them and they are looked up by container id.
        if (savedInstanceState == null) {
            listFragment = new TodoListFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), listFragment, null,
                    R.id.todo_list_container);
        } else {
            listFragment = (TodoListFragment) FragmentUtil.findFragmentById(getChildFragmentManager(),
                    R.id.todo_list_container);
        }
        // The listener is set on both paths, so a restored list fragment also reports to this
        // fragment.
        listFragment.setOnOpenTodoListener(this);

        if (savedInstanceState == null) {
            detailFragment = getTodoFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("arg_start_from_tag", 1);
            // Added hidden and tagged; onBack, onClose and openTodo all find it by this same tag.
            FragmentUtil.addAndHideFragment(getChildFragmentManager(), detailFragment, bundle,
                    "todo_detail_fragment_tag", R.id.todo_details);
        } else {
            detailFragment = (TodoDetailFragment) FragmentUtil
                    .findFragmentById(getChildFragmentManager(), R.id.todo_details);
        }
        detailFragment.setTodoDetailActionListener(new TodoController.TodoDetailActionListener() {
            @Override
            public void onClose() {
                Fragment f = FragmentUtil.findFragmentByTag(getChildFragmentManager(),
                        "todo_detail_fragment_tag");
                // Closing an absent or already hidden pane does nothing.
                if (f == null || f.isHidden()) {
                    return;
                }
                FragmentUtil.hideFragmentWithAnimation(getChildFragmentManager(), f,
                        R.anim.push_bottom_out);
            }
        });
    }

    @Override
    public boolean onBack() {
        Fragment f = FragmentUtil.findFragmentByTag(getChildFragmentManager(),
                "todo_detail_fragment_tag");
        if (f == null || f.isHidden()) {
            return false;
        }
        FragmentUtil
                .hideFragmentWithAnimation(getChildFragmentManager(), f, R.anim.push_bottom_out);
        return true;
    }

    @Override
    public void openTodo(BinderTodo todo) {
        if (isStandaloneHost() && globalSearchController != null
                && globalSearchController.getOpenTodoActionListener() != null) {
            globalSearchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        } else if (myTodosController != null
                && myTodosController.getOpenTodoActionListener() != null) {
            myTodosController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        } else {
            // The SDK build opens no built-in detail view
            if (!"Belrazo SDK".equals(
                    ApplicationDelegate.getInstance().getBizServerFactory().getProvider()
                            .getUserAgent())) {
                // The container is made visible before the fragment is shown, because the exit
                // callback set it to INVISIBLE.
                detailsContainer.setVisibility(View.VISIBLE);
                Fragment f = FragmentUtil.findFragmentByTag(getChildFragmentManager(),
                        "todo_detail_fragment_tag");
                // If the tag no longer resolves, detailFragment is added again with animation;
                // otherwise it is shown.
                if (f == null) {
                    FragmentUtil.addFragmentByIdWithAnimation(getChildFragmentManager(), detailFragment, null,
                            "todo_detail_fragment_tag",
                            R.id.todo_details, R.anim.push_bottom_in);
                } else {
                    FragmentUtil.showFragmentWithAnimation(getChildFragmentManager(), detailFragment,
                            R.anim.push_bottom_in);
                }
            }
        }
    }

    private boolean isStandaloneHost() {
        // True when the activity is MyTodoActivity or the parent fragment is GlobalSearchFragment.
        return getActivity() instanceof MyTodoActivity
                || getParentFragment() instanceof GlobalSearchFragment;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // The right button is hidden and a default back button labeled "Back" is shown.
                actionbar.setTitle(R.string.My_To_Do);
                actionbar.hideRightButton();
                actionbar.showDefaultBackButton(R.string.Back);
            }
        };
    }


}
