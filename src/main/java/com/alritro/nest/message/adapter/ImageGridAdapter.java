/*
 * Adapts an array of image addresses to a waterfall list: each cell is a padded ImageView that
 * keeps the picture's aspect ratio and is loaded by ImageLoader with one shared set of display
 * options.
 */
package com.alritro.nest.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alritro.rmad.R;

/**
 * 图片消息的图片瀑布流适配器：每项按原始宽高比显示一张网络图片
 */
public class ImageGridAdapter extends BaseAdapter {

	private Context context;
	private String[] urls;
	private DisplayImageOptions options;

	public ImageGridAdapter(Context context, String[] urls) {
		this.context = context;
		// A null array behaves as an empty one, so getCount returns 0.
		this.urls = urls != null ? urls : new String[0];
		// The same placeholder covers empty, failed and loading images; RGB_565 uses 2 bytes per
		// pixel instead of 4, and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.app_recommand)
				.showImageOnFail(R.drawable.app_recommand)
				.showImageOnLoading(R.drawable.app_recommand)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public String getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Padding of 4 dp in pixels, e.g. 8 px at density 2.0; the cast drops any fraction.
			int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
			imageView.setPadding(padding, padding, padding, padding);
		}
		// Trimmed because addresses split from a comma list may carry spaces, e.g. " b.jpg".
		ImageLoader.getInstance().displayImage(getItem(position).trim(), imageView, options);
		return imageView;
	}
}
