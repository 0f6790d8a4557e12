/*
 * Works like the per-conversation result pages, but over the user's conversations. Each search
 * fetches the binder list, wraps each binder in a ChatImpl, and keeps those whose topic matches;
 * the hits and the topics shown are held as parallel lists. A tap looks up the controller through
 * ActionListenerManager at click time and passes it the matching ChatImpl. The interactor exists
 * only between onViewCreated and onDestroyView.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The conversations tab of the global search: the user's conversations whose topic holds the keyword; a tap hands
 * the conversation to the global search controller's open-chat listener.
 */
public class ChatsSearchResultsFragment extends AbsSearchResultsFragment {

    /**
     * Entry i is the conversation behind adapter row i.
     */
    private final List<ChatImpl> hits = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private UserBindersInteractor interactor;

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        setListAdapter(adapter);
        // No init call is made here; each search retrieves the binders afresh.
        interactor = new UserBindersInteractorImpl();
    }

    void search(final String keyword) {
        if (interactor == null) {
            return;
        }
        mPbLoading.setVisibility(View.VISIBLE);
        interactor.retrieveBinders(false, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                mPbLoading.setVisibility(View.GONE);
                hits.clear();
                adapter.clear();
                for (UserBinder binder : binders) {
                    // Each binder is wrapped once, so the topic that was matched and the object
                    // handed to the listener are the same ChatImpl.
                    ChatImpl chat = new ChatImpl(binder);
                    if (isMatched(chat.getTopic(), keyword)) {
                        hits.add(chat);
                        adapter.add(chat.getTopic());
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
        // The controller is looked up by the key "GlobalSearchController". If none is registered,
        // or it has no open-chat listener, the tap does nothing.
        GlobalSearchControllerImpl controller = (GlobalSearchControllerImpl) ActionListenerManager.getInstance()
                .getObject(null, "GlobalSearchController");
        // The position check skips rows that have no entry in hits.
        if (controller != null && controller.getOpenChatActionListener() != null && position < hits.size()) {
            controller.getOpenChatActionListener().onAction(v, hits.get(position));
        }
    }

    @Override
    public void onDestroyView() {
        // Cleanup releases the interactor, and any later search stops at the null check.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        super.onDestroyView();
    }
}
