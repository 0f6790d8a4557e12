/*
 * Base list fragment for search results that inflates a shared layout holding a loading progress
 * bar and offers a case-insensitive substring match for filtering.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXListFragment;

public abstract class AbsSearchResultsFragment extends MXListFragment {

    private static final String className = AbsSearchResultsFragment.class.getSimpleName();
    protected ProgressBar mPbLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_searchresult_list, container, false);
        mPbLoading = (ProgressBar) mRootView.findViewById(R.id.pb_loading);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
    }

    /**
     * True when strKey occurs anywhere in strInDb, ignoring case with the default locale's
     * lower-casing; for example, "Project Plan" with "plan" matches. Null or empty on either side
     * gives false.
     */
    protected boolean isMatched(String strInDb, String strKey) {
        if (TextUtils.isEmpty(strInDb) || TextUtils.isEmpty(strKey)) {
            return false;
        }

        strInDb = strInDb.toLowerCase();
        String keyword = strKey.toLowerCase();
        if (strInDb.indexOf(keyword) != -1) {
            return true;
        }
        return false;
    }

}
