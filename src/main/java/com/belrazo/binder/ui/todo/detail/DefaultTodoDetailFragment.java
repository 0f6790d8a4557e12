package com.belrazo.binder.ui.todo.detail;

/**
 * The to-do detail of a conversation's To-Do tab.
 */
public class DefaultTodoDetailFragment extends TodoDetailFragment {
}
