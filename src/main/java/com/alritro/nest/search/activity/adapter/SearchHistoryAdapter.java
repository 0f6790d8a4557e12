/*
 * Supplies the tag views for a flow layout of past search terms. Each tag is a TextView inflated
 * from the history item layout, showing the string at its position.
 */
package com.alritro.nest.search.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.alritro.nest.market.adapter.FilterTagAdapter;
import com.alritro.nest.market.view.FilterFlowLayout;
import com.alritro.rmad.R;

import java.util.List;

public class SearchHistoryAdapter extends FilterTagAdapter {

	private List<String> mHistoryList;

	/**
	 * The raw List goes to the superclass and is kept here as List<String>. A non-string element
	 * fails with ClassCastException when getView reads it.
	 */
	public SearchHistoryAdapter(List historyList) {
		super(historyList);
		mHistoryList = historyList;
	}

	@Override
	public View getView(FilterFlowLayout parent, int position, Object o) {
		// Inflated against the parent without attaching, so the parent's layout params apply. The
		// Object argument is ignored, and the text comes from the list.
		TextView tv = (TextView) LayoutInflater.from(ApplicationDelegate.getContext()).inflate(
				R.layout.search_history_grid_item_layout, parent, false);
		tv.setText(mHistoryList.get(position));
		return tv;
	}
}
