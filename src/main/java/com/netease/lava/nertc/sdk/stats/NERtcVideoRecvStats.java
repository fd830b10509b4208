/*
 * Video receive statistics for one remote user, identified by uid. Per-layer details go in layers,
 * which starts as an empty list.
 */
package com.netease.lava.nertc.sdk.stats;

import java.util.ArrayList;

public class NERtcVideoRecvStats {
    public long uid;           // 用户uid
    public int kbps;           //接收比特率(kbps)
    public int fps;            //接收帧率
    public int width;          //视频宽度
    public int height;         //视频高度
    public ArrayList<NERtcVideoLayerRecvStats> layers = new ArrayList<>();    //各路视频流的接收统计
}
