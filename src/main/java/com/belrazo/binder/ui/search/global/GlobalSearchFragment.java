/*
 * Sets up the global search on AbsSearchFragment, with the current user as its entity, three
 * shortcuts and one results page. getFragments creates that page and keeps it, so onActionSearch
 * can forward the keyword to it. The single title in getPageTitles must stay matched to that one
 * page. Shortcut taps are sent by row id to the base class handlers, and an unknown id does
 * nothing.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.search.AbsSearchFragment;
import com.belrazo.binder.ui.search.SearchTagsAdapter;
import com.belrazo.binder.ui.vo.SearchTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The search of all the user's conversations, as GlobalSearchController hands it out: before a search, the
 * shortcuts to the user's mentions, favourites and to-dos; a search lists the conversations whose topic holds the
 * keyword. What opening a hit does is the controller's listeners' business.
 */
public class GlobalSearchFragment extends AbsSearchFragment<UserObject> implements AdapterView.OnItemClickListener {

    /**
     * These are the shortcut rows' ids, compared in onItemClick against the clicked row's id.
     */
    private static final int TAG_MENTIONS = 0;
    private static final int TAG_STARRED = 1;
    private static final int TAG_MY_TODOS = 2;

    private ChatsSearchResultsFragment chatsResults;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The entity here is the current user from the profile interactor, not a conversation.
        setEntity(MyProfileInteractorImpl.getInstance().getCurrentUser());
        SearchTagsAdapter tags = new SearchTagsAdapter(getContext());
        tags.add(new SearchTag(TAG_MENTIONS, R.drawable.search_tag_mentions, getString(R.string.Mentions)));
        tags.add(new SearchTag(TAG_STARRED, R.drawable.icon_starred, getString(R.string.Favorited_Items)));
        tags.add(new SearchTag(TAG_MY_TODOS, R.drawable.chat_todo_indicator, getString(R.string.My_To_Do)));
        mLvTags.setAdapter(tags);
        mLvTags.setOnItemClickListener(this);
    }

    @Override
    protected List<Fragment> getFragments() {
        // The field keeps this page so that onActionSearch can reach it; it is set only here.
        chatsResults = new ChatsSearchResultsFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(chatsResults);
        return fragments;
    }

    @Override
    protected int[] getPageTitles() {
        return new int[]{R.string.Conversations};
    }

    @Override
    protected void onActionSearch(String keyword) {
        // This requires getFragments to have run, since chatsResults is assigned nowhere else.
        chatsResults.search(keyword);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (id == TAG_MENTIONS) {
            clickOnMentions();
        } else if (id == TAG_STARRED) {
            clickOnStarredItems();
        } else if (id == TAG_MY_TODOS) {
            clickOnMyTodos();
        }
    }
}
