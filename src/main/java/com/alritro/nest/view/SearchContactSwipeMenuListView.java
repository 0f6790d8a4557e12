/*
 * A SwipeMenuListView that inflates R.layout.search once and adds it as the first header row, from
 * every constructor. setOnSearchListener either attaches a click listener to that header or, when
 * given null, removes the header from the list. The setAdapter override only delegates to the
 * parent.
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
 * @ClassName: SearchContactSwipeMenuListView
 * @Description: 可侧滑菜单的ListView
 */
public class SearchContactSwipeMenuListView extends SwipeMenuListView {
    private View mSearchView;

    private Context mContext;
    
    public SearchContactSwipeMenuListView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }
    
    public SearchContactSwipeMenuListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }
    
	public SearchContactSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.mContext = context;
        init();
	}


    private void init() {
        this.mSearchView = LayoutInflater.from(mContext).inflate(
                R.layout.search, null);
        // Added before any caller can set an adapter, since older ListView versions require
        // headers to be added before setAdapter.
        this.addHeaderView(mSearchView);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

	/**
	 * 设置搜索点击事件，传null表示没有搜索
	 * @param onSearchListener
	 */
	public void setOnSearchListener(OnClickListener onSearchListener) {
	    // Null removes the header, and no method in this class adds it back.
	    if (onSearchListener == null) {
            this.removeHeaderView(this.mSearchView);
        } else {
            this.mSearchView.setOnClickListener(onSearchListener);
        }
	}

}
