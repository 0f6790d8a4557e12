package com.alritro.nest.message.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.message.adapter.ImageGridAdapter;
import com.alritro.rmad.R;

/**
 * 图片消息的详情: 标题与各张图片(msgUrl 以逗号分隔)
 */
public class ImageMessageDetailFragment extends MessageDetailBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_detail_list, container, false);
        ((TextView) view.findViewById(R.id.content)).setText(mMessage.getTitle());
        ((ListView) view.findViewById(R.id.listview)).setAdapter(
                new ImageGridAdapter(getActivity(), mMessage.getMsgUrl().split(",")));
        return view;
    }
}
