/*
 * Combines a binder's to-do list with, for writable binders only, a to-do creation panel. Both
 * child fragments receive this fragment's own arguments. When both exist, the creation panel's
 * sort control is wired to the list fragment.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.todo.creation.TodoCreationFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class TodoFragment extends MXFragment {
    private static final String TAG = TodoFragment.class.getSimpleName();
    private TodoListFragment listFragment;
    private TodoCreationFragment creationFragment;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold a parcel under "UserBinderVO"; missing arguments or a missing
        // entry make this line throw.
        UserBinder userBinder = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO")))
                .toUserBinder();
        Log.i(TAG, "onViewCreated==" + listFragment);
        if (savedInstanceState == null) {
            listFragment = new TodoListFragment();
            Log.i(TAG, "onViewCreated,savedInstanceState is null,mTodoListFragment=" + listFragment);
            FragmentUtil.addFragmentById(getChildFragmentManager(), listFragment, getArguments(),
                    R.id.todo_list_container);
            // The creation panel is added only when the binder allows writing.
            if (userBinder.canWrite()) {
                creationFragment = new TodoCreationFragment();
                FragmentUtil.addFragmentById(getChildFragmentManager(), creationFragment, getArguments(),
                        R.id.todo_creation_container);
            }
        } else {
            Log.i(TAG, "onViewCreated,savedInstanceState is not null, mTodoListFragment=" + listFragment);
            listFragment = (TodoListFragment) FragmentUtil.findFragmentById(getChildFragmentManager(),
                    R.id.todo_list_container);
            // After recreation this lookup yields null if no creation panel was added, which the
            // check below handles.
            creationFragment = (TodoCreationFragment) FragmentUtil.findFragmentById(getChildFragmentManager(),
                    R.id.todo_creation_container);
        }
        if (creationFragment != null) {
            // The list fragment is passed as the sort listener, so taps on the sort control reach
            // the list.
            creationFragment.setIvSortOnClickListener(listFragment);
        }
    }

    public TodoListFragment getTodoListFragment() {
        Log.i(TAG, "getTodoListFragment==" + listFragment);
        return listFragment;
    }
}
