/*
 * Runs one camera2 capture session for a single camera id and delivers its frames as VideoFrame
 * objects to Events. The static create call builds the session, whose constructor reads the camera
 * characteristics, picks a size and fps range, starts an orientation listener and opens the
 * device. onOpened then makes one output surface (a SurfaceTexture surface or a YUV ImageReader),
 * and onConfigured starts a repeating request and reports success through CreateSessionCallback.
 * Camera callbacks, start and stop assert that they run on the Looper thread captured by the
 * constructor's Handler, and the public setters post their camera work to that thread. One shared
 * CaptureRequest.Builder collects every later change (zoom, torch, metering, focus), and each
 * change rebuilds it into a new repeating request.
 */
package com.netease.yunxin.lite.video.device.cameracapture.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Range;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.netease.lava.webrtc.JavaI420Buffer;
import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.Size;
import com.netease.lava.webrtc.SurfaceTextureHelper;
import com.netease.lava.webrtc.TextureBufferImpl;
import com.netease.lava.webrtc.ThreadUtils;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.YuvHelper;
import com.netease.yunxin.lite.util.ContextUtils;
import com.netease.yunxin.lite.video.device.cameracapture.Camera2Enumerator;
import com.netease.yunxin.lite.video.device.cameracapture.CoordinateTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances exist only through create, and the constructor starts the camera right away, so
 * callers have no separate start call; stop ends the session for good.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class Camera2Session implements CameraSession {
    /**
     * Zoom ratios are stored multiplied by this factor, prepareZoomMode builds exactly this many
     * zoom steps, and setZoom divides by it again to get the real ratio.
     */
    private static final int ZOOM_GRADE = 100;
    /**
     * Area side lengths passed to CoordinateTransformer.setAreaSize; one transformer serves both
     * metering and focus taps, so each call sets its own size before getAreaRect.
     */
    private static final int METERING_AREA_SIZE = 300;
    private static final int FOCUS_AREA_SIZE = 200;
    private static final String TAG = "Camera2Session";

    /**
     * Bound to the Looper of the thread that runs the constructor; that thread becomes the camera
     * thread and receives every camera2 callback, every ImageReader image and all posted setter
     * work.
     */
    private final Handler cameraThreadHandler;
    private final CreateSessionCallback callback;
    private final Events events;
    private final Context applicationContext;
    private final CameraManager cameraManager;
    /**
     * Not final because stopInternal stops listening and sets it to null during teardown.
     */
    private SurfaceTextureHelper surfaceTextureHelper;
    private final String cameraId;
    private final int width;
    private final int height;
    private final int framerate;
    private final boolean mCameraHQ;
    private final boolean mCameraFpsUp;
    private final CameraStabilizationMode mCameraStabilizationMode;
    /**
     * Picks the single output: true renders into the helper's SurfaceTexture, false reads
     * YUV_420_888 images through an ImageReader and copies them to I420.
     */
    private final boolean captureToTexture;

    /**
     * Maps the integer stabilization setting to the branch taken in onConfigured: UNDEFINED and
     * OPTICAL both try only optical stabilization, SOFTWARE tries only video stabilization, ALL_ON
     * prefers optical and falls back, and ALL_OFF leaves the template defaults untouched.
     */
    public enum CameraStabilizationMode {
        STABILIZATION_UNDEFINED(-1),
        STABILIZATION_ALL_OFF(0),
        STABILIZATION_OPTICAL(1),
        STABILIZATION_SOFTWARE(2),
        STABILIZATION_ALL_ON(3);

        private final int value;

        CameraStabilizationMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Linear search over values(); an integer that matches no constant, for example 7, yields
         * STABILIZATION_UNDEFINED instead of throwing.
         */
        public static CameraStabilizationMode fromValue(int value) {
            for (CameraStabilizationMode camerastabilizationmode : CameraStabilizationMode.values()) {
                if (camerastabilizationmode.getValue() == value) {
                    return camerastabilizationmode;
                }
            }
            return STABILIZATION_UNDEFINED;
        }
    }

    // recent zoom value. [0, max]
    private int mCurZoom;
    // MaxZoom Value (mCameraZoomRatios.size() - 1)
    private int mMaxZoom;
    /**
     * Null until prepareZoomMode runs in onConfigured, and stays null when the camera reports no
     * digital zoom above 1.0; isCameraZoomSupported is just this null check.
     */
    private ArrayList<Float> mCameraZoomRatios;
    /**
     * Created on the first metering or focus tap, from the characteristics that start has read.
     */
    private CoordinateTransformer mTransformer = null;
    @Nullable private CameraVideoCapturer.AreaFocusCallback mAreaFocusCallback;
    /**
     * Created only in ImageReader mode in onOpened, holding at most two images at a time.
     */
    private ImageReader mImageReader = null;

    private CameraCharacteristics cameraCharacteristics;
    private int cameraOrientation;
    /**
     * Extra rotation taken from the front or back entry of orientationCompatConfig and added after
     * the modulo in getFrameOrientation.
     */
    private int extraOrientation;
    private boolean isCameraFrontFacing;
    /**
     * Scale between captureFormat's fps values and the units of the AE target range;
     * findCaptureFormat multiplies by it when comparing and onConfigured divides by it when
     * building the request.
     */
    private int fpsUnitFactor;
    private CameraCaptureFormat captureFormat; //choosed capture format

    /**
     * Raw setting decoded for each ImageReader frame into a color space range and matrix; only 1
     * to 3 and 128 to 130 change the defaults of zero.
     */
    private int config_color_space_range = 0;
    @Nullable private CameraDevice cameraDevice;
    @Nullable private Surface textureSurface;
    @Nullable private Surface imageSurface;
    @Nullable private CameraCaptureSession captureSession;
    /**
     * Shared builder that every setter edits in place and rebuilds; settings accumulate, so a
     * torch request sent after a zoom still carries the zoom crop region and the focus mode chosen
     * by the last tap.
     */
    private CaptureRequest.Builder captureRequestBuilder;
    /**
     * Attached to every repeating request sent by onConfigured and the setters.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback;
    private Camera2CaptureResult mCaptureResult;

    // State
    private enum SessionState {
        RUNNING,
        STOPPED
    }

    /**
     * Starts RUNNING and only ever moves to STOPPED (stop, reportError, onDisconnected), never
     * back, so a session object is used once.
     */
    private SessionState state = SessionState.RUNNING;
    private boolean firstFrameReported;

    private final long constructionTimeNs; // Construction time of this class.

    /**
     * Fixed per-facing rotations and extra offsets parsed from the rotationCompatConfig string; a
     * fixed value above -1 replaces the computed rotation in getFrameOrientation.
     */
    private final CameraSession.OrientationCompatConfig orientationCompatConfig;

    /**
     * Receives CameraDevice lifecycle events on cameraThreadHandler; onOpened continues startup by
     * creating the capture session that CaptureSessionCallback finishes.
     */
    private class CameraStateCallback extends CameraDevice.StateCallback {
        /**
         * Turns the StateCallback error code into the message passed to reportError; an unlisted
         * code keeps its number in the text.
         */
        private String getErrorDescription(int errorCode) {
            switch (errorCode) {
                case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                    return "Camera device has encountered a fatal error.";
                case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                    return "Camera device could not be opened due to a device policy.";
                case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                    return "Camera device is in use already.";
                case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                    return "Camera service has encountered a fatal error.";
                case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                    return "Camera device could not be opened because"
                            + " there are too many other open camera devices.";
                default:
                    return "Unknown camera error: " + errorCode;
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            checkIsOnCameraThread();
            // Computed before state changes: with no capture session yet and the session not
            // stopped, the disconnect ends startup and goes to callback.onFailure; otherwise it is
            // reported as a runtime disconnect through events.
            final boolean startFailure = (captureSession == null) && (state != SessionState.STOPPED);
            state = SessionState.STOPPED;
            stopInternal();
            if (startFailure) {
                callback.onFailure(FailureType.DISCONNECTED, "Camera disconnected / evicted.", DeviceErrorType.CAMERA_UNKNOWN_ERROR);
            } else {
                events.onCameraDisconnected(Camera2Session.this);
            }
        }

        @Override
        public void onError(CameraDevice camera, int errorCode) {
            checkIsOnCameraThread();
            // Every device error goes through reportError, which picks start failure or runtime
            // error by whether captureSession is already set.
            reportError(getErrorDescription(errorCode), DeviceErrorType.CAMERA2_INIT_ERROR);
        }

        @Override
        public void onOpened(CameraDevice camera) {
            checkIsOnCameraThread();
            // onOpened can arrive after stop() or after a reported error. The session is then
            // STOPPED, and the device is closed without being stored or given a capture session.
            if (state == SessionState.STOPPED) {
                Logging.w(TAG, "onOpened, Camera has error,do not continue ");
                camera.close();
                return;
            }

            Logging.i(TAG, "Camera opened.");
            // Stored so stopInternal can close it and onConfigured can tell whether the device was
            // released in the meantime.
            cameraDevice = camera;

            final List<Surface> surfaces = new ArrayList<Surface>();
            if (captureToTexture) {
                // The texture buffer size is set to the chosen capture size before the Surface is
                // made from the SurfaceTexture, so the camera fills buffers of that size.
                surfaceTextureHelper.setTextureSize(captureFormat.width, captureFormat.height);
                textureSurface = new Surface(surfaceTextureHelper.getSurfaceTexture());
                surfaces.add(textureSurface);
            } else {
                // acquireLatestImage in the listener discards older images, so two buffers are
                // enough to keep the camera writing while one image is converted.
                mImageReader = ImageReader.newInstance(captureFormat.width, captureFormat.height,ImageFormat.YUV_420_888, 2);
                mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, cameraThreadHandler);
                imageSurface = mImageReader.getSurface();
                surfaces.add(imageSurface);
            }

            try {
                // The list always has exactly one surface, so the session has a single output; its
                // callbacks also run on the camera thread.
                camera.createCaptureSession(surfaces, new CaptureSessionCallback(), cameraThreadHandler);
            } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
                // captureSession is still null here, so reportError turns this into
                // callback.onFailure.
                reportError("Failed to create capture session. " + CameraSession.getExceptionDescription(e), DeviceErrorType.CAMERA2_CREATE_SESSION_ERROR);
            }
        }

        @Override
        public void onClosed(CameraDevice camera) {
            checkIsOnCameraThread();
            Logging.i(TAG, "Camera device closed.");
            // Fires after stopInternal closes the device, so events.onCameraClosed marks the end
            // of teardown.
            events.onCameraClosed(Camera2Session.this);
        }
    }

    /**
     * Finishes startup once the session exists: builds the shared request, applies stabilization,
     * exposure, focus, white balance, scene and zoom setup, starts the repeating request, then
     * starts frame listening and reports onDone.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            checkIsOnCameraThread();
            // captureSession has not been set at this point, so reportError reports a start
            // failure.
            session.close();
            reportError("Failed to configure capture session.", DeviceErrorType.CAMERA2_CONFIGURE_SESSION_ERROR);
        }

        @Override
        public void onConfigured(CameraCaptureSession session) {
            checkIsOnCameraThread();
            // stopInternal sets cameraDevice to null, so a session configured after stop or after
            // an error is ignored here.
            if (cameraDevice == null) {
                Logging.w(TAG, "onConfigured, but cameraDevice released");
                return;
            }


            Logging.i(TAG, "Camera capture session configured.");
            // Assigned before the request is built, so an exception in the try below reaches
            // reportError with captureSession set and is reported through events.onCameraError
            // rather than callback.onFailure.
            captureSession = session;
            mCaptureCallback = new CameraCaptureCallback();
            // The AE target range divides captureFormat's range by fpsUnitFactor, undoing the
            // scaling used in findCaptureFormat; with a factor of 1000, a stored range of 15000 to
            // 30000 becomes Range(15, 30).
            try {
                /*
                 * The viable options for video capture requests are:
                 * TEMPLATE_PREVIEW: High frame rate is given priority over the highest-quality
                 *   post-processing.
                 * TEMPLATE_RECORD: Stable frame rate is used, and post-processing is set for recording
                 *   quality.
                 */
                captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

                // Set auto exposure fps range.
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                        new Range<>(captureFormat.framerate.min / fpsUnitFactor, captureFormat.framerate.max / fpsUnitFactor));

                // ALL_OFF sets no stabilization keys, so whatever TEMPLATE_RECORD chose stays in
                // effect; UNDEFINED behaves like OPTICAL.
                switch (mCameraStabilizationMode) {
                    case STABILIZATION_UNDEFINED:
                        Logging.i(TAG, "Compat camera2 Stabilization mode: STABILIZATION_UNDEFINED");
                        openOpticalStabilizationMode(captureRequestBuilder);
                        break;
                    case STABILIZATION_ALL_OFF:
                        Logging.i(TAG, "Compat camera2 Stabilization mode: STABILIZATION_ALL_OFF");
                        break;
                    case STABILIZATION_OPTICAL:
                        Logging.i(TAG, "Compat camera2 Stabilization mode: STABILIZATION_OPTICAL");
                        openOpticalStabilizationMode(captureRequestBuilder);
                        break;
                    case STABILIZATION_SOFTWARE:
                        Logging.i(TAG, "Compat camera2 Stabilization mode: STABILIZATION_SOFTWARE");
                        openVideoStabilizationMode(captureRequestBuilder);
                        break;
                    case STABILIZATION_ALL_ON:
                        Logging.i(TAG, "Compat camera2 Stabilization mode: STABILIZATION_ALL_ON");
                        chooseStabilizationMode(captureRequestBuilder);
                        break;
                }

                // Each choose call sets its mode only when the characteristic lists it and
                // otherwise keeps the template default; a missing characteristic array makes its
                // loop throw, and the catch below reports that through reportError.
                chooseExposureMode(captureRequestBuilder);
                chooseFocusMode(captureRequestBuilder);
                chooseWhiteBalanceMode(captureRequestBuilder);
                // Runs after the other modes and can switch CONTROL_MODE to scene mode for the
                // whole request.
                chooseFDMode(captureRequestBuilder);
                // Zoom steps exist only from here on; setZoom called earlier sees mMaxZoom 0 and
                // rejects every value.
                prepareZoomMode();

                // Exactly one of the two surfaces is non-null, matching the single output given to
                // createCaptureSession in onOpened.
                if (textureSurface != null) {
                    captureRequestBuilder.addTarget(textureSurface);
                }
                if (imageSurface != null) {
                    captureRequestBuilder.addTarget(imageSurface);
                }
                session.setRepeatingRequest(captureRequestBuilder.build(), mCaptureCallback, cameraThreadHandler);
            } catch (Exception e) {
                reportError("Failed to start capture request. " + CameraSession.getExceptionDescription(e), DeviceErrorType.CAMERA2_START_CAP_ERROR);
                return;
            }

            // Frame listening starts only after the repeating request is in place; stopInternal
            // later stops it and drops the helper.
            surfaceTextureHelper.startListening((VideoFrame frame) -> {
                checkIsOnCameraThread();

                // Frames already queued when stop runs still reach this listener and are dropped
                // here.
                if (state != SessionState.RUNNING) {
                    Logging.i(TAG, "Texture frame captured but camera is no longer running.");
                    return;
                }

                if (!firstFrameReported) {
                    firstFrameReported = true;
                }

                // Undo the mirror that the OS "helps" us with.
                // Also, undo camera orientation, we report it as rotation instead.
                final VideoFrame modifiedFrame =
                        new VideoFrame(CameraSession.createTextureBufferWithModifiedTransformMatrix((TextureBufferImpl) frame.getBuffer(),
                                /* mirror= */ isCameraFrontFacing, -cameraOrientation),
                                getFrameOrientation(), frame.getTimestampNs(),
                                frame.getColorSpaceRange(), frame.getColorSpaceMatrix());
                // The mirror flag is frame metadata for consumers, separate from the matrix change
                // above; rotation comes from getFrameOrientation and deviceOrientation from the
                // debounced orientation listener.
                modifiedFrame.setIsMirror(isCameraFrontFacing);

                modifiedFrame.setDualFrame(false);
                modifiedFrame.setDeviceOrientation(deviceOrientation);
                events.onFrameCaptured(Camera2Session.this, modifiedFrame);
                // Released right after onFrameCaptured returns, so a consumer that keeps the frame
                // past the call must retain it first.
                modifiedFrame.release();
            });
            Logging.i(TAG, "Camera device successfully started.");
            // Reached only when the repeating request started without an exception.
            callback.onDone(Camera2Session.this);
        }

        // Prefers optical stabilization over software stabilization if available. Only enables one of
        // the stabilization modes at a time because having both enabled can cause strange results.
        private void chooseStabilizationMode(CaptureRequest.Builder captureRequestBuilder) {
            final int[] availableOpticalStabilization =
                    cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
            // A null list, meaning the key is not reported, goes straight to the software check.
            if (availableOpticalStabilization != null) {
                for (int mode : availableOpticalStabilization) {
                    if (mode == CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                        captureRequestBuilder.set(
                                CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                        captureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                        Logging.i(TAG, "Using optical stabilization.");
                        return;
                    }
                }
            }
            // If no optical mode is available, try software.
            final int[] availableVideoStabilization =
                    cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
            if (availableVideoStabilization != null) {
                for (int mode : availableVideoStabilization) {
                    if (mode == CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
                        captureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                        captureRequestBuilder.set(
                                CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                        Logging.i(TAG, "Using video stabilization.");
                        return;
                    }
                }
            }
            Logging.i(TAG, "Stabilization not available.");
        }

        /**
         * The optical check from chooseStabilizationMode without the software fallback; when
         * optical is listed it is turned on and video stabilization is forced off so the two are
         * never active together.
         */
        private void openOpticalStabilizationMode(CaptureRequest.Builder captureRequestBuilder) {
            final int[] availableOpticalStabilization =
                    cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
            if (availableOpticalStabilization != null) {
                for (int mode : availableOpticalStabilization) {
                    if (mode == CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                        captureRequestBuilder.set(
                                CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                        captureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                        Logging.i(TAG, "Using optical stabilization.");
                        return;
                    }
                }
            }
            Logging.i(TAG, "Optical Stabilization not available.");
        }

        /**
         * Software-only counterpart: turns video stabilization on and forces optical off when
         * listed, otherwise leaves both at the template defaults.
         */
        private void openVideoStabilizationMode(CaptureRequest.Builder captureRequestBuilder) {
            final int[] availableVideoStabilization =
                    cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
            if (availableVideoStabilization != null) {
                for (int mode : availableVideoStabilization) {
                    if (mode == CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
                        captureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                        captureRequestBuilder.set(
                                CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                        Logging.i(TAG, "Using video stabilization.");
                        return;
                    }
                }
            }
            Logging.i(TAG, "Video Stabilization not available.");
        }

        /**
         * Prefers plain auto-exposure without automatic flash and clears the AE lock; when ON is
         * not listed nothing is set.
         */
        private void chooseExposureMode(CaptureRequest.Builder captureRequestBuilder) {
            int[] availableExposureModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
            for (int mode : availableExposureModes) {
                if (CaptureRequest.CONTROL_AE_MODE_ON == mode) {
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
                    Logging.i(TAG, "Using Exposure  auto with no flash control");
                    return;
                }
            }
            Logging.i(TAG, "Auto-exposure is not available.");
        }

        /**
         * Continuous-video focus is set here, but setFocusAreas later switches the shared builder
         * to CONTROL_AF_MODE_AUTO, and that mode stays for the rest of the session.
         */
        private void chooseFocusMode(CaptureRequest.Builder captureRequestBuilder) {
            int[] availableFocusModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

            for (int mode : availableFocusModes) {
                if (CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO == mode) {
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    Logging.i(TAG, "Using continuous video auto-focus.");
                    return;
                }
            }
            Logging.i(TAG, "Auto-focus is not available.");
        }

        /**
         * Selects automatic white balance and clears its lock; when AUTO is not listed the
         * template default remains.
         */
        private void chooseWhiteBalanceMode(CaptureRequest.Builder captureRequestBuilder) {
            int[] availableWhiteBalanceModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
            for (int mode : availableWhiteBalanceModes) {
                if (CaptureRequest.CONTROL_AWB_MODE_AUTO == mode) {
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, false);
                    Logging.i(TAG, "Using white balance auto-mode.");
                    return;
                }
            }
            Logging.i(TAG, "Auto-White-Balance is not available.");
        }

        /**
         * Face-priority scene mode takes effect only when CONTROL_MODE is USE_SCENE_MODE, so both
         * keys change together; without support both keep their template values.
         */
        private void chooseFDMode(CaptureRequest.Builder captureRequestBuilder) {
            if (isCameraFDSceneModeSupported()) {
                captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE);
                captureRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY);
            }
        }
    }

    /**
     * Failed captures are only logged and never reach Events, and completed captures pass straight
     * to the base class.
     */
    private class CameraCaptureCallback extends CameraCaptureSession.CaptureCallback {
        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            Logging.i(TAG, "Capture failed: " + failure);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
        }
    }

    /**
     * Construction is the whole start sequence and the new instance is not returned: results
     * arrive through callback (onOpening, onDone, onFailure) and events. Must run on a thread with
     * a Looper, because the Handler is created there and that thread becomes the camera thread.
     */
    public static void create(CreateSessionCallback callback, Events events, Context applicationContext, CameraManager cameraManager,
                              SurfaceTextureHelper surfaceTextureHelper, String cameraId, int width, int height, int framerate, boolean captureToTexture,
                              boolean cameraHQ, boolean cameraFpsUp, int cameraStabilizationMode, String rotationCompatConfig, int config_color_space_range) {
        new Camera2Session(callback, events, applicationContext, cameraManager, surfaceTextureHelper, cameraId, width, height, framerate, captureToTexture,
                cameraHQ, cameraFpsUp, cameraStabilizationMode, rotationCompatConfig, config_color_space_range);
    }

    private Camera2Session(CreateSessionCallback callback, Events events, Context applicationContext, CameraManager cameraManager,
                           SurfaceTextureHelper surfaceTextureHelper, String cameraId, int width, int height, int framerate, boolean captureToTexture,
                           boolean cameraHQ, boolean cameraFpsUp, int cameraStabilizationMode, String rotationCompatConfig, int config_color_space_range) {
        Logging.i(TAG, "Create new camera2 session on camera " + cameraId + ", captureToTexture: " + captureToTexture + ", cameraHQ: " + cameraHQ +
                ", cameraFpsUp:" + cameraFpsUp + ", config_color_space_range: " + config_color_space_range);
        constructionTimeNs = System.nanoTime();
        // new Handler() with no argument uses the current thread's Looper, so
        // checkIsOnCameraThread in start passes because it compares against this same handler.
        cameraThreadHandler = new Handler();
        this.callback = callback;
        this.events = events;
        this.applicationContext = applicationContext;
        this.cameraManager = cameraManager;
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.cameraId = cameraId;
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        this.mCameraHQ = cameraHQ;
        this.mCameraFpsUp = cameraFpsUp;
        this.mCameraStabilizationMode = Camera2Session.CameraStabilizationMode.fromValue(cameraStabilizationMode);
        this.captureToTexture = captureToTexture;
        orientationCompatConfig = CameraSession.parseRotationCompatConfig(rotationCompatConfig, 2);
        this.config_color_space_range = config_color_space_range;
        start();
    }

    /**
     * The order matters: every later step needs the characteristics, facing and sensor orientation
     * must be known before frames arrive, and captureFormat must be chosen before openCamera
     * because onOpened sizes the output surface from it.
     */
    private void start() {
        checkIsOnCameraThread();
        Logging.i(TAG, "start");

        try {
            cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
        } catch (final CameraAccessException | IllegalArgumentException e) {
            // start returns before opening the camera; captureSession is null and state RUNNING,
            // so reportError sends callback.onFailure.
            reportError("getCameraCharacteristics(): " + CameraSession.getExceptionDescription(e), DeviceErrorType.CAMERA2_GET_CHA_ERROR);
            return;
        }
        // Sensor orientation feeds both getFrameOrientation and the texture matrix rotation in
        // onConfigured; facing selects the mirror flag and the front or back compat entries.
        cameraOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        isCameraFrontFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT;
        extraOrientation = (isCameraFrontFacing ? orientationCompatConfig.frontExtra : orientationCompatConfig.backExtra);

        findCaptureFormat();
        listenOrientationChange();
        openCamera();
    }

    private void findCaptureFormat() {
        checkIsOnCameraThread();
        final Range<Integer>[] range = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        fpsUnitFactor = Camera2Enumerator.getFpsUnitFactor(range);
        final List<CameraFrameRateRange> ranges =
                Camera2Enumerator.convertFramerates(range, fpsUnitFactor);
        final List<Size> sizes = Camera2Enumerator.getSupportedSizes(cameraCharacteristics);
        Logging.i(TAG, "Available preview sizes: " + sizes);
        Logging.i(TAG, "Available fps ranges: " + ranges);

        // Stays null in HQ mode when no range reaches the requested rate.
        CameraFrameRateRange bestFpsRange = null;
        // HQ mode takes the first range, in enumeration order, whose maximum reaches the request;
        // with factor 1000, framerate 30 and ranges (15000,15000), (7000,30000), (30000,30000), it
        // picks (7000,30000).
        if (mCameraHQ) {
            for (CameraFrameRateRange rng : ranges) {
                if (rng.max >= framerate * this.fpsUnitFactor) {
                    bestFpsRange = new CameraFrameRateRange(rng.min, rng.max);
                    Logging.i(TAG, "CameraHQ fps:" + bestFpsRange);
                    break;
                }
            }
        } else {
            bestFpsRange = CameraEnumerationUtil.getClosestSupportedFramerateRange(ranges, framerate, mCameraFpsUp, true);
        }


        // The output surface uses this closest supported size, not the requested width and height.
        final Size bestSize = CameraEnumerationUtil.getClosestSupportedSize(sizes, width, height);
        captureFormat = new CameraCaptureFormat(bestSize.width, bestSize.height, bestFpsRange);
        Logging.i(TAG, "Using capture format: " + captureFormat);
        // JSON is built only for the formats report; a JSONException is printed and the possibly
        // partial object is still sent.
        JSONObject jsonFpsRanges = new JSONObject();
        try {
            jsonFpsRanges.put("fps", ranges);
            jsonFpsRanges.put("size", sizes);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonSelectFormat = new JSONObject();
        try {
            jsonSelectFormat.put("w", bestSize.width);
            jsonSelectFormat.put("h", bestSize.height);
            jsonSelectFormat.put("fps", bestFpsRange);
            jsonSelectFormat.put("expect", framerate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports every available fps range and size, the chosen size and range, and the requested
        // rate, all before the camera is opened.
        events.onCameraFormatsInquired(String.valueOf(cameraId), jsonFpsRanges.toString(),
                jsonSelectFormat.toString());
    }

    /**
     * The camera permission is not checked here; a SecurityException from openCamera lands in the
     * catch and goes to reportError as a start failure.
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {
        checkIsOnCameraThread();

        Logging.i(TAG, "Opening camera " + cameraId);
        events.onCameraOpening();

        try {
            cameraManager.openCamera(cameraId, new CameraStateCallback(), cameraThreadHandler);
            if (callback != null) {
                // Runs only when openCamera returned without throwing; the device itself arrives
                // later in CameraStateCallback.onOpened.
                callback.onOpening(this);
            }
        } catch (Exception e) {
            reportError("Failed to open camera: " + CameraSession.getExceptionDescription(e), DeviceErrorType.CAMERA2_INIT_ERROR);
        }
    }

    /**
     * Idempotent: a second call, or a call after reportError or onDisconnected, finds STOPPED and
     * does nothing. A late onOpened sees STOPPED and closes the device, and a late onConfigured
     * sees cameraDevice null and returns.
     */
    @Override
    public void stop() {
        Logging.i(TAG, "Stop camera2 session on camera " + cameraId);
        checkIsOnCameraThread();
        if (state != SessionState.STOPPED) {
            final long stopStartTime = System.nanoTime();
            state = SessionState.STOPPED;
            stopInternal();
            final int stopTimeMs = (int) TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - stopStartTime);
            Logging.i(TAG, "Stop camera2 session cost ms: " + stopTimeMs);
        }
    }

    /**
     * Runs on the camera thread for each ImageReader image: copies the three YUV_420_888 planes
     * into a newly allocated I420 buffer, decodes config_color_space_range, and passes the frame
     * to events.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            try {
                // Takes the newest image and closes older queued ones, so a slow consumer drops
                // frames instead of stalling the reader; null means nothing is queued.
                image = reader.acquireLatestImage();
                if (image == null) {
                    Logging.e(TAG, "failed to acquire Image from ImageReader");
                    return;
                }

                int w = image.getWidth();
                int h = image.getHeight();

                Image.Plane[] plane = image.getPlanes();
                //planes num
                if (plane == null || plane.length != 3) {
                    image.close();
                    return;
                }
                // Row stride: 一行(Row)占字节数(byte), 比width大
                // Pixel Stride: 一像素占字节数,
                int yStride = image.getPlanes()[0].getRowStride();
                int uStride = image.getPlanes()[1].getRowStride();
                int vStride = image.getPlanes()[2].getRowStride();
                int uPixelStride = image.getPlanes()[1].getPixelStride();
                int vPixelStride = image.getPlanes()[2].getPixelStride();
                // The converter takes one chroma pixel stride for both U and V planes, so frames
                // whose U and V strides differ are dropped.
                if (uPixelStride != vPixelStride) {
                    Logging.e(TAG, "two chrominance (UV) has different pixel stride U: " + uPixelStride + " V:" + vPixelStride);
                    image.close();
                    return;
                }

                // The timestamp comes from elapsedRealtime at arrival in whole milliseconds, not
                // from the Image, so it moves in 1 ms steps.
                long captureTimeNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
                JavaI420Buffer i420Buffer = JavaI420Buffer.allocate(w, h);

                YuvHelper.Android420ToI420(image.getPlanes()[0].getBuffer(), yStride, image.getPlanes()[1].getBuffer(), uStride, image.getPlanes()[2].getBuffer(),
                        vStride, uPixelStride, i420Buffer.getDataY(), i420Buffer.getDataU(), i420Buffer.getDataV(), w, h);


                // Values 1 to 3 become the range with matrix 0, 128 gives range 0 and matrix 1,
                // 129 gives range 1, and 130 gives range 2; 0, negatives and anything else keep
                // both at 0, so 129 yields range 1 and 5 yields range 0.
                int colorSpaceRange = 0;
                int colorSpaceMatrix = 0;
                if (config_color_space_range > 0) {
                    if (config_color_space_range <= 3) {
                        colorSpaceRange = config_color_space_range;
                    } else if (config_color_space_range == 128) {
                        colorSpaceRange = 0;
                        colorSpaceMatrix = 1;
                    } else if (config_color_space_range == 129) {
                        colorSpaceRange = 1;
                        colorSpaceMatrix = 0;
                    } else if (config_color_space_range == 130) {
                        colorSpaceRange = 2;
                        colorSpaceMatrix = 0;
                    }
                }

                VideoFrame i420VideoFrame = new VideoFrame(i420Buffer, getFrameOrientation(),
                        captureTimeNs, colorSpaceRange, colorSpaceMatrix);
                i420VideoFrame.setDeviceOrientation(deviceOrientation);
                // With no events listener the frame is still built and released but never
                // delivered.
                if (events != null) {
                    i420VideoFrame.setDualFrame(false);
                    events.onFrameCaptured(Camera2Session.this, i420VideoFrame);
                }
                //need release
                image.close();
                // The Image is closed first so the reader can reuse its buffer; the I420 copy
                // belongs to the frame, and release drops this method's reference after
                // onFrameCaptured returns.
                i420VideoFrame.release();
            } catch (Exception x) {
                x.printStackTrace();
                // On any exception the frame is dropped after printing, and the Image is closed so
                // the reader does not run out of its two buffers.
                if (image != null) {
                    image.close();
                }
            }
        }
    };


    /**
     * Builds ZOOM_GRADE ratios from 1.0 to the maximum, each times 100. For a maximum of 4.0,
     * grade is 3.0, the entries are 100, 103, 106 up to 394 at index 98, then 400 at index 99, and
     * mMaxZoom becomes 99.
     */
    private void prepareZoomMode() {
        // Unboxed directly from the characteristics, which start has already read.
        final float maxzoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (maxzoom > 1.0f) {
            final float grade = (maxzoom * ZOOM_GRADE - ZOOM_GRADE) / ZOOM_GRADE;
            mCameraZoomRatios = new ArrayList<>();
            mCameraZoomRatios.add((float) ZOOM_GRADE);
            for (int i = 1; i < ZOOM_GRADE - 1; i++) {
                float zoom = ZOOM_GRADE + grade * i;
                mCameraZoomRatios.add(zoom);
            }
            mCameraZoomRatios.add(maxzoom * ZOOM_GRADE);

            mMaxZoom = mCameraZoomRatios.size() - 1;
        } else {
            mCameraZoomRatios = null;
        }
    }

    /**
     * value is a step index into mCameraZoomRatios, not a ratio. The camera work is posted to the
     * camera thread, so the new step takes effect later and getCurrentZoom changes only after
     * setRepeatingRequest succeeds.
     */
    @Override
    public void setZoom(int value) {
        // Checked on the caller's thread; repeating the current step is rejected too, so with zoom
        // unsupported (mMaxZoom 0 and mCurZoom 0) every value fails here.
        if (value < 0 || value > mMaxZoom || value == mCurZoom) {
            Logging.e(TAG, "bad zoom value!");
            return;
        }

        cameraThreadHandler.post(() -> {
            // Dropped without a message when the session has not been configured yet or was
            // stopped.
            if (cameraCharacteristics == null || captureSession == null || captureRequestBuilder == null) {
                return;
            }
            // Centers a crop of 1/zoom of the active array: for a 4000x3000 array and entry 200,
            // scaledZoom is 2.0, the half sizes are 1000 and 750, and the crop is Rect(1000, 750,
            // 3000, 2250).
            final float scaledZoom = (mCameraZoomRatios.get(value) / ZOOM_GRADE);
            final Rect sensorRect = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            final int xDelta = (int) (sensorRect.width() / (2.0 * scaledZoom));
            final int yDelta = (int) (sensorRect.height() / (2.0 * scaledZoom));
            final int minxDelta = sensorRect.width() / 2 - xDelta;
            final int maxxDelta = sensorRect.width() / 2 + xDelta;
            final int minyDelta = sensorRect.height() / 2 - yDelta;
            final int maxyDelta = sensorRect.height() / 2 + yDelta;
            Rect scalarCropRegion = new Rect(minxDelta, minyDelta, maxxDelta, maxyDelta);
            // The same object as the shared builder, so the crop region stays in every later
            // request.
            final CaptureRequest.Builder zoomRequestBuilder = captureRequestBuilder;
            zoomRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, scalarCropRegion);
            try {

                captureSession.setRepeatingRequest(zoomRequestBuilder.build(), mCaptureCallback, cameraThreadHandler);
            } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
                Logging.e(TAG, "setZoom failed: " + e.getMessage());
                return;
            }

            // Updated only after the request was accepted, so a failed request leaves the previous
            // step reported.
            mCurZoom = value;
        });
    }


    @Override
    public int getCurrentZoom() {
        // Zero at start and until a zoom request succeeds.
        return mCurZoom;
    }

    @Override
    public int getMaxZoom() {
        // Zero until prepareZoomMode runs in onConfigured or when zoom is unsupported.
        return mMaxZoom;
    }

    /**
     * Returns 2 when the camera has no flash unit, 1 when the camera handler refused the task, and
     * 0 once the task is queued; 0 does not mean the torch state already changed.
     */
    @Override
    public int setFlash(boolean on) {
        if (!isCameraTorchSupported()) {
            return 2;
        }

        // Handler.post returns false when the looper is exiting, which becomes result code 1.
        boolean result = cameraThreadHandler.post(() -> {
            if (captureSession == null || captureRequestBuilder == null) {
                return;
            }
            try {
                if (on) {
                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                } else {
                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                }
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), mCaptureCallback, cameraThreadHandler);
            } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        });

        if (!result) {
            return 1;
        }

        return 0;
    }

    @Override
    public boolean isCameraZoomSupported() {
        return mCameraZoomRatios != null;
    }

    /**
     * FLASH_INFO_AVAILABLE is a Boolean; when it is missing, unboxing throws and the empty catch
     * leaves the result false. Also false before start read the characteristics.
     */
    @Override
    public boolean isCameraTorchSupported() {
        boolean supported = false;

        try {
            if (cameraCharacteristics == null) {
                return false;
            }
            supported = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        } catch (Exception e) {
        }

        return supported;
    }

    /**
     * Tap metering counts as supported when the camera accepts at least one AE region; a missing
     * key or missing characteristics gives false.
     */
    @Override
    public boolean isCameraExposurePositionSupported() {
        boolean supported = false;

        try {
            if (cameraCharacteristics == null) {
                return false;
            }
            final int areas = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
            supported = areas > 0;
        } catch (Exception e) {
        }

        return supported;
    }

    /**
     * 人脸模式只有支持的模式有值，上报了人脸才确定是支持。本接口返回的是不否支持该模式，不确定是否有人脸
     */
    @Override
    public boolean isCameraFaceDetectModeSupported() {
        // Precondition: start must have read cameraCharacteristics. Returns true as soon as one
        // listed mode is SIMPLE or higher while the maximum face count is positive, logging each
        // mode checked.
        final int[] mode = cameraCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
        final int faceCount = cameraCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);
        for (int i : mode) {
            Logging.i(TAG, "faceMode: " + i + " face " + faceCount);
            if (i >= CameraCharacteristics.STATISTICS_FACE_DETECT_MODE_SIMPLE && faceCount > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used by chooseFDMode; true only when FACE_PRIORITY appears among the available scene modes.
     */
    public boolean isCameraFDSceneModeSupported() {
        final int[] supS = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
        for (int e : supS){
            if (e  == CameraCharacteristics.CONTROL_SCENE_MODE_FACE_PRIORITY){
                return true;
            }
        }
        return false;
    }

    /**
     * Tap focus counts as supported when the camera accepts at least one AF region; a missing key
     * or missing characteristics gives false.
     */
    @Override
    public boolean isCameraFocusSupported() {
        boolean supported = false;

        try {
            if (cameraCharacteristics == null) {
                return false;
            }
            final int areas = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            supported = areas > 0;
        } catch (Exception e) {
        }

        return supported;
    }

    @Override
    public void setFocusAndMeteringCallback(CameraVideoCapturer.AreaFocusCallback callback) {
        this.mAreaFocusCallback = callback;
    }

    @Override
    public void setMeteringAreas(float x, float y) {

        // Needs the characteristics that start read; the transformer is shared with setFocusAreas.
        if (mTransformer == null) {
            mTransformer = new CoordinateTransformer(cameraCharacteristics, applicationContext);
        }

        mTransformer.setAreaSize(METERING_AREA_SIZE);
        RectF areaRectF = mTransformer.getAreaRect(x, y);
        Rect areaRect = mTransformer.toCameraSpace(areaRectF);

        Logging.i(TAG, "setMeteringAreas areaRectF  " + areaRectF + " cameraRect " + areaRect);
        // Maximum weight, because this single rectangle is the only AE region sent.
        MeteringRectangle materingArea = new MeteringRectangle(areaRect, MeteringRectangle.METERING_WEIGHT_MAX);
        if (mAreaFocusCallback != null) {
            // Notified before the posted request runs, so it fires even if the session is gone and
            // the post is then dropped.
            mAreaFocusCallback.exposureArea(mTransformer.toIntRect(areaRectF));
        }


        //setting AEREGIONS
        cameraThreadHandler.post(() -> {
            if (captureSession == null || captureRequestBuilder == null) {
                return;
            }
            // The AE regions go into the repeating request and stay in the shared builder for
            // later requests. The precapture start trigger goes out once through capture().
            try {
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS,
                        new MeteringRectangle[]{materingArea});
                // The AF trigger is reset to idle as well, so a START left in the shared builder
                // cannot be repeated with the new metering request.
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                        CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                        CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);

                captureSession.setRepeatingRequest(captureRequestBuilder.build(), mCaptureCallback,
                        cameraThreadHandler);

                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                        CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);
                captureSession.capture(captureRequestBuilder.build(), null, cameraThreadHandler);
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                        CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
            } catch (CameraAccessException | IllegalArgumentException | IllegalStateException ex) {
                ex.printStackTrace();
            }
        });
    }

    @Override
    public void setFocusAreas(float x, float y) {
        // Shares the lazily created transformer with setMeteringAreas, which may have left a
        // different area size set.
        if (mTransformer == null) {
            mTransformer = new CoordinateTransformer(cameraCharacteristics, applicationContext);
        }

        mTransformer.setAreaSize(FOCUS_AREA_SIZE);
        RectF areaRectF = mTransformer.getAreaRect(x, y);
        Rect areaRect = mTransformer.toCameraSpace(areaRectF);

        Logging.i(TAG, "setFocusAreas areaRectF  " + areaRectF + " cameraRect " + areaRect);
        // Maximum weight, because this single rectangle is the only AF region sent.
        MeteringRectangle focusArea = new MeteringRectangle(areaRect, MeteringRectangle.METERING_WEIGHT_MAX);


        if (mAreaFocusCallback != null) {
            mAreaFocusCallback.focusArea(mTransformer.toIntRect(areaRectF));
        }

        //setting AFREGIONS
        cameraThreadHandler.post(() -> {
            if (captureSession == null || captureRequestBuilder == null) {
                return;
            }
            try {
                // AUTO mode makes the START trigger below run one focus scan on the region, and
                // this mode then remains in the shared builder for all later requests.
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_AUTO);
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusArea});
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                        CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), mCaptureCallback,
                        cameraThreadHandler);


                // The repeating request goes first with the trigger idle, so START is not re-sent
                // every frame. START then goes out once through capture(), and the shared builder
                // is set back to idle for later requests.
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                        CameraMetadata.CONTROL_AF_TRIGGER_START);
                captureSession.capture(captureRequestBuilder.build(), null, cameraThreadHandler);
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                        CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            } catch (CameraAccessException | IllegalArgumentException | IllegalStateException ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Releases in dependency order: orientation listener, frame listening, capture session, then
     * the surfaces, then the device, so nothing keeps writing into a released surface. Each field
     * is set to null, so a second call does nothing.
     */
    private void stopInternal() {
        Logging.i(TAG, "Stop internal");
        checkIsOnCameraThread();
        // Disabled first so no new orientation updates are posted during teardown.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }

        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.stopListening();
            surfaceTextureHelper = null;
        }
        if (captureSession != null) {
            // Closing the session before the device stops the repeating request that targets the
            // surfaces released next.
            captureSession.close();
            captureSession = null;
        }
        if (imageSurface != null) {
            imageSurface.release();
            imageSurface = null;
        }
        if (textureSurface != null) {
            textureSurface.release();
            textureSurface = null;
        }
        if (cameraDevice != null) {
            // Triggers CameraStateCallback.onClosed, which sends events.onCameraClosed.
            cameraDevice.close();
            cameraDevice = null;
        }

        Logging.i(TAG, "Stop done");
    }

    /**
     * startFailure is computed before state changes: only while no capture session exists and the
     * session is not already stopped does the error go to callback.onFailure; every later error,
     * or a second error, goes to events.onCameraError with the numeric code.
     */
    private void reportError(String error, DeviceErrorType deviceErrorType) {
        checkIsOnCameraThread();
        final boolean startFailure = (captureSession == null) && (state != SessionState.STOPPED);
        Logging.e(TAG, "Error: " + error + ", startFailure:" + startFailure);
        state = SessionState.STOPPED;
        stopInternal();
        if (startFailure) {
            callback.onFailure(FailureType.ERROR, error, deviceErrorType);
        } else {
            events.onCameraError(this, error, deviceErrorType.getCode());
        }
    }

    /**
     * Last computed rotation, kept only to log changes; -1 makes the first computation always log.
     */
    private int frameOrientation = -1;
    /**
     * Written by updateDeviceOrientationRunnable and attached to every delivered frame; stays 0
     * until the first debounced orientation change.
     */
    private int deviceOrientation = 0;

    /**
     * A fixed compat rotation for the current facing wins outright; otherwise the result is
     * (sensor + device) % 360 + extra, and since extra is added after the modulo the result can
     * exceed 359.
     */
    private int getFrameOrientation() {
        if (orientationCompatConfig.frontFixed > -1 && isCameraFrontFacing) {
            return orientationCompatConfig.frontFixed;
        }
        if (orientationCompatConfig.backFixed > -1 && !isCameraFrontFacing) {
            return orientationCompatConfig.backFixed;
        }

        // This local shadows the deviceOrientation field, so the field attached to frames is not
        // changed here.
        int deviceOrientation = CameraSession.getDeviceOrientation(ContextUtils.getCurrentContext());

        // For back cameras the device rotation is reversed: sensor 90 and device 90 give 270, then
        // (90 + 270) % 360 = 0; a front sensor of 270 with device 90 gives (270 + 90) % 360 = 0.
        if (!isCameraFrontFacing) {
            deviceOrientation = 360 - deviceOrientation;
        }

        final int tempFrameOrientation = (cameraOrientation + deviceOrientation) % 360 + extraOrientation;

        if (frameOrientation != tempFrameOrientation) {

            Logging.w(TAG,
                    "pre_orientation: " + frameOrientation + " , new: " + tempFrameOrientation + " , camera: " + cameraOrientation + " , device: " +
                            deviceOrientation + " , extra: " + extraOrientation + " , facing:" + (isCameraFrontFacing ? "front" : "back"));
            frameOrientation = tempFrameOrientation;
        }

        return tempFrameOrientation;
    }

    /**
     * Compares against the thread of the handler's Looper and throws IllegalStateException on any
     * other thread.
     */
    private void checkIsOnCameraThread() {
        if (Thread.currentThread() != cameraThreadHandler.getLooper().getThread()) {
            throw new IllegalStateException("Wrong thread");
        }
    }

    /**
     * Enabled in listenOrientationChange and disabled and cleared by stopInternal.
     */
    OrientationEventListener mOrientationListener;
    private int currentDeviceOrientation;
    /**
     * Milliseconds an orientation bucket must stay unchanged before deviceOrientation is
     * recomputed.
     */
    private final long debounceTime = 250L;
    private Runnable updateDeviceOrientationRunnable;

    /**
     * The sensor listener only records a quantized device angle; the runnable, posted after the
     * debounce delay on the camera thread, combines it with getFrameOrientation into the
     * deviceOrientation field that frames carry.
     */
    private void listenOrientationChange() {
        updateDeviceOrientationRunnable = new Runnable() {
            @Override
            public void run() {
                if (isCameraFrontFacing) {
                    // Front example: angle 270 and frame rotation 270 give (270 + 90 + 270) % 360
                    // = 270; back example: angle 90 and frame rotation 90 give (90 + 270 + 90) %
                    // 360 = 90.
                    deviceOrientation = (currentDeviceOrientation + 90 + getFrameOrientation()) % 360;
                } else {
                    deviceOrientation = (currentDeviceOrientation + 270 + getFrameOrientation()) % 360;
                }

            }
        };

        // Runs the listener setup through cameraThreadHandler and waits for it to finish, so the
        // listener exists before openCamera runs.
        ThreadUtils.invokeAtFrontUninterruptibly(cameraThreadHandler, new Runnable() {
            @Override
            public void run() {
                mOrientationListener = new OrientationEventListener(applicationContext, SensorManager.SENSOR_DELAY_NORMAL) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        // Cancels any pending update, so a stream of events keeps pushing the
                        // update back.
                        cameraThreadHandler.removeCallbacks(updateDeviceOrientationRunnable);
                        if (isCameraFrontFacing) {
                            // Front and back map the 60 to 120 and 240 to 300 buckets to opposite
                            // angles. Readings in the gaps between buckets, and the unknown
                            // reading -1 when the device lies flat, leave the previous angle
                            // unchanged.
                            if (orientation >= 0 && orientation <= 30 || orientation >= 330 && orientation <= 360) {
                                currentDeviceOrientation = 0;
                            } else if (orientation >= 60 && orientation <= 120) {
                                currentDeviceOrientation = 270;
                            } else if (orientation >= 150 && orientation <= 210) {
                                currentDeviceOrientation = 180;
                            } else if (orientation >= 240 && orientation <= 300) {
                                currentDeviceOrientation = 90;
                            }
                        } else {
                            if (orientation >= 0 && orientation <= 30 || orientation >= 330 && orientation <= 360) {
                                currentDeviceOrientation = 0;
                            } else if (orientation >= 60 && orientation <= 120) {
                                currentDeviceOrientation = 90;
                            } else if (orientation >= 150 && orientation <= 210) {
                                currentDeviceOrientation = 180;
                            } else if (orientation >= 240 && orientation <= 300) {
                                currentDeviceOrientation = 270;
                            }
                        }
                        // The update runs only after debounceTime with no further orientation
                        // events.
                        cameraThreadHandler.postDelayed(updateDeviceOrientationRunnable, debounceTime);
                    }
                };
                mOrientationListener.enable();
            }
        });
    }
}
