/*
 * Presents a lite engine capturer through this API's CameraVideoCapturer, adapting its events
 * handler, capture observer and focus callback to the lite types. initialize, the capture calls,
 * dispose and the focus callback setter run under stateLock and record what they set. switchCamera
 * replays this state onto the new capturer: it initializes only if initialize ran, sets the focus
 * callback only if one is set, and starts capture only while capturing. Zoom, flash, area,
 * recorder and capability calls go to the current capturer without the lock.
 */
package com.netease.lava.video.device.cameracapture.core;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaRecorder;

import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.SurfaceTextureHelper;
import com.netease.lava.webrtc.VideoFrame;

import java.util.Arrays;

import javax.annotation.Nullable;

/**
 * A camera capturer of this API running on a capturer of the lite engine, which opens the camera
 * sessions. Events, frames and callbacks are passed between the two APIs. The lite capturer is
 * bound to one camera, so switchCamera replaces it with one for the next camera and restarts
 * capture at the last format.
 */
public abstract class CameraCapturer implements CameraVideoCapturer {
    private static final String TAG = "CameraCapturer";

    /**
     * Adapts this API's events handler to the lite one, dropping deviceErrorType and the callback
     * flag. Format and reopen events are only logged.
     */
    private static final class LiteEvents
            implements com.netease.yunxin.lite.video.device.cameracapture.core.CameraVideoCapturer.CameraEventsHandler {
        private final CameraEventsHandler events;

        LiteEvents(CameraEventsHandler events) {
            this.events = events;
        }

        @Override
        public void onCameraError(String errorDescription, int deviceErrorType, boolean callback) {
            // The error is forwarded whether callback is true or false.
            events.onCameraError(errorDescription);
        }

        @Override
        public void onCameraDisconnected(boolean callback) {
            events.onCameraDisconnected();
        }

        @Override
        public void onCameraFreezed(String errorDescription) {
            events.onCameraFreezed(errorDescription);
        }

        @Override
        public void onCameraOpening(String cameraName) {
            events.onCameraOpening(cameraName);
        }

        @Override
        public void onFirstFrameAvailable() {
            events.onFirstFrameAvailable();
        }

        @Override
        public void onCameraClosed() {
            events.onCameraClosed();
        }

        @Override
        public void onCameraFormatsInrequired(String deviceName, String deviceId, String formats,
                                              String selectFormat) {
            Logging.d(TAG, "Camera " + deviceName + " formats: " + formats + ", selected: " + selectFormat);
        }

        @Override
        public void onCameraReOpen(int tryNum) {
            Logging.d(TAG, "Camera reopen, try " + tryNum);
        }
    }

    /** Makes the lite capturer for a camera name. */
    protected interface LiteCapturerFactory {
        /**
         * The factory is called once in the constructor and again on every switchCamera, always
         * with the same liteEvents.
         */
        com.netease.yunxin.lite.video.device.cameracapture.core.CameraCapturer create(
                String cameraName,
                @Nullable com.netease.yunxin.lite.video.device.cameracapture.core.CameraVideoCapturer.CameraEventsHandler events);
    }

    private final CameraEnumerator cameraEnumerator;
    private final LiteCapturerFactory capturerFactory;
    /**
     * This is null when no events handler was given, and the factory then gets null for every
     * capturer.
     */
    @Nullable private final LiteEvents liteEvents;
    private final Object stateLock = new Object();

    // Guarded by stateLock.
    private String cameraName;
    /**
     * It is volatile because the unlocked delegates read it while switchCamera may replace it
     * under the lock.
     */
    private volatile com.netease.yunxin.lite.video.device.cameracapture.core.CameraCapturer capturer;
    @Nullable private SurfaceTextureHelper surfaceTextureHelper;
    @Nullable private Context applicationContext;
    @Nullable private com.netease.yunxin.lite.video.device.cameracapture.core.CapturerObserver liteObserver;
    @Nullable private com.netease.yunxin.lite.video.device.cameracapture.core.CameraVideoCapturer.AreaFocusCallback liteAreaFocusCallback;
    /**
     * This is true from startCapture until stopCapture or dispose, and only it decides whether a
     * switch restarts capture.
     */
    private boolean capturing;
    /**
     * width, height and framerate hold the last format from startCapture or changeCaptureFormat,
     * which a switch reuses.
     */
    private int width;
    private int height;
    private int framerate;

    protected CameraCapturer(String cameraName, @Nullable CameraEventsHandler eventsHandler,
                             CameraEnumerator cameraEnumerator, LiteCapturerFactory capturerFactory) {
        this.cameraEnumerator = cameraEnumerator;
        this.capturerFactory = capturerFactory;
        // A single adapter is shared by every lite capturer this instance creates.
        this.liteEvents = eventsHandler == null ? null : new LiteEvents(eventsHandler);
        this.cameraName = cameraName;
        // The first capturer exists before initialize runs, so it is created uninitialized.
        this.capturer = capturerFactory.create(cameraName, liteEvents);
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                           CapturerObserver capturerObserver) {
        synchronized (stateLock) {
            this.surfaceTextureHelper = surfaceTextureHelper;
            this.applicationContext = applicationContext;
            // The adapter is kept in a field so switchCamera can give the same observer to the
            // next capturer.
            this.liteObserver = new com.netease.yunxin.lite.video.device.cameracapture.core.CapturerObserver() {
                @Override
                public void onCapturerStarted(boolean success) {
                    capturerObserver.onCapturerStarted(success);
                }

                @Override
                public void onCapturerStopped() {
                    capturerObserver.onCapturerStopped();
                }

                @Override
                public void onFrameCaptured(VideoFrame frame) {
                    capturerObserver.onFrameCaptured(frame);
                }
            };
            capturer.initialize(surfaceTextureHelper, applicationContext, liteObserver);
        }
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        synchronized (stateLock) {
            // The format is recorded before delegating, so a later switch restarts at it.
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            capturing = true;
            capturer.startCapture(width, height, framerate);
        }
    }

    @Override
    public void stopCapture() {
        synchronized (stateLock) {
            // Clearing the flag keeps a later switch from starting capture on the next camera.
            capturing = false;
            capturer.stopCapture();
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        // The format is updated but the capturing flag is not, so a switch while stopped still
        // does not start capture.
        synchronized (stateLock) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            capturer.changeCaptureFormat(width, height, framerate);
        }
    }

    @Override
    public void dispose() {
        synchronized (stateLock) {
            // The flag is cleared as in stopCapture, so a later switch does not start capture.
            capturing = false;
            capturer.dispose();
        }
    }

    /** Moves to the next camera of the enumerator, keeping capture running if it was. */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        // The names are read outside the lock, and with fewer than two cameras the error is
        // reported without touching the capturer.
        final String[] deviceNames = cameraEnumerator.getDeviceNames();
        if (deviceNames.length < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        final String nextName;
        try {
            synchronized (stateLock) {
                final int index = Arrays.asList(deviceNames).indexOf(cameraName);
                // An unknown current name gives -1, which wraps to the first camera. Example:
                // names [a,b,c] with current c gives (2+1)%3 = 0, so a; with current b it gives c.
                nextName = deviceNames[(index + 1) % deviceNames.length];
                // The flag is read before the old capturer is disposed, because the restart
                // depends on it.
                final boolean wasCapturing = capturing;
                // The old capturer is disposed before the next one is made, so the next one is
                // created only after the old one was told to let go.
                capturer.dispose();
                capturer = capturerFactory.create(nextName, liteEvents);
                cameraName = nextName;
                // surfaceTextureHelper is set only by initialize, so before that the new capturer
                // stays uninitialized, like the first one.
                if (surfaceTextureHelper != null) {
                    capturer.initialize(surfaceTextureHelper, applicationContext, liteObserver);
                }
                if (liteAreaFocusCallback != null) {
                    capturer.setFocusAndMeteringCallback(liteAreaFocusCallback);
                }
                if (wasCapturing) {
                    capturer.startCapture(width, height, framerate);
                }
            }
        } catch (RuntimeException e) {
            // A RuntimeException anywhere in the swap is logged and reported, and
            // onCameraSwitchDone is not called. The message passed on may be null.
            Logging.e(TAG, "switchCamera failed: " + e);
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError(e.getMessage());
            }
            return;
        }
        if (switchEventsHandler != null) {
            // Facing is asked of the enumerator after the lock is released.
            switchEventsHandler.onCameraSwitchDone(cameraEnumerator.isFrontFacing(nextName));
        }
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void setZoom(int value) {
        // The unlocked delegates reach whichever capturer is current at the moment they read the
        // field.
        capturer.setZoom(value);
    }

    @Override
    public int getCurrentZoom() {
        return capturer.getCurrentZoom();
    }

    @Override
    public int getMaxZoom() {
        return capturer.getMaxZoom();
    }

    @Override
    public int setFlash(boolean open) {
        return capturer.setFlash(open);
    }

    @Override
    public void setMeteringAreas(float x, float y) {
        capturer.setMeteringAreas(x, y);
    }

    @Override
    public void setFocusAreas(float x, float y) {
        capturer.setFocusAreas(x, y);
    }

    /** Logs the stack of the camera thread. */
    public void printStackTrace() {
        capturer.printStackTrace();
    }

    @Override
    public boolean isCameraZoomSupported() {
        return capturer.isCameraZoomSupported();
    }

    @Override
    public boolean isCameraTorchSupported() {
        return capturer.isCameraTorchSupported();
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        return capturer.isCameraExposurePositionSupported();
    }

    @Override
    public boolean isCameraFocusSupported() {
        return capturer.isCameraFocusSupported();
    }

    @Override
    public void setFocusAndMeteringCallback(AreaFocusCallback callback) {
        synchronized (stateLock) {
            // Null clears the callback. Otherwise the adapter is stored so switchCamera can set it
            // on the next capturer.
            liteAreaFocusCallback = callback == null ? null
                    : new com.netease.yunxin.lite.video.device.cameracapture.core.CameraVideoCapturer.AreaFocusCallback() {
                        @Override
                        public void focusArea(Rect rect) {
                            callback.focusArea(rect);
                        }

                        @Override
                        public void exposureArea(Rect rect) {
                            // This API reports focus areas only.
                        }
                    };
            capturer.setFocusAndMeteringCallback(liteAreaFocusCallback);
        }
    }

    @Override
    public void addMediaRecorderToCamera(MediaRecorder mediaRecorder, MediaRecorderHandler resultHandler) {
        // Only the current capturer gets the recorder, and switchCamera does not move it to the
        // next one.
        capturer.addMediaRecorderToCamera(mediaRecorder, resultHandler);
    }

    @Override
    public void removeMediaRecorderFromCamera(MediaRecorderHandler resultHandler) {
        capturer.removeMediaRecorderFromCamera(resultHandler);
    }
}
