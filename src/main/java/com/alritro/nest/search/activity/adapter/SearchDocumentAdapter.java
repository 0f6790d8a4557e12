/*
 * Renders document search results, one row per FileBean. Each row uses a layout inflated here
 * rather than through the ArrayAdapter resource id, which is passed as 0. Rows are recycled, and
 * their views are looked up again on each call. Folder rows hide the modified time and size. In
 * edit mode the folder arrow gives way to a checkbox whose checked state mirrors the bean's
 * selection flag. The name always has the keyword highlighted.
 */
package com.alritro.nest.search.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.search.utils.KeywordUtil;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 搜索我的文档适配器
 */
public class SearchDocumentAdapter extends ArrayAdapter<FileBean> {

    /**
     * 视图加载器
     */
    private LayoutInflater inflater;
    // 搜索关键字
    private String keyword = "";

    /**
     * 搜索我的文档构造函数
     * 
     * @param context
     *            上下文对象
     * @param fieBeans
     *            我的文档列表
     */
    public SearchDocumentAdapter(Context context, List<FileBean> fieBeans, String keyword) {
        super(context, 0, fieBeans);
        inflater = LayoutInflater.from(context);
        this.keyword = keyword;
        NSMeapLogger.i("keyword :: " + keyword);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FileBean fileBean = getItem(position);
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_search_document, parent, false);
        }

        // 图标
        ImageView imageIcon = (ImageView) convertView.findViewById(R.id.item_search_document_image);
        // A zero icon id falls back to the generic document icon, so a reused row never keeps the
        // previous row's icon.
        if(fileBean.getIcon() != 0){
            imageIcon.setBackgroundResource(fileBean.getIcon());
        }else {
            imageIcon.setBackgroundResource(R.mipmap.icon_document_type_other);
        }

        // 文档名称
        TextView textDocumentName = (TextView) convertView.findViewById(R.id.item_search_document_name);
        textDocumentName.setText(KeywordUtil.matcherSearchTitle(R.color.text_ff0000, fileBean.getName(), keyword));
        // 最近修改时间
        TextView textModifiedTime = (TextView) convertView.findViewById(R.id.item_search_document_modified_time);
        textModifiedTime.setText(fileBean.getTime());
        // Every visibility is set in both branches because convertView may come from a row of the
        // other kind. Without this, a reused folder row would keep these fields hidden for a file.
        if (fileBean.isFolder()) {
            textModifiedTime.setVisibility(View.GONE);
        } else {
            textModifiedTime.setVisibility(View.VISIBLE);
        }

        // 文件大小
        TextView textSize = (TextView) convertView.findViewById(R.id.item_search_document_size);
        // The size is shown as the raw number from getSize, with no unit formatting.
        textSize.setText(String.valueOf(fileBean.getSize()));
        if (fileBean.isFolder()) {
            textSize.setVisibility(View.GONE);
        } else {
            textSize.setVisibility(View.VISIBLE);

        }
        // 右箭头
        ImageView imageRight = (ImageView) convertView.findViewById(R.id.item_search_document_right_arrow);
        // The arrow appears only for folders outside edit mode. For example, a folder in edit mode
        // shows the checkbox but no arrow, and a file never shows the arrow.
        if (fileBean.isFolder() && !fileBean.isEdit()) {
            imageRight.setVisibility(View.VISIBLE);
        } else {
            imageRight.setVisibility(View.GONE);
        }
        // 选择CheckBox
        CheckBox selectCheckBox = (CheckBox) convertView.findViewById(R.id.item_search_document_checkbox);
        // 编辑状态
        if (fileBean.isEdit()) {
            // The checked state is set from isSelected on every row, even while the checkbox is
            // hidden, so recycled rows never carry a stale tick.
            selectCheckBox.setVisibility(View.VISIBLE);
        } else {
            selectCheckBox.setVisibility(View.GONE);
        }
        // 选中状态
        selectCheckBox.setChecked(fileBean.isSelected());

        return convertView;
    }


}
