/*
 * Names the device's cameras and answers, for each name, which way it faces and which capture
 * formats it offers; the names from getDeviceNames are the keys for every other query.
 */
package com.netease.lava.video.device.cameracapture.core;

import java.util.List;

/** Lists the cameras of the device and what they can capture. */
public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName);

    /** Index of the camera among getDeviceNames, or -1. */
    int getDeviceIndexByName(String deviceName);
}
