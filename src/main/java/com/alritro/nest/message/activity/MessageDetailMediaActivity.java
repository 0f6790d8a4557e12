/*
 * Shows one voice or video message and lets the user play, pause and seek it. onCreate reads the
 * MessageContentBean passed under the "message" extra. initView then fills the title and text,
 * picks the video or audio controls by the message type, and hands those controls and the message
 * URL to a MediaPlayerUtil. The two play check boxes and the seek bar call into that helper, and
 * onDestroy releases it.
 */
package com.alritro.nest.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.utils.MediaPlayerUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.VisualizerView;
import com.alritro.rmad.R;

public class MessageDetailMediaActivity extends BasicActivity {

	private TitleView mTitleView;
	private MessageContentBean message;
	private TextView mName;
	private CheckBox mPlay;
	private SeekBar mSeekBar;
	private TextView mTime;
	private CheckBox mPlayTag;
	private ProgressBar mProgressBar;
	private TextView mPlayedLength;
	private RelativeLayout relativeLayout;
	private SurfaceView mSurfaceView;
	/**
	 * Created last in initView, after the listeners that call it are attached, so those listeners
	 * rely on initView having finished.
	 */
	private MediaPlayerUtil mMediaPlayer;
	private VisualizerView visualizerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail_voice);
		// The launching intent must carry extras holding the bean under "message"; this must run
		// before initView, which reads message throughout.
		message = (MessageContentBean) getIntent().getExtras().get("message");
		initView();
	}

	private void initView() {
		mTitleView = (TitleView) findViewById(R.id.title);
		// Only the "sysNotice" module gets a localized title; any other module name is shown as it
		// is.
		if (!TextUtils.isEmpty(message.getModule())
				&& message.getModule().equals("sysNotice")) {
			mTitleView.setTitle(R.string.module_sys_notice);
		} else {
			mTitleView.setTitle(message.getModule());
		}
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		mName = (TextView) findViewById(R.id.content);
		mName.setText(message.getTitle());
		mPlay = (CheckBox) findViewById(R.id.media_play);
		mPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Playing needs a non-empty URL, but unchecking always pauses, so ticking the box
				// with no URL does nothing until it is unticked.
				if (isChecked) {
					if (!TextUtils.isEmpty(message.getMsgUrl())) {
						mMediaPlayer.play();
					}
				} else {
					mMediaPlayer.pause();
				}
			}
		});
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps the bar position onto the media length in milliseconds, e.g. progress 50 of
				// max 100 on a 200000 ms track gives 50 * 200000 / 100 = 100000 ms.
				int progress = seekBar.getProgress() * mMediaPlayer.mediaPlayer.getDuration()/ seekBar.getMax();
				mMediaPlayer.mediaPlayer.seekTo(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		mTime = (TextView) findViewById(R.id.media_length);
		mPlayTag = (CheckBox) findViewById(R.id.media_play_tag);
		// Same play and pause rule as mPlay; this box is the one kept for video.
		mPlayTag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!TextUtils.isEmpty(message.getMsgUrl())) {
						mMediaPlayer.play();
					}
				} else {
					mMediaPlayer.pause();
				}
			}
		});
		// Starts disabled, although its listener is already attached.
		mPlayTag.setEnabled(false);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mPlayedLength = (TextView) findViewById(R.id.media_length_played);
		relativeLayout = (RelativeLayout) findViewById(R.id.media_operare_area);
		// Only "video" uses the surface view and keeps mPlayTag; every other type, voice included,
		// hides mPlayTag and shows the visualizer, so one of mSurfaceView and visualizerView is
		// null when the helper is built.
		if("video".equals(message.getType())){
			mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
			mPlay.setVisibility(View.GONE);
		} else {
			mPlayTag.setVisibility(View.GONE);
			visualizerView = (VisualizerView) findViewById(R.id.visualizerview);
			visualizerView.setVisibility(View.VISIBLE);
			
		}
		// Built last so it receives the views looked up above; the one not used for this type is
		// passed as null.
		mMediaPlayer = new MediaPlayerUtil(relativeLayout, visualizerView,  mPlayTag, mPlay,
				mProgressBar, mSeekBar, mTime, mPlayedLength, mSurfaceView,
				message.getMsgUrl());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped if it is still running, and the player is always released when the
		// screen closes.
		if(mMediaPlayer != null){
			mMediaPlayer.release();
		}
	}
}
