package com.netease.lava.video.device.cameracapture;

import com.netease.lava.video.device.cameracapture.core.CameraCapturer;

/**
 * Camera1 capturer; sessions are opened by the lite engine's Camera1 capturer. closeOpt is part
 * of the native caller's signature; the lite capturer closes sessions in its own way.
 */
public class Camera1Capturer extends CameraCapturer {

    public Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture,
                           boolean closeOpt) {
        super(cameraName, eventsHandler, new Camera1Enumerator(),
                (name, events) -> new com.netease.yunxin.lite.video.device.cameracapture.Camera1Capturer(
                        name, events, captureToTexture, false, false, 0, null));
    }
}
