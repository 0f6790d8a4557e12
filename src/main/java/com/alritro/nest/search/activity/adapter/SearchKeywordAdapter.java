/*
 * Lists saved search keywords. Each row shows a search icon, the keyword and a delete button wired
 * to the listener given to the constructor. The keyword is stored on the delete button's tag under
 * R.id.menu. One shared listener can therefore tell which keyword was tapped by reading that tag.
 */
package com.alritro.nest.search.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.rmad.R;

import java.util.List;

/**
 * 搜索关键字适配器
 */
public class SearchKeywordAdapter extends ArrayAdapter<String> {

    // 上下文对象
    private Context context;
    // 删除按钮点击监听
    private View.OnClickListener onClickListener;

    /**
     * 搜索关键字适配器构造函数
     * @param context 上下文对象
     * @param keys 关键字列表
     * @param onClickListener 删除按钮点击监听
     */
    public SearchKeywordAdapter(Context context, List<String> keys, View.OnClickListener onClickListener) {
        super(context, 0, keys);
        this.context = context;
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String key = getItem(position);
        if (convertView == null) {
            // Inflated with a null parent, so layout attributes on the row's root element are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_key, null);
        }

        // 搜索图标
        ImageView searchImage = (ImageView) convertView.findViewById(R.id.item_search_image);
        searchImage.setBackgroundResource(R.drawable.ic_search);
        // 搜索关键字
        TextView key_text = (TextView) convertView.findViewById(R.id.item_search_key);
        key_text.setText(key);
        // 删除
        ImageView del_image = (ImageView) convertView.findViewById(R.id.item_search_image_del);
        del_image.setTag(R.id.menu, key);
        // The enabled state, tag and listener are reset on every call because the row may be a
        // recycled one.
        del_image.setEnabled(true);
        del_image.setOnClickListener(onClickListener);
        return convertView;
    }


}
