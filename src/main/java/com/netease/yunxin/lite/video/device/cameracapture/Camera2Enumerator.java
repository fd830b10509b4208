/*
 * Lists Camera2 camera ids and turns one camera's CameraCharacteristics into the core types: frame
 * rate ranges in fps times 1000, and output sizes. getFpsUnitFactor is meant to be given the same
 * ranges array that is then passed to convertFramerates, so values come out scaled to thousandths
 * whatever unit the device reports. The static helpers take a Context or characteristics and keep
 * no state. Only getDeviceNames uses the CameraManager fetched in the constructor. Failures of the
 * camera service are logged and turned into empty or false results instead of exceptions.
 */
package com.netease.yunxin.lite.video.device.cameracapture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Range;

import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.Size;
import com.netease.yunxin.lite.video.device.cameracapture.core.CameraEnumerator;
import com.netease.yunxin.lite.video.device.cameracapture.core.CameraFrameRateRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Cameras of the Camera2 API, named by their camera id. */
public class Camera2Enumerator implements CameraEnumerator {
    private static final String TAG = "Camera2Enumerator";

    /** Device models whose Camera2 implementation is not used. */
    private static final List<String> CAMERA2_BLACK_LIST = Arrays.asList();

    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public String[] getDeviceNames() {
        try {
            // Ids as the camera service lists them; CameraCapturer accepts only a camera name that
            // appears among these.
            return cameraManager.getCameraIdList();
        } catch (Exception e) {
            Logging.e(TAG, "Camera access exception: " + e);
            // Any failure gives an empty array. Every CameraCapturer built with this enumerator
            // then throws in its constructor, since no name can match.
            return new String[0];
        }
    }

    public static boolean isCamera2BlackList() {
        // Exact, case-sensitive match of the device model string against the list.
        return CAMERA2_BLACK_LIST.contains(Build.MODEL);
    }

    /** Whether the named camera exists and offers more than the legacy hardware level. */
    public static boolean isSupported(Context context, String cameraName) {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            // An id that is not listed is rejected before its characteristics are requested.
            if (!Arrays.asList(manager.getCameraIdList()).contains(cameraName)) {
                return false;
            }
            Integer level = manager.getCameraCharacteristics(cameraName)
                    .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            // A missing level counts as unsupported, the same as LEGACY; any other reported level
            // passes.
            return level != null && level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
        } catch (Throwable e) {
            Logging.e(TAG, "Camera access exception: " + e);
            return false;
        }
    }

    /** Some devices report fps ranges times 1000 already; the others need that factor. */
    public static int getFpsUnitFactor(Range<Integer>[] fpsRanges) {
        if (fpsRanges == null || fpsRanges.length == 0) {
            // Without a first range to inspect, the factor defaults to 1000.
            return 1000;
        }
        // Only the first range's upper bound decides. [15, 30] gives 30 < 1000, so the factor is
        // 1000; [15000, 30000] gives 1.
        return fpsRanges[0].getUpper() < 1000 ? 1000 : 1;
    }

    public static List<CameraFrameRateRange> convertFramerates(Range<Integer>[] arrayRanges, int unitFactor) {
        List<CameraFrameRateRange> ranges = new ArrayList<>();
        // Null input gives an empty list rather than null.
        if (arrayRanges != null) {
            for (Range<Integer> range : arrayRanges) {
                // Example: range [15, 30] with factor 1000 becomes CameraFrameRateRange(15000,
                // 30000).
                ranges.add(new CameraFrameRateRange(range.getLower() * unitFactor, range.getUpper() * unitFactor));
            }
        }
        return ranges;
    }

    /** Output sizes of the camera for a SurfaceTexture target. */
    public static List<Size> getSupportedSizes(CameraCharacteristics cameraCharacteristics) {
        List<Size> sizes = new ArrayList<>();
        StreamConfigurationMap map =
                cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            // Characteristics without a stream configuration map yield an empty list rather than
            // null.
            return sizes;
        }
        // Sizes usable with a SurfaceTexture output, converted into the webrtc Size type in the
        // map's order.
        android.util.Size[] outputSizes = map.getOutputSizes(SurfaceTexture.class);
        if (outputSizes != null) {
            for (android.util.Size size : outputSizes) {
                sizes.add(new Size(size.getWidth(), size.getHeight()));
            }
        }
        return sizes;
    }
}
