/*
 * Declares the contract for a camera capturer. initialize takes the SurfaceTextureHelper,
 * application Context and CapturerObserver the capturer works with; capture is then started, given
 * new formats, stopped and disposed. Camera controls such as zoom, torch, focus and metering sit
 * beside capture, most paired with a query for whether the camera supports them. Results of camera
 * switching, tap-to-focus and MediaRecorder changes come back through the nested callback
 * interfaces.
 */
package com.netease.lava.video.device.cameracapture.core;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaRecorder;

import com.netease.lava.webrtc.SurfaceTextureHelper;

/** A camera that captures frames into a SurfaceTextureHelper and reports them to an observer. */
public interface CameraVideoCapturer {

    /** Camera state events. */
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    /** Result of switchCamera. */
    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    /** Told the screen rect of a tap-to-focus; null when focusing failed. */
    interface AreaFocusCallback {
        void focusArea(Rect rect);
    }

    /** Result of adding or removing a MediaRecorder. */
    interface MediaRecorderHandler
            extends com.netease.yunxin.lite.video.device.cameracapture.core.CameraVideoCapturer.MediaRecorderHandler {
    }

    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                    CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture();

    void changeCaptureFormat(int width, int height, int framerate);

    void dispose();

    /** Switches between front and back camera. */
    void switchCamera(CameraSwitchHandler switchEventsHandler);

    boolean isScreencast();

    void setZoom(int value);

    int getCurrentZoom();

    int getMaxZoom();

    /** Turns the torch on or off; returns 0 on success. */
    int setFlash(boolean open);

    void setMeteringAreas(float x, float y);

    void setFocusAreas(float x, float y);

    boolean isCameraZoomSupported();

    boolean isCameraTorchSupported();

    boolean isCameraExposurePositionSupported();

    boolean isCameraFocusSupported();

    void setFocusAndMeteringCallback(AreaFocusCallback callback);

    void addMediaRecorderToCamera(MediaRecorder mediaRecorder, MediaRecorderHandler resultHandler);

    void removeMediaRecorderFromCamera(MediaRecorderHandler resultHandler);
}
