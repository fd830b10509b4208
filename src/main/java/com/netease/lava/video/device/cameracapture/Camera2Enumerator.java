/*
 * Answers camera queries for the Camera2 API through the system CameraManager. Device names are
 * camera ids, a name's index is its position in the id list read at call time, and facing and
 * formats come from the camera's CameraCharacteristics. Every CameraManager failure is logged and
 * becomes an empty array, an empty list or null characteristics, which the facing checks read as
 * false. The static isCamera2BlackList and isSupported let a caller decide whether to use this API
 * at all, and the per-camera support test is delegated to the lite engine's enumerator.
 */
package com.netease.lava.video.device.cameracapture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import com.netease.lava.video.device.cameracapture.core.CameraEnumerationAndroid;
import com.netease.lava.video.device.cameracapture.core.CameraEnumerator;
import com.netease.lava.webrtc.Logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

/** Cameras of the Camera2 API, named by their camera id. */
public class Camera2Enumerator implements CameraEnumerator {
    private static final String TAG = "Camera2Enumerator";

    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        // The manager is fetched once and reused by every instance method.
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /** Whether this device model must not use Camera2. */
    public static boolean isCamera2BlackList() {
        return com.netease.yunxin.lite.video.device.cameracapture.Camera2Enumerator.isCamera2BlackList();
    }

    /** Whether the device has cameras and every one offers more than the legacy level. */
    public static boolean isSupported(Context context) {
        // Catching Throwable turns any failure, even an Error, into "unsupported" instead of
        // breaking the caller's choice of API.
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] ids = manager.getCameraIdList();
            // A device with no cameras counts as unsupported rather than passing the loop
            // vacuously.
            if (ids.length == 0) {
                return false;
            }
            for (String id : ids) {
                // A single camera that fails the lite check makes the whole device unsupported.
                if (!com.netease.yunxin.lite.video.device.cameracapture.Camera2Enumerator.isSupported(context, id)) {
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {
            Logging.e(TAG, "Camera access exception: " + e);
            return false;
        }
    }

    @Override
    public String[] getDeviceNames() {
        try {
            // The id list is queried on every call, so the names and indexes follow the current
            // camera list.
            return cameraManager.getCameraIdList();
        } catch (Exception e) {
            Logging.e(TAG, "Camera access exception: " + e);
            return new String[0];
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        Integer facing = getLensFacing(deviceName);
        // The null check comes before unboxing, so an unknown id or a missing LENS_FACING gives
        // false here and in isBackFacing.
        return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        Integer facing = getLensFacing(deviceName);
        return facing != null && facing == CameraCharacteristics.LENS_FACING_BACK;
    }

    /** Output sizes for a SurfaceTexture; each size gets the widest fps range, in fps * 1000. */
    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        CameraCharacteristics characteristics = getCharacteristics(deviceName);
        // An id whose characteristics cannot be read gives an empty list.
        if (characteristics == null) {
            return formats;
        }
        Range<Integer>[] fpsRanges =
                characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        int minFps = 0;
        int maxFps = 0;
        if (fpsRanges != null) {
            // The factor scales the reported bounds into fps * 1000. Example: with a factor of
            // 1000, a reported range [15,30] becomes 15000 and 30000.
            int unitFactor = com.netease.yunxin.lite.video.device.cameracapture.Camera2Enumerator
                    .getFpsUnitFactor(fpsRanges);
            for (Range<Integer> range : fpsRanges) {
                // This keeps the range with the highest scaled maximum, taking its own lower
                // bound, not the smallest lower bound overall. Strict > keeps the first of equal
                // maxima. Example with factor 1000: [15,30] then [30,30] gives 15000..30000.
                if (range.getUpper() * unitFactor > maxFps) {
                    minFps = range.getLower() * unitFactor;
                    maxFps = range.getUpper() * unitFactor;
                }
            }
        }
        StreamConfigurationMap map =
                characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // A missing configuration map or no SurfaceTexture sizes gives an empty list, even when an
        // fps range was found.
        Size[] sizes = map == null ? null : map.getOutputSizes(SurfaceTexture.class);
        if (sizes != null) {
            for (Size size : sizes) {
                formats.add(new CameraEnumerationAndroid.CaptureFormat(
                        size.getWidth(), size.getHeight(), minFps, maxFps));
            }
        }
        return formats;
    }

    @Override
    public int getDeviceIndexByName(String deviceName) {
        // This is the position in a freshly read id list, or -1 when the id is absent or the list
        // could not be read.
        return Arrays.asList(getDeviceNames()).indexOf(deviceName);
    }

    @Nullable
    private Integer getLensFacing(String deviceName) {
        CameraCharacteristics characteristics = getCharacteristics(deviceName);
        // This is null when the characteristics are unreadable or carry no LENS_FACING entry.
        return characteristics == null ? null : characteristics.get(CameraCharacteristics.LENS_FACING);
    }

    @Nullable
    private CameraCharacteristics getCharacteristics(String deviceName) {
        try {
            // CameraManager errors for unknown ids or access failures end here and become null.
            return cameraManager.getCameraCharacteristics(deviceName);
        } catch (Exception e) {
            Logging.e(TAG, "Camera access exception: " + e);
            return null;
        }
    }
}
