/*
 * Local video send statistics: overall frame rate, bitrate and size, plus per-layer entries in
 * videoLayers, which starts empty.
 */
package com.netease.lava.nertc.sdk.stats;

import java.util.ArrayList;

public class NERtcVideoSendStats {

    public int fps;    //帧率
    public int kbps;   //发送码率(kbps)
    public int width;  //视频宽度
    public int height; //视频高度
    public ArrayList<NERtcVideoLayerSendStats> videoLayers = new ArrayList<>();    //各路视频流的发送统计

}
