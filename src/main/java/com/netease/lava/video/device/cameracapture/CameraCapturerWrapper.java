/*
 * Chooses a camera capture implementation once, in the constructor, and forwards each
 * CameraVideoCapturer call to it with the same arguments. The requested camera API version is
 * forced to Camera1 when the device is on the Camera2 blocklist. Version 2 still falls back to
 * Camera1 when Camera2 is not supported, and any other version value selects Camera1. If building
 * the capturer throws, the exception is printed and the delegate stays null. After that, void
 * calls do nothing, and queries return false or -1 instead of failing.
 */
package com.netease.lava.video.device.cameracapture;

import android.content.Context;
import android.media.MediaRecorder;

import com.netease.lava.api.Trace;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.video.device.cameracapture.core.CameraCapturer;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.video.device.cameracapture.core.CapturerObserver;
import com.netease.lava.webrtc.SurfaceTextureHelper;

import javax.annotation.Nullable;

public class CameraCapturerWrapper implements CameraVideoCapturer {
    private static final String TAG = "CameraCapturerWrapper";
    /**
     * Set in the constructor and left null when capturer construction threw, which is why each
     * forwarding method checks it before delegating.
     */
    CameraCapturer cameraCapturer;

    @Override
    @CalledByNative
    public void initialize(@Nullable SurfaceTextureHelper surfaceTextureHelper,
                           Context applicationContext, CapturerObserver capturerObserver) {
      if(null != cameraCapturer)
        cameraCapturer.initialize(surfaceTextureHelper, applicationContext, capturerObserver);
    }

    @Override
    @CalledByNative
    public void startCapture(int width, int height, int framerate) {
      if(null != cameraCapturer)
        cameraCapturer.startCapture(width, height, framerate);
    }

    @Override
    @CalledByNative
    public void stopCapture() {
      if(null != cameraCapturer)
        cameraCapturer.stopCapture();
    }

    @Override
    @CalledByNative
    public void changeCaptureFormat(int width, int height, int framerate) {
      if(null != cameraCapturer)
        cameraCapturer.changeCaptureFormat(width, height, framerate);
    }

    @Override
    @CalledByNative
    public void dispose() {
      if(null != cameraCapturer)
        cameraCapturer.dispose();
    }

    @Override
    @CalledByNative
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
      if(null != cameraCapturer)
        cameraCapturer.switchCamera(switchEventsHandler);
    }

    @Override
    @CalledByNative
    public boolean isScreencast() {
      if(null != cameraCapturer) {
        return cameraCapturer.isScreencast();
      }
        // With no capturer, the wrapper reports that it is not a screencast.
        return false;
    }

    @Override
    @CalledByNative
    public void setZoom(int value) {
        if(null != cameraCapturer) {
            cameraCapturer.setZoom(value);
        }
    }

    @Override
    @CalledByNative
    public int getCurrentZoom() {
        if(null != cameraCapturer) {
            return  cameraCapturer.getCurrentZoom();
        }
        // -1 is the fallback when no capturer exists; getMaxZoom and setFlash return the same
        // value in that case.
        return -1;
    }

    @Override
    @CalledByNative
    public int getMaxZoom() {
        if(null != cameraCapturer) {
            return  cameraCapturer.getMaxZoom();
        }
        return -1;
    }

    @Override
    @CalledByNative
    public int setFlash(boolean open) {
        if(null != cameraCapturer) {
            return cameraCapturer.setFlash(open);
        }
        return -1;
    }

    @Override
    @CalledByNative
    public void setMeteringAreas(float x, float y) {
        if(null != cameraCapturer) {
            cameraCapturer.setMeteringAreas(x, y);
        }
    }

    @Override
    @CalledByNative
    public void setFocusAreas(float x, float y) {
        if(null != cameraCapturer) {
            cameraCapturer.setFocusAreas(x, y);
        }
    }

    @CalledByNative
    public CameraCapturerWrapper(Context context, int cameraApiVersion, boolean captureToTexture, boolean closeOpt,
                                 String cameraReferId,
                                 @Nullable CameraEventsHandler eventsHandler) {
        int version = cameraApiVersion;
        /* 相机特性黑名单机型，直接使用Cam1,禁用Cam2 */
        if(Camera2Enumerator.isCamera2BlackList()) {
            Trace.w(TAG, "Device in Camera2 BlackList, use Camera1!");
            version = 1;
        }

        try {
            // Example: version 2 on a device where Camera2Enumerator.isSupported returns false
            // builds a Camera1Capturer. Versions 1, 0 or 3 all reach the default branch and also
            // build Camera1. Only Camera2Capturer receives the context.
            switch (version) {
                case 2:
                    if (Camera2Enumerator.isSupported(context)) {
                        cameraCapturer = new Camera2Capturer(context, cameraReferId, eventsHandler, captureToTexture, closeOpt);
                    }
                    else {
                        cameraCapturer = new Camera1Capturer(cameraReferId, eventsHandler, captureToTexture, closeOpt);
                    }
                    break;

                default:
                    cameraCapturer = new Camera1Capturer(cameraReferId, eventsHandler, captureToTexture, closeOpt);
                    break;
            }
        } catch (Exception e) {
            // Catching here keeps the constructor from throwing. The object still exists with a
            // null delegate, so later calls become no-ops or fallbacks rather than exceptions.
            e.printStackTrace();
        }
    }

    @CalledByNative
    public void printStackTrace() {
        if(null != cameraCapturer) {
            cameraCapturer.printStackTrace();
        }
    }

    /**
     * The capability queries below carry no CalledByNative annotation, and each answers false when
     * no capturer exists.
     */
    @Override
    public boolean isCameraZoomSupported() {
        if(null != cameraCapturer) {
            return cameraCapturer.isCameraZoomSupported();
        }
        return false;
    }

    @Override
    public boolean isCameraTorchSupported() {
        if(null != cameraCapturer) {
            return cameraCapturer.isCameraTorchSupported();
        }
        return false;
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        if(null != cameraCapturer) {
            return cameraCapturer.isCameraExposurePositionSupported();
        }
        return false;
    }

    @Override
    public boolean isCameraFocusSupported() {
        if(null != cameraCapturer) {
            return cameraCapturer.isCameraFocusSupported();
        }
        return false;
    }

    @Override
    public void setFocusAndMeteringCallback(AreaFocusCallback callback) {
        if(null != cameraCapturer) {
            cameraCapturer.setFocusAndMeteringCallback(callback);
        }
    }

    @Override
    public void addMediaRecorderToCamera(MediaRecorder mediaRecorder, MediaRecorderHandler resultHandler) {
        // With no capturer, the result handler is not passed on anywhere, so it receives no
        // callback from this call.
        if(null != cameraCapturer) {
            cameraCapturer.addMediaRecorderToCamera(mediaRecorder, resultHandler);
        }
    }

    @Override
    public void removeMediaRecorderFromCamera(MediaRecorderHandler resultHandler) {
        if(null != cameraCapturer) {
            cameraCapturer.removeMediaRecorderFromCamera(resultHandler);
        }
    }
}
