package com.alritro.nest.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.utils.DateUtil;
import com.alritro.nest.utils.Tools;
import com.alritro.rmad.R;

import java.util.List;

/**
 * Adapter for the message list. It also shows or hides a caller-supplied empty-state view whenever
 * the data changes.
 */
public class MsgListAdapter extends ArrayAdapter<MessageItem> {

	private LayoutInflater inflater;

	private Context context;

	/**
	 * options is used for type 1 app-notice icons and falls back to the app store default
	 * drawable. options_im is used for other items' head images and falls back to the IM icon.
	 * Both decode as RGB_565 and round corners with radius 20.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options_im;

	private TextView noMessage;

	public MsgListAdapter(Context context, List<MessageItem> list, TextView textView) {
		super(context, 0, list);
		inflater = LayoutInflater.from(context);
		this.context = context;

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_appstore_def)
				.showImageOnFail(R.drawable.ic_appstore_def)
				.showImageOnLoading(R.drawable.ic_appstore_def)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();

		options_im = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.msg_im_icon)
				.showImageOnFail(R.mipmap.msg_im_icon)
				.showImageOnLoading(R.mipmap.msg_im_icon)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();

		noMessage = textView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MessageItem item = getItem(position);

		ViewHolder holder;

		// Row views are recycled. The holder is built once per inflated view and kept in its tag,
		// so each field set below carries over to the next item bound to this view unless it is
		// set again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_organ_news_list, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_app_notice_image);
			holder.name = (TextView) convertView.findViewById(R.id.item_app_notice_name);
			holder.time = (TextView) convertView.findViewById(R.id.item_app_notice_time);
			holder.des = (TextView) convertView.findViewById(R.id.item_app_notice_des);

			holder.dot = (TextView) convertView.findViewById(R.id.item_app_notice_dot);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_app_notice_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Type 1 items take their icon from the local app record looked up by topic. Every other
		// type uses the item's head URL.
		if (item.getType() == 1) {
			if (!TextUtils.isEmpty(item.getTopic()) && !TextUtils.isEmpty(item.getModule())) {
				// Only topic "N/A" combined with module "sysNotice" gets the built-in system
				// notice icon.
				if (item.getTopic().equals("N/A") && item.getModule().equals("sysNotice")) {
					holder.image.setImageResource(R.mipmap.icon_message_sys_notice);
				} else if (item.getModule().equals("default")) {
					AppBean appBean = AppBeanDao.getAppBean(context, item.getTopic());
					if (appBean != null && !TextUtils.isEmpty(appBean.getAppLogoFileUrl())) {
						ImageLoader.getInstance().displayImage(appBean.getAppLogoFileUrl(), holder.image, options);
					} else {
						// An empty URI makes the image loader show the showImageForEmptyUri
						// drawable, which here is the default app store icon.
						ImageLoader.getInstance().displayImage("", holder.image, options);
					}
				}
			}
		}else {
			if(!TextUtils.isEmpty(item.getHeadUrl())){
				ImageLoader.getInstance().displayImage(item.getHeadUrl(),holder.image,options_im);
			}else {
				ImageLoader.getInstance().displayImage("", holder.image, options_im);
			}
		}
		// Topic "N/A" shows the system notice label whatever the module is. Module "default" shows
		// the app name, or the raw topic when no app record exists.
		if (!TextUtils.isEmpty(item.getTopic()) && !TextUtils.isEmpty(item.getModule())) {
			if (item.getTopic().equals("N/A")) {
				if (item.getModule().equals("sysNotice")) {
					holder.name.setText(R.string.module_sys_notice);
				} else {
					holder.name.setText(R.string.module_sys_notice);
				}
			}else if(item.getModule().equals("default")){
				AppBean appBean = AppBeanDao.getAppBean(context, item.getTopic());
				if (appBean != null) {
					holder.name.setText(appBean.getAppName());
				} else {
					holder.name.setText(item.getTopic());
				}
			}
		}else {
			// Reached when either topic or module is empty.
			holder.name.setText(item.getModule());
		}

		holder.des.setText(item.getContent());
		// Appending "" turns the value returned by getTime() into a String so it can be passed to
		// DateUtil.dateFormat.
		String time = item.getTime()+"";
		time = DateUtil.dateFormat(time,context);
		holder.time.setText(time);

		// Type 0 rows show the unread count in a 20dp badge. Other types show an empty 8dp dot.
		// Rows with nothing unread hide the badge.
		if (item.getUnreadNum() > 0) {
			holder.dot.setVisibility(View.VISIBLE);
			if (item.getType() == 0) {
				holder.dot.setText(item.getUnreadNum()+"");
				holder.dot.setWidth(Tools.dip2px(context,20));
				holder.dot.setHeight(Tools.dip2px(context,20));
			}else {
				holder.dot.setText("");
				holder.dot.setWidth(Tools.dip2px(context,8));
				holder.dot.setHeight(Tools.dip2px(context,8));
			}

		}else {
			holder.dot.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// The base call runs first so that getCount() below reflects the new data. noMessage must
		// be non-null or this method throws.
		super.notifyDataSetChanged();
		if (getCount() == 0) {
			noMessage.setVisibility(View.VISIBLE);
		} else {
			noMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * Child views of one row, cached in the row view's tag.
	 */
	private class ViewHolder {
		ImageView image;
		TextView name;
		TextView des;
		TextView time;
		TextView dot;
		RelativeLayout layout;
	}
}
