/*
 * Plays a voice or video message. onViewCreated wires both play toggles to one listener, picks a
 * surface for video or a waveform view for voice, and builds a MediaPlayerUtil that receives every
 * control and the message's msgUrl. The toggles then drive play and pause through that player, and
 * onDestroy releases it.
 */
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

import butterknife.BindView;

/**
 * 语音与视频消息的详情: 标题, 播放/暂停, 进度(视频显示画面, 语音显示波形)
 */
public class MediaMessageDetailFragment extends MessageDetailBaseFragment {

    @BindView(R.id.content) TextView mTitle;
    @BindView(R.id.media_play) CheckBox mPlayBtn;
    @BindView(R.id.seekbar) SeekBar mSeekBar;
    @BindView(R.id.media_length) TextView mTime;
    @BindView(R.id.media_play_tag) CheckBox mBtn;
    @BindView(R.id.progressBar) ProgressBar mProgress;
    @BindView(R.id.media_length_played) TextView mTimePlayed;
    @BindView(R.id.media_operare_area) RelativeLayout mOperateView;
    @BindView(R.id.visualizerview) VisualizerView mVisualizerView;
    @BindView(R.id.surfaceView) SurfaceView mSurfaceView;

    private MediaPlayerUtil mMediaPlayer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_message_detail_voice, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title).setVisibility(View.GONE);
        mTitle.setText(mMessage.getTitle());
        // Shared by both toggles: checking plays and unchecking pauses. It relies on mMediaPlayer,
        // which is only assigned at the end of this method.
        CompoundButton.OnCheckedChangeListener playListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // With no media address, checking a toggle starts nothing.
                    if (!TextUtils.isEmpty(mMessage.getMsgUrl())) {
                        mMediaPlayer.play();
                    }
                } else {
                    mMediaPlayer.pause();
                }
            }
        };
        mPlayBtn.setOnCheckedChangeListener(playListener);
        mBtn.setOnCheckedChangeListener(playListener);
        mBtn.setEnabled(false);
        SurfaceView surfaceView = null;
        VisualizerView visualizerView = null;
        // Exactly one of surfaceView and visualizerView stays null: video keeps the surface and
        // the overlay toggle mBtn, any other type keeps the waveform and mPlayBtn.
        if ("video".equals(mMessage.getType())) {
            surfaceView = mSurfaceView;
            mPlayBtn.setVisibility(View.GONE);
        } else {
            mBtn.setVisibility(View.GONE);
            visualizerView = mVisualizerView;
            visualizerView.setVisibility(View.VISIBLE);
        }
        mMediaPlayer = new MediaPlayerUtil(mOperateView, visualizerView, mBtn, mPlayBtn, mProgress, mSeekBar, mTime,
                mTimePlayed, surfaceView, mMessage.getMsgUrl());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is null when onViewCreated never ran, so it is released only if it was built.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }
}
