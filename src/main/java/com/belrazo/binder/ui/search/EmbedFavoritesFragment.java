package com.belrazo.binder.ui.search;

/**
 * The favourites list as the search screen shows it, in its own stack (AbsSearchFragment.clickOnStarredItems).
 */
public class EmbedFavoritesFragment extends FavoritesFragment {
}
