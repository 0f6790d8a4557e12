package com.alritro.nest.message.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alritro.nest.utils.MediaPlayerUtil;
import com.alritro.rmad.R;
import com.alritro.nest.view.VisualizerView;

/**
 * 语音与视频消息的详情: 标题, 播放/暂停, 进度(视频显示画面, 语音显示波形)
 */
public class MediaMessageDetailFragment extends MessageDetailBaseFragment {

    private MediaPlayerUtil mMediaPlayer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_message_detail_voice, container, false);
        view.findViewById(R.id.title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.content)).setText(mMessage.getTitle());
        CompoundButton.OnCheckedChangeListener playListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!TextUtils.isEmpty(mMessage.getMsgUrl())) {
                        mMediaPlayer.play();
                    }
                } else {
                    mMediaPlayer.pause();
                }
            }
        };
        CheckBox play = (CheckBox) view.findViewById(R.id.media_play);
        play.setOnCheckedChangeListener(playListener);
        CheckBox playTag = (CheckBox) view.findViewById(R.id.media_play_tag);
        playTag.setOnCheckedChangeListener(playListener);
        playTag.setEnabled(false);
        SurfaceView surfaceView = null;
        VisualizerView visualizerView = null;
        if ("video".equals(mMessage.getType())) {
            surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
            play.setVisibility(View.GONE);
        } else {
            playTag.setVisibility(View.GONE);
            visualizerView = (VisualizerView) view.findViewById(R.id.visualizerview);
            visualizerView.setVisibility(View.VISIBLE);
        }
        mMediaPlayer = new MediaPlayerUtil((RelativeLayout) view.findViewById(R.id.media_operare_area), visualizerView,
                playTag, play, (ProgressBar) view.findViewById(R.id.progressBar), (SeekBar) view.findViewById(R.id.seekbar),
                (TextView) view.findViewById(R.id.media_length), (TextView) view.findViewById(R.id.media_length_played),
                surfaceView, mMessage.getMsgUrl());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }
}
