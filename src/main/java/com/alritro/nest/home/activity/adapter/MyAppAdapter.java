/*
 * List adapter that shows apps as rows of logo and name and opens an app when its row is tapped.
 * getView reuses recycled rows through a ViewHolder stored as the view tag, loads each logo
 * asynchronously with the image options built in the constructor, and on click prepares the shared
 * NSMeapIntent for that app before launching it and notifying an optional callback. setIsShow
 * stores a flag and redraws the visible rows.
 */
package com.alritro.nest.home.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.light.model.NSMeapIntent;
import com.alritro.nest.light.jsmethodplugin.NSMeapRMADJsMethod;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.rmad.R;

import java.util.List;

public class MyAppAdapter extends ArrayAdapter<AppBean> {

    public List<AppBean> list;
    private LayoutInflater inflater;
    private DisplayImageOptions options;

    private Context context;
    private NSMeapIntent nsMeapIntent;
    private ItemCallback itemCallback;

    private boolean isShow = false;
    private Handler mHandler;

    public MyAppAdapter(Context context, List<AppBean> list, NSMeapIntent nSMeapIntent) {
        super(context, 0, list);
        this.nsMeapIntent = nSMeapIntent;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        mHandler = new Handler();

        // Options shared by every row: empty or failed logo URLs show the default store icon,
        // bitmaps decode as RGB_565 with in-sample scaling and EXIF orientation, are cached in
        // memory and on disk, and are drawn with a corner radius of 20.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_appstore_def)
                .showImageOnFail(R.drawable.ic_appstore_def)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final AppBean info = list.get(position);
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Rows are inflated without a parent, so layout_ attributes on the item's root are not
            // applied by the inflater.
            convertView = inflater.inflate(R.layout.item_myapp, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.item_app_image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_app_name);
            viewHolder.tv_red_circle = (TextView) convertView.findViewById(R.id.tv_red_circle);
            viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(viewHolder);
        }

        ImageLoader.getInstance().displayImage(info.getAppLogoFileUrl(), viewHolder.iv_icon,
                options);
        viewHolder.name.setText(info.getAppName());

        // A new listener is set on every bind because recycled rows move between positions; each
        // one captures the bean for the current position. The same nsMeapIntent object is written
        // on each click, so its URL belongs to the most recently tapped app.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NSMeapRMADEAppManager appManger = NSMeapRMADEAppManager.getManager(context);
                NSMeapRMADJsMethod.setUrl2Intent(appManger, nsMeapIntent, info.getAppKey());
                AppBeanOperate.openAppWithNSMeapIntent(context, info, nsMeapIntent);
                if (null != itemCallback) {
                    itemCallback.onclick();
                }
            }
        });
        return convertView;
    }

    public void setItemCallback(ItemCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    class ViewHolder {
        // 图标
        ImageView iv_icon;
        ImageView iv_delete;
        // 名
        TextView name;

        TextView tv_red_circle;
    }

    /**
     * @return isShow
     */
    public boolean isShow() {
        return isShow;
    }

    /**
     * @param isShow
     *            要设置的 isShow
     */
    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
        // notifyDataSetChanged makes the list call getView again for the visible rows.
        notifyDataSetChanged();
    }

    public interface ItemCallback {
        void onclick();
    }

}
