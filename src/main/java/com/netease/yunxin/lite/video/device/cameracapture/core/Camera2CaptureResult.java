package com.netease.yunxin.lite.video.device.cameracapture.core;

/** Result data of a Camera2 capture request; it carries nothing yet. */
class Camera2CaptureResult {
}
