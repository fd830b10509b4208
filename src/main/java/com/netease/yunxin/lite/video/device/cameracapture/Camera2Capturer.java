/*
 * Supplies CameraCapturer with Camera2 sessions. The constructor stores the capture options on the
 * base class, and each createCameraSession call wraps the caller's callback before handing
 * everything to Camera2Session.create. The wrapper passes done, opening and failure through
 * unchanged.
 */
package com.netease.yunxin.lite.video.device.cameracapture;

import android.content.Context;
import android.hardware.camera2.CameraManager;

import com.netease.lava.webrtc.SurfaceTextureHelper;
import com.netease.yunxin.lite.video.device.cameracapture.core.Camera2Session;
import com.netease.yunxin.lite.video.device.cameracapture.core.CameraCapturer;
import com.netease.yunxin.lite.video.device.cameracapture.core.CameraSession;

/**
 * Camera2 capturer; each session is opened through Camera2Session. A Camera2 camera that fails
 * to open sets CameraEnumeratorWrapper.isCamera2FallbackHappened, so later capturers use Camera1.
 */
public class Camera2Capturer extends CameraCapturer {
    private final CameraManager cameraManager;

    public Camera2Capturer(Context context, String cameraName, CameraEventsHandler eventsHandler,
                           boolean captureToTexture, boolean cameraHQ, boolean cameraFpsUp,
                           int cameraStabilizationMode, String rotationCompatConfig) {
        // The capturer is tied to a Camera2Enumerator built on the same context.
        super(cameraName, eventsHandler, new Camera2Enumerator(context), rotationCompatConfig);
        // Fetched once and reused for every session this capturer creates.
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // These option fields live on the base class and are read again at each
        // createCameraSession call, so later changes affect only sessions opened after them.
        this.captureToTexture = captureToTexture;
        this.cameraHQ = cameraHQ;
        this.cameraFpsUp = cameraFpsUp;
        this.cameraStabilizationMode = cameraStabilizationMode;
    }

    @Override
    protected void createCameraSession(CameraSession.CreateSessionCallback createSessionCallback,
                                       CameraSession.Events events, Context applicationContext,
                                       SurfaceTextureHelper surfaceTextureHelper, String cameraName,
                                       int width, int height, int framerate, String rotationCompatConfig) {
        CameraSession.CreateSessionCallback callback = new CameraSession.CreateSessionCallback() {
            @Override
            public void onDone(CameraSession session) {
                createSessionCallback.onDone(session);
            }

            @Override
            public void onOpening(CameraSession session) {
                createSessionCallback.onOpening(session);
            }

            @Override
            public void onFailure(CameraSession.FailureType failureType, String error,
                                  CameraSession.DeviceErrorType errorType) {
                // Only ERROR sets the flag; other failure types pass through without setting it.
                if (failureType == CameraSession.FailureType.ERROR) {
                    CameraEnumeratorWrapper.isCamera2FallbackHappened = true;
                }
                // The caller's callback hears of the failure after the flag is set, so anything it
                // does next already sees the flag.
                createSessionCallback.onFailure(failureType, error, errorType);
            }
        };
        // The options come from this capturer's fields rather than from arguments, and the final
        // argument is always 0 here.
        Camera2Session.create(callback, events, applicationContext, cameraManager, surfaceTextureHelper,
                cameraName, width, height, framerate, captureToTexture, cameraHQ, cameraFpsUp,
                cameraStabilizationMode, rotationCompatConfig, 0);
    }
}
