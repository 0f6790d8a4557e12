package com.alritro.nest.view.gridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter class ready to be used with base adapter header sticky grid view.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {
    /**
     * 取得具有可粘贴头的视图的数目
     *
     * @return number of items in this sticky header base adapter
     */
    public int getNumHeaders();

    /**
     * 取得可粘性头的视图
     *
     * @param position The position of the header within the data set
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * 取得项目在粘性头的数目
     *
     * @param header The position of the header
     * @return The number of items that belong to the header
     */
    public int getCountForHeader(int header);

}
