/*
 * Drives one MediaRecorder per clip. startRecording configures and starts it, pause and resume
 * flip a flag, and stopRecording stops, releases and reports it. The protected hooks run at fixed
 * points of that sequence, so a subclass can add a video source, an encoder and frame feeding
 * without redoing the setup. The recorder field doubles as the started state, and the paused flag
 * counts only while the recorder is non-null. Each step ends with a listener call when a listener
 * is set.
 */
package com.belrazo.binder.ui.clip;

import android.media.MediaRecorder;
import android.os.Build;
import android.view.View;

import com.belrazo.util.Log;

/**
 * The clip client of phones before Android 5, whose recorder takes no picture from a view: the
 * microphone's voice is recorded into the clip's MPEG-4 file. BelrazoClipClientImplForL adds the
 * picture of the recorded view.
 */
public class BelrazoClipClientImpl implements BelrazoClipClient {

    private static final String TAG = BelrazoClipClientImpl.class.getSimpleName();

    /**
     * Shared with subclasses, which read them inside their hooks.
     */
    protected OnRecordListener listener;
    protected View recordedView;
    /**
     * Non-null only between a successful start and the next stop; isRecordingStarted relies on
     * this.
     */
    protected MediaRecorder recorder;
    private String filePath;
    private long startTime;
    /**
     * Kept here because MediaRecorder offers no paused query; before Android 7 only this flag and
     * the listener change on pause.
     */
    private boolean paused;

    @Override
    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRecordedView(View view) {
        this.recordedView = view;
    }

    /** The sources after the microphone (none here). */
    protected void setVideoSource(MediaRecorder r) {
    }

    /** The encoders after the voice's (none here). */
    protected void setVideoEncoder(MediaRecorder r) {
    }

    /** Called once the recorder runs. */
    protected void onRecorderStarted() {
    }

    /** Called before the recorder stops, while it still takes input. */
    protected void onRecorderStopping() {
    }

    @Override
    public void startRecording(String filePath) {
        this.filePath = filePath;
        recorder = new MediaRecorder();
        try {
            // MediaRecorder takes sources before the output format and encoders after it, which is
            // why each hook sits where it does.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            setVideoSource(recorder);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            setVideoEncoder(recorder);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "startRecording()", e);
            recorder.release();
            recorder = null;
            if (listener != null) {
                listener.onRecordError();
            }
            return;
        }
        // Taken only after start succeeds, and passed to onRecordStopped as the clip's start time.
        startTime = System.currentTimeMillis();
        paused = false;
        onRecorderStarted();
        if (listener != null) {
            listener.onRecordStarted();
        }
    }

    @Override
    public void pauseRecording() {
        if (recorder != null && !paused) {
            // MediaRecorder.pause and resume exist only from Android 7 (N).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder.pause();
            }
            paused = true;
            if (listener != null) {
                listener.onRecordPaused();
            }
        }
    }

    @Override
    public void resumeRecording() {
        if (recorder != null && paused) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder.resume();
            }
            paused = false;
            if (listener != null) {
                listener.onRecordResumed();
            }
        }
    }

    @Override
    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        boolean failed = false;
        try {
            // The hook runs before stop so a subclass can still feed its last input.
            onRecorderStopping();
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecording()", e);
            // stop throws when the recorder captured no usable data; the clip is then reported as
            // an error rather than as stopped.
            failed = true;
        } finally {
            // Released in every case, so after a failed stop the client can start a new clip.
            recorder.release();
            recorder = null;
            paused = false;
        }
        if (listener != null) {
            if (failed) {
                listener.onRecordError();
            } else {
                listener.onRecordStopped(filePath, startTime);
            }
        }
    }

    @Override
    public boolean isRecordingStarted() {
        return recorder != null;
    }

    @Override
    public boolean isRecordingPaused() {
        return recorder != null && paused;
    }
}
