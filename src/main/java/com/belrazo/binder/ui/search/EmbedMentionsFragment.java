package com.belrazo.binder.ui.search;

/**
 * The mentions list as the search screen shows it, in its own stack (AbsSearchFragment.clickOnMentions).
 */
public class EmbedMentionsFragment extends MentionsFragment {
}
