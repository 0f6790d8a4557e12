package com.belrazo.binder.ui.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.belrazo.util.Log;

/**
 * The clip client of Android 5 and later: the voice as the base records it, and the picture of the
 * recorded view drawn ten times a second into the recorder's input surface (H.264). Pausing stops
 * the drawing with the recorder. The clip ends on the listener's watermarked last frame.
 */
public class BelrazoClipClientImplForL extends BelrazoClipClientImpl {

    private static final String TAG = BelrazoClipClientImplForL.class.getSimpleName();
    private static final int FRAME_RATE = 10;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int width;
    private int height;

    private final Runnable frameLoop = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                if (!isRecordingPaused()) {
                    drawFrame(null);
                }
                handler.postDelayed(this, 1000 / FRAME_RATE);
            }
        }
    };

    public BelrazoClipClientImplForL(Context context) {
        this.context = context;
    }

    @Override
    protected void setVideoSource(MediaRecorder r) {
        r.setVideoSource(MediaRecorder.VideoSource.SURFACE);
    }

    @Override
    protected void setVideoEncoder(MediaRecorder r) {
        // the recorded view's size, or the screen's before it is laid out; even, as the encoder needs
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = recordedView != null && recordedView.getWidth() > 0 ? recordedView.getWidth() : dm.widthPixels;
        height = recordedView != null && recordedView.getHeight() > 0 ? recordedView.getHeight() : dm.heightPixels;
        width &= ~1;
        height &= ~1;
        r.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        r.setVideoSize(width, height);
        r.setVideoFrameRate(FRAME_RATE);
    }

    @Override
    protected void onRecorderStarted() {
        handler.post(frameLoop);
    }

    @Override
    protected void onRecorderStopping() {
        handler.removeCallbacks(frameLoop);
        Bitmap last = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (recordedView != null) {
            recordedView.draw(new Canvas(last));
        }
        Bitmap end = listener != null ? listener.onCreateVideoWatermark(last) : null;
        drawFrame(end != null ? end : last);
    }

    /** One frame into the recorder: the bitmap, or the recorded view as it is now. */
    private void drawFrame(Bitmap frame) {
        Surface surface = recorder.getSurface();
        try {
            Canvas canvas = surface.lockCanvas(null);
            try {
                canvas.drawColor(0xFFFFFFFF);
                if (frame != null) {
                    canvas.drawBitmap(frame, 0, 0, null);
                } else if (recordedView != null) {
                    recordedView.draw(canvas);
                }
            } finally {
                surface.unlockCanvasAndPost(canvas);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "drawFrame()", e);
        }
    }
}
