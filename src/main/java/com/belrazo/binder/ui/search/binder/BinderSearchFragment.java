/*
 * Sets up the single-conversation search on top of AbsSearchFragment. It restores the binder from
 * the arguments, fills the shortcut list, and supplies two result pages that both receive this
 * fragment's arguments. getFragments and getPageTitles must line up: messages come first, then
 * files. A search forwards the keyword to both pages, and a shortcut tap calls the matching base
 * class handler.
 */
package com.belrazo.binder.ui.search.binder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.search.AbsSearchFragment;
import com.belrazo.binder.ui.search.SearchTagsAdapter;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.SearchTag;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The search of one conversation (the argument "entity"), as GlobalSearchFragment is of all: before a search, the
 * shortcuts to its mentions and favourites; a search lists its messages and its files that hold the keyword.
 */
public class BinderSearchFragment extends AbsSearchFragment<BinderObject> implements AdapterView.OnItemClickListener {

    /**
     * These are the shortcut rows' ids; onItemClick compares the clicked row's id against them,
     * and any other id does nothing.
     */
    private static final int TAG_MENTIONS = 0;
    private static final int TAG_STARRED = 1;

    private BinderSearchResultsFragment messagesResults;
    private BinderSearchResultsFragment filesResults;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The binder comes from the "entity" argument that BinderSearchActivity copied out of its
        // intent extras.
        BinderObjectVO binder = Parcels.unwrap(getArguments().getParcelable("entity"));
        setEntity(binder.toBinderObject());
        SearchTagsAdapter tags = new SearchTagsAdapter(getContext());
        tags.add(new SearchTag(TAG_MENTIONS, R.drawable.search_tag_mentions, getString(R.string.Mentions)));
        tags.add(new SearchTag(TAG_STARRED, R.drawable.icon_starred, getString(R.string.Favorited_Items)));
        mLvTags.setAdapter(tags);
        mLvTags.setOnItemClickListener(this);
    }

    @Override
    protected List<Fragment> getFragments() {
        // Both pages get copies of these arguments plus their own files flag. The fields are kept
        // so that onActionSearch can reach the pages.
        messagesResults = BinderSearchResultsFragment.newInstance(getArguments(), false);
        filesResults = BinderSearchResultsFragment.newInstance(getArguments(), true);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(messagesResults);
        fragments.add(filesResults);
        return fragments;
    }

    @Override
    protected int[] getPageTitles() {
        return new int[]{R.string.Chat, R.string.Files};
    }

    @Override
    protected void onActionSearch(String keyword) {
        // This relies on getFragments having run; both pages search the same keyword
        // independently.
        messagesResults.search(keyword);
        filesResults.search(keyword);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (id == TAG_MENTIONS) {
            clickOnMentions();
        } else if (id == TAG_STARRED) {
            clickOnStarredItems();
        }
    }
}
