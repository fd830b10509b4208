/*
 * Declares the capturer contract that CameraCapturer implements. Call initialize with a
 * SurfaceTextureHelper, a Context and a CapturerObserver, then drive capture with startCapture,
 * changeCaptureFormat and stopCapture. The zoom, torch, focus and exposure controls act on
 * whatever session is open at the time. Camera events flow out through CameraEventsHandler, and
 * area results through AreaFocusCallback.
 */
package com.netease.yunxin.lite.video.device.cameracapture.core;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaRecorder;

import com.netease.lava.webrtc.SurfaceTextureHelper;

/** A camera capturer: capture control plus zoom, torch, focus and exposure. */
public interface CameraVideoCapturer {

    /** Camera events, reported on the camera thread. */
    interface CameraEventsHandler {
        /** deviceErrorType is a CameraSession.DeviceErrorType code; callback tells the app too. */
        void onCameraError(String errorDescription, int deviceErrorType, boolean callback);

        void onCameraDisconnected(boolean callback);

        /** No frame arrived for a while although the camera is open. */
        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();

        /**
         * Carries the device's available formats and the one selected, as strings, together with
         * the device name and id.
         */
        void onCameraFormatsInrequired(String deviceName, String deviceId, String formats, String selectFormat);

        /** The camera is being opened again after a failure; tryNum counts the attempts. */
        void onCameraReOpen(int tryNum);
    }

    /** Told the view-space rect of each focus or exposure area set; null when focusing failed. */
    interface AreaFocusCallback extends com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer.AreaFocusCallback {
        void exposureArea(Rect rect);
    }

    /**
     * Result of adding or removing a MediaRecorder; CameraCapturer only ever calls
     * onMediaRecorderError.
     */
    interface MediaRecorderHandler {
        void onMediaRecorderSuccess();

        void onMediaRecorderError(String errorDescription);
    }

    /**
     * Must come before startCapture; the helper's handler thread becomes the camera thread.
     */
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                    CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture();

    /**
     * Stops any current session and starts a new one with the given size and rate.
     */
    void changeCaptureFormat(int width, int height, int framerate);

    void dispose();

    boolean isScreencast();

    void setZoom(int zoomValue);

    int getCurrentZoom();

    /**
     * In CameraCapturer, this and the current zoom are 0 while no session is open.
     */
    int getMaxZoom();

    /** Returns a CameraSession.FlashStats value. */
    int setFlash(boolean flash);

    void setMeteringAreas(float x, float y);

    void setFocusAreas(float x, float y);

    boolean isCameraZoomSupported();

    boolean isCameraTorchSupported();

    boolean isCameraExposurePositionSupported();

    boolean isCameraFocusSupported();

    void setFocusAndMeteringCallback(AreaFocusCallback areaFocusCallback);

    void addMediaRecorderToCamera(MediaRecorder mediaRecorder, MediaRecorderHandler resultHandler);

    void removeMediaRecorderFromCamera(MediaRecorderHandler resultHandler);
}
