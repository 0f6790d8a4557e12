/*
 * Shows a text or link message as icon, title, creation time and body text, read from the base
 * class's mMessage, mIconUrl and mOptions.
 */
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

import butterknife.BindView;

/**
 * 文字与链接消息的详情: 图标, 标题, 时间, 正文(没有正文时为摘要)
 */
public class TextMessageDetailFragment extends MessageDetailBaseFragment {

    @BindView(R.id.msg_detail_icon) ImageView mIcon;
    @BindView(R.id.msg_detail_title) TextView mTitle;
    @BindView(R.id.msg_detail_time) TextView mTime;
    @BindView(R.id.msg_detail_content) TextView mContent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_detail_text, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ImageLoader loads the icon into mIcon using the shared display options.
        ImageLoader.getInstance().displayImage(mIconUrl, mIcon, mOptions);
        mTitle.setText(mMessage.getTitle());
        // createTime is in milliseconds; DateUtil turns it into display text using the activity as
        // context.
        mTime.setText(DateUtil.getFormatTime(getActivity(), mMessage.getCreateTime()));
        // An empty or null content falls back to the summary, so a message with only a summary
        // still shows text.
        mContent.setText(TextUtils.isEmpty(mMessage.getContent()) ? mMessage.getSummary() : mMessage.getContent());
    }
}
