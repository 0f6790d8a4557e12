package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The to-dos of a conversation (its "UserBinderVO" argument), open ones first; a done one is marked.
 * A tap opens the to-do through the listener; the sort icon of the creation panel switches between
 * the order they were made in and their due dates. Without that argument, the to-dos of all the
 * user's conversations (my to-dos), through MyTodoListPresenterImpl.
 */
public class TodoListFragment extends MXListFragment implements View.OnClickListener,
        BinderTodoListInteractor.OnBinderTodoListCallback, TodoListView {

    private final List<BinderTodo> todos = new ArrayList<>();
    private BinderTodoListInteractor interactor;
    private TodoDetailFragment.OnOpenTodoListener openTodoListener;
    private TodoListPresenter presenter;
    private ArrayAdapter<String> adapter;
    private boolean byDueDate;

    public void setOnOpenTodoListener(TodoDetailFragment.OnOpenTodoListener listener) {
        this.openTodoListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        setListAdapter(adapter);
        // The return keeps interactor null in presenter mode, so onDestroyView cleans up only the
        // presenter.
        if (getArguments() == null || getArguments().getParcelable("UserBinderVO") == null) {
            presenter = new MyTodoListPresenterImpl();
            presenter.initialize(null);
            presenter.onViewCreate(this);
            return;
        }
        UserBinder userBinder = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).toUserBinder();
        interactor = new BinderTodoListInteractorImpl();
        // Passing this as the callback is what routes later changes to onTodosCreated,
        // onTodosUpdated and onTodosDeleted.
        interactor.init(userBinder.getInnerBinder(), this);
        interactor.retrieveAllTodoList(new Interactor.Callback<List<BinderTodo>>() {
            @Override
            public void onCompleted(List<BinderTodo> result) {
                // The whole list is replaced, and a null result leaves it empty.
                todos.clear();
                if (result != null) {
                    todos.addAll(result);
                }
                refresh();
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        // Open to-dos come before done ones, and each group is ascending by due date or by
        // creation time. For example, sorting by due date, open due 200, open due 100 and done due
        // 50 end up as open 100, open 200, done 50. The explicit less-than test orders longs
        // without casting a difference to int.
        Collections.sort(todos, new Comparator<BinderTodo>() {
            @Override
            public int compare(BinderTodo a, BinderTodo b) {
                if (a.isCompleted() != b.isCompleted()) {
                    return a.isCompleted() ? 1 : -1;
                }
                long ka = byDueDate ? a.getDueDate() : a.getCreatedTime();
                long kb = byDueDate ? b.getDueDate() : b.getCreatedTime();
                return ka < kb ? -1 : (ka == kb ? 0 : 1);
            }
        });
        adapter.clear();
        for (BinderTodo todo : todos) {
            // A done to-do gets a check mark before its name.
            adapter.add((todo.isCompleted() ? "\u2713 " : "") + todo.getName());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showTodoList(List<BinderTodo> list) {
        todos.clear();
        // Unlike the interactor callback, this path does not accept a null list.
        todos.addAll(list);
        refresh();
    }

    @Override
    public void openTodoDetail(BinderTodo todo) {
        if (openTodoListener != null) {
            openTodoListener.openTodo(todo);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (presenter != null && position < todos.size()) {
            presenter.onTodoClicked(todos.get(position));
        } else if (openTodoListener != null && position < todos.size()) {
            openTodoListener.openTodo(todos.get(position));
        }
    }

    /**
     * The sort icon.
     */
    @Override
    public void onClick(View v) {
        // The default, false, orders by creation time; each tap switches between that and due
        // date.
        byDueDate = !byDueDate;
        refresh();
    }

    @Override
    public void onTodosCreated(List<BinderTodo> created) {
        // removeAll matches by equals, so a to-do already listed is dropped before it is added
        // again. New entries are appended, and the sort then puts them in place.
        todos.removeAll(created);
        todos.addAll(created);
        refresh();
    }

    @Override
    public void onTodosUpdated(List<BinderTodo> updated) {
        todos.removeAll(updated);
        todos.addAll(updated);
        refresh();
    }

    @Override
    public void onTodosDeleted(List<BinderTodo> deleted) {
        todos.removeAll(deleted);
        refresh();
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached from the view, then cleaned up and set to null, so a second
        // call skips it.
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
            presenter = null;
        }
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        super.onDestroyView();
    }
}
