/*
 * A SwipeMenuListView that adds an inflated R.layout.search view as a list header from each
 * constructor. setOnSearchListener passes its listener, null included, straight to that header.
 * setSearchViewGone both hides the header and removes it from the list.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.alritro.rmad.R;

/**
 * @ClassName: SearchSwipeMenuListView
 * @Description: 可侧滑菜单的ListView
 */
public class SearchSwipeMenuListView extends SwipeMenuListView {
    private View mSearchView;

    private Context mContext;
    
    public SearchSwipeMenuListView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }
    
    public SearchSwipeMenuListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }
    
	public SearchSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.mContext = context;
        init();
	}


    private void init() {
        this.mSearchView = LayoutInflater.from(mContext).inflate(
                R.layout.search, null);
        // Added before any caller can set an adapter, since older ListView versions require
        // headers to be added first.
        this.addHeaderView(mSearchView);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

	/**
	 * 设置搜索点击事件
	 * @param onSearchListener
	 */
	public void setOnSearchListener(OnClickListener onSearchListener) {
		// Unlike in SearchContactSwipeMenuListView, null does not remove the header; it only
		// clears the listener.
		this.mSearchView.setOnClickListener(onSearchListener);
	}

	public void setSearchViewGone() {
		// The header is hidden first and then removed, and no method in this class restores it.
		this.mSearchView.setVisibility(View.GONE);
		this.removeHeaderView(mSearchView);
	}

}
