/*
 * Opens an Android Camera1 device, picks the supported preview size and frame-rate range closest
 * to a request, starts preview, and passes each frame to Events either as a texture from
 * SurfaceTextureHelper or as an NV21 byte array. The static create method does all fallible setup,
 * releasing the camera and reporting a DeviceErrorType on each failure, then builds the session,
 * whose constructor starts capturing at once. Camera work is tied to the looper thread the session
 * is built on: callbacks, stop and posted zoom, flash or buffer-return work run there, and
 * checkIsOnCameraThread enforces it. The static request flags are written by create and read by
 * the static parameter helpers, so every session in the process shares them. stopInternal moves
 * state to STOPPED, after which frames and returned buffers are ignored.
 */
package com.netease.yunxin.lite.video.device.cameracapture.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;

import com.netease.lava.webrtc.AreaFocus;
import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.NV21Buffer;
import com.netease.lava.webrtc.Size;
import com.netease.lava.webrtc.SurfaceTextureHelper;
import com.netease.lava.webrtc.TextureBufferImpl;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.yunxin.lite.util.ContextUtils;
import com.netease.yunxin.lite.video.device.cameracapture.Camera1Enumerator;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Camera1Session implements CameraSession {
  private static final String TAG = "Camera1Session";
  /**
   * Number of NV21 byte arrays handed to the camera in byte mode. A frame can only be delivered
   * into a free array, and each array comes back only after the frame wrapping it is released.
   */
  private static final int NUMBER_OF_CAPTURE_BUFFERS = 3;

  private enum SessionState {RUNNING, STOPPED}

  /**
   * Process-wide request options copied in by create before the static helpers read them, so a
   * later create overwrites them for every session. mRequestFPS is in whole frames per second,
   * unlike the scaled range values.
   */
  private static boolean mCameraHQ = false;
  private static boolean mCameraFpsUp = false;
  private static int mCameraStabilizaionMode = -1;
  private static int mRequestFPS = 0;
  /**
   * Side lengths passed to AreaFocus.focusArea for focus and metering taps. FPS_UNIT_FACTOR
   * converts whole fps into the scaled units of Camera1 range values, so 30 fps becomes 30000.
   */
  private static final int FOCUS_AREA_SIZE = 200;
  private static final int METERING_AREA_SIZE = 200;
  private static final int FPS_UNIT_FACTOR = 1000;

  private final Handler cameraThreadHandler;
  private final Events events;
  private final boolean captureToTexture;
  private final Context applicationContext;
  private final SurfaceTextureHelper surfaceTextureHelper;
  private final int cameraId;
  private final Camera camera;
  private final Camera.CameraInfo info;
  private final CameraCaptureFormat captureFormat;
  // Used only for stats. Only used on the camera thread.
  private final long constructionTimeNs; // Construction time of this class.

  /**
   * RUNNING from startCapturing until stopInternal. Frame callbacks and buffer returns check it so
   * that nothing touches the camera after release.
   */
  private SessionState state;
  private boolean firstFrameReported;
  private int mZoomValue;
  private int mMaxZoomValue;
  private boolean mFlashModeTorchSupported;
  private boolean mZoomModeSupported;
  private boolean mFocusModeSupported;
  private boolean mExposureModeSupported;
  private boolean mFDModeSupported;
  private boolean isBackCamera;
  /**
   * Extra degrees from the compat config for this camera's facing, added to each computed frame
   * orientation.
   */
  private int extraOrientation;

  /**
   * Built lazily by the first focus or metering tap and shared by both; stopInternal destroys and
   * clears it.
   */
  @Nullable private AreaFocus mAreaFocus;
  @Nullable private CameraVideoCapturer.AreaFocusCallback mFocusCallback;

  /**
   * Parsed in the constructor; its fixed values, when above -1, replace the computed orientation
   * for the matching facing.
   */
  private OrientationCompatConfig orientationCompatConfig;

  @Override
  public void stop() {
    Logging.i(TAG, "Stop camera1 session on camera " + cameraId);
    checkIsOnCameraThread();
    // Repeated calls do nothing once state is STOPPED, so no second release or close event
    // happens. The first stop logs the release time in milliseconds.
    if (state != SessionState.STOPPED) {
      final long stopStartTime = System.nanoTime();
      stopInternal();
      final int stopTimeMs = (int) TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - stopStartTime);
      Logging.i(TAG, "Stop camera1 session use: " + stopTimeMs);
    }
  }

  public static void create(final CreateSessionCallback callback, final Events events,
      final boolean captureToTexture, final Context applicationContext,
      final SurfaceTextureHelper surfaceTextureHelper, final int cameraId, final int width, final int height, final int framerate,
     boolean cameraHQ, boolean cameraFpsUp, int cameraStabilizationMode,String rotationCompatConfig,int config_color_space_range) {
    final long constructionTimeNs = System.nanoTime();
    Logging.i(TAG, "Open camera " + cameraId + ", captureToTexture:" + captureToTexture + ", cameraHQ: " + cameraHQ + ", cameraFpsUp:" + cameraFpsUp + ", cameraStabilizationMode: " + cameraStabilizationMode);
    events.onCameraOpening();

    final Camera camera;
    try {
      // Camera.open throws RuntimeException when the device cannot be opened. Nothing is held at
      // that point, so there is nothing to release.
      camera = Camera.open(cameraId);
    } catch (RuntimeException e) {
      callback.onFailure(
          FailureType.ERROR, CameraSession.getExceptionDescription(e), DeviceErrorType.CAMERA1_INIT_ERROR);
      return;
    }
    if (camera == null) {
      callback.onFailure(FailureType.ERROR, "android.hardware.Camera.open returned null for camera id = " + cameraId, DeviceErrorType.CAMERA1_NULL_ERROR);
      return;
    }
    try {
      // Frames always pass through the helper's SurfaceTexture, even in byte mode, because Camera1
      // needs a preview target before startPreview.
      camera.setPreviewTexture(surfaceTextureHelper.getSurfaceTexture());
    } catch (IOException | RuntimeException e) {
      camera.release();
      callback.onFailure((FailureType.ERROR), CameraSession.getExceptionDescription(e), DeviceErrorType.CAMERA1_SURFACE_ERROR);
      return;
    }

    final Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);

    // These must be written before findClosestCaptureFormat and updateCameraParameters below,
    // which read the statics rather than taking them as arguments.
    mCameraHQ = cameraHQ;
    mCameraFpsUp = cameraFpsUp;
    mCameraStabilizaionMode = cameraStabilizationMode;
    mRequestFPS = framerate;
    final CameraCaptureFormat captureFormat;
    try {
      // Parameters are read once, then edited and committed in updateCameraParameters.
      // reportCameraFormats runs after the commit, so the preview size and range it reads are the
      // chosen ones.
      final Camera.Parameters parameters = camera.getParameters();
      captureFormat = findClosestCaptureFormat(parameters, width, height, framerate);
      final Size pictureSize = findClosestPictureSize(parameters, width, height);
      updateCameraParameters(camera, parameters, captureFormat, pictureSize, captureToTexture);
      reportCameraFormats(cameraId, parameters, events);
    } catch (RuntimeException e) {
      camera.release();
      callback.onFailure((FailureType.ERROR), CameraSession.getExceptionDescription(e), DeviceErrorType.CAMERA1_UPDATE_PARAM_ERROR);
      return;
    }

    // Hand the camera a fixed set of NV21 buffers to fill.
    if (!captureToTexture) {
      final int frameSize = captureFormat.frameSize();
      for (int i = 0; i < NUMBER_OF_CAPTURE_BUFFERS; ++i) {
        final ByteBuffer buffer = ByteBuffer.allocateDirect(frameSize);
        camera.addCallbackBuffer(buffer.array());
      }
    }

    // Calculate orientation manually and send it as CVO instead.
    try {
      camera.setDisplayOrientation(0 /* degrees */);
    } catch (RuntimeException e) {
      camera.release();
      callback.onFailure((FailureType.ERROR), CameraSession.getExceptionDescription(e), DeviceErrorType.CAMERA1_SET_DISPLAY_ORIENTATION_ERROR);
      return;
    }

    // The constructor starts preview before onDone runs. A startPreview failure therefore reaches
    // events.onCameraError first, and the callback still receives the now stopped session.
    callback.onDone(new Camera1Session(events, captureToTexture, applicationContext, surfaceTextureHelper,
        cameraId, camera, info, captureFormat, constructionTimeNs, rotationCompatConfig, config_color_space_range));
  }

  private static void updateCameraParameters(Camera camera, Camera.Parameters parameters,
      CameraCaptureFormat captureFormat, Size pictureSize, boolean captureToTexture) {
    final List<String> focusModes = parameters.getSupportedFocusModes();
    // Framerate range values are scaled by FPS_UNIT_FACTOR.
    if (captureFormat.framerate.max >= mRequestFPS * FPS_UNIT_FACTOR && !mCameraHQ) {
      // Reached only when the range maximum covers the request in scaled units and cameraHQ is
      // off. For example, 30 fps needs a maximum of at least 30000, so a 15000 to 30000 range is
      // applied here, while a 24000 maximum falls through to setPreviewFrameRate(30).
      parameters.setPreviewFpsRange(captureFormat.framerate.min, captureFormat.framerate.max);
    }else {
      Logging.i(TAG, "Andorid deprecated API , CameraHQ fps, : " + mRequestFPS);
      parameters.setPreviewFrameRate(mRequestFPS);
    }
    parameters.setPreviewSize(captureFormat.width, captureFormat.height);
    parameters.setPictureSize(pictureSize.width, pictureSize.height);
    // Preview format is set only for byte delivery; texture capture keeps the device default.
    if (!captureToTexture) {
      parameters.setPreviewFormat(captureFormat.imageFormat);
    }
    // Any stabilization mode above zero turns stabilization on. Zero or the default -1 leaves the
    // camera's setting untouched.
    if(parameters.isVideoStabilizationSupported() && mCameraStabilizaionMode > 0) {
      parameters.setVideoStabilization(true);
    }
    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }
    // All changes are committed in one call. A rejected combination throws RuntimeException, which
    // create reports as CAMERA1_UPDATE_PARAM_ERROR.
    camera.setParameters(parameters);
  }

  private static void reportCameraFormats(int cameraId, Camera.Parameters parameters, final Events events) {
    // Null inputs or missing capability lists end the report with a log line and no event.
    if (parameters == null || events == null) {
      Logging.i(TAG, "report camera formats failed, paramters illegal.");
      return;
    }

    List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    if (fpsRanges == null || sizes == null) {
      Logging.i(TAG, "Get formats failed.");
      return;
    }
    // A JSON failure only prints the stack trace; the partly filled object is still sent.
    final JSONObject allFormats = new JSONObject();
    try {
      allFormats.put("fps", Camera1Enumerator.convertFramerates(fpsRanges));
      allFormats.put("size", Camera1Enumerator.convertSizes(sizes));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    Camera.Size size = parameters.getPreviewSize();
    final int[] range = new int[2];
    // Fills the two-element array with the minimum then the maximum, both in scaled units.
    parameters.getPreviewFpsRange(range);
    CameraFrameRateRange frameRateRange = new CameraFrameRateRange(range[0], range[1]);

    Logging.i(TAG, "width : " + size.width + ", height : " + size.height + ", frameRateRange : " + frameRateRange + ", expect: " + mRequestFPS);

    final JSONObject selectFormat = new JSONObject();
    try {
      selectFormat.put("w", size.width);
      selectFormat.put("h", size.height);
      selectFormat.put("fps", frameRateRange);
      selectFormat.put("expect", mRequestFPS);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The camera id is sent as a string alongside the two JSON texts.
    events.onCameraFormatsInquired(String.valueOf(cameraId), allFormats.toString(), selectFormat.toString());
  }


  private static CameraCaptureFormat findClosestCaptureFormat(
      Camera.Parameters parameters, int width, int height, int framerate) {
    // Find closest supported format for `width` x `height` @ `framerate`.
    final List<CameraFrameRateRange> supportedFramerates =
        Camera1Enumerator.convertFramerates(parameters.getSupportedPreviewFpsRange());
    Logging.i(TAG, "Available fps ranges: " + supportedFramerates);

    // The fps-up flag stored by create is passed through to the range choice.
    final CameraFrameRateRange fpsRange =
            CameraEnumerationUtil.getClosestSupportedFramerateRange(supportedFramerates, framerate, mCameraFpsUp, false);

    final List<Size> supportedSizes =
        Camera1Enumerator.convertSizes(parameters.getSupportedPreviewSizes());
    Logging.i(TAG, "Available preview sizes: " + supportedSizes);

    final Size previewSize = CameraEnumerationUtil.getClosestSupportedSize(
        supportedSizes, width, height);

    final CameraCaptureFormat captureFormat =
        new CameraCaptureFormat(previewSize.width, previewSize.height, fpsRange);

    Logging.i(TAG, "Using capture format: " + captureFormat);
    return captureFormat;
  }

  /**
   * The picture size is matched to the same requested width and height as the preview, then
   * committed with the other parameters.
   */
  private static Size findClosestPictureSize(Camera.Parameters parameters, int width, int height) {
    return CameraEnumerationUtil.getClosestSupportedSize(
        Camera1Enumerator.convertSizes(parameters.getSupportedPictureSizes()), width, height);
  }

  private Camera1Session(Events events, boolean captureToTexture, Context applicationContext,
      SurfaceTextureHelper surfaceTextureHelper, int cameraId, Camera camera, Camera.CameraInfo info,
      CameraCaptureFormat captureFormat, long constructionTimeNs, String rotationCompatConfig,int config_color_space_range) {
    Logging.i(TAG, "Create new camera1 session on cameraid: " + cameraId
            + ", captureToTexture:" + captureToTexture);

    // Handler() binds to the calling thread's Looper. The thread that constructs the session
    // therefore becomes the camera thread for checkIsOnCameraThread and for posted zoom, flash and
    // buffer-return work.
    this.cameraThreadHandler = new Handler();
    this.events = events;
    this.captureToTexture = captureToTexture;
    this.applicationContext = applicationContext;
    this.surfaceTextureHelper = surfaceTextureHelper;
    this.cameraId = cameraId;
    this.camera = camera;
    this.info = info;
    this.captureFormat = captureFormat;
    this.constructionTimeNs = constructionTimeNs;

    orientationCompatConfig = CameraSession.parseRotationCompatConfig(rotationCompatConfig, 1);
    isBackCamera = (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK);
    extraOrientation = isBackCamera ? orientationCompatConfig.backExtra : orientationCompatConfig.frontExtra;

    // The texture size must match the preview size before capture starts, so texture frames carry
    // the chosen dimensions.
    surfaceTextureHelper.setTextureSize(captureFormat.width, captureFormat.height);
    startCapturing();
  }

  private void initCameraParameters() {
    // Flags are reset first, so a failed parameter read leaves every feature unsupported and the
    // maximum zoom at 0.
    mZoomValue = 0;
    mMaxZoomValue = 0;
    mFlashModeTorchSupported = false;
    mZoomModeSupported = false;
    mFocusModeSupported = false;
    mExposureModeSupported = false;
    mFDModeSupported = false;

    final Camera.Parameters parameters = getParametersSafe(camera);
    if (parameters == null) {
      Logging.e(TAG, "initCameraParameters: getParametersSafe failed");
      return;
    }

    if (parameters.isZoomSupported()) {
      mMaxZoomValue = parameters.getMaxZoom();
    }

    mZoomModeSupported = parameters.isZoomSupported();
    // A feature counts as supported when the camera allows at least one area or detected face.
    // These flags back the support getters.
    mExposureModeSupported = parameters.getMaxNumMeteringAreas() > 0;
    mFocusModeSupported = parameters.getMaxNumFocusAreas() > 0;
    mFDModeSupported = parameters.getMaxNumDetectedFaces() > 0;

    // getSupportedFlashModes returns null on cameras without flash, hence the null check.
    final List<String> supportedFlashModes = parameters.getSupportedFlashModes();
    mFlashModeTorchSupported =
            (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH));
  }

  private void startCapturing() {
    Logging.i(TAG, "Start capturing");
    // Runs from the constructor, so the constructing thread must be the handler thread. State
    // becomes RUNNING before the listeners are installed, so early frames pass the state check.
    checkIsOnCameraThread();

    initCameraParameters();

    if (mAreaFocus != null) {
      mAreaFocus.setCamera(camera);
    }

    state = SessionState.RUNNING;

    // The session is stopped first. Eviction is then reported as a disconnect, and any other error
    // with its code; codes other than server-died keep CAMERA_UNKNOWN_ERROR.
    camera.setErrorCallback(new Camera.ErrorCallback() {
      @Override
      public void onError(int error, Camera camera) {
        String errorMessage;
        DeviceErrorType deviceErrorType = DeviceErrorType.CAMERA_UNKNOWN_ERROR;
        if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
          deviceErrorType = DeviceErrorType.CAMERA1_SERVER_DIED_ERROR;
          errorMessage = "Camera server died!";
        } else if (error == Camera.CAMERA_ERROR_UNKNOWN){
          errorMessage = "Camera error unknown!";
        } else {
          errorMessage = "Camera error: " + error;
        }
        Logging.e(TAG, errorMessage);
        stopInternal();
        if (error == Camera.CAMERA_ERROR_EVICTED) {
          // The camera was taken by another client and is no longer usable by this session.
          events.onCameraDisconnected(Camera1Session.this);
        } else {
          events.onCameraError(Camera1Session.this, errorMessage, deviceErrorType.getCode());
        }
      }
    });

    try {
      // Listeners go in before startPreview so no early frame is missed. A failure here stops the
      // session and is reported as CAMERA1_SURFACE_ERROR.
      if (captureToTexture) {
        listenForTextureFrames();
      } else {
        listenForBytebufferFrames();
      }
      camera.startPreview();
    } catch (RuntimeException e) {
      stopInternal();
      events.onCameraError(
              this, e.getMessage(), DeviceErrorType.CAMERA1_SURFACE_ERROR.getCode());
    }
  }

  private void stopInternal() {
    Logging.i(TAG, "Stop internal");

    // The focus helper is torn down even when the session is already stopped.
    if (mAreaFocus != null) {
      mAreaFocus.destory();
      mAreaFocus = null;
    }

    checkIsOnCameraThread();
    if (state == SessionState.STOPPED) {
      Logging.i(TAG, "Camera is already stopped");
      return;
    }

    // State goes to STOPPED before release, so later texture frames, preview callbacks and posted
    // buffer returns do nothing. Errors from stop or release are only logged, and onCameraClosed
    // still fires.
    try {
      state = SessionState.STOPPED;
      surfaceTextureHelper.stopListening();
      camera.stopPreview();
      camera.release();
    }catch (Exception e) {
      Logging.e(TAG, "Stop camera error: " + e.getMessage());
    }

    events.onCameraClosed(this);
    Logging.i(TAG, "Stop done");
  }

  private void listenForTextureFrames() {
    // Texture frames arrive on the camera thread. The transform matrix is mirrored for the front
    // camera with no rotation baked in, and rotation travels separately as the frame orientation.
    surfaceTextureHelper.startListening((VideoFrame frame) -> {
      checkIsOnCameraThread();
      if (state != SessionState.RUNNING) {
        Logging.i(TAG, "Texture frame captured but camera is no longer running.");
        return;
      }

      if (!firstFrameReported) {
        int startTimeMs =
            (int) TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - constructionTimeNs);
        firstFrameReported = true;
      }

      VideoFrame modifiedFrame = new VideoFrame(
          CameraSession.createTextureBufferWithModifiedTransformMatrix(
              (TextureBufferImpl) frame.getBuffer(),
              info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT,
              /* rotation= */ 0),
          getFrameOrientation(),
          frame.getTimestampNs(),
          frame.getColorSpaceRange(),
          frame.getColorSpaceMatrix());
          // Front-camera frames are flagged as mirrored to match the mirrored transform.
          modifiedFrame.setIsMirror(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
          modifiedFrame.setDualFrame(false);
      // The session drops its own reference right after delivery, so a consumer that keeps the
      // frame must retain it first.
      events.onFrameCaptured(Camera1Session.this, modifiedFrame);
      modifiedFrame.release();
    });
  }

  private void listenForBytebufferFrames() {
    // Each call hands over one of the arrays queued in create; the camera can reuse it only after
    // addCallbackBuffer returns it.
    camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
      @Override
      public void onPreviewFrame(final byte[] data, Camera callbackCamera) {
        checkIsOnCameraThread();
        if (callbackCamera != camera) {
          Logging.e(TAG, "Callback from a different camera. This should never happen.");
          return;
        }
        if (state != SessionState.RUNNING) {
          Logging.i(TAG, "Bytebuffer frame captured but camera is no longer running.");
          return;
        }

        // Byte frames are stamped at callback time from elapsedRealtime, at millisecond resolution
        // converted to nanoseconds.
        final long captureTimeNs =
            TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());

        if (!firstFrameReported) {
          firstFrameReported = true;
        }

        // The release callback posts the array back to the camera on the camera thread, but only
        // while RUNNING, because the camera is released once stopped.
        VideoFrame.Buffer frameBuffer = new NV21Buffer(
            data, captureFormat.width, captureFormat.height, () -> cameraThreadHandler.post(() -> {
              if (state == SessionState.RUNNING) {
                camera.addCallbackBuffer(data);
              }
            }));
        int colorSpaceRange = 0;
        int colorSpaceMatrix = 0;
        VideoFrame frame = new VideoFrame(frameBuffer, getFrameOrientation(), captureTimeNs,
            colorSpaceRange, colorSpaceMatrix);
        frame.setDualFrame(false);

        events.onFrameCaptured(Camera1Session.this, frame);
        frame.release();
      }
    });
  }

  @Override
  public boolean isCameraZoomSupported() {
    return mZoomModeSupported;
  }

  @Override
  public void setZoom(int zoom) {
    Logging.i(TAG, "setZoom " + zoom);
    // The early return compares against the last applied value on the caller's thread. The clamp
    // and commit run later on the camera thread.
    if (zoom == mZoomValue)
      return;
    cameraThreadHandler.post(()-> {
      try {
        final Camera.Parameters param = getParametersSafe(camera);
        if (param == null) {
          return;
        }
        if (param.isZoomSupported()) {
          mZoomValue = zoom;
          // Example: with mMaxZoomValue at 60, a request of 80 becomes 60 and -5 becomes 0.
          // mZoomValue is updated before setParameters, so it holds the clamped value even if the
          // commit fails.
          if (mZoomValue > mMaxZoomValue) {
            mZoomValue = mMaxZoomValue;
          } else if (mZoomValue < 0) {
            mZoomValue = 0;
          }
          param.setZoom(mZoomValue);
          try {
            camera.setParameters(param);
          } catch (Exception e) {
            Logging.w(TAG, "setZoom failed: " + e);
          }
        } else {
          Logging.w(TAG, "setZoom failed: not supported");
        }
      } catch (Exception e) {
        Logging.w(TAG, "setZoom failed: " + e);
        e.printStackTrace();
      }
    });
  }

  @Override
  public int getCurrentZoom() {
    return mZoomValue;
  }

  @Override
  public int getMaxZoom() {
    return mMaxZoomValue;
  }

  @Override
  public boolean isCameraTorchSupported() {
    return mFlashModeTorchSupported;
  }

  @Override
  public int setFlash(boolean on) {
    Logging.i(TAG, "setFlash " + on);

    // Support is checked against the cached flag, then again on the camera thread with fresh
    // parameters. The method returns 0 once the change is queued, and returns 2 without queuing
    // when the cached flag is false.
    if (mFlashModeTorchSupported) {
      cameraThreadHandler.post(()-> {
        final Camera.Parameters param = getParametersSafe(camera);
        if (param == null) {
          return;
        }
        final List<String> list = param.getSupportedFlashModes();
        if ((list != null) && list.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
          param.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
          try {
            camera.setParameters(param);
          } catch (Exception e) {
            Logging.w(TAG, "setFlash failed " + e);
          }
        } else {
          Logging.w(TAG, "setFlash failed: not supported torch flash");
        }
      });
      return 0;
    } else {
      return 2;
    }
  }

  @Override
  public boolean isCameraExposurePositionSupported() {
    return mExposureModeSupported;
  }

  @Override
  public boolean isCameraFaceDetectModeSupported() {
    return mFDModeSupported;
  }

  @Override
  public void setMeteringAreas(float x, float y) {
    Logging.i(TAG, "setMeteringAreas {" + x + "," + y + "}");

    // Both tap methods share one lazily built AreaFocus. The callback is copied in only at
    // creation, so setFocusAndMeteringCallback must come before the first tap for the helper to
    // see it.
    if (mAreaFocus == null) {
      mAreaFocus = new AreaFocus(applicationContext);
      mAreaFocus.setCamera(camera);
      mAreaFocus.setFocusCallback(mFocusCallback);
    }

    mAreaFocus.focusArea(x, y, METERING_AREA_SIZE, true);
  }

  @Override
  public boolean isCameraFocusSupported() {
    return mFocusModeSupported;
  }

  @Override
  public void setFocusAreas(float x, float y) {
    Logging.i(TAG, "setFocusAreas {" + x + "," + y + "}");

    if (mAreaFocus == null) {
      mAreaFocus = new AreaFocus(applicationContext);
      mAreaFocus.setCamera(camera);
      mAreaFocus.setFocusCallback(mFocusCallback);
    }

    mAreaFocus.focusArea(x, y, FOCUS_AREA_SIZE, false);
  }

  @Override
  public void setFocusAndMeteringCallback(CameraVideoCapturer.AreaFocusCallback callback) {
    Logging.i(TAG, "setFocusAndMeteringCallback " + callback);
    // Affects only an AreaFocus created after this call.
    mFocusCallback = callback;
  }

  @Nullable
  private Camera.Parameters getParametersSafe(Camera camera) {
    Camera.Parameters param = null;
    try {
      if (camera != null) {
        param = camera.getParameters();
      }
    } catch (Exception e) {
      Logging.e(TAG, "getParametersSafe failed, " + e.getMessage());
    }
    return param;
  }

  /**
   * Last computed orientation, kept only so that each change is logged once.
   */
  private int frameOrientation = -1;

  private int getFrameOrientation() {
    // A fixed value above -1 for the current facing overrides the computed orientation.
    if (orientationCompatConfig.frontFixed > -1 && !isBackCamera) {
      return orientationCompatConfig.frontFixed;
    } else if (orientationCompatConfig.backFixed > -1 && isBackCamera) {
      return orientationCompatConfig.backFixed;
    }
    int rotation = CameraSession.getDeviceOrientation(ContextUtils.getCurrentContext());
    if (isBackCamera) {
      rotation = 360 - rotation;
    }

    // Example: a back camera with info.orientation 90 and device rotation 90 uses rotation 270,
    // giving (90 + 270) % 360 = 0. A front camera with orientation 270 and rotation 90 also gives
    // 0. extraOrientation is added after the modulo, so the sum is not wrapped back into 0 to 359.
    final int tempFrameOrientation = (info.orientation + rotation) % 360 + extraOrientation;

    if (tempFrameOrientation != frameOrientation) {
      Logging.w(TAG, "pre_orientation: " + frameOrientation + " , new: " + tempFrameOrientation + " , device: " + rotation + " , extra: " + extraOrientation + " , facing:" + (isBackCamera ? "back" : "front"));
      frameOrientation = tempFrameOrientation;
    }
    return tempFrameOrientation;
  }

  private void checkIsOnCameraThread() {
    // Compares against the thread of the handler's looper, which is the thread that constructed
    // the session.
    if (Thread.currentThread() != cameraThreadHandler.getLooper().getThread()) {
      throw new IllegalStateException("Wrong thread");
    }
  }
}
