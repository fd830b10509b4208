/*
 * Gives this package a CoordinateTransformer that takes the camera's characteristics and a Context
 * and leaves all the mapping to the base class.
 */
package com.netease.yunxin.lite.video.device.cameracapture;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;

/** Maps view coordinates to the Camera2 sensor's area space. */
public class CoordinateTransformer
        extends com.netease.lava.video.device.cameracapture.CoordinateTransformer {

    public CoordinateTransformer(CameraCharacteristics cameraCharacteristics, Context context) {
        super(cameraCharacteristics, context);
    }
}
