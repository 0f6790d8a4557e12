package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.common.BaseController;

/**
 * Shows one to-do in its own detail screen.
 */
public interface TodoController extends BaseController {

    Fragment createTodoDetailFragment(TodoDetailActionListener actionListener);

    interface TodoDetailActionListener {
        void onClose();
    }
}
