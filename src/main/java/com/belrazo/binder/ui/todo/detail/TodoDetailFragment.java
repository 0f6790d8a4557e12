package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.sdk.chat.controller.TodoController;

import java.util.List;

/**
 * One to-do: its title, note and assignee, whether it is done (a tap marks it done or not done),
 * and below, its activities and comments (TodoCommentsFragment). Close tells the listener.
 * The arguments are those of TodoDetailActivity: binder_id, todo_id, todo_object_id.
 */
public class TodoDetailFragment extends MXFragment implements TodoProfileInteractor.OnTodoProfileCallback {

    public interface OnOpenTodoListener {
        void openTodo(BinderTodo todo);
    }

    public interface OnAnimationActionCallback {
        void onEnterAnimationStarted();

        void onExitAnimationEnded();
    }

    private TodoController.TodoDetailActionListener actionListener;
    private OnAnimationActionCallback animationCallback;
    private TodoProfileInteractor interactor;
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
        todo = new BinderTodo();
        todo.setId(getArguments().getString("todo_id"));
        todo.setObjectId(getArguments().getString("todo_object_id"));
        interactor = new TodoProfileInteractorImpl();
        interactor.init(todo, this);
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
        if (getChildFragmentManager().findFragmentById(R.id.todo_comments) == null) {
            TodoCommentsFragment comments = new TodoCommentsFragment();
            comments.setArguments(new Bundle(getArguments()));
            getChildFragmentManager().beginTransaction().add(R.id.todo_comments, comments).commit();
        }
        showTodo();
        completedView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked != todo.isCompleted()) {
                    interactor.markCompleted(isChecked, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            showTodo();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            showError(message);
                            showTodo();
                        }
                    });
                }
            }
        });
        if (animationCallback != null) {
            animationCallback.onEnterAnimationStarted();
        }
    }

    private void showTodo() {
        if (titleView == null) {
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
    public void onDestroy() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTodoUpdated() {
        showTodo();
    }

    @Override
    public void onTodoDeleted() {
        close();
    }

    @Override
    public void onTodoReminderUpdated() {
    }

    @Override
    public void onCommentsCreated(List<BinderComment> comments) {
    }

    @Override
    public void onCommentsUpdated(List<BinderComment> comments) {
    }

    @Override
    public void onCommentsDeleted(List<BinderComment> comments) {
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> feeds) {
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> feeds) {
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> feeds) {
    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {
    }
}
