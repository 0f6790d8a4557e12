/*
 * Builds the fragment listing the user's to-dos and takes the listener that decides what opening
 * one of them does.
 */
package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;

/**
 * Lists the to-dos assigned to the signed-in user.
 */
public interface MyTodosController extends BaseController {

    Fragment createMyTodosFragment();

    void setOpenTodoActionListener(ActionListener<Todo> actionListener);
}
