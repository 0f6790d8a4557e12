package com.obvivex.betalksdk.chat.controller;

import android.support.v4.app.Fragment;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.Todo;
import com.obvivex.betalksdk.common.ActionListener;
import com.obvivex.betalksdk.common.BaseController;

/**
 * A Helper class to build the fragment which lists the user's todos.
 */
public class MyTodosController implements BaseController {
    /**
     * Target of every call here. A null value given to the constructor shows up only as a failure
     * on first use.
     */
    private com.belrazo.sdk.chat.controller.MyTodosController belrazoTodosController;

    public MyTodosController(com.belrazo.sdk.chat.controller.MyTodosController mxMyTodosController) {
        this.belrazoTodosController = mxMyTodosController;
    }

    /**
     * Get the Fragment which lists out the Todos.
     *
     * @return MyTodosFragment
     */
    public Fragment createMyTodosFragment() {
        // Support-library Fragment; host it with a support FragmentManager.
        return belrazoTodosController.createMyTodosFragment();
    }

    /**
     * This action listener will be called when a Todo is clicked in MyTodosFragment
     *
     * @param listener the ActionListener of a Todo
     */
    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        belrazoTodosController.setOpenTodoActionListener(ApiAdapters.toTodoActionListener(listener));
    }

    @Override
    public void cleanup() {
        belrazoTodosController.cleanup();
    }
}
