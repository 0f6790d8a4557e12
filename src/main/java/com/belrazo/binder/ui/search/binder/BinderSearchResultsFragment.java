/*
 * Each instance is one result page. Once its view exists it sets up a feeds interactor for the
 * conversation. On each search it filters that conversation's feeds by the keyword, keeping two
 * parallel lists: the matching feeds, and the strings the list shows. A tap uses the row position
 * to pick the feed, then hides the keyboard and finishes the activity before posting the feed.
 * Searches that arrive before onViewCreated or after onDestroyView are dropped.
 */
package com.belrazo.binder.ui.search.binder;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A tab of a conversation's search: the messages whose text holds the keyword, or (ARG_FILES) the files whose name
 * holds it, each by the feed that brought it in. A tap closes the search and shows that feed in the conversation (the
 * event 128, as its mentions and favourites do).
 */
public class BinderSearchResultsFragment extends AbsSearchResultsFragment {

    private static final String ARG_FILES = "files";

    /**
     * This list runs parallel to the adapter's rows: entry i is the feed behind row i. Both lists
     * are cleared and filled together.
     */
    private final List<BinderFeed> hits = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BinderFeedsInteractor interactor;

    static BinderSearchResultsFragment newInstance(Bundle binderArgs, boolean files) {
        // Copies the parent's arguments, so "entity" carries through, then adds the flag that
        // picks files or messages.
        Bundle args = new Bundle(binderArgs);
        args.putBoolean(ARG_FILES, files);
        BinderSearchResultsFragment fragment = new BinderSearchResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        setListAdapter(adapter);
        BinderObjectVO binder = Parcels.unwrap(getArguments().getParcelable("entity"));
        interactor = new BinderFeedsInteractorImpl();
        interactor.init(binder.toBinderObject(), null);
    }

    /**
     * In the files page this returns the file name; otherwise it returns the comment's text, or
     * null when a feed has no comment. That value is what isMatched receives.
     */
    private String textOf(BinderFeed feed) {
        if (getArguments().getBoolean(ARG_FILES)) {
            return feed.getFileName();
        }
        BinderComment comment = feed.getBinderComment();
        return comment != null ? comment.getText() : null;
    }

    void search(final String keyword) {
        // Without a live interactor the call is ignored silently, and the spinner never shows.
        if (interactor == null) {
            return;
        }
        mPbLoading.setVisibility(View.VISIBLE);
        interactor.subscribeAllFeeds(new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(Collection<BinderFeed> feeds) {
                mPbLoading.setVisibility(View.GONE);
                // Each completed search replaces the previous results rather than adding to them.
                hits.clear();
                adapter.clear();
                for (BinderFeed feed : feeds) {
                    String text = textOf(feed);
                    // A matching feed and its text are added together, so a row position always
                    // indexes the right feed.
                    if (isMatched(text, keyword)) {
                        hits.add(feed);
                        adapter.add(text);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String message) {
                mPbLoading.setVisibility(View.GONE);
                showError(message);
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Guards against a position that has no matching feed in hits.
        if (position < hits.size()) {
            UIDevice.hideSoftKeyboard(getActivity());
            // The search screen closes first; the feed then goes out through the bus with action
            // 128 to whatever handles it.
            getActivity().finish();
            BusProvider.getInstance().post(new ActionEvent(hits.get(position), 128));
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the interactor and clears the field, so any later search stops at the null
        // check.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        super.onDestroyView();
    }
}
