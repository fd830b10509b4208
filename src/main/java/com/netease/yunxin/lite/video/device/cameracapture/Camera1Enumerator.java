/*
 * Lists legacy-API cameras by index and maps between indices and names built from each camera's
 * facing and orientation. Names are the only key, so getCameraIndex rebuilds every name and
 * compares. Two helpers convert legacy fps ranges and sizes into the SDK's own types and return
 * empty lists for null input.
 */
package com.netease.yunxin.lite.video.device.cameracapture;

import android.hardware.Camera;

import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.Size;
import com.netease.yunxin.lite.video.device.cameracapture.core.CameraEnumerator;
import com.netease.yunxin.lite.video.device.cameracapture.core.CameraFrameRateRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Cameras of the legacy camera API, named "Camera N, Facing front|back, Orientation D".
 */
@SuppressWarnings("deprecation")
public class Camera1Enumerator implements CameraEnumerator {
    private static final String TAG = "Camera1Enumerator";

    /** The capture options of the capturer that lists its cameras here; listing does not use them. */
    public Camera1Enumerator(boolean captureToTexture, boolean cameraHQ, boolean cameraFpsUp,
                             int cameraStabilizationMode) {
    }

    @Override
    public String[] getDeviceNames() {
        ArrayList<String> names = new ArrayList<>();
        // Cameras whose info cannot be read are skipped, so the list can be shorter than
        // getNumberOfCameras.
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            String name = getDeviceName(i);
            if (name != null) {
                names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }

    /** Index of the named camera; throws IllegalArgumentException for an unknown name. */
    public static int getCameraIndex(String deviceName) {
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            // Compares against freshly built names, so a name matches only while its index, facing
            // and orientation still agree; a null deviceName throws NullPointerException.
            if (deviceName.equals(getDeviceName(i))) {
                return i;
            }
        }
        throw new IllegalArgumentException("No such camera: " + deviceName);
    }

    static String getDeviceName(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(index, info);
        } catch (Exception e) {
            Logging.e(TAG, "getCameraInfo failed on index " + index + ": " + e);
            return null;
        }
        // Any facing other than front is named back.
        String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
        // Example: index 1, facing front, orientation 270 gives "Camera 1, Facing front,
        // Orientation 270".
        return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
    }

    public static List<CameraFrameRateRange> convertFramerates(List<int[]> arrayRanges) {
        List<CameraFrameRateRange> ranges = new ArrayList<>();
        if (arrayRanges != null) {
            for (int[] range : arrayRanges) {
                // Values are copied as given, with no rescaling.
                ranges.add(new CameraFrameRateRange(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]));
            }
        }
        return ranges;
    }

    public static List<Size> convertSizes(List<Camera.Size> cameraSizes) {
        List<Size> sizes = new ArrayList<>();
        if (cameraSizes != null) {
            for (Camera.Size size : cameraSizes) {
                sizes.add(new Size(size.width, size.height));
            }
        }
        return sizes;
    }
}
