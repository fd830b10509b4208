/*
 * Groups camera zoom, flash and focus-point values; zoom and focus start at -1 and flash starts
 * off.
 */
package com.netease.lava.nertc.impl;

class RtcCameraParam {
    int zoomValue = -1;
    boolean isFlashOn = false;
    float focusX = -1;
    float focusY = -1;
}
