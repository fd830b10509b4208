/*
 * Local audio send statistics. The audioLayers list starts as an empty list rather than null.
 */
package com.netease.lava.nertc.sdk.stats;

import java.util.ArrayList;

public class NERtcAudioSendStats {
    public int kbps;
    public int volume;
    public float lossRate;
    public long rtt;
    public ArrayList<NERtcAudioLayerSendStats> audioLayers = new ArrayList<>();    //各路音频流的发送统计
}
