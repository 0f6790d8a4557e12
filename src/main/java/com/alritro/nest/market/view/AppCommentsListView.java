/*
 * ListView that measures tall enough to show all its rows at once, for use inside a scrolling
 * parent.
 */
package com.alritro.nest.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 评论列表: 放在滚动视图中, 高度随全部条目展开
 */
public class AppCommentsListView extends ListView {

    public AppCommentsListView(Context context) {
        super(context);
    }

    public AppCommentsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's size bits; with
        // AT_MOST, ListView measures every row and sums their heights. The parent's height spec is
        // ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
