/*
 * Adapter that shows one row per map in the list: a 1-based period number, the value under key
 * jine and the value under key lixi. A row layout is inflated only when no view is passed in to
 * reuse. Its three text views are cached in a holder kept in the view's tag, so reused rows skip
 * the lookups.
 */
package com.alritro.meap.widget.caculate.financial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 还款按计划Adapter
 */
public class HuanKuanJiSuanQiInfoAdapter extends BaseAdapter {
	LayoutInflater layoutInflater;
	/**
	 * Rows in display order. Each map is read for the keys jine and lixi.
	 */
	List<Map<String, String>> list;
	Context mContext;
	
	public HuanKuanJiSuanQiInfoAdapter(Context context, List<Map<String, String>> list) {
		this.list = list;
		this.mContext = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order rather than content.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler vm;
		// A new row needs inflation and three id lookups by name. A reused row already carries its
		// holder in the tag.
		if (convertView == null) {
			int layoutId = mContext.getResources().getIdentifier(
					"nsmeap_hkjsq_info_list", "layout", mContext.getPackageName());
			convertView = layoutInflater.inflate(layoutId,
					null);
			vm = new ViewHodler();
			int hkjsq_info_tv01 = mContext.getResources().getIdentifier(
					"hkjsq_info_tv01", "id", mContext.getPackageName());
			vm.qishuTV = (TextView) convertView.findViewById(hkjsq_info_tv01);
			int hkjsq_info_tv02 = mContext.getResources().getIdentifier(
					"hkjsq_info_tv02", "id", mContext.getPackageName());
			vm.huankuanTV = (TextView) convertView
					.findViewById(hkjsq_info_tv02);
			int hkjsq_info_tv03 = mContext.getResources().getIdentifier(
					"hkjsq_info_tv03", "id", mContext.getPackageName());
			vm.lixiTV = (TextView) convertView.findViewById(hkjsq_info_tv03);
			convertView.setTag(vm);
		} else {
			vm = (ViewHodler) convertView.getTag();
		}
		// Period numbers start at 1: position 0 shows 1.
		vm.qishuTV.setText(String.valueOf(position+1));
		vm.huankuanTV.setText(list.get(position).get("jine"));
		vm.lixiTV.setText(list.get(position).get("lixi"));
		return convertView;
	}

	/**
	 * Holds one row's three text views so they are looked up only once per row view.
	 */
	class ViewHodler {
		TextView qishuTV;
		TextView huankuanTV;
		TextView lixiTV;
	}
}
