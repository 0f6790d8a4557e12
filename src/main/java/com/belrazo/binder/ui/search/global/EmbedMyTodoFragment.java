package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.todo.MyTodoFragment;

/**
 * My to-dos as the search screen shows them, in its own stack (AbsSearchFragment.clickOnMyTodos).
 */
public class EmbedMyTodoFragment extends MyTodoFragment {
}
