package com.obvivex.betalksdk.chat.controller;

import android.support.v4.app.Fragment;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.common.BaseController;

public class TodoController implements BaseController {
    private com.belrazo.sdk.chat.controller.TodoController belrazoTodoController;

    public TodoController(com.belrazo.sdk.chat.controller.TodoController mxTodoController) {
        this.belrazoTodoController = mxTodoController;
    }

    /**
     * Get the TodoDetailFragment for the detail of todo.
     *
     * @return TodoDetailFragment
     */
    public Fragment createTodoDetailFragment(TodoDetailActionListener actionListener) {
        // The listener is adapted before the fragment is built, so it must be supplied here; this
        // class has no separate setter.
        return belrazoTodoController.createTodoDetailFragment(ApiAdapters.toTodoDetailListener(actionListener));
    }

    @Override
    public void cleanup() {
        belrazoTodoController.cleanup();
    }

    /**
     * Implemented by the caller. onClose is the only callback this interface declares.
     */
    public interface TodoDetailActionListener {
        /**
         * The action listener on TodoDetailFragment. This method will be called when the UI is closed.
         */
        public void onClose();
    }
}
