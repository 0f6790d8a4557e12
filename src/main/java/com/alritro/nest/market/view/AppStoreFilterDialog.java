/*
 * Shows a top-anchored dialog that lists app categories as tags in a flow layout. Tapping a tag
 * closes the dialog and passes the chosen category to a listener. The dialog's list is shared with
 * its adapter, so setTypeList refills it in place and then notifies the adapter to redraw the
 * tags.
 */
package com.alritro.nest.market.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alritro.nest.market.adapter.FilterTagAdapter;
import com.alritro.nest.market.bean.AppTypeBean;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城 筛选 Dialog
 *
 */

public class AppStoreFilterDialog extends Dialog {

    private FilterFlowLayout mFlowView;
    private OnFilterItemClickListener mFilterItemClickListener;
    /**
     * Created here and handed to the adapter once; it is only cleared and refilled, never
     * replaced, so the adapter always reads the current data.
     */
    private List<AppTypeBean> mTypeList = new ArrayList<>();
    private FilterTagAdapter mAdapter;

    public AppStoreFilterDialog(@NonNull Context context) {
        this(context, R.style.dialog_style);
    }

    public AppStoreFilterDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        // The content view must be set before initFlowView looks up the flow view by id.
        setContentView(R.layout.filter_dialog_layout);
        initFlowView();
        initWindow();
    }

    /**
     * 设置 window 属性
     */
    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        // Offsets the dialog down by the title bar height, so its top edge sits that far below the
        // top of the screen.
        params.y = getContext().getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        window.setAttributes(params);
    }

    /**
     * 初始化 FlowView
     */
    private void initFlowView() {
        mFlowView = (FilterFlowLayout) findViewById(R.id.dialog_flow_view);
        mAdapter = new TagTypeAdapter(mTypeList);
        mFlowView.setAdapter(mAdapter);

        mFlowView.setOnTagClickListener(new FilterFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FilterFlowLayout parent) {
                // The dialog closes on any tag tap, even with no listener; returning false then
                // reports the click as unhandled.
                dismiss();
                if (mFilterItemClickListener != null) {
                    mFilterItemClickListener.onFilterItemClick(mTypeList.get(position));
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设置筛选的类别列表
     *
     * @param list
     */
    public void setTypeList(List<AppTypeBean> list) {
        // Copies the items into the existing list instead of keeping the caller's list, so later
        // changes to that list do not reach the dialog; a null list throws.
        mTypeList.clear();
        mTypeList.addAll(list);
        mAdapter.notifyDataChanged();
    }

    /**
     * 设置 类型列表 项 点击 监听器
     *
     * @param listener 类型列表 项 点击 监听器
     */
    public void setOnFilterItemClickListener(OnFilterItemClickListener listener) {
        mFilterItemClickListener = listener;
    }

    /**
     * 类型列表 项 点击 监听器
     */
    public interface OnFilterItemClickListener {

        /**
         * FilterFlowLayout 滚动项 点击事件
         *
         * @param selectedType 点击项对应的应用类型
         */
        void onFilterItemClick(AppTypeBean selectedType);
    }

    /**
     * flowView 的
     * 适配类
     */
    class TagTypeAdapter extends FilterTagAdapter {

        public TagTypeAdapter(List datas) {
            super(datas);
        }

        @Override
        public View getView(FilterFlowLayout parent, int position, Object o) {
            // Inflates with the flow layout as parent but does not attach, and reads the label
            // from the dialog's list by position instead of from the passed item.
            TextView textView = (TextView) LayoutInflater.from(AppStoreFilterDialog.this.getContext())
                    .inflate(R.layout.filter_dialog_grid_item_layout, parent, false);
            textView.setText(mTypeList.get(position).categoryName);

            return textView;
        }
    }
}
