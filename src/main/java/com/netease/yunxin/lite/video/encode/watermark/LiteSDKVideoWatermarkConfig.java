package com.netease.yunxin.lite.video.encode.watermark;

import com.netease.lava.video.wateramrk.RTCVideoWatermarkConfig;
import com.netease.yunxin.lite.annotation.Keep;

/** Watermark settings handed to the engine; holds the sub-config that matches watermarkType. */
@Keep
public class LiteSDKVideoWatermarkConfig extends RTCVideoWatermarkConfig {
}
