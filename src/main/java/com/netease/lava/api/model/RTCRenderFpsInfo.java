package com.netease.lava.api.model;

import com.netease.lava.base.annotation.Keep;

/** Render frame rate of one video stream, read by native code for the stats report. */
@Keep
public class RTCRenderFpsInfo {
}
