/*
 * Fills a list of users a document was shared with, each row showing a rounded avatar, the user
 * name and the formatted share time. Display options are built once in the constructor and reused
 * for every row's image load.
 */
package com.alritro.nest.document.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.nest.document.bean.SharedUserBean;
import com.alritro.nest.utils.DateUtil;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 类名：DocumentShareRecordAdapter
 * 描述：在岗-文档-共享记录
 */
public class DocumentShareRecordAdapter extends ArrayAdapter<SharedUserBean> {

    private Context context;
    private DisplayImageOptions options;
    private LayoutInflater inflater;

    public DocumentShareRecordAdapter(Context context, List<SharedUserBean> list) {
        // Resource 0 is passed because getView inflates its own row layout and never uses the
        // default one.
        super(context, 0, list);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The default avatar is shown while loading, when the photo is empty and when loading
        // fails; images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_contact_default_avatar)
                .showImageOnFail(R.drawable.ic_contact_default_avatar)
                .showImageOnLoading(R.drawable.ic_contact_default_avatar).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).displayer(new RoundedBitmapDisplayer(90)) // 设置成圆角图片
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SharedUserBean bean = getItem(position);
        if (convertView == null) {
            // Recycled rows are reused as they are, only new rows are inflated, and the child
            // views are looked up again on every call.
            convertView = inflater.inflate(R.layout.item_document_share_user, parent, false);
        }

        ImageView photo = (ImageView) convertView.findViewById(R.id.item_document_share_user_image);
        String minUserHead = bean.getUserPhoto();
        // UcManager turns the stored photo value into a download URL before the loader fetches it.
        ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, minUserHead), photo, options);

        TextView name = (TextView) convertView.findViewById(R.id.item_document_share_user_name);
        name.setText(bean.getUserName());
        TextView time = (TextView) convertView.findViewById(R.id.item_document_share_update_time);
        // The share time must be a numeric string; null or non-digit text makes parseLong throw
        // NumberFormatException.
        time.setText(DateUtil.getFormatTime(context, Long.parseLong(bean.getShareTime())));

        return convertView;
    }
}
