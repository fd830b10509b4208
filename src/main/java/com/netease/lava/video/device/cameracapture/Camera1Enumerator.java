/*
 * Answers camera queries for the Camera1 API. Device names and name-to-index lookup come from the
 * lite engine's Camera1 enumerator, while facing and capture formats are read from
 * android.hardware.Camera at that index. The facing checks and getSupportedFormats resolve the
 * name through getDeviceIndexByName first. A negative index makes them return false or an empty
 * list without touching the camera, and failed platform calls are logged and give the same empty
 * answers.
 */
package com.netease.lava.video.device.cameracapture;

import android.hardware.Camera;

import com.netease.lava.video.device.cameracapture.core.CameraEnumerationAndroid;
import com.netease.lava.video.device.cameracapture.core.CameraEnumerator;
import com.netease.lava.webrtc.Logging;

import java.util.ArrayList;
import java.util.List;

/** Cameras of the Camera1 API, named as the lite engine's Camera1 enumerator names them. */
public class Camera1Enumerator implements CameraEnumerator {
    private static final String TAG = "Camera1Enumerator";

    /**
     * One lite enumerator is built per instance, and only its getDeviceNames is used.
     */
    private final com.netease.yunxin.lite.video.device.cameracapture.Camera1Enumerator liteEnumerator =
            new com.netease.yunxin.lite.video.device.cameracapture.Camera1Enumerator(false, false, false, 0);

    @Override
    public String[] getDeviceNames() {
        return liteEnumerator.getDeviceNames();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        Camera.CameraInfo info = getCameraInfo(deviceName);
        // A null info, from an unknown name or a failed lookup, reads as not front-facing.
        // isBackFacing does the same, so such a camera is neither front- nor back-facing.
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        Camera.CameraInfo info = getCameraInfo(deviceName);
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /** Opens the camera to read its preview sizes; each size gets the widest fps range. */
    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        int index = getDeviceIndexByName(deviceName);
        // An unknown name returns an empty list without opening any camera.
        if (index < 0) {
            return formats;
        }
        Camera camera = null;
        try {
            // Camera.open throws a RuntimeException when it cannot connect, which the catch below
            // handles. Once the camera is open, the finally releases it on every path, so this
            // query never keeps it.
            camera = Camera.open(index);
            Camera.Parameters parameters = camera.getParameters();
            int minFps = 0;
            int maxFps = 0;
            // This keeps the range with the highest maximum, and the strict > keeps the first of
            // equal maxima. Example: [15000,15000], [7000,30000], [30000,30000] gives min 7000 and
            // max 30000.
            List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
            // Without any ranges, min and max stay 0 for every format.
            if (fpsRanges != null) {
                for (int[] range : fpsRanges) {
                    if (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] > maxFps) {
                        minFps = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
                        maxFps = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
                    }
                }
            }
            // Every preview size is given the same single fps range.
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                formats.add(new CameraEnumerationAndroid.CaptureFormat(size.width, size.height, minFps, maxFps));
            }
        } catch (RuntimeException e) {
            // A failure is logged, and whatever was added so far is returned, which is an empty
            // list if the failure came before the size loop.
            Logging.e(TAG, "Reading formats of camera " + index + " failed: " + e);
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
        return formats;
    }

    @Override
    public int getDeviceIndexByName(String deviceName) {
        try {
            // An IllegalArgumentException from the static lookup becomes -1, the value the callers
            // test with index < 0. Other exceptions propagate.
            return com.netease.yunxin.lite.video.device.cameracapture.Camera1Enumerator.getCameraIndex(deviceName);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    private Camera.CameraInfo getCameraInfo(String deviceName) {
        int index = getDeviceIndexByName(deviceName);
        if (index < 0) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            // The platform fills info in place, and a failure here gives null, which the facing
            // checks read as false.
            Camera.getCameraInfo(index, info);
        } catch (RuntimeException e) {
            Logging.e(TAG, "getCameraInfo failed on index " + index + ": " + e);
            return null;
        }
        return info;
    }
}
