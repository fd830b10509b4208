/*
 * Defines the contract for a camera capture session: stopping, zoom, torch, metering, focus and
 * face-detection queries, plus callbacks that report session creation and camera lifecycle and
 * frame events. Nested enums and constants classify failures and flash results with fixed codes.
 * Static helpers turn display rotation into degrees, wrap a texture buffer with a mirror and
 * rotation transform, format exceptions for logs, and read per-camera-type orientation overrides
 * from a JSON string.
 */
package com.netease.yunxin.lite.video.device.cameracapture.core;

import android.content.Context;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.TextureBufferImpl;
import com.netease.lava.webrtc.VideoFrame;

import org.json.JSONObject;

public interface CameraSession {
  enum FailureType {
    ERROR,
    DISCONNECTED,
  }

  /**
   * Each constant carries a fixed integer code returned by getCode, e.g. CAMERA_TIMEOUT_ERROR
   * gives 106; the codes fall in two runs, 100 to 107 and 120 to 124, not one sequence.
   */
  enum DeviceErrorType {
    CAMERA1_SERVER_DIED_ERROR(100),
    CAMERA_UNKNOWN_ERROR(101),
    CAMERA1_INIT_ERROR(102),
    CAMERA1_NULL_ERROR(103),
    CAMERA1_SURFACE_ERROR(104),
    CAMERA1_UPDATE_PARAM_ERROR(105),
    CAMERA_TIMEOUT_ERROR(106),
    CAMERA1_SET_DISPLAY_ORIENTATION_ERROR(107),

    CAMERA2_INIT_ERROR(120),
    CAMERA2_CREATE_SESSION_ERROR(121),
    CAMERA2_CONFIGURE_SESSION_ERROR(122),
    CAMERA2_START_CAP_ERROR(123),
    CAMERA2_GET_CHA_ERROR(124);

    private int code;

    DeviceErrorType(int codenum) {
      code = codenum;
    }

    public int getCode() {
      return this.code;
    }
  }

  /**
   * Integer results returned by setFlash.
   */
  interface FlashStats {
    int SUCCESS = 0;
    int FAILURE = 1;
    int NOTSUPPORT = 2;
  }

  /**
   * Per-facing orientation overrides: -1 in a fixed field and 0 in an extra field are the defaults
   * that parseRotationCompatConfig keeps when a key is absent or invalid.
   */
  class OrientationCompatConfig {
    public int frontFixed = -1;
    public int backFixed = -1;
    public int frontExtra = 0;
    public int backExtra = 0;

    @Override
    public String toString() {
      return "OrientationCompatConfig{"
          + "frontFixed="
          + frontFixed
          + ", backFixed="
          + backFixed
          + ", frontExtra="
          + frontExtra
          + ", backExtra="
          + backExtra
          + '}';
    }
  }

  /**
   * Fields declared in an interface are implicitly public static final, so these are constants
   * shared by every implementation.
   */
  boolean dualFrame = false;
  boolean enableFD = false;

  interface CreateSessionCallback {
    void onDone(CameraSession session);

    /** 相机即将被打开的时候会被回调 */
    void onOpening(CameraSession session);

    /**
     * Reports both a coarse FailureType and a DeviceErrorType whose code identifies the specific
     * failure.
     */
    void onFailure(FailureType failureType, String error, DeviceErrorType errorType);
  }

  interface Events {
    void onCameraOpening();

    void onCameraError(CameraSession session, String error, int code);

    void onCameraDisconnected(CameraSession session);

    void onCameraClosed(CameraSession session);

    void onFrameCaptured(CameraSession session, VideoFrame frame);

    void onCameraFormatsInquired(String codecs, String formats, String optimizationLevel);
  }

  void stop();

  /**
   * 设备是否支持zoom
   *
   * @return boolean 是否支持
   */
  boolean isCameraZoomSupported();
  /**
   * 设置指定zoom变焦度
   *
   * @param zoom 0至maxZoom的一个zoom值，默认为0，最大支持度为maxZoom
   */
  void setZoom(int zoom);

  /**
   * Together with getMaxZoom, this bounds the 0 to maxZoom range that setZoom accepts.
   */
  int getCurrentZoom();

  int getMaxZoom();

  boolean isCameraTorchSupported();

  /**
   * 设置是否开启闪光灯
   *
   * @param on true:开启闪光灯 false:不开启闪光灯
   * @return 设置结果，见 FlashStats
   */
  int setFlash(boolean on);

  /**
   * 判断相机是否支持设置曝光位置
   *
   * @return 是否支持设置曝光位置
   */
  boolean isCameraExposurePositionSupported();

  /**
   * 配置测光区域
   *
   * @param x 横坐标
   * @param y 纵坐标
   */
  void setMeteringAreas(float x, float y);

  /**
   * 判断相机是否支持焦点设置
   *
   * @return 是否支持焦点设置
   */
  boolean isCameraFocusSupported();

  /**
   * 判断相机是否支持人脸检测设置
   *
   * @return 是否支持人脸检测设置
   */
  boolean isCameraFaceDetectModeSupported();

  /**
   * 配置焦点与测光区域
   *
   * @param pointX 横坐标
   * @param pointY 纵坐标
   */
  void setFocusAreas(float pointX, float pointY);

  void setFocusAndMeteringCallback(CameraVideoCapturer.AreaFocusCallback areaFocusCallback);

  /**
   * Any rotation value outside the four known constants falls back to 0 degrees.
   */
  static int getDeviceOrientation(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    switch (wm.getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_90:
        return 90;
      case Surface.ROTATION_180:
        return 180;
      case Surface.ROTATION_270:
        return 270;
      case Surface.ROTATION_0:
      default:
        return 0;
    }
  }

  static VideoFrame.TextureBuffer createTextureBufferWithModifiedTransformMatrix(
      TextureBufferImpl buffer, boolean mirror, int rotation) {
    // Matrix pre-operations act on points in reverse call order: a coordinate is shifted by -0.5,
    // rotated, optionally mirrored, then shifted back by 0.5. With mirror on and rotation 0, point
    // (0.2, 0.3) becomes (-0.3, -0.2), then (0.3, -0.2), then (0.8, 0.3).
    final Matrix transformMatrix = new Matrix();
    // Perform mirror and rotation around (0.5, 0.5) since that is the center of the texture.
    transformMatrix.preTranslate(/* dx= */ 0.5f, /* dy= */ 0.5f);
    if (mirror) {
      transformMatrix.preScale(/* sx= */ -1f, /* sy= */ 1f);
    }
    transformMatrix.preRotate(rotation);
    transformMatrix.preTranslate(/* dx= */ -0.5f, /* dy= */ -0.5f);

    // Width and height are passed unchanged, so the reported size stays the same even for a 90
    // degree rotation.
    return buffer.applyTransformMatrix(transformMatrix, buffer.getWidth(), buffer.getHeight());
  }

  /**
   * A null exception yields an empty string, so callers can concatenate the result without a
   * check.
   */
  static String getExceptionDescription(Exception exception) {
    if (exception == null) {
      return "";
    }
    return "{ class : " + exception.getClass().toString() + ", messge : " + exception.getMessage() + " }";
  }

  /**
   * Keys end with the camera type, so cameraType 2 reads "front_fixed_2", "back_fixed_2" and so
   * on.
   */
  static OrientationCompatConfig parseRotationCompatConfig(String rotationCompatConfig, int cameraType) {
    OrientationCompatConfig config = new OrientationCompatConfig();
    String fixedFrontKey = "front_fixed_" + cameraType;
    String fixedBackKey = "back_fixed_" + cameraType;
    String extraFrontKey = "front_extra_" + cameraType;
    String extraBackKey = "back_extra_" + cameraType;

    if (!TextUtils.isEmpty(rotationCompatConfig)) {
      try {
        JSONObject compat = new JSONObject(rotationCompatConfig);
        config.frontFixed = compat.optInt(fixedFrontKey, -1);
        config.backFixed = compat.optInt(fixedBackKey, -1);
        // Angles that are not multiples of 90 are reset: 45 becomes -1, while 270 or -90 are kept
        // because their remainder is 0.
        if (config.frontFixed % 90 != 0) {
          config.frontFixed = -1;
        }

        if (config.backFixed % 90 != 0) {
          config.backFixed = -1;
        }

        config.frontExtra = compat.optInt(extraFrontKey, 0);
        config.backExtra = compat.optInt(extraBackKey, 0);
        if (config.frontExtra % 90 != 0) {
          config.frontExtra = 0;
        }

        if (config.backExtra % 90 != 0) {
          config.backExtra = 0;
        }

        Logging.i("CameraSession", "cameraType: " + cameraType + " ,  " + config);
      } catch (Exception e) {
        Logging.e("CameraSession", "parseRotationConfig error: " + e.getMessage());
        e.printStackTrace();
      }
    }

    // A null or empty input returns the untouched defaults.
    return config;
  }
}
