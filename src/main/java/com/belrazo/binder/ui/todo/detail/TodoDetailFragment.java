package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.chat.controller.TodoController;

import java.util.List;

/**
 * One to-do: its title, note and assignee, whether it is done (a tap marks it done or not done),
 * and below, its comments (TodoCommentsFragment). Close tells the listener. The view of
 * TodoDetailPresenterImpl, which loads the to-do of the arguments (those of TodoDetailActivity:
 * binder_id, todo_id, todo_object_id) or the one a list opens (bus event 108 with the
 * "arg_start_from_tag" of the arguments).
 */
public class TodoDetailFragment extends MXFragment implements TodoDetailView {

    public interface OnOpenTodoListener {
        void openTodo(BinderTodo todo);
    }

    public interface OnAnimationActionCallback {
        void onEnterAnimationStarted();

        void onExitAnimationEnded();
    }

    private TodoController.TodoDetailActionListener actionListener;
    private OnAnimationActionCallback animationCallback;
    private TodoDetailPresenter presenter;
    private BinderTodo todo;
    private TextView titleView;
    private TextView noteView;
    private TextView assigneeView;
    private CheckBox completedView;

    public void setTodoDetailActionListener(TodoController.TodoDetailActionListener listener) {
        this.actionListener = listener;
    }

    public void setOnAnimationActionCallback(OnAnimationActionCallback callback) {
        this.animationCallback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TodoDetailPresenterImpl();
        Bundle args = getArguments();
        if (args != null && args.containsKey("arg_start_from_tag")) {
            presenter.setStartFromTag(args.getInt("arg_start_from_tag"));
        }
        if (args != null && args.getString("todo_id") != null) {
            todo = new BinderTodo();
            todo.setId(args.getString("todo_id"));
            todo.setObjectId(args.getString("todo_object_id"));
        }
        presenter.initialize(todo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(getActivity());
        noteView = new TextView(getActivity());
        assigneeView = new TextView(getActivity());
        completedView = new CheckBox(getActivity());
        completedView.setText(R.string.Completed);
        Button close = new Button(getActivity());
        close.setText(R.string.Close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        FrameLayout comments = new FrameLayout(getActivity());
        comments.setId(R.id.todo_comments);
        root.addView(titleView);
        root.addView(noteView);
        root.addView(assigneeView);
        root.addView(completedView);
        root.addView(close);
        root.addView(comments, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        mRootView = root;
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTodo();
        completedView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (todo != null && isChecked != todo.isCompleted()) {
                    presenter.completeTodo(isChecked);
                }
            }
        });
        presenter.onViewCreate(this);
        if (animationCallback != null) {
            animationCallback.onEnterAnimationStarted();
        }
    }

    private void showTodo() {
        if (titleView == null || todo == null) {
            return;
        }
        titleView.setText(todo.getName());
        noteView.setText(todo.getNote());
        BinderMember assignee = todo.getAssignee();
        assigneeView.setText(assignee == null ? null : assignee.getName());
        completedView.setChecked(todo.isCompleted());
    }

    private void close() {
        if (animationCallback != null) {
            animationCallback.onExitAnimationEnded();
        }
        if (actionListener != null) {
            actionListener.onClose();
        }
    }

    @Override
    public void onDestroyView() {
        presenter.onViewDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.cleanup();
        super.onDestroy();
    }

    @Override
    public void showTodoDetails(BinderTodo todo) {
        this.todo = todo;
        showTodo();
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.todo_comments);
        if (shown == null || !todo.getId().equals(shown.getArguments().getString("todo_id"))) {
            Bundle args = new Bundle(getArguments());
            args.putString("todo_id", todo.getId());
            args.putString("todo_object_id", todo.getObjectId());
            args.putString("binder_id", todo.getBinderId());
            TodoCommentsFragment comments = new TodoCommentsFragment();
            comments.setArguments(args);
            getChildFragmentManager().beginTransaction().replace(R.id.todo_comments, comments).commit();
        }
    }

    /** This detail lists no attachments. */
    @Override
    public void showReferences(List<BinderReference> references) {
    }

    /** This detail shows the to-do's comments (TodoCommentsFragment), not its activities. */
    @Override
    public void showActivities(BinderFeed latest, int count) {
    }

    @Override
    public void showDeleteConfirmDialog() {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(R.string.Delete)
                .setPositiveButton(R.string.Delete, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        presenter.deleteTodo();
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    /** This detail offers no copy or move, so the presenter never asks for a binder. */
    @Override
    public void showBinderSelectView() {
    }

    @Override
    public void hideTodoDetails() {
        close();
    }

    @Override
    public void onViewClosed() {
        todo = null;
    }

    @Override
    public void showMoveSuccessMessage() {
        UIDevice.showLongToast(getActivity(), R.string.todo_moved);
    }

    @Override
    public void showCopySuccessMessage() {
        UIDevice.showLongToast(getActivity(), R.string.Copied_Successfully);
    }
}
