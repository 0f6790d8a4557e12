package com.belrazo.binder.ui.todo;

/**
 * The screen of my to-dos on its own (MyTodoFragment opens a to-do through the SDK's listeners when hosted here).
 * Nothing in this version starts it.
 */
public class MyTodoActivity extends com.belrazo.binder.ui.base.MXActivity {
}
