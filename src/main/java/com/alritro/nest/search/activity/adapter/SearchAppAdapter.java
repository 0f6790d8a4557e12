/*
 * Feeds a ListView with rows for apps found by search. Each row shows the app's logo, its name
 * with the current keyword highlighted, and its description. The constructor builds one set of
 * image options that every row reuses. setKeyword changes only what later getView calls highlight.
 * Rows reuse recycled views through a holder kept in the view's tag.
 */
package com.alritro.nest.search.activity.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.search.utils.KeywordUtil;
import com.alritro.nest.utils.ScreanDPUtil;
import com.alritro.rmad.R;

import java.util.List;

public class SearchAppAdapter extends BaseAdapter {

	private Activity mContext;
	private List<AppBean> mList;
	private DisplayImageOptions mOptions;
	/**
	 * Starts as the empty string rather than null, so getView has a keyword to pass before
	 * setKeyword is ever called.
	 */
	private String mKeyword = "";

	public SearchAppAdapter(Activity context, List<AppBean> list) {
		mContext = context;
		mList = list;
		// The loading, empty-URL and failed-load cases all show the default store icon. RGB_565
		// uses two bytes per pixel, and sampled scaling shrinks large images while decoding.
		// Corners are rounded by 14 dp, converted to pixels for this screen.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_appstore_def)
				.showImageOnFail(R.drawable.ic_appstore_def)
				.showImageOnLoading(R.drawable.ic_appstore_def)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(ScreanDPUtil.convertDpToPixel(context, 14.0F))).build();
	}

	public void setKeyword(String keyword) {
		this.mKeyword = keyword;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AppBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are only positions, so an id refers to whichever app sits at that index now.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// A recycled row already carries the holder stored in its tag when it was first inflated
		// below, so view lookups happen once per row.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			// Inflated with a null parent, so the layout parameters of the row's root are not
			// applied by the inflater.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_app, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		AppBean bean = getItem(position);

		// An empty or null URL skips the loader and sets the default icon directly. This also
		// replaces any logo left from the row's previous use.
		if (!TextUtils.isEmpty(bean.getAppLogoFileUrl())) {
			ImageLoader.getInstance().displayImage(bean.getAppLogoFileUrl(),
					viewHolder.appLogo, mOptions);
		} else {
			viewHolder.appLogo.setImageResource(R.drawable.ic_appstore_def);
		}
		// The highlight colour, the app name and the keyword go to KeywordUtil.matcherSearchTitle,
		// and its result becomes the row title.
		viewHolder.appName.setText(KeywordUtil.matcherSearchTitle(mContext.getResources()
				.getColor(R.color.search_result_highlight), bean.getAppName(), mKeyword));
		viewHolder.appDesc.setText(bean.getAppDesc());

		return convertView;
	}

	class ViewHolder {
		@BindView(R.id.item_app_logo)
		ImageView appLogo;
		@BindView(R.id.item_app_name)
		TextView appName;
		@BindView(R.id.item_app_desc)
		TextView appDesc;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
