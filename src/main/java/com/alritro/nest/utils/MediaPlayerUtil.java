/*
 * Streams a URL through a MediaPlayer for audio or video and keeps the given play buttons, seek
 * bar, time labels and spinner in step with it. Without a SurfaceView the constructor prepares at
 * once; with one, surfaceCreated attaches the display and then prepares. onPrepared enables the
 * buttons, attaches a Visualizer if a view was given, shows the total length and leaves playback
 * paused until play() is called. A one-second Timer posts to a Handler that refreshes the progress
 * bar, elapsed time and buffering spinner while playing. After stop or release the player is gone
 * and this instance cannot play again.
 */
package com.alritro.nest.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alritro.nest.view.VisualizerView;

import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerUtil implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,MediaPlayer.OnInfoListener, SurfaceHolder.Callback{
    public MediaPlayer mediaPlayer;        //媒体播放器
    private Timer mTimer = new Timer();    //计时器
    /**
     * Set by onPrepared and pause() and cleared by play(); play() only starts the player while
     * this is true, so calling it before preparation has finished does nothing.
     */
    private boolean canPlay = false;       // 是否播放
    /**
     * True while the control bar may be auto-hidden; the handler clears it when it queues a
     * delayed hide, so at most one hide is queued until the bar is shown again.
     */
    private boolean tag = true;
    private Visualizer mVisualizer;

    private SeekBar skbProgress;          //音频滚动条
    private CheckBox checkBox;            //播放暂停的Button
    private CheckBox mPlayTag;            //视频播放暂停的Button
    private VisualizerView visualizerView;
    private int bufferingProgress;

    private ProgressBar progressBar;      //缓存进度条
    private TextView playedTime;          //已经播放的时间
    private TextView mTime;               //音频的总时间
    private RelativeLayout relativeLayout;

    /**
     * Runs on the Timer thread and only posts a message, so the view updates happen on the
     * handler's thread; ticks are skipped while the user holds the seek bar so a drag is not
     * overwritten.
     */
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if(mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying() && skbProgress.isPressed() == false) {
                handleProgress.sendEmptyMessage(0);
            }
        }
    };

    /**
     * 初始化
     */
    public MediaPlayerUtil(final RelativeLayout relativeLayout, final VisualizerView visualizerView,final CheckBox mPlayTag, final CheckBox checkBox,
                           final ProgressBar progressBar, SeekBar skbProgress,final TextView time,final TextView playedTime,
                           SurfaceView surfaceView,String url) {
        this.skbProgress = skbProgress;
        this.checkBox = checkBox;
        this.mPlayTag = mPlayTag;
        this.playedTime = playedTime;
        this.progressBar = progressBar;
        this.relativeLayout = relativeLayout;
        this.visualizerView = visualizerView;
        this.mTime = time;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnBufferingUpdateListener(this);//网络流媒体的缓冲监听
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
            // Puts the new player in the idle state that setDataSource requires.
            mediaPlayer.reset();

            mediaPlayer.setDataSource(url);

            if (surfaceView!=null) {
                SurfaceHolder surfaceHolder = surfaceView.getHolder();
                surfaceHolder.setFixedSize(100, 100);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                surfaceHolder.addCallback(MediaPlayerUtil.this);

                // A tap shows the play button only when both it and the spinner are hidden,
                // otherwise hides it; showing the control bar also rearms tag so the handler can
                // hide the bar again after three seconds.
                surfaceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((View.GONE == mPlayTag.getVisibility())
                                && (View.GONE == progressBar.getVisibility())) {
                            mPlayTag.setVisibility(View.VISIBLE);
                        }else {
                            mPlayTag.setVisibility(View.GONE);
                        }

                        if (View.GONE == relativeLayout.getVisibility()) {
                            relativeLayout.setVisibility(View.VISIBLE);
                            tag = true;
                        }else {
                            relativeLayout.setVisibility(View.GONE);
                        }

                    }
                });
            }else {
                // Audio prepares here; video waits for surfaceCreated so the display is attached
                // before preparation.
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            // Any failure above is only logged, and the timer below is still scheduled.
            Log.e("mediaPlayer", "error", e);
        }

        // The first tick runs at once, then one runs every 1000 ms.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * 播放音频
     */
    public void play(){
        if (canPlay) {
            if (mediaPlayer.isPlaying()==false){
                mediaPlayer.start();
            }
            canPlay = false;
        }
    }

    /**
     * 判断是否在播放
     */
    public boolean isPlaying(){
        return mediaPlayer.isPlaying();
    }

    /**
     * 暂停播放
     */
    public void pause(){
        if(isPlaying()) {
            mediaPlayer.pause();
        }
        canPlay = true;
    }

    /**
     * 停止播放
     */
    public void stop(){
        // The player and its visualizer are released and the player nulled here, so this instance
        // cannot be played again.
        if (mediaPlayer != null) {
            if (mVisualizer != null) {
                mVisualizer.release();
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            // Timer.cancel ends the timer thread, and a cancelled Timer cannot be scheduled again.
            mTimerTask.cancel();
            mTimer.cancel();
        }
    }

    /**
     * For a closing screen: stops playback if it is still running, and always releases the player
     * and its visualizer.
     */
    public void release(){
        // If playing, stop() releases the player and nulls it, so the block below only runs for a
        // paused or never-started player.
        if (isPlaying()) {
            stop();
        }
        if (mediaPlayer != null) {
            if (mVisualizer != null) {
                mVisualizer.release();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        canPlay = true;

        //网络流媒体初始化成功后，设置Button可点击
        checkBox.setEnabled(true);
        mPlayTag.setEnabled(true);

        if (visualizerView!= null) {
            // The Visualizer is bound to this player's audio session and captures 128 bytes at a
            // time.
            mVisualizer = new Visualizer(mp.getAudioSessionId());
            mVisualizer.setCaptureSize(128);
            // The rate is in milliHertz, so 1000 means one capture per second; waveform capture is
            // off and FFT capture is on, so only onFftDataCapture is called.
            mVisualizer.setDataCaptureListener(
                    new Visualizer.OnDataCaptureListener() {
                        @Override
                        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                            visualizerView.updateVisualizer(bytes);
                        }
                        @Override
                        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int i) {
                            visualizerView.updateVisualizer(fft);
                        }
                    }, 1000, false, true);
            mVisualizer.setEnabled(true);
        }

        //显示总时长
        int time = mp.getDuration() / 1000;
        // Example: a duration of 3725000 ms gives time 3725, so second 5, minute 2 and hour 1,
        // shown as "1:2:5"; values are not zero-padded, so 125 s shows as "2:5".
        int second = time % 60;
        int minute = time / 60 % 60;
        int hour = time / 60 / 60;

        if (hour == 0) {
            mTime.setText(minute + ":" + second);
        }else {
            mTime.setText(hour + ":" + minute + ":" + second);
        }

        //prepare完成后先启动再暂停，等待用户播放
        play();
        // play() above started the player and cleared canPlay; pause() stops it again and sets
        // canPlay back to true so the user's later play() goes through.
        pause();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Video plays without a visualizer.
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        // Unchecking both buttons puts them back in the not-playing state once the stream ends.
        checkBox.setChecked(false);
        mPlayTag.setChecked(false);
    }

    //缓存进度改变
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        skbProgress.setSecondaryProgress(percent);
        // percent runs from 0 to 100 and is kept for the stall check in the handler.
        bufferingProgress = percent;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false leaves every info event unhandled.
        return false;
    }

    //Handler实时获取播放进度
    Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A tick queued before stop() or release() nulled the player is dropped.
            if(mediaPlayer == null) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();

            // Skipping a zero duration avoids dividing by zero; example: max 100, position 30000
            // ms and duration 120000 ms give 25.
            if (duration > 0) {
                //计算进度（获取进度条最大刻度*当前时间/总时间）
                long pos = skbProgress.getMax() * position / duration;
                // 更新进度条
                skbProgress.setProgress((int) pos);
            }

            //计算已播放时间
            int time = position/1000;
            // Same split as in onPrepared: 3725 s gives "1:2:5", with no zero-padding.
            int second = time%60;
            int minute = time/60%60;
            int hour = time/60/60;

            // 更新已播放时间
            if (0==hour){
                playedTime.setText(minute + ":" + second);
            }else {
                playedTime.setText(hour + ":" + minute + ":" + second);
            }

            int currentProgress = 0;
            try {
                // A zero duration throws ArithmeticException here, which is caught and leaves
                // currentProgress at 0.
                currentProgress = skbProgress.getMax() * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Playback at or past the buffered percent counts as a stall: the spinner and controls
            // are shown and tag is rearmed. Example: with max 100, 60 s into 120 s gives 50, so
            // with only 40 percent buffered the spinner shows.
            if(currentProgress >= bufferingProgress  ) {
                progressBar.setVisibility(View.VISIBLE);
                relativeLayout.setVisibility(View.VISIBLE);
                tag = true;
            }else{
                progressBar.setVisibility(View.GONE);
                // While playback is ahead of the stall point with the controls visible, one hide
                // is queued three seconds out, and clearing tag stops the next ticks from queuing
                // more.
                if (tag && (View.VISIBLE == relativeLayout.getVisibility())
                        && (View.VISIBLE==mPlayTag.getVisibility())) {
                    tag = false;
                    handleProgress.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            relativeLayout.setVisibility(View.GONE);
                            mPlayTag.setVisibility(View.GONE);
                        }
                    }, 3000);

                }
            }
        };
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display must be set before preparing so video frames have a target; a second
            // surface creation calls prepareAsync on a player that is no longer idle, and the
            // resulting exception is only printed.
            mediaPlayer.setDisplay(holder);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Surface size changes and destruction are ignored, so the player keeps the holder it was
     * given.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int i2, int i3) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
