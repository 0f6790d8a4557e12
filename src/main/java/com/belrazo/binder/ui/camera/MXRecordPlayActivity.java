/*
 * Plays back the clip at the path given in the DATA extra and lets the user keep or discard it.
 * Save finishes with RESULT_OK and a true "save" extra on the launching intent. Cancel finishes
 * without a result, and Back is ignored, so these two buttons are the way out. Playback waits
 * paused after preparation and returns near the start when it ends. The position is saved in
 * onPause and restored in onResume.
 */
package com.belrazo.binder.ui.camera;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.R;

public class MXRecordPlayActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String DATA = "URL";
    PlayView playView;
    ImageView playButton;
    String videoUrl;
    private ImageView cancelButton;
    private ImageView saveButton;
    /**
     * Both stay -1 until set; onResume seeks to savedPosition only when it lies strictly between 0
     * and videoDuration.
     */
    private long savedPosition = -1;
    private long videoDuration = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        playView = (PlayView) findViewById(R.id.playView);

        playButton = (ImageView) findViewById(R.id.playBtn);
        playButton.setOnClickListener(this);

        saveButton = (ImageView) findViewById(R.id.record_save);
        saveButton.setOnClickListener(this);

        cancelButton = (ImageView) findViewById(R.id.record_cancel);
        cancelButton.setOnClickListener(this);

        videoUrl = getIntent().getStringExtra(DATA);
        playView.setVideoURI(Uri.parse(videoUrl));
        playView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end the video seeks to 1 ms and pauses, showing the play icon again.
                playView.seekTo(1);
                pausePlayback();
            }
        });

        playView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                // Passes the video's own dimensions to playView before relayout; videoDuration
                // feeds the range check in onResume.
                playView.setSizeH(videoHeight);
                playView.setSizeW(videoWidth);
                playView.requestLayout();
                videoDuration = mp.getDuration();
                // The prepared video is paused at once, so playback waits for the play button.
                pausePlayback();
            }
        });

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        // If the screen is off at creation, the video is paused and the play icon is shown.
        if (!isScreenOn) {
            pausePlayback();
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.playBtn) {
            togglePlayback();
        } else if (v.getId() == R.id.record_save) {
            // MXRecordActivity.onActivityResult reads this "save" flag to decide whether to return
            // the file.
            setResult(RESULT_OK, getIntent().putExtra("save", true));
            finish();
        } else if (v.getId() == R.id.record_cancel) {
            finish();
        }
    }

    private void pausePlayback() {
        playView.pause();
        playButton.setImageResource(R.drawable.video_play);
    }

    private void startPlayback() {
        playView.start();
        playButton.setImageResource(R.drawable.video_pause);
    }

    private void togglePlayback() {
        if (playView.isPlaying()) {
            pausePlayback();
        } else {
            // When the position equals the duration, playback starts again from 0.
            if (playView.getCurrentPosition() == playView.getDuration()) {
                playView.seekTo(0);
            }
            startPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedPosition > 0) {
            pausePlayback();
        }
        // Seeks to the saved spot if it is inside the clip, otherwise to 1 ms. For example, 4000
        // saved in a 10000 ms clip resumes at 4000, while the first resume, with -1 saved, goes to
        // 1.
        playView.seekTo((int) (savedPosition > 0 && savedPosition < videoDuration ? savedPosition : 1));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playView.stopPlayback();

    }

    @Override
    protected void onPause() {
        super.onPause();
        playView.pause();
        // Captures the position while the view is still alive, for onResume to restore.
        savedPosition = playView.getCurrentPosition();
        pausePlayback();
    }
}
