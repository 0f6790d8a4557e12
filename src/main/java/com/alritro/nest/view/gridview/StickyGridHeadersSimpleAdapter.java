package com.alritro.nest.view.gridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter class to be used with simple adapter header sticky list view.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    /**
     * 取得一个返回与粘性头位置关联的ID的方法
     *
     * @param position The position of the header within the data set
     * @return The id of the header for this positon
     */
    public long getHeaderId(int position);

    /**
     * 返回一个粘性标题的视图
     *
     * @param position The position of the header within the data set
     * @param convertView The previous header view
     * @param parent The parent view group
     * @return initialized header view
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent);
}
