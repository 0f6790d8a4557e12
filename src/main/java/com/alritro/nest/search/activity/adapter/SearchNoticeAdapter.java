/*
 * Shows message-center search results, one row per MessageContentBean, in a layout inflated here.
 * Each row gets an icon chosen from the message type string. The title and summary have the
 * keyword highlighted through KeywordUtil. The creation time is formatted as year/month/day
 * hours:minutes in the device locale. Rows are recycled, and their views are looked up again on
 * each call.
 */
package com.alritro.nest.search.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.alritro.nest.market.utils.ImageOptions;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.search.utils.KeywordUtil;
import com.alritro.rmad.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 搜索消息中心适配器
 */
public class SearchNoticeAdapter extends ArrayAdapter<MessageContentBean> {

    /**
     * 图片加载参数
     */
    private DisplayImageOptions messageOptions;
    /**
     * 视图加载器
     */
    private LayoutInflater inflater;
    private Context context;
    // 搜索关键字
    private String keyword = "";

    /**
     * 搜索消息中心构造函数
     * 
     * @param context
     *            上下文环境
     * @param contentBeans
     *            消息中心列表
     */
    public SearchNoticeAdapter(Context context, List<MessageContentBean> contentBeans, String keyword) {
        super(context, 0, contentBeans);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.keyword = keyword;
        messageOptions = ImageOptions.geMessageImageOP();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageContentBean messageContentBean = getItem(position);
        if (null == convertView) {
            // Inflated against the parent without attaching, so the row keeps the parent's layout
            // params while the ListView attaches it.
            convertView = inflater.inflate(R.layout.item_search_notice, parent, false);
        }
        // 消息图标
        ImageView imageIcon = (ImageView) convertView.findViewById(R.id.item_search_notice_image);
        // Types are compared with the literal on the left. A null type therefore matches nothing
        // and, like any unlisted type, falls through to the system notice icon.
        if ("text".equals(messageContentBean.getType())) {

            imageIcon.setBackgroundResource(R.mipmap.icon_message_type_txt);

        } else if ("image".equals(messageContentBean.getType())) {

            imageIcon.setBackgroundResource(R.mipmap.icon_message_type_image);
        } else if ("file".equals(messageContentBean.getType())) {

            imageIcon.setBackgroundResource(R.mipmap.icon_message_type_attachment);

        } else if ("voice".equals(messageContentBean.getType())) {

            imageIcon.setBackgroundResource(R.mipmap.icon_message_type_music);

        } else if ("video".equals(messageContentBean.getType())) {

            imageIcon.setBackgroundResource(R.mipmap.icon_message_type_video);

        } else if ("link".equals(messageContentBean.getType())) {

            imageIcon.setBackgroundResource(R.mipmap.icon_message_type_image_and_txt);

        } else {

            imageIcon.setBackgroundResource(R.mipmap.icon_message_sys_notice);

        }
        // 消息标题
        TextView textTitle = (TextView) convertView.findViewById(R.id.item_search_notice_title);
        // matcherSearchTitle is called twice, once to test for null and once to set the text. A
        // null result falls back to the plain title.
        if (null != KeywordUtil.matcherSearchTitle(R.color.text_ff0000, messageContentBean.getTitle(), keyword)) {
            textTitle.setText(KeywordUtil.matcherSearchTitle(R.color.text_ff0000, messageContentBean.getTitle(), keyword));
        } else {
            textTitle.setText(messageContentBean.getTitle());
        }
        // 消息时间
        TextView textTime = (TextView) convertView.findViewById(R.id.item_search_notice_time);
        // A new formatter is created for each row. HH gives 24-hour time, so an afternoon message
        // reads 15:30 rather than 3:30.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        // Long.valueOf turns the creation time into a Long, which the formatter treats as
        // milliseconds since the epoch.
        textTime.setText(df.format(Long.valueOf(messageContentBean.getCreateTime())));
        // 消息内容
        TextView textContent = (TextView) convertView.findViewById(R.id.item_search_notice_content);
        // The summary gets the same null check and plain-text fallback as the title.
        if (null != KeywordUtil.matcherSearchTitle(R.color.text_ff0000, messageContentBean.getSummary(), keyword)) {
            textContent.setText(KeywordUtil.matcherSearchTitle(R.color.text_ff0000, messageContentBean.getSummary(), keyword));
        } else {
            textContent.setText(messageContentBean.getSummary());
        }

        return convertView;
    }


}
