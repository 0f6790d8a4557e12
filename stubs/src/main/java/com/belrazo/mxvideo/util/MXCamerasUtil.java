package com.belrazo.mxvideo.util;

import android.hardware.Camera;

/**
 * Stand-in for the video engine's camera helper: the id of the front camera, or 0.
 */
public class MXCamerasUtil {
    public static int getFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }
}
