package com.belrazo.binder.ui.clip;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Records the pages of a binder with the user's voice into a video file (a clip): started on a
 * file, paused and resumed, stopped; each step is told to the listener.
 */
public interface BelrazoClipClient {

    interface OnRecordListener {

        void onRecordStarted();

        void onRecordPaused();

        void onRecordResumed();

        /** The clip is written at filePath; recordStartTime is when it began (ms). */
        void onRecordStopped(String filePath, long recordStartTime);

        void onRecordError();

        /** The picture the clip ends on, made from its last frame; null for none. */
        Bitmap onCreateVideoWatermark(Bitmap lastFrameBitmap);
    }

    void setOnRecordListener(OnRecordListener listener);

    /** The view whose picture is recorded (the pager). */
    void setRecordedView(View view);

    void startRecording(String filePath);

    void pauseRecording();

    void resumeRecording();

    void stopRecording();

    boolean isRecordingStarted();

    boolean isRecordingPaused();
}
