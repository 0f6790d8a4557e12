/*
 * Shows a list of feedback-type beans in a list widget. Each row reuses or inflates the category
 * item layout, shows the bean's type name and hides the row's selection marker. The list is stored
 * by reference, not copied, so the row count and rows follow whatever the caller's list holds when
 * the widget next asks.
 */
package com.alritro.nest.setting.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritro.nest.setting.bean.FeedbackTypeBean;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 反馈类型列表
 */
public class FeedbackTypeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private List<FeedbackTypeBean> list;

	/**
	 * 分类列表Adapter
	 * 
	 * @param context
	 * @param list
	 *            分类列表
	 */
	public FeedbackTypeAdapter(Context context, List<FeedbackTypeBean> list) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The bean is read before the view is prepared, so a position past the list's end fails
		// here before any inflation.
		FeedbackTypeBean bean = list.get(position);
		if (convertView == null) {
			// A recycled row is kept as is; only a missing one is inflated, and with no parent, so
			// the layout's root size attributes are not applied against the list.
			convertView = inflater.inflate(R.layout.item_category, null);
		}
		TextView feedbackType = (TextView) convertView
				.findViewById(R.id.item_category_name);
		feedbackType.setText(bean.getTypeName());
		TextView selected = (TextView) convertView
				.findViewById(R.id.item_category_seleted);
		// The shared category layout carries a selection marker that this list never uses, so it
		// is hidden on every row, recycled ones included.
		selected.setVisibility(View.GONE);
		return convertView;
	}

}
