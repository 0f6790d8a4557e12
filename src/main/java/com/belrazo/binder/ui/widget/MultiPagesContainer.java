/*
 * A three-column GridView over its own list of pages, served by an anonymous BaseAdapter made in
 * the constructor. setListItems replaces that list and notifies the adapter. Each cell is built
 * anew as a vertical stack of the page's decoded thumbnail and its one-based number. A tap looks
 * the page up by position and hands it to the preview listener.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.MultiPagesAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of a file's pages, each its thumbnail over its number; a tap hands the page to the
 * preview click listener.
 */
public class MultiPagesContainer extends GridView {

    /**
     * The adapter and the click handler both read this list by position. It is changed only in
     * setListItems, which notifies the adapter right after.
     */
    private final List<BinderPage> pages = new ArrayList<>();
    private MultiPagesAdapter.OnPreviewClickListener listener;

    public MultiPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The column count is fixed here and not exposed by any setter in this class.
        setNumColumns(3);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object getItem(int position) {
                return pages.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position serves as the id, so ids do not stay with a page across
                // setListItems.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so every call makes a new cell and decodes its thumbnail
                // again.
                LinearLayout item = new LinearLayout(getContext());
                item.setOrientation(LinearLayout.VERTICAL);
                ImageView thumb = new ImageView(getContext());
                String path = pages.get(position).getThumbnailPath();
                if (path != null && !path.isEmpty()) {
                    // The file is decoded at full size on the calling thread. A null or empty path
                    // leaves the image blank.
                    thumb.setImageBitmap(BitmapFactory.decodeFile(path));
                }
                // The thumbnail height is 200 raw pixels, not density-scaled.
                item.addView(thumb, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 200));
                TextView number = new TextView(getContext());
                // Numbers count from 1, so position 0 shows "1".
                number.setText(String.valueOf(position + 1));
                item.addView(number);
                return item;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The page is read from the list at tap time, so it is the one the grid
                    // currently shows at that position.
                    listener.onPreviewClick(pages.get(position));
                }
            }
        });
    }

    public void setOnPreviewClickListener(MultiPagesAdapter.OnPreviewClickListener listener) {
        this.listener = listener;
    }

    public void setListItems(List<BinderPage> items) {
        // The given items are copied in, so later changes to the caller's list are not seen until
        // the next call. A null list empties the grid.
        pages.clear();
        if (items != null) {
            pages.addAll(items);
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }
}
