/*
 * Renders the messages of one conversation. Each row shows a shared icon, a title, a summary, an
 * optional image, and a time label that appears only at gaps between messages. The icon URL is set
 * separately through setIconUrl and applies to every row. One set of image loading options is
 * built in the constructor and reused for both the icon and message images. The override of
 * notifyDataSetChanged keeps the given no-message view visible exactly when the list is empty, so
 * callers should refresh through it.
 */
package com.alritro.nest.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.utils.DateUtil;
import com.alritro.rmad.R;

import java.util.List;

public class MessageListAdapter extends ArrayAdapter<MessageContentBean> {
    private LayoutInflater inflater;
    private Context context;
    private DisplayImageOptions options;
    private TextView noMessage;
    private String iconUrl;

    public MessageListAdapter(Context context, List<MessageContentBean> list, TextView noMessage) {
        super(context, 0, list);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Loading, an empty URL and failure all show the system notice icon, and bitmaps are
        // decoded as RGB_565 with in-sample scaling and EXIF orientation applied.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.icon_message_sys_notice)
                .showImageOnFail(R.mipmap.icon_message_sys_notice)
                .showImageOnLoading(R.mipmap.icon_message_sys_notice)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)//是否缓存到内存
                .cacheOnDisk(true)//是否缓存到磁盘
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))//是否设置图片角、圆形样式 RoundedBitmapDisplayer(int roundPixels)设置圆角px  CircleBitmapDisplayer显示圆形图片
                .build();
        this.noMessage = noMessage;
    }

    /**
     * Until this is called iconUrl is null, so every icon shows the empty-URL placeholder.
     */
    public void setIconUrl(String url) {
        this.iconUrl = url;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageContentBean message = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_list, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_message_list_icon);
            holder.name = (TextView) convertView.findViewById(R.id.item_message_list_name);
            holder.summary = (TextView) convertView.findViewById(R.id.item_message_list_summary);
            holder.image = (ImageView) convertView.findViewById(R.id.item_message_list_image);
            holder.content = (TextView) convertView.findViewById(R.id.item_message_list_content);
            holder.time = (TextView) convertView.findViewById(R.id.item_message_list_time);
            holder.item_message_see_the_details = (LinearLayout) convertView.findViewById(R.id.item_message_see_the_details);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every row uses the same iconUrl.
        ImageLoader.getInstance().displayImage(iconUrl,holder.icon, options);
        holder.name.setText(message.getTitle());
        holder.summary.setText(message.getSummary());
        
        // Because && binds tighter than ||, the plain case is a text message with no msgUrl, or
        // any cmd message; those get no drawables. File rows get an attachment icon on the left
        // and an arrow on the right, and every other row gets only the arrow.
        if("file".equals(message.getType())){
            holder.name.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_message_attachment, 0, R.drawable.msg_toright_arrow, 0);
        }else if("text".equals(message.getType()) && TextUtils.isEmpty(message.getMsgUrl()) || "cmd".equals(message.getType())){
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }else{
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.msg_toright_arrow, 0);
        }

        // 显示消息图片
        if (!TextUtils.isEmpty(message.getMsgImageUrl())) {
            // With an image URL the image view is shown and loaded; without one it is hidden, so a
            // reused row drops its previous image.
            holder.image.setVisibility(View.VISIBLE);
            // 加载显示图片
            ImageLoader.getInstance().displayImage(
            		message.getMsgImageUrl(),
                    holder.image, options,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // 根据获取的图片调整listItem 高度
                            int height = bitmap.getHeight();
                            // The view's height is set to the bitmap's pixel height, so a
                            // 300-pixel-tall bitmap makes the view 300 px tall; the width is left
                            // unchanged.
                            ViewGroup.LayoutParams para;
                            para = view.getLayoutParams();
                            para.height = height;
                            view.setLayoutParams(para);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // The time label is always shown on the first row. Later rows show it only when their
        // create time exceeds the previous row's by more than 60000. For example, a previous time
        // of 100000 and a current time of 160001 give 60001 and a label, while 160000 gives none.
        // Hidden labels use GONE, so they take no space.
        if (position == 0) {
        	holder.time.setText(DateUtil.dateFormatWithTime(message.getCreateTime() + "", context));
            holder.time.setVisibility(View.VISIBLE);
        } else if (position > 0) {
            if (message.getCreateTime() - getItem(position - 1).getCreateTime() > 60 * 1000) {
            	holder.time.setText(DateUtil.dateFormatWithTime(message.getCreateTime() + "", context));
                holder.time.setVisibility(View.VISIBLE);
            } else {
                holder.time.setVisibility(View.GONE);
            }
        } else {
            holder.time.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after every data change, so the empty view follows the count: with 0 rows noMessage
        // is shown, and with any rows it is hidden.
        if (this.getCount() == 0) {
            noMessage.setVisibility(View.VISIBLE);
        } else {
            noMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Caches a row's child views so getView looks them up only once per inflated row.
     */
    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView summary;
        ImageView image;
        TextView attachment;
        TextView content;
        TextView time;
        LinearLayout item_message_see_the_details;
    }
}
