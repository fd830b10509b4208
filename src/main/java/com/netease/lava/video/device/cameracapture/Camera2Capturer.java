package com.netease.lava.video.device.cameracapture;

import android.content.Context;

import com.netease.lava.video.device.cameracapture.core.CameraCapturer;

/**
 * Camera2 capturer; sessions are opened by the lite engine's Camera2 capturer. closeOpt is part
 * of the native caller's signature; the lite capturer closes sessions in its own way.
 */
public class Camera2Capturer extends CameraCapturer {

    public Camera2Capturer(Context context, String cameraName, CameraEventsHandler eventsHandler,
                           boolean captureToTexture, boolean closeOpt) {
        super(cameraName, eventsHandler, new Camera2Enumerator(context),
                (name, events) -> new com.netease.yunxin.lite.video.device.cameracapture.Camera2Capturer(
                        context, name, events, captureToTexture, false, false, 0, null));
    }
}
