/*
 * Shows an image message as its title above a multi-column list with one cell per picture.
 */
package com.alritro.nest.message.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.meap.widget.gallery.waterfall.MultiColumnListView;
import com.alritro.nest.message.adapter.ImageGridAdapter;
import com.alritro.rmad.R;

import butterknife.BindView;

/**
 * 图片消息的详情: 标题与各张图片(msgUrl 以逗号分隔)
 */
public class ImageMessageDetailFragment extends MessageDetailBaseFragment {

    @BindView(R.id.image_msg_title) TextView mTitle;
    @BindView(R.id.listview) MultiColumnListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to container, leaving the fragment manager to add the view.
        return inflater.inflate(R.layout.fragment_message_detail_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitle.setText(mMessage.getTitle());
        // msgUrl holds the picture addresses joined by commas, so "a.jpg,b.jpg" gives two cells;
        // the adapter trims spaces around each piece.
        mListView.setAdapter(new ImageGridAdapter(getActivity(), mMessage.getMsgUrl().split(",")));
    }
}
