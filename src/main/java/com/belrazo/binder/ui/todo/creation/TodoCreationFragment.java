/*
 * Builds a one-row panel in code with a title field, an add button and a sort button, and creates
 * to-dos in the conversation's binder through a BinderTodoListInteractor. The interactor is made
 * in onViewCreated from the UserBinderVO argument and cleaned up in onDestroyView, so adding works
 * only while the view exists. The sort button forwards taps to a listener that the host supplies.
 * A successful create clears the field, and a failure shows the error message.
 */
package com.belrazo.binder.ui.todo.creation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;

/**
 * The new to-do panel of a conversation's To-Do tab: a title and an add button (an empty title is
 * not added), and the sort icon of the list below.
 */
public class TodoCreationFragment extends MXFragment {

    private View.OnClickListener sortListener;
    private BinderTodoListInteractor interactor;
    private EditText titleInput;

    /**
     * Can be set before or after the view exists, because the sort click reads the field at tap
     * time; with no listener set, the tap does nothing.
     */
    public void setIvSortOnClickListener(View.OnClickListener listener) {
        this.sortListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.HORIZONTAL);
        titleInput = new EditText(getActivity());
        titleInput.setId(R.id.et_todo_title);
        titleInput.setHint(R.string.Add_a_To_Do_item);
        Button add = new Button(getActivity());
        add.setId(R.id.btn_add_todo);
        add.setText(R.string.Add);
        ImageButton sort = new ImageButton(getActivity());
        sort.setImageResource(R.drawable.checkbox_sequence_time);
        // Zero width with weight 1 lets the title field take whatever width the two buttons leave.
        root.addView(titleInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(add);
        root.addView(sort);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTodo();
            }
        });
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortListener != null) {
                    sortListener.onClick(v);
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The UserBinderVO argument is required, and to-dos are created in its inner binder.
        UserBinder userBinder = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).toUserBinder();
        interactor = new BinderTodoListInteractorImpl();
        interactor.init(userBinder.getInnerBinder(), null);
    }

    private void addTodo() {
        final String title = titleInput.getText().toString().trim();
        // A blank title does nothing, and so does a tap after the interactor has been cleaned up;
        // for example "   " trims to empty and is ignored.
        if (TextUtils.isEmpty(title) || interactor == null) {
            return;
        }
        interactor.createTodo(title, null, new Interactor.Callback<BinderTodo>() {
            @Override
            public void onCompleted(BinderTodo result) {
                // Success clears the field, ready for the next title.
                titleInput.setText(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The interactor is cleaned up and set to null before super, so a late tap stops at the
        // null check in addTodo.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        super.onDestroyView();
    }
}
