package com.alritro.nest.message.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.nest.utils.DateUtil;
import com.alritro.rmad.R;

/**
 * 文字与链接消息的详情: 图标, 标题, 时间, 正文(没有正文时为摘要)
 */
public class TextMessageDetailFragment extends MessageDetailBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_detail_text, container, false);
        ImageLoader.getInstance().displayImage(mIconUrl, (ImageView) view.findViewById(R.id.msg_detail_icon), mOptions);
        ((TextView) view.findViewById(R.id.msg_detail_title)).setText(mMessage.getTitle());
        ((TextView) view.findViewById(R.id.msg_detail_time)).setText(
                DateUtil.getFormatTime(getActivity(), mMessage.getCreateTime()));
        ((TextView) view.findViewById(R.id.msg_detail_content)).setText(
                TextUtils.isEmpty(mMessage.getContent()) ? mMessage.getSummary() : mMessage.getContent());
        return view;
    }
}
