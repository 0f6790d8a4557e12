/*
 * Records an MP4 clip from a Camera preview on a SurfaceView, hands the file to
 * MXRecordPlayActivity for review, and returns the file's path to the caller if the user saves it.
 * The camera opens when the surface is created and is released when the surface is destroyed.
 * After each configuration the Camera object is left unlocked so MediaRecorder can take it, and
 * each later parameter change locks it again first. The record button calls startRecording, which
 * reopens the camera so the chosen torch state is applied, then configures and starts the
 * recorder. stopRecording tears the recorder down and launches the review screen with request code
 * 2222. While not recording, an orientation listener rotates the controls and picks the
 * orientation hint written into the file.
 */
package com.belrazo.binder.ui.camera;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class MXRecordActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Set by the orientation listener together with currentRotation: 90 at rotation 0, 0 at
     * rotation 90 and 180 at rotation 270.
     */
    int orientationHint = 90;
    /**
     * Angle in degrees applied to the flash, timer and switch buttons; only 0, 90 or 270 are ever
     * stored.
     */
    int currentRotation = 0;
    SurfaceHolder surfaceHolder;
    OrientationEventListener orientationListener;
    /**
     * Id passed to Camera.open. It starts as the back-facing constant and switchToCamera replaces
     * it with the chosen camera index; openCamera, startRecording and stopRecordingAndTorch
     * compare it with the facing constants.
     */
    int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * switchCamera also reads this as the current side: 1 makes it switch to the front camera and
     * store 0, and 0 makes it switch to the back camera and store 1.
     */
    int flashAvailable = 1; // 0: flash button hidden, 1: flash button shown
    /**
     * 0 means flash off and any other value means torch. setFlashMode writes it, and it reaches
     * the hardware only when openCamera runs with isRecording true.
     */
    int flashMode;
    Camera camera;
    MediaRecorder recorder;
    boolean isRecording = false;
    File videoFile;
    /**
     * Both are set by computeDisplayOrientation: displayOrientation is the front preview rotation,
     * and cameraOrientation is the sensor angle that startRecording uses for the front camera's
     * hint.
     */
    int displayOrientation;
    int cameraOrientation;
    private SurfaceView surfaceView;
    private ImageView flashButton;
    private Chronometer recordTimer;
    private ImageView switchButton;
    private ImageView recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        surfaceView = (SurfaceView) findViewById(R.id.camera_show_view);
        flashButton = (ImageView) findViewById(R.id.video_flash_light);
        flashButton.setOnClickListener(this);
        recordTimer = (Chronometer) findViewById(R.id.video_time);
        switchButton = (ImageView) findViewById(R.id.swicth_camera);
        switchButton.setOnClickListener(this);
        recordButton = (ImageView) findViewById(R.id.record_button);
        recordButton.setOnClickListener(this);
        // The camera is not opened here; it opens in surfaceCreated once the holder registered by
        // initSurface has a surface.
        initSurface();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-recording finishes the clip, opens the review screen and turns
        // the torch off.
        stopRecordingAndTorch();
    }

    @Override
    protected void onDestroy() {
        // orientationListener is created during onCreate through initSurface, so it is non-null
        // here.
        orientationListener.disable();
        super.onDestroy();
    }

    /**
     * Does nothing unless recording. The torch is switched off only for the back-facing id,
     * locking the camera around the parameter write and unlocking it afterwards. Any exception is
     * printed and swallowed.
     */
    private void stopRecordingAndTorch() {
        try {
            if (isRecording) {
                stopRecording();
                if (camera != null && cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera.lock();
                    setFlashMode(camera.getParameters(), 0, true);
                    camera.unlock();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // While recording, Back stops the clip, which opens the review screen, instead of leaving.
        if (isRecording) {
            stopRecordingAndTorch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_flash_light) {
            clickFlash();
        } else if (v.getId() == R.id.swicth_camera) {
            switchCamera();
        } else if (v.getId() == R.id.record_button) {
            toggleRecording();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // Opened with isRecording false, so the stored flash mode only sets the button icon here.
        openCamera(cameraFacing, false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder is stopped before the camera it uses is released; stopRecording does
        // nothing when not recording.
        stopRecording();
        releaseCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The review screen's cancel button finishes without setting a result, so data is null
        // here and the record controls are restored for another take.
        boolean isSave = false;
        if (data != null) {
            isSave = data.getBooleanExtra("save", false);
        }
        if (isSave) {
            Intent intent = getIntent();
            // The caller receives the absolute file path, parsed as a Uri, in the launching
            // intent's data, with RESULT_OK.
            intent.setData(Uri.parse(videoFile.getAbsolutePath()));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            exitRecordingMode();
        }
    }

    private void initSurface() {
        setupPreviewSize();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Tracking starts at once and stays on until a recording starts.
        startOrientationListener();
    }

    /**
     * Hides the switch and flash controls while recording, so the camera and flash choice cannot
     * be changed mid-clip.
     */
    private void enterRecordingMode() {
        switchButton.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);
        recordButton.setImageResource(R.drawable.stop_record);
    }

    /**
     * Called when the review screen returns without saving, and by switchToCamera.
     */
    private void exitRecordingMode() {
        switchButton.setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.VISIBLE);
        recordButton.setImageResource(R.drawable.record);
    }

    private void toggleRecording() {
        if (!isRecording) {
            // On failure the controls stay in their idle state and the timer does not start.
            boolean isSuc = startRecording();
            if (isSuc) {
                enterRecordingMode();
                // The timer counts from now; stopRecording stops it and resets its base.
                recordTimer.setBase(SystemClock.elapsedRealtime());
                recordTimer.start();
                recordTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                    }
                });

            }
        } else {
            // stopRecording also resets the timer and opens the review screen; the controls are
            // restored only when that screen returns.
            stopRecording();
        }
    }

    private void startOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Ignored while recording, and the listener is disabled then as well, so the hint
                // that startRecording used stays fixed for the clip.
                if (!isRecording) {
                    // orientation is the device angle in degrees, or -1 when it is unknown, which
                    // matches no branch. Angles 95–229 and 311–329 also match none, so the last
                    // state is kept. For example, 260 falls in 230–310 and sets currentRotation to
                    // 90 and orientationHint to 0.
                    if ((orientation >= 0 && orientation <= 30) || orientation >= 330) {
                        if (currentRotation != 0) {
                            animateRotation(currentRotation, 0);
                            orientationHint = 90;
                            currentRotation = 0;
                        }

                    } else if (orientation >= 230 && orientation <= 310) {
                        if (currentRotation != 90) {
                            animateRotation(currentRotation, 90);
                            orientationHint = 0;
                            currentRotation = 90;
                        }
                    } else if (orientation > 30 && orientation < 95) {
                        if (currentRotation != 270) {
                            animateRotation(currentRotation, 270);
                            orientationHint = 180;
                            currentRotation = 270;
                        }
                    }
                }
            }
        };
        orientationListener.enable();
    }

    private void animateRotation(final int formRoational, final int toRotation) {
        // The animator steps between the two integers, so a move from 0 to 270 sweeps through 90
        // and 180 rather than turning back 90. The record button is not rotated.
        ValueAnimator progressAnimator = ValueAnimator.ofInt(formRoational, toRotation);
        progressAnimator.setDuration(300);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentAngle = (int) animation.getAnimatedValue();
                flashButton.setRotation(currentAngle);
                recordTimer.setRotation(currentAngle);
                switchButton.setRotation(currentAngle);
            }
        });
        progressAnimator.start();
    }

    private void setupPreviewSize() {
        // Sizes the preview view to the screen width and height obtained from CommonUtils.
        int screenWidth = CommonUtils.getScreenWidth(this);
        int screenHeight = CommonUtils.getScreenHeight(this);
        CommonUtils.setViewSize(surfaceView, screenWidth, screenHeight);
    }

    private void openCamera(int cameraPosition, boolean isRecording) {
        // Any open camera is released first, because Camera.open fails on a camera that is already
        // open.
        if (camera != null) {
            releaseCamera();
        }
        try {
            camera = Camera.open(cameraPosition);
            if (camera == null) {
                onCameraUnavailable();
            } else {
                Camera.Parameters cameraParams;
                // Locks before reading and writing parameters, because an earlier call may have
                // left the camera unlocked.
                camera.lock();
                cameraParams = camera.getParameters();
                // Preview size and continuous focus are set only for the back-facing id;
                // cancelAutoFocus stops any autofocus already running.
                if (cameraPosition == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraParams.setPreviewSize(1280, 720);
                    cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.cancelAutoFocus();
                }
                camera.setParameters(cameraParams);

                // Fresh parameters are read after the write. When isRecording is true, the off or
                // torch state is pushed to the hardware.
                setFlashMode(camera.getParameters(), flashMode, isRecording);
                // This checks the field rather than cameraPosition; they agree because both
                // callers pass cameraFacing.
                if (this.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    computeDisplayOrientation();
                    camera.setDisplayOrientation(displayOrientation);
                } else {
                    // The back camera uses a fixed 90 degrees instead of a computed value.
                    camera.setDisplayOrientation(90);
                }
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                // Unlocked last, so MediaRecorder.setCamera can take the camera while the preview
                // keeps running.
                camera.unlock();
            }
        } catch (Exception e) {
            // On any failure the camera is released rather than kept half-configured.
            e.printStackTrace();
            releaseCamera();
        }
    }

    private boolean startRecording() {
        // Reopening with isRecording true applies the flash choice as torch on or off before
        // recording begins.
        openCamera(cameraFacing, true);
        if (recorder == null)
            recorder = new MediaRecorder();
        // Without camera permission or an open camera, both references are dropped and false is
        // returned, so toggleRecording leaves the controls idle.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || camera == null || recorder == null) {
            camera = null;
            recorder = null;
            onCameraUnavailable();
            return false;
        }
        try {
            // MediaRecorder needs this order: camera and sources first, then output format, then
            // size, rate and encoders, and the output file before prepare and start.
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoFrameRate(30);
            recorder.setVideoSize(1280, 720);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // Bit rate in bits per second, about 2.76 Mbit/s.
            recorder.setVideoEncodingBitRate(2764800);

            // Used only for the front camera, where the hint comes from cameraOrientation. For
            // example, with cameraOrientation 270, hint 0 gives 270 − 270 = 0, hint 90 gives 270
            // and hint 180 gives 180.
            int sensorOrientation;
            if (orientationHint == 180) {
                sensorOrientation = 180;
            } else if (orientationHint == 0) {
                sensorOrientation = 270 - cameraOrientation;
            } else {
                sensorOrientation = cameraOrientation;
            }

            // The back camera passes orientationHint unchanged: 90 in the device's natural
            // orientation, and 0 or 180 when it is turned either way.
            recorder.setOrientationHint(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? sensorOrientation : orientationHint);
            recorder.setPreviewDisplay(surfaceHolder.getSurface());

            // videoDir puts a fresh temp file in videoFile, which is read next.
            videoDir();
            if (videoFile != null) {
                recorder.setOutputFile(videoFile.getPath());
                recorder.prepare();
                recorder.start();
                // Freezes the orientation hint for the clip; stopRecording enables the listener
                // again.
                orientationListener.disable();
                // Set only after start succeeds, so stopRecording does nothing after a failed
                // start.
                this.isRecording = true;
            } else {
                throw new IOException("No output file");
            }
        } catch (Exception e) {
            // Any setup failure, including a missing output file, resets and releases the
            // recorder, so the next attempt builds a new one.
            e.printStackTrace();
            recorder.reset();
            recorder.release();
            recorder = null;
            onCameraUnavailable();
            return false;
        }
        return true;
    }

    private void stopRecording() {
        // isRecording is cleared first, so a second call, such as surfaceDestroyed after onPause,
        // does nothing.
        if (this.isRecording) {
            isRecording = false;
            try {
                if (recorder != null) {
                    try {
                        // stop throws a RuntimeException when no valid data was recorded, as when
                        // it is stopped right after starting. The exception is caught so that
                        // reset and release still run.
                        recorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    recorder.reset();
                    recorder.release();
                    orientationListener.enable();
                    recorder = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            recordTimer.stop();
            // Resets the shown time to zero for the next clip.
            recordTimer.setBase(SystemClock.elapsedRealtime());
            Intent i = new Intent(this, MXRecordPlayActivity.class);
            i.putExtra(MXRecordPlayActivity.DATA, videoFile.getAbsolutePath());
            // onActivityResult reads the review screen's answer and either returns the file or
            // restores the record controls.
            startActivityForResult(i, 2222);
        }
    }

    /**
     * Toggles between off (0) and torch (1). Because it passes false, only flashMode and the icon
     * change; the hardware is set when startRecording reopens the camera.
     */
    public void clickFlash() {
        if (camera != null) {
            camera.lock();
            Camera.Parameters p = camera.getParameters();
            if (flashMode == 0) {
                setFlashMode(p, 1, false);
            } else {
                setFlashMode(p, 0, false);
            }
            camera.unlock();
        }
    }

    private void releaseCamera() {
        // Locks before release because openCamera leaves the camera unlocked, and the preview is
        // stopped first. If an exception is printed, camera keeps its old reference.
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.lock();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always stores flash and updates the icon. Only when isRecorder is true does it write
     * FLASH_MODE_OFF or FLASH_MODE_TORCH to camera, which must then be non-null. Visibility
     * follows flashAvailable, so the button is hidden while the front camera is chosen.
     */
    private void setFlashMode(Camera.Parameters p, int flash, boolean isRecorder) {
        this.flashMode = flash;
        if (flash == 0) {
            if (isRecorder) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
            }
            flashButton.setImageResource(R.drawable.flash_off);
        } else {
            if (isRecorder) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
            }
            flashButton.setImageResource(R.drawable.flash);
        }
        if (flashAvailable == 0) {
            flashButton.setVisibility(View.GONE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }
    }

    public void switchCamera() {
        // The target is chosen from flashAvailable: 1 picks the first front-facing camera with its
        // computed preview rotation, and 0 picks the first back-facing one with 90. If none
        // matches, nothing changes; an exception, including one from switchToCamera, ends the
        // search.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            try {
                Camera.getCameraInfo(camIdx, cameraInfo);
                if (flashAvailable == 1) {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        computeDisplayOrientation();
                        switchToCamera(camIdx, 0, displayOrientation);
                        return;
                    }
                } else {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        switchToCamera(camIdx, 1, 90);
                        return;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                return;
            }
        }
    }

    /**
     * facing is a camera index from switchCamera, and it is stored in cameraFacing. The camera is
     * reopened without the preview size, focus or torch settings that openCamera applies. Flash is
     * reset to off in state and icon, and the camera is unlocked last, as openCamera does.
     */
    private void switchToCamera(int facing, int flashAvailable, int dispalyOrientation) {
        if (camera != null) {
            camera.lock();
        }
        exitRecordingMode();
        releaseCamera();
        camera = Camera.open(facing);
        try {
            camera.setDisplayOrientation(dispalyOrientation);
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.flashAvailable = flashAvailable;
        setFlashMode(camera.getParameters(), 0, false);
        camera.startPreview();
        cameraFacing = facing;
        camera.unlock();
    }

    private void computeDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Info is read for the first front-facing camera, whichever camera is active.
        for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); camIdx++) {
            Camera.getCameraInfo(camIdx, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                break;
            }
        }
        // Display rotation in degrees: 0, 90, 180 or 270.
        int rotation = getDisplayRotationDegrees(this);
        int degrees = 0;
        // The front preview is mirrored, so its angle is negated. For example, orientation 270 at
        // rotation 0 gives 270, then (360 − 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (info.orientation + rotation) % 360;
            degrees = (360 - degrees) % 360;
        } else {
            // Reached only when no front camera exists, since info then holds the last camera
            // read. For example, orientation 90 at rotation 90 gives (90 − 90 + 360) % 360 = 0.
            degrees = (info.orientation - rotation + 360) % 360;
        }
        cameraOrientation = info.orientation;
        displayOrientation = degrees;
    }

    private int getDisplayRotationDegrees(Activity activity) {
        int degrees = 0;
        WindowManager windowManager = activity.getWindowManager();

        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();

        // Any value outside the four Surface constants leaves 0.
        switch (rotation) {
            case Surface.ROTATION_0 :
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    private void onCameraUnavailable() {

    }

    /**
     * Creates the temp folder if it is absent and a uniquely named .mp4 in it. The result is given
     * through videoFile, and the method returns null.
     */
    public String videoDir() {
        File dir = new File(SdkFactory.getBinderSdk().getResourceTempFolder());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            videoFile = File.createTempFile(UUID.randomUUID().toString(), ".mp4", dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
