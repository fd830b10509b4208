/*
 * Defines integer error codes for video device failures as interface constants. The values fall
 * into groups: 0 to 4 for availability and contention, 100 to 107 for general and camera1
 * failures, and 120 to 124 for camera2 failures, with unused numbers between the groups.
 */
package com.netease.yunxin.lite.model;

public interface LiteSDKVideoDeviceError {
  int kLiteSDKVideoDeviceErrorNoFrame = 0;

  int kLiteSDKVideoDeviceErrorNotAvailableInBackground = 1;

  int kLiteSDKVideoDeviceErrorAudioDeviceInUseByAnotherClient = 2;

  int kLiteSDKVideoDeviceErrorVideoDeviceInUseByAnotherClient = 3;

  int kLiteSDKVideoDeviceErrorNotAvailableWithMultipleForegroundApps = 4;

  int kLiteSDKVideoDeviceErrorServiceDied = 100;
  int kLiteSDKVideoDeviceErrorUnKown = 101;
  int kLiteSDKVideoDeviceErrorOpenCamera1Failed = 102;
  int KLiteSDKVideoDeviceErrorReturnCamera1Null = 103;
  int kLiteSDKVideoDeviceErrorSetPreviewTextureFailed = 104;
  int kLiteSDKVideoDeviceErrorSetParametersFailed = 105;
  int kLiteSDKVideoDeviceErrorOpenCamera1TimeOut = 106;
  int kLiteSDKVideoDeviceErrorSetDisplayOrientationFailed = 107;

  int kLiteSDKVideoDeviceErrorInitCamera2Failed = 120;
  int kLiteSDKVideoDeviceErrorCreateSessionFailed = 121;
  int kLiteSDKVideoDeviceErrorConfigureSessionFailed = 122;
  int kLiteSDKVideoDeviceErrorStartCaptureFailed = 123;
  int kLiteSDKVideoDeviceErrorGetConfigFailed = 124;
}
